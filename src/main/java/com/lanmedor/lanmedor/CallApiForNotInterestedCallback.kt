package com.lanmedor.lanmedor

import android.util.Log
import com.lanmedor.sdk.core.interfaces.ResponseListener

/** Response of FeedFragment.callApiForNotInterested (POST user_not_interested); the caller needs no result. */
class CallApiForNotInterestedCallback : ResponseListener {
    override fun onSuccess(response: String) {
        Log.d("FeedFragment", "not interested saved")
    }

    override fun onFailure(error: String) {
        Log.d("FeedFragment", "not interested failed: $error")
    }
}
