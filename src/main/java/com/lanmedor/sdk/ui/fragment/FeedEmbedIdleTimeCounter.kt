/*
 * Idle timer whose tick interval equals its duration, so it acts only on finish. It may start the
 * profile-completion interruption, then resets the interruption counter and restarts idle
 * tracking.
 */
package com.lanmedor.sdk.ui.fragment

import android.os.CountDownTimer
import com.lanmedor.sdk.common.InterruptProfileCompletionManager

class FeedEmbedIdleTimeCounter(private val idleTimeMillis: Long, private val fragment: FeedEmbedFragment) :
    CountDownTimer(idleTimeMillis /*ms*/, idleTimeMillis) {

    override fun onTick(millisUntilFinished: Long) {
        //no-op
    }

    override fun onFinish() {
        // When interruptIfNecessary returns true, the custom start timer is cancelled and the
        // video is paused. The callback passed in later clears the interruption flag, resets the
        // counters and toggles the video.
        if (InterruptProfileCompletionManager.interruptIfNecessary(
                fragment.requireActivity(), fragment.childFragmentManager
            ) {
                InterruptProfileCompletionManager.interruptionFlowActive = false
                fragment.resetInterruptionCounters()
                fragment.toggleCurrentVideo()
            }
        ) {
            fragment.cancelCustomStartTimer()
            fragment.pauseCurrentVideo(false)
        }
        // These two steps run whether or not an interruption started.
        fragment.interruptionCounter = 0
        fragment.resetIdleTimeCounter()
    }
}
