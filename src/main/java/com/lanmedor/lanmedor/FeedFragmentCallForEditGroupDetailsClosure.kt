package com.lanmedor.lanmedor

import android.util.Log
import com.lanmedor.sdk.core.interfaces.ResponseListener

/** Response of FeedFragment.callForEditGroupDetails (PATCH update_conversation); the caller needs no result. */
class FeedFragmentCallForEditGroupDetailsClosure : ResponseListener {
    override fun onSuccess(response: String) {
        Log.d("FeedFragment", "group details updated")
    }

    override fun onFailure(error: String) {
        Log.d("FeedFragment", "group details update failed: $error")
    }
}
