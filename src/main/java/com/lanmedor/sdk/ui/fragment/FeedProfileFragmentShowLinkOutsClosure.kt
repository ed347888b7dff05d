/*
 * Countdown timer that, when it finishes, shows the link-out preview for one message on the
 * fragment; its ticks do nothing.
 */
package com.lanmedor.sdk.ui.fragment

import android.os.CountDownTimer
import com.lanmedor.sdk.data.model.MessageModel

public class FeedProfileFragmentShowLinkOutsClosure(
    val fragment: FeedProfileFragment,
    val model: MessageModel,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        // Skipped when the fragment is no longer added to its activity.
        if (fragment.isAdded) fragment.showLinkOutPreview(model)
    }
}
