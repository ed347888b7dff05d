/*
 * Pull-past-the-end container around the loop feed's pager. Once setLastItemReached(true) says the
 * last item shows, an upward drag past the touch slop is taken from the pager: the callback hears
 * onPullStart, then onPull(progress 0..1 of a quarter of the height) while the content follows the
 * finger at half speed, and onPullRelease when the finger lifts (the content springs back).
 */
package com.lanmedor.sdk.ui.customview.liquidrefreshlayout

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

class LiquidRefreshLayout : FrameLayout {
    interface LiquidPullCallback {
        fun onPullStart()
        fun onPull(progress: Float)
        fun onPullRelease()
    }

    private var callback: LiquidPullCallback? = null
    private var lastItemReached = false
    private var pulling = false
    private var downY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setCallback(callback: LiquidPullCallback) {
        this.callback = callback
    }

    fun setLastItemReached(lastItemReached: Boolean) {
        this.lastItemReached = lastItemReached
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!lastItemReached) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                pulling = false
            }
            MotionEvent.ACTION_MOVE -> if (!pulling && downY - ev.y > touchSlop) {
                pulling = true
                callback?.onPullStart()
            }
        }
        return pulling
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!pulling) return super.onTouchEvent(ev)
        val content = getChildAt(0)
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val distance = (downY - ev.y).coerceAtLeast(0f)
                val maxPull = height / 4f
                content?.translationY = -minOf(distance, maxPull) / 2f
                callback?.onPull(if (maxPull > 0f) minOf(distance / maxPull, 1f) else 1f)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                pulling = false
                content?.animate()?.translationY(0f)?.setDuration(150)?.start()
                callback?.onPullRelease()
            }
        }
        return true
    }
}
