package com.teltalix.boulometregratuit

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSensor
import java.io.File

/**
 * Starts the app in Robolectric, its Android host here, and writes a picture of its window to
 * target/start.png. The README's start command runs it; its name keeps it out of the tests.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    companion object {
        /**
         * The host's part of a start: the device has a rotation-vector sensor, MainActivity is
         * launched as Android does, and the user answers its camera request.
         */
        fun launch(grantCamera: Boolean = true): ActivityController<MainActivity> {
            val context = RuntimeEnvironment.getApplication()
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            // Without this sensor getDefaultSensor gives null and the level has nothing to listen
            // to.
            shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR))
            // setup() takes the activity through create, start, resume and visible, as a real
            // launch does.
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            shadowOf(Looper.getMainLooper()).idle()
            // The user is asked only until the camera is granted.
            if (grantCamera && shadowOf(controller.get()).lastRequestedPermission != null) {
                answerCameraRequest(controller.get(), PackageManager.PERMISSION_GRANTED)
            }
            return controller
        }

        /** The user answers the app's camera request on the system's permission screen. */
        fun answerCameraRequest(activity: MainActivity, answer: Int) {
            if (answer == PackageManager.PERMISSION_GRANTED) {
                // Granted before the result arrives, so a permission check made on the answer sees
                // it.
                shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
            }
            // The permission request runs as an activity started for a result; answering it means
            // returning that result.
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            val result = Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(Manifest.permission.CAMERA))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(answer))
            // The names and results extras carry the answer as the system's permission screen
            // returns it.
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun start() {
        val window = launch().get().window.decorView
        val picture = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(picture))
        // Relative to the working directory the test runs in.
        val file = File("target/start.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The app's window: ${file.absolutePath}")
    }
}
