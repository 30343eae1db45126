/*
 * Draws a white dot that is first dragged into place and then resized, depending on the step given
 * to setActualStep. In STEP_PLACE_JACK, move events reposition the centre, and each measure pass
 * recentres it. In STEP_GROW_CIRCLE the centre stays fixed, and move events set the radius from
 * the finger's screen height. resetValues returns to placement with the base radius. It does not
 * move the centre, which the next measure restores.
 */
package com.teltalix.boulometregratuit.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.teltalix.boulometregratuit.R

class DotCustomView : View {

    private val BASE_RADIUS = 20
    private var radius = BASE_RADIUS
    private var currentX = 0f
    private var currentY = 0f
    private var mActualStep = Step.STEP_PLACE_JACK
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = ContextCompat.getColor(context, R.color.white)
        canvas.drawCircle(currentX, currentY, radius.toFloat(), paint)
        // Requesting a redraw from inside onDraw keeps the view redrawing every frame, so touch
        // changes show without calling invalidate elsewhere.
        invalidate()
    }

    fun resetValues() {
        mActualStep = Step.STEP_PLACE_JACK
        radius = BASE_RADIUS
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // While the circle grows, keep the placed centre so a relayout does not snap the dot back
        // to the middle.
        if (mActualStep != Step.STEP_GROW_CIRCLE) {
            currentX = (MeasureSpec.getSize(widthMeasureSpec) / 2).toFloat()
            currentY = (MeasureSpec.getSize(heightMeasureSpec) / 2).toFloat()
        }
    }

    fun setActualStep(actualStep: Step) {
        mActualStep = actualStep
    }

    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
            }
            MotionEvent.ACTION_MOVE -> {
                // Dims the dot while it is being dragged; ACTION_UP restores full opacity.
                this.alpha = 0.6f
                if (mActualStep == Step.STEP_PLACE_JACK) {
                    // The dot follows the finger 150 px up and to the left, in this view's
                    // coordinates.
                    currentX = motionEvent.x - 150
                    currentY = motionEvent.y - 150
                } else if (mActualStep == Step.STEP_GROW_CIRCLE) {
                    // rawY is in screen coordinates, so a finger at screen y 800 gives a radius of
                    // 400 px wherever the view sits.
                    radius = (motionEvent.rawY / 2).toInt()
                }
            }
            MotionEvent.ACTION_UP -> {
                this.alpha = 1.0f
            }
            else -> return false
        }
        // Returning true for ACTION_DOWN is what makes this view receive the following ACTION_MOVE
        // events.
        return true
    }

    enum class Step {
        STEP_PLACE_JACK, STEP_GROW_CIRCLE
    }
}
