package com.lanmedor.sdk.ui.fragment

import android.os.CountDownTimer

/**
 * A custom CountDownTimer that starts the video autoplay after a specified duration.
 *
 * @property feedLoopFragment The FeedLoopFragment associated with the timer.
 * @param millisInFuture The total time in milliseconds for the countdown.
 * @param countDownInterval The interval in milliseconds for the countdown.
 */
class FeedLoopFragmentResetCustomStartTimerClosure(
    val feedLoopFragment: FeedLoopFragment,
    millisInFuture: Long,
    countDownInterval: Long,
) : CountDownTimer(millisInFuture, countDownInterval) {

    /**
     * Called on every countdown interval. Currently does nothing on tick.
     *
     * @param millisUntilFinished Time remaining until the timer finishes.
     */
    override fun onTick(millisUntilFinished: Long) {}

    /**
     * Called when the countdown timer finishes. Initiates video autoplay for the current video.
     */
    override fun onFinish() {
        // Start autoplay of the video
        val currentVideoView = feedLoopFragment.getTextureVideoView(feedLoopFragment.feedViewPager?.currentItem ?: 0)
        feedLoopFragment.applyAutoplayConfig(currentVideoView, true)
    }
}
