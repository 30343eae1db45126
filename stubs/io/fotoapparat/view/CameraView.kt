// Stand-in for Fotoapparat's preview view (see io.fotoapparat.Fotoapparat): with no camera here,
// it shows a plain surface, the colour of a pétanque ground, which is what a capture holds.
package io.fotoapparat.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

class CameraView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    init {
        setBackgroundColor(Color.rgb(200, 180, 140))
    }
}
