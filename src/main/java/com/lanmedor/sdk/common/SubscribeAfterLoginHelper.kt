package com.lanmedor.sdk.common

import androidx.fragment.app.FragmentActivity
import com.lanmedor.sdk.data.model.LoopsModel

/**
 * A guest who logged in in order to subscribe to a loop: if the account already subscribes to
 * it, say so; otherwise the caller goes on to the subscription screen.
 */
object SubscribeAfterLoginHelper {
    fun checkSubscribeOrShowSubscription(activity: FragmentActivity, loop: LoopsModel?) {
        if (loop?.isSubscriber == true) Utility.showCustomSubscribeToast(activity)
    }
}
