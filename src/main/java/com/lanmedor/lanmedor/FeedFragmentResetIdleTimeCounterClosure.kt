/*
 * One-shot idle timer whose tick interval equals its duration; on expiry it may start the
 * profile-completion interruption, then resets the swipe count and re-arms itself.
 */
package com.lanmedor.lanmedor

import android.os.CountDownTimer
import com.lanmedor.sdk.common.InterruptProfileCompletionManager

class FeedFragmentResetIdleTimeCounterClosure(diff: Long, val owner: FeedFragment) :
    CountDownTimer(diff, diff) {
    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {
        // A true result stops playback and the custom start timer; the callback later clears the
        // interruption flag, resets counters and resumes the video.
        if(InterruptProfileCompletionManager.interruptIfNecessary(owner.requireActivity(), owner.childFragmentManager, {
                com.lanmedor.sdk.common.InterruptProfileCompletionManager.interruptionFlowActive = false
                owner.resetInterruptionCounters()
                owner.resumeCurrentVideo()
            })) {
            owner.cancelCustomStartTimer()
            owner.pauseCurrentVideo(false)
        }
        owner.swipeCounter = 0
        owner.restartIdleTimer()
    }
}
