/*
 * Draws a level-style crosshair: four lines run from the edges to a ring at the centre, and a ball
 * is placed from two scaled inputs. setBallCoordinates turns the inputs into pixels and moves the
 * ball. It then tells the registered Listener whether the ball is within 30 px of the centre and
 * whether that state just changed. onMeasure stores the view size and recentres the ball. Until
 * then the size is zero, so no callbacks fire.
 */
package com.teltalix.boulometregratuit.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.teltalix.boulometregratuit.R

class GyroscopIndicator : View {

    private var maxWidth = 0f
    private var maxHeight = 0f
    private var currentBallX = 0f
    private var currentBallY = 0f
    private var listener: Listener? = null
    private var isCircleInside = false
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val indicatorCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ballCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The four lines stop this far from the centre, so they meet the ring instead of crossing it.
     */
    private val indicatorCircleRadius = 80.0f
    private val ballCircleRadius = 50.0f

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = 8.0f
        linePaint.color = ContextCompat.getColor(context, R.color.black_grey)

        indicatorCirclePaint.style = Paint.Style.STROKE
        indicatorCirclePaint.strokeWidth = 12.0f
        indicatorCirclePaint.color = ContextCompat.getColor(context, R.color.black_grey)

        ballCirclePaint.color = ContextCompat.getColor(context, R.color.black_grey)

        canvas?.let {
            //Haut des lignes
            it.drawLine(maxWidth / 2, 0f, maxWidth / 2, maxHeight / 2 - indicatorCircleRadius, linePaint)
            //Gauche des lignes
            it.drawLine(0f, maxHeight / 2, maxWidth / 2 - indicatorCircleRadius, maxHeight / 2, linePaint)
            //Droite des lignes
            it.drawLine(maxWidth / 2 + indicatorCircleRadius, maxHeight / 2, maxWidth, maxHeight / 2, linePaint)
            //Bas des lignes
            it.drawLine(maxWidth / 2, maxHeight / 2 + indicatorCircleRadius, maxWidth / 2, maxHeight, linePaint)
            //Cercle extérieur
            it.drawCircle(maxWidth / 2, maxHeight / 2, indicatorCircleRadius, indicatorCirclePaint)
            //Boule intérieur
            it.drawCircle(currentBallX, currentBallY, ballCircleRadius, ballCirclePaint)
        }
    }

    fun setBallCoordinates(ballX: Float, ballY: Float) {
        val goodX = maxWidth / 2
        val goodY = maxHeight / 2
        // La valeur Y donne la position horizontale, la valeur X la position verticale
        currentBallX = ballY * goodX + goodX
        currentBallY = ballX * goodY + goodY
        // En cas de changement de position de la boule on informe le listener
        if (maxWidth != 0.0f && maxHeight != 0.0f) {
            // The window is a 60 px square around the centre, not a circle: x 320 with y at the
            // centre counts as inside.
            if (currentBallX > goodX - 30 && currentBallX < goodX + 30 && currentBallY > goodY - 30 && currentBallY < goodY + 30) {
                // valueHasChanged is true only when the ball was outside before this call.
                listener?.onCircleChanged(true, !isCircleInside)
                isCircleInside = true
            } else {
                // valueHasChanged is true only when the ball was inside before this call.
                listener?.onCircleChanged(false, isCircleInside)
                isCircleInside = false
            }
        }
        invalidate()
    }

    interface Listener {
        fun onCircleChanged(isInside: Boolean, valueHasChanged: Boolean)
    }

    fun registerListener(listener: Listener) {
        // Only one listener is held; registering another replaces it.
        this.listener = listener
    }

    fun unregisterListener() {
        this.listener = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        maxWidth = MeasureSpec.getSize(widthMeasureSpec).toFloat()
        maxHeight = MeasureSpec.getSize(heightMeasureSpec).toFloat()
        // Each measure pass puts the ball back at the centre until setBallCoordinates is called
        // again.
        currentBallX = maxWidth / 2
        currentBallY = maxHeight / 2
    }
}
