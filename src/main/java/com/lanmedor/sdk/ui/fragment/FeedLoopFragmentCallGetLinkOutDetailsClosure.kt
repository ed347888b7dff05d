/*
 * Copies each returned link-out entry onto every message in messageList with the same linkOutsId
 * and removes that id from linkOutIds. It then shows the link-outs of the message at the pager's
 * current page, or page 0 when there is no pager. linkOutsApiService is cleared on success, on a
 * JSON error and on failure alike.
 */
package com.lanmedor.sdk.ui.fragment

import com.google.gson.Gson
import com.lanmedor.sdk.data.model.LinkOutsDataModel
import com.lanmedor.sdk.core.interfaces.ResponseListener
import org.json.JSONException
import org.json.JSONObject

/**
 * "linkouts" response of [FeedLoopFragment]: attaches the link-outs to the messages that carry
 * their ids, then shows the link-outs of the current video.
 */
class FeedLoopFragmentCallGetLinkOutDetailsClosure(private val fragment: FeedLoopFragment) : ResponseListener {
    override fun onSuccess(response: String) {
        try {
            val data = JSONObject(response).getJSONArray("data")
            val type = FeedProfileFragmentCallGetLinkOutDetailsOnSuccessTypeClosure1x1().type
            val linkOutsList: List<LinkOutsDataModel> = Gson().fromJson(data.toString(), type)
            for (linkOuts in linkOutsList) {
                for (message in fragment.messageList) {
                    if (message.linkOutsId == linkOuts.linkOutsId) message.linkOuts = linkOuts.linkOuts
                }
                // An id answered here is dropped even when no loaded message matched it.
                fragment.linkOutIds.remove(linkOuts.linkOutsId)
            }
            val current = fragment.messageList.getOrNull(fragment.feedViewPager?.currentItem ?: 0)
            if (current != null && !current.linkOuts.isNullOrEmpty()) fragment.showLinkOuts(current)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        fragment.linkOutsApiService = null
    }

    override fun onFailure(error: String) {
        fragment.linkOutsApiService = null
    }
}
