/*
 * The "spark" (like) button of a feed item, drawn as a four-pointed spark: filled with the brand's
 * primary colour when sparked, a white outline when not. With animate = true the change pops
 * (scales up and back).
 */
package com.lanmedor.sdk.ui.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.lanmedor.sdk.core.enums.BEColorType

/**
 * Reads no XML attributes; its state changes only through setSpark and setUnSpark.
 */
class SparkView : View {
    var isSparked = false
        private set
    /**
     * One Paint is reused on every draw and reconfigured per state; round joins soften the four
     * tips of the outline.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeJoin = Paint.Join.ROUND }
    private val path = Path()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setSpark(animate: Boolean = false) = update(true, animate)

    fun setUnSpark(animate: Boolean = false) = update(false, animate)

    /**
     * Stores the state and invalidates, so onDraw repaints fill or outline; the pop animation does
     * not affect the state.
     */
    private fun update(sparked: Boolean, animate: Boolean) {
        isSparked = sparked
        invalidate()
        if (animate) {
            // Cancelling and resetting the scale to 1 first makes rapid taps restart the pop from
            // normal size instead of building on a mid-animation scale.
            animate().cancel()
            scaleX = 1f
            scaleY = 1f
            // Grows to 130% in 120 ms, then the end action shrinks it back to 100% in another 120
            // ms, 240 ms in all.
            animate().scaleX(1.3f).scaleY(1.3f).setDuration(120).withEndAction {
                animate().scaleX(1f).scaleY(1f).setDuration(120).start()
            }.start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Stroke is 8% of the shorter side. A 100×60 view gets stroke 4.8 and radius 30 − 4.8 =
        // 25.2, so the outline stays inside the view.
        val stroke = minOf(width, height) * 0.08f
        val cx = width / 2f
        val cy = height / 2f
        val r = minOf(width, height) / 2f - stroke
        // An unmeasured or tiny view leaves no positive radius and draws nothing.
        if (r <= 0f) return
        // Each curve's control point sits at 28% of the radius from the centre. This pulls the
        // sides inward to form the narrow waist between the tips.
        val waist = r * 0.28f
        path.reset()
        // Four quadratic curves run top, right, bottom, left and back to top, each tip at distance
        // r from the centre.
        path.moveTo(cx, cy - r)
        path.quadTo(cx + waist, cy - waist, cx + r, cy)
        path.quadTo(cx + waist, cy + waist, cx, cy + r)
        path.quadTo(cx - waist, cy + waist, cx - r, cy)
        path.quadTo(cx - waist, cy - waist, cx, cy - r)
        path.close()
        if (isSparked) {
            paint.style = Paint.Style.FILL
            // The brand colour is looked up on every draw rather than cached.
            paint.color = BEColorType.parsedColor(BEColorType.PRIMARY_MAIN.value)
        } else {
            paint.style = Paint.Style.STROKE
            // The stroke width is set only in outline mode; fill mode ignores it.
            paint.strokeWidth = stroke
            paint.color = Color.WHITE
        }
        canvas.drawPath(path, paint)
    }
}
