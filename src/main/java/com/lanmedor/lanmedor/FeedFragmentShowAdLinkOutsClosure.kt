package com.lanmedor.lanmedor

import android.os.CountDownTimer
import com.lanmedor.sdk.data.model.MessageModel

/** One second before the ad link-out card of [FeedFragment] fades in. */
class FeedFragmentShowAdLinkOutsClosure(
    private val fragment: FeedFragment,
    private val messageModel: MessageModel?
) : CountDownTimer(1000L, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        if (fragment.isAdded) {
            fragment.showAdLinkOutPreview(messageModel)
        }
    }
}
