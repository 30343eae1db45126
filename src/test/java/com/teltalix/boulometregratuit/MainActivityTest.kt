/*
 * Each test launches the app with the camera granted and swaps Rx's computation scheduler for a
 * TestScheduler, so the level indicator's debounce fires only when a test moves that clock. The
 * helpers feed rotation-vector readings, taps and drags, settle the main looper, then check panel
 * text, layout bounds, drawables and pixels. NATIVE graphics mode makes views draw real pixels,
 * which the pixel and photo checks need.
 */
package com.teltalix.boulometregratuit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.teltalix.boulometregratuit.databinding.ActivityMainBinding
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * The measuring flow from the app's start: level, photo, jack and circle, cancel and Back, flash.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {

    /** Drives the 300 ms debounce of the level indicator. */
    private val time = TestScheduler()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var binding: ActivityMainBinding

    @Before
    fun launch() {
        // Installed before StartApp.launch, so any debounce the app sets up at launch already runs
        // on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler { time }
        controller = StartApp.launch()
        activity = controller.get()
        binding = activity.binding
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    /**
     * Runs main-looper work while moving the clock three seconds on, so posts delayed within that
     * time also finish.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    private fun sensorManager() = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /** A rotation-vector reading; its first two values place the ball, 0 at the centre. */
    private fun tilt(x: Float, y: Float) {
        val sensorManager = sensorManager()
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(sensor, floatArrayOf(x, y, 0f, 1f)).build())
        // Exactly the debounce window, so the step this reading decides is emitted; settle then
        // lets the screen react.
        time.advanceTimeBy(300, TimeUnit.MILLISECONDS)
        settle()
    }

    private fun click(view: View) {
        view.performClick()
        settle()
    }

    private fun drag(view: View, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // All three events share one time and one point, so the view gets a touch that lands and
        // lifts at (x, y).
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        }
    }

    private fun pixel(view: View, x: Int, y: Int): Int {
        // createBitmap fails on a zero size, so the view must already be laid out.
        val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(picture))
        return picture.getPixel(x, y)
    }

    private fun photo() = (binding.capturedImage.drawable as BitmapDrawable?)?.bitmap

    private fun panelText() = binding.validateJackText.text.toString()

    private fun showsStart() {
        assertEquals(activity.getString(R.string.incline_phone), panelText())
        // The incline text sits flush with the bottom of the layout, and the take-photo panel
        // starts at or below it, off screen.
        assertEquals(binding.layout.height, binding.validateJackText.bottom)
        assertTrue(binding.takePhoto.top >= binding.layout.height)
    }

    private fun shows(view: ImageView, drawableId: Int) =
        assertEquals(activity.getDrawable(drawableId)!!.constantState, view.drawable.constantState)

    private fun takePhoto() {
        // The take-photo panel shows only once the ball is level, so a centred reading comes
        // before the click.
        tilt(0f, 0f)
        click(binding.takePhoto)
    }

    @Test
    fun startsOnTheInclinePanelWithTheCameraRunning() {
        showsStart()
        shows(binding.flashButton, R.drawable.ic_flash_off)
        assertEquals(1, activity.getSharedPreferences("app", Context.MODE_PRIVATE).getInt("launch_count", 0))
        // Other camera logs may follow, so any line beginning with start is enough.
        assertTrue(ShadowLog.getLogsForTag("Fotoapparat").any { it.msg.startsWith("start") })
    }

    @Test
    fun levellingTheBallBringsUpTheTakePhotoPanelAndLeavingBringsBackIncline() {
        tilt(0.5f, 0.5f)
        showsStart()
        tilt(0f, 0f)
        assertEquals(binding.layout.height, binding.takePhoto.bottom)
        assertTrue(binding.validateJackText.top >= binding.layout.height)
        tilt(0.5f, 0f)
        showsStart()
    }

    @Test
    fun theRotationSensorIsListenedToOnlyWhileTheScreenIsStarted() {
        // The activity itself is the sensor listener: registered while started, removed on stop,
        // added back on resume.
        assertTrue(shadowOf(sensorManager()).hasListener(activity))
        controller.pause().stop()
        assertFalse(shadowOf(sensorManager()).hasListener(activity))
        controller.restart().resume()
        assertTrue(shadowOf(sensorManager()).hasListener(activity))
    }

    @Test
    fun theDebounceKeepsTheLastOfQuickCrossingsAndDropsARepeatedStep() {
        val steps = mutableListOf<StepEnum>()
        activity.viewModel.dispatch.observeForever { if (it is MainState.UpdateConstraints) steps += it.stepEnum }
        // Trace: true and 300 ms emit TAKE_PHOTO; false then true fall in one window, so only true
        // survives and, repeating TAKE_PHOTO, is dropped; the last true is dropped the same way.
        for (inside in listOf(true, false, true, true)) {
            activity.viewModel.onCircleChanged(inside, true)
            if (inside) {
                time.advanceTimeBy(300, TimeUnit.MILLISECONDS)
                settle()
            }
        }
        assertEquals(listOf(StepEnum.TAKE_PHOTO), steps)
    }

    @Test
    fun aCrossingStillInTheDebounceWhenThePhotoIsTakenDoesNotAbortTheMeasure() {
        tilt(0f, 0f)
        // An outside crossing is still waiting in the debounce when the photo is taken; it fires
        // afterwards, and the place-jack panel must hold.
        activity.viewModel.onCircleChanged(false, true)
        click(binding.takePhoto)
        time.advanceTimeBy(300, TimeUnit.MILLISECONDS)
        settle()
        assertEquals(activity.getString(R.string.place_jack), panelText())
    }

    @Test
    fun takingThePhotoShowsItUprightAndMovesToPlaceTheJack() {
        takePhoto()
        val photo = photo()!!
        // The camera hands over its frame with width and height swapped, so matching the preview's
        // size and its pixel at (10, 10) shows the photo was turned upright.
        assertEquals(binding.cameraView.width, photo.width)
        assertEquals(binding.cameraView.height, photo.height)
        assertEquals(pixel(binding.cameraView, 10, 10), photo.getPixel(10, 10))
        assertEquals(activity.getString(R.string.place_jack), panelText())
        for (view in listOf(binding.dotCustomView, binding.validateJackButton, binding.cancelPhotoButton)) {
            assertEquals(View.VISIBLE, view.visibility)
        }
        assertEquals(View.GONE, binding.flashButton.visibility)
        assertEquals(View.GONE, binding.gyroscopIndicator.visibility)
        tilt(0.5f, 0.5f)
        assertEquals(activity.getString(R.string.place_jack), panelText())
    }

    @Test
    fun theDotIsPlacedThenTheFingerHeightSetsTheRadiusThenValidateGoesBackToStart() {
        takePhoto()
        // The tap places the dot: the pixel at (50, 150) turns white while (150, 150) stays
        // unpainted.
        drag(binding.dotCustomView, 200f, 300f)
        assertEquals(Color.WHITE, pixel(binding.dotCustomView, 50, 150))
        assertNotEquals(Color.WHITE, pixel(binding.dotCustomView, 150, 150))
        click(binding.validateJackButton)
        assertEquals(activity.getString(R.string.grow_circle), panelText())
        // In the grow-circle step the finger's height sets the radius, and (200, 150) turns white
        // too.
        drag(binding.dotCustomView, 0f, 400f)
        assertEquals(Color.WHITE, pixel(binding.dotCustomView, 50, 150))
        assertEquals(Color.WHITE, pixel(binding.dotCustomView, 200, 150))
        click(binding.validateJackButton)
        showsStart()
        assertNull(photo())
        assertNotEquals(Color.WHITE, pixel(binding.dotCustomView, 150, 150))
        // A fresh crossing out of and back into the level circle brings the take-photo panel back
        // after the reset.
        tilt(0.5f, 0.5f)
        tilt(0f, 0f)
        assertEquals(binding.layout.height, binding.takePhoto.bottom)
    }

    @Test
    fun cancelAndBackReturnToStartThenBackCloses() {
        takePhoto()
        click(binding.validateJackButton)
        click(binding.cancelPhotoButton)
        showsStart()
        assertNull(photo())
        takePhoto()
        // Back during a measure returns to the start screen without closing; only Back on the
        // start screen finishes the activity.
        activity.onBackPressed()
        settle()
        showsStart()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theFlashButtonTogglesTheTorch() {
        click(binding.flashButton)
        shows(binding.flashButton, R.drawable.ic_flash_on)
        click(binding.flashButton)
        shows(binding.flashButton, R.drawable.ic_flash_off)
        // The camera logs each flash change, so the filtered log shows exactly the two updates
        // sent, in order.
        val flashLog = ShadowLog.getLogsForTag("Fotoapparat").map { it.msg }.filter { it.startsWith("flash") }
        assertEquals(listOf("flash TORCH", "flash OFF"), flashLog)
    }
}
