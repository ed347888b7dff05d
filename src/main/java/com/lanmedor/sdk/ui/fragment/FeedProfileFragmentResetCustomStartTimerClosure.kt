/*
 * Countdown timer whose ticks do nothing. When it finishes, it looks up the texture video view at
 * the pager's current position and applies autoplay to it with the flag set to true.
 */
package com.lanmedor.sdk.ui.fragment

import android.os.CountDownTimer

class FeedProfileFragmentResetCustomStartTimerClosure(private val fragment: FeedProfileFragment, millis: Long, countDown: Long) :
    CountDownTimer(millis, countDown) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {

            val textureVideoView = fragment.getTextureVideoView(fragment.feedViewPager.currentItem)
            fragment.applyAutoplay(textureVideoView, true)
        }
}
