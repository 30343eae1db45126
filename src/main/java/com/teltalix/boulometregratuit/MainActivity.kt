/*
 * Runs a measuring screen: a back-camera preview, a tilt indicator fed by the rotation-vector
 * sensor, a photo capture, then later steps shown by sliding panels in and out. The view model
 * drives the screen through two observed values. isFlashActive toggles the torch, and dispatch
 * opens dialogs, takes the photo or moves to another step. The camera object exists only once
 * camera permission is granted, so every use checks that it is initialized. onStart and onStop
 * pair the sensor listener and the camera start and stop, and isPhotoTaken lets Back return to the
 * START step instead of leaving.
 */
package com.teltalix.boulometregratuit

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import com.teltalix.boulometregratuit.databinding.ActivityMainBinding
import com.teltalix.boulometregratuit.dialogs.GoPremiumDialog
import com.teltalix.boulometregratuit.dialogs.RateAppDialog
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.selector.back
import io.fotoapparat.selector.off
import io.fotoapparat.selector.torch

class MainActivity : AppCompatActivity(), SensorEventListener {

    companion object {
        /**
         * Request code for the runtime camera permission prompt; it is matched in
         * onRequestPermissionsResult.
         */
        const val CAMERA_PERMISSION = 0
        /**
         * Request code for the app-settings screen; it is matched in onActivityResult.
         */
        const val REQUEST_PERMISSION_SETTING = 1
    }

    lateinit var binding : ActivityMainBinding
    /**
     * The factory receives the private "app" preferences file, and the viewModels delegate returns
     * the same instance across configuration changes.
     */
    val viewModel: MainViewModel by viewModels { MainFactory(getSharedPreferences("app", MODE_PRIVATE)) }

    private lateinit var sensorManager: SensorManager
    private lateinit var fotoApparat: Fotoapparat
    /**
     * Set when a capture starts and cleared when the flow returns to START; onBackPressed reads it
     * to decide whether Back resets or leaves.
     */
    private var isPhotoTaken = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager

        // The indicator reports to the view model from the start; it is detached during capture
        // and reattached at START.
        binding.gyroscopIndicator.registerListener(viewModel)

        // On a first run this may only raise the permission prompt, so the camera can still be
        // uninitialized when onStart runs.
        checkCameraPermission()

        viewModel.isFlashActive.observe(this){
            // Flash toggles made before the camera exists change nothing here.
            if (::fotoApparat.isInitialized) {
                fotoApparat.updateConfiguration(
                    UpdateConfiguration(
                        flashMode = if (it) torch() else off()))
            }
        }

        viewModel.dispatch.observe(this){
            when {
                // A when without a subject is used so that object states compare by equality while
                // UpdateConstraints, which carries a step, is matched with is.
                it == MainState.NoAdsDialog -> {
                    GoPremiumDialog(this).show()
                }
                it == MainState.RateAppDialog -> {
                    RateAppDialog(this).show()
                }
                // Without the camera permission there is no camera, so nothing is taken.
                it == MainState.TakePhoto && ::fotoApparat.isInitialized -> {
                    // Take photo settings

                    isPhotoTaken = true
                    // Detached so that the indicator stops feeding the view model while the
                    // captured image is on screen.
                    binding.gyroscopIndicator.unregisterListener()

                    // Capture is asynchronous; if the result is null, nothing is shown or
                    // reported, and isPhotoTaken stays true.
                    fotoApparat
                        .takePicture()
                        .toBitmap()
                        .whenAvailable { photo ->
                            photo
                                ?.let {
                                    // The frame is rotated a quarter turn before display, using
                                    // rotateBitmap.
                                    binding.capturedImage.setImageBitmap(rotateBitmap(it.bitmap))
                                    // The view model is told only after the image is on screen.
                                    viewModel.photoTaken()
                                }
                        }
                }
                it is MainState.UpdateConstraints -> {
                    // Hiding first and doing the rest in the end callback means the text changes
                    // while its panel is off-screen, and then the panel slides back in.
                    hidePanel{
                        // START undoes the previous round: it clears the image, reattaches the
                        // indicator and resets the dot view.
                        if (it.stepEnum == StepEnum.START) {
                            isPhotoTaken = false
                            binding.capturedImage.setImageBitmap(null)
                            binding.gyroscopIndicator.registerListener(viewModel)
                            binding.dotCustomView.resetValues()
                        }
                        binding.validateJackText.setText(it.stepEnum.text)
                        showPanel(it.stepEnum)
                    }
                }
            }
        }
    }

    /**
     * Visibility rules compare steps by enum declaration order. For example, at TAKE_PHOTO the
     * gyroscope indicator is visible because the step is not after TAKE_PHOTO, and the validate
     * button is visible because the step is not before it.
     */
    private fun showPanel(stepEnum: StepEnum, callback: () -> Unit = {}) {
        val set = ConstraintSet()
        val transition = AutoTransition()

        transition.addListener(object: TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                super.onTransitionEnd(transition)
                callback()
            }
        })

        // Cloning the live layout keeps every constraint the method does not touch.
        set.clone(binding.layout)

        // Show or hide the controls for the current step
        set.setVisibility(binding.gyroscopIndicator.id, if (stepEnum > StepEnum.TAKE_PHOTO ) View.GONE else View.VISIBLE)
        set.setVisibility(binding.dotCustomView.id, if (stepEnum < StepEnum.PLACE_DOT ) View.GONE else View.VISIBLE)
        set.setVisibility(binding.validateJackButton.id, if (stepEnum < StepEnum.TAKE_PHOTO ) View.GONE else View.VISIBLE)
        set.setVisibility(binding.cancelPhotoButton.id, if (stepEnum < StepEnum.PLACE_DOT ) View.GONE else View.VISIBLE)
        set.setVisibility(binding.flashButton.id, if (stepEnum < StepEnum.PLACE_DOT ) View.VISIBLE else View.GONE)

        // The step's view is detached vertically and pinned with its bottom to the parent's
        // bottom, which slides it into view; hidePanel does the opposite.
        set.clear(stepEnum.viewToShow, ConstraintSet.BOTTOM)
        set.clear(stepEnum.viewToShow, ConstraintSet.TOP)
        set.connect(stepEnum.viewToShow, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        // Any running transition is ended first, so the new one animates from a settled layout.
        TransitionManager.endTransitions(binding.layout)
        TransitionManager.beginDelayedTransition(binding.layout, transition)
        set.applyTo(binding.layout)
    }

    private fun hidePanel(callback: () -> Unit = {}) {
        val set = ConstraintSet()
        val transition = AutoTransition()

        transition.addListener(object: TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                super.onTransitionEnd(transition)
                callback()
            }
        })

        set.clone(binding.layout)

        // Only take_photo and validate_jack_text move. Their top is tied to the parent's bottom,
        // which places each just below the visible area.
        set.clear(R.id.take_photo, ConstraintSet.TOP)
        set.clear(R.id.take_photo, ConstraintSet.BOTTOM)
        set.clear(R.id.validate_jack_text, ConstraintSet.TOP)
        set.clear(R.id.validate_jack_text, ConstraintSet.BOTTOM)
        set.connect(R.id.take_photo, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(R.id.validate_jack_text, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        TransitionManager.endTransitions(binding.layout)
        TransitionManager.beginDelayedTransition(binding.layout, transition)
        set.applyTo(binding.layout)
    }

    private fun checkCameraPermission(shouldStartFotoApparat: Boolean = false) {
        // Handle Permission granted/rejected
        var permission = false
        // Below API 23, permissions are granted at install, so the camera is built directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED

            if (!permission) {
                // The answer arrives asynchronously in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, arrayOf(
                    Manifest.permission.CAMERA
                ), CAMERA_PERMISSION)
            } else {
                initCameraView(shouldStartFotoApparat)
            }
        } else {
            // Pre-Marshmallow
            initCameraView(shouldStartFotoApparat)
        }
    }

    private fun initCameraView(shouldStartFotoApparat: Boolean = false) {
        // The camera is built but not started unless asked; starting is left to onStart or to the
        // flag.
        fotoApparat = Fotoapparat
            .with(this)
            .into(binding.cameraView)           // view which will draw the camera preview
            .previewScaleType(ScaleType.CenterCrop) // we want the preview to fill the view
            .lensPosition(back())       // we want back camera
            .build()
        // When built from the permission callback or on the return from the settings screen the
        // activity is already past onStart, so the camera must be started here; on the normal
        // path onStart starts it instead.
        if (shouldStartFotoApparat) {
            fotoApparat
                .start()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode){
            CAMERA_PERMISSION -> {
                // An empty result array means the request was interrupted, and it is handled like
                // a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initCameraView(true)
                } else {
                    // A rationale flag of true after a denial means the user can still be
                    // prompted, so the request is repeated. False means the prompt will no longer
                    // appear, so the user is sent to settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION)
                    } else {
                        AlertDialog.Builder(this)
                            .setTitle(R.string.camera_permission_title)
                            .setPositiveButton(android.R.string.ok) { _: DialogInterface?, _: Int ->
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                // A "package" URI with this app's name opens this app's own
                                // details page in settings.
                                val uri = Uri.fromParts("package", packageName, null)
                                intent.data = uri
                                startActivityForResult(intent, REQUEST_PERMISSION_SETTING)
                            }
                            .setMessage(R.string.camera_permission_message)
                            .show()
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // The camera is started immediately if the permission is now granted, because onStart
            // has already run; otherwise the prompt is raised again.
            REQUEST_PERMISSION_SETTING -> {
                // After returning from settings the permission is checked again; if it is granted
                // there, the camera is built and started here, as onStart has already run.
                checkCameraPermission(true)
            }
        }
    }

    /**
     * Rotates the bitmap 90 degrees clockwise into a new bitmap with width and height swapped, so
     * 4000x3000 becomes 3000x4000; the final true enables filtering.
     */
    fun rotateBitmap(bitmap: Bitmap): Bitmap {
        val matrix = Matrix()

        matrix.postRotate(90F)

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height,matrix,true);
    }

    /**
     * Accuracy changes are ignored.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) { }

    override fun onSensorChanged(event: SensorEvent?) {
        event?.let {
            if (it.sensor.type== Sensor.TYPE_ROTATION_VECTOR) {
                // The first two rotation-vector values, each in the range -1 to 1, position the
                // indicator ball.
                binding.gyroscopIndicator.setBallCoordinates(it.values[0], it.values[1])
            }
        }
    }

    override fun onBackPressed() {
        if (isPhotoTaken) {
            // While a photo is shown, Back goes through the same dispatch path as any step change,
            // back to START, instead of closing the activity.
            viewModel.dispatch.value = MainState.UpdateConstraints(StepEnum.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        // The sensor listens only while the activity is started, and the camera starts here only
        // if it has already been built.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL)
        if (::fotoApparat.isInitialized) {
            fotoApparat.start()
        }
    }

    override fun onStop() {
        super.onStop()
        // All sensors registered for this listener are released when the activity stops.
        sensorManager.unregisterListener(this)
        if (::fotoApparat.isInitialized) {
            fotoApparat.stop()
        }
    }
}
