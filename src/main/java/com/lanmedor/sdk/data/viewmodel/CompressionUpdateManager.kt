package com.lanmedor.sdk.data.viewmodel

/**
 * Progress of the video being compressed for upload in the background, read by the screens that
 * show it. init() (on a feed screen's start) clears a state left over from an earlier screen.
 */
object CompressionUpdateManager {
    /** Last compression progress in percent; -1 when no compression runs. */
    @JvmStatic
    var progress: Int = -1

    @JvmStatic
    fun init() {
        progress = -1
    }
}
