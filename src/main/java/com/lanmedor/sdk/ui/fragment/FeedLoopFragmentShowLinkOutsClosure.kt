package com.lanmedor.sdk.ui.fragment

import android.os.CountDownTimer
import com.lanmedor.sdk.data.model.MessageModel

/** The link-out delay of [FeedLoopFragment]: when it runs out, the message's link-out preview shows. */
class FeedLoopFragmentShowLinkOutsClosure(
    private val fragment: FeedLoopFragment,
    private val model: MessageModel,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        if (fragment.isAdded) fragment.showLinkOutPreview(model)
    }
}
