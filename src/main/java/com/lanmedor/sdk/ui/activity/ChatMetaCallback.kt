/*
 * Turns the server's reply about a comment notification into the shared deep-link globals in
 * Constants, then hands control back to the owning DeepLinkActivity, which routes from those
 * globals. A parse error or a failed call ends that activity instead.
 */
package com.lanmedor.sdk.ui.activity

import com.lanmedor.sdk.common.Constants
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.NotificationType
import com.lanmedor.sdk.core.interfaces.ResponseListener
import org.json.JSONObject

/**
 * "deep_link/meta_data" of a comment notification's video: once the video is confirmed, routes to
 * its comments (RT_COMMENT with the loop and video ids) through DeepLinkActivity.redirectIfLoggedIn.
 */
class ChatMetaCallback(
    private val activity: DeepLinkActivity,
    private val videoId: String?,
    private val chatId: String?
) : ResponseListener {
    override fun onSuccess(response: String) {
        try {
            val data = JSONObject(response).optJSONObject("data")
            // A non-empty server "chat_id" wins, then the constructor's chatId, then "": a reply
            // with "chat_id": "" and chatId "c9" stores "c9"; the video id falls back the same way
            // from "message_id".
            Constants.DEEP_LINK_CHAT_ID = data?.optString("chat_id", "").takeUnless { it.isNullOrEmpty() } ?: chatId ?: ""
            Constants.DEEP_LINK_VIDEO_ID = data?.optString("message_id", "").takeUnless { it.isNullOrEmpty() } ?: videoId ?: ""
            Constants.DEEP_LINK_TYPE = NotificationType.RT_COMMENT.value
            Constants.IS_DEEP_LINK_CALLED = true
        } catch (e: Exception) {
            e.printStackTrace()
            activity.finish()
            return
        }
        // It sits outside the try, so it runs only after all four globals have been set.
        activity.redirectIfLoggedIn()
    }

    override fun onFailure(error: String) {
        try {
            Utility.showToast(activity, JSONObject(error).optString("message", ""))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        activity.finish()
    }
}
