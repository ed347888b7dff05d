package com.lanmedor.sdk.core.interfaces

/**
 * Actions of the long-press (peek) menu on a loop video.
 */
interface LongPressRecyclerActionInterface {
    fun onComment(videoPosition: Int)
    fun onEditPost(videoPosition: Int)
    fun onLoopVideoPin(isPin: Boolean)
}
