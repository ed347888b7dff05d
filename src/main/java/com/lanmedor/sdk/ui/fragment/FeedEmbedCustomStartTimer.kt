/*
 * One-shot countdown that applies autoplay to the player view of the current feed page when it
 * runs out; ticks do nothing.
 */
package com.lanmedor.sdk.ui.fragment

import android.os.CountDownTimer
import androidx.media3.ui.PlayerView

class FeedEmbedCustomStartTimer(private val fragment: FeedEmbedFragment, millisInFuture: Long, countDownInterval: Long) :
    CountDownTimer(millisInFuture /*ms*/, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
        // Not required.
    }

    override fun onFinish() {
        // The page is read when the timer finishes, so autoplay goes to whichever page is current
        // then.
        val currentView: PlayerView? = fragment.getTextureVideoView(fragment.feedViewPager.currentItem)
        fragment.applyAutoplay(currentView, true)
    }
}
