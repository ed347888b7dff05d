package com.lanmedor.sdk.core.interfaces

/**
 * Swipe and scroll gestures on the camera tabs.
 */
interface OnSwipeGestureListener {
    fun onSwipeLeft()
    fun onSwipeRight()
    fun onSwipeTop()
    fun onSwipeBottom()
    fun onSwipeCancel()
    fun onScroll(diffY: Float)
    fun onScrollDown(diffY: Float)
}
