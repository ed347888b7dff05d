package com.lanmedor.sdk.ui.fragment

import android.util.Log
import com.lanmedor.sdk.core.interfaces.ResponseListener

/** Response of [FeedLoopFragment]'s PATCH of the loop settings; the caller needs no result. */
class FeedLoopFragmentCallForEditGroupDetailsClosure : ResponseListener {
    override fun onSuccess(response: String) {
        Log.d("FeedLoopFragment", "group details updated")
    }

    override fun onFailure(error: String) {
        Log.d("FeedLoopFragment", "group details update failed: $error")
    }
}
