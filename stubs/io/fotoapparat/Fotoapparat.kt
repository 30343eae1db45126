// Stand-in for the Fotoapparat camera library, which no registry serves and whose camera device
// isn't here. It holds only the members the app calls: it captures what its CameraView shows,
// only while started, keeps the flash mode last given and logs what the camera is told to do.
package io.fotoapparat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.util.Log
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.selector.FlashMode
import io.fotoapparat.selector.LensPosition
import io.fotoapparat.view.CameraView

class Fotoapparat internal constructor(
    private val handler: Handler,
    private val view: CameraView,
    private val scaleType: ScaleType,
    private val lensPosition: LensPosition
) {
    private var started = false
    private var flashMode = FlashMode.OFF

    fun start() {
        started = true
        Log.i(TAG, "start: $lensPosition camera, $scaleType preview, flash $flashMode")
    }

    fun stop() {
        started = false
        Log.i(TAG, "stop")
    }

    fun takePicture(): PhotoResult {
        // Unlike the library, whose pictures come from the camera device, the frame here is the
        // CameraView drawn, and none before start.
        val frame = if (started) capture() else null
        Log.i(TAG, if (frame == null) "capture: camera not started" else "capture: ${frame.width}x${frame.height}")
        return PhotoResult(handler, frame)
    }

    fun updateConfiguration(configuration: UpdateConfiguration) {
        flashMode = configuration.flashMode
        Log.i(TAG, "flash $flashMode")
    }

    /**
     * A back camera's sensor lies in landscape, so the upright preview is drawn turned 90 degrees
     * anticlockwise into a frame whose width and height are the preview's swapped.
     */
    private fun capture(): Bitmap {
        val frame = Bitmap.createBitmap(view.height, view.width, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(frame)
        canvas.rotate(-90f)
        canvas.translate(-view.width.toFloat(), 0f)
        view.draw(canvas)
        return frame
    }

    companion object {
        private const val TAG = "Fotoapparat"

        @JvmStatic
        fun with(context: Context) = FotoapparatBuilder(context)
    }
}

class FotoapparatBuilder(private val context: Context) {
    private lateinit var view: CameraView
    private var scaleType = ScaleType.CenterCrop
    private var lensPosition = LensPosition.BACK

    fun into(view: CameraView) = apply { this.view = view }

    fun previewScaleType(scaleType: ScaleType) = apply { this.scaleType = scaleType }

    fun lensPosition(lensPosition: LensPosition) = apply { this.lensPosition = lensPosition }

    fun build() = Fotoapparat(Handler(context.mainLooper), view, scaleType, lensPosition)
}
