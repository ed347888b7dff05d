/*
 * Countdown timer whose ticks do nothing; when it finishes, it applies autoplay to the video view
 * at the current pager item, or at item 0 if there is no pager.
 */
package com.lanmedor.lanmedor

import android.os.CountDownTimer

class FeedFragmentResetCustomStartTimerClosure(
    val owner: FeedFragment,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {
        owner.applyAutoplay(owner.getTextureVideoView(owner.feedViewPager?.currentItem?: 0), true)
    }
}
