// Stand-in for Fotoapparat's photo results (see io.fotoapparat.Fotoapparat): a captured frame,
// or none when the camera wasn't started, handed over on the main thread.
package io.fotoapparat.result

import android.graphics.Bitmap
import android.os.Handler

/**
 * The library's BitmapPhoto also carries rotationDegrees; this one has only the bitmap.
 */
class BitmapPhoto(val bitmap: Bitmap)

class PendingResult<T>(private val handler: Handler, private val value: T?) {
    fun whenAvailable(callback: (T?) -> Unit) {
        handler.post { callback(value) }
    }
}

class PhotoResult(private val handler: Handler, private val frame: Bitmap?) {
    fun toBitmap() = PendingResult(handler, frame?.let { BitmapPhoto(it) })
}
