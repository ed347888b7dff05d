package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.core.interfaces.ResponseListener

/**
 * A BaseAPIService listener that also receives the response headers: BaseAPIService calls
 * [onResponse] instead of onSuccess for it. Failures are ignored unless overridden.
 */
abstract class CallBack : ResponseListener {
    abstract fun onResponse(responseString: String, headers: MutableMap<String, List<String>>?)

    override fun onSuccess(response: String) {
        onResponse(response, null)
    }

    override fun onFailure(error: String) {
    }
}
