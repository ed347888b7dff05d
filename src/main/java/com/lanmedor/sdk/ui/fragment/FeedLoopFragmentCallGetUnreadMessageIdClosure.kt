package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.core.interfaces.ResponseListener
import org.json.JSONObject

/**
 * "conversation/unread_messages_info" response of [FeedLoopFragment]: the number of unseen posts
 * (kept once known) and the oldest unread message; unseen posts show the "unseen posts" banner.
 */
class FeedLoopFragmentCallGetUnreadMessageIdClosure(private val fragment: FeedLoopFragment) : ResponseListener {
    override fun onSuccess(response: String) {
        try {
            val json = JSONObject(response)
            val data = json.optJSONObject("data") ?: json
            if (data.has("unread_message_count")) {
                fragment.unreadMessageCount = data.optInt("unread_message_count", 0)
                fragment.unseenPostsCount = fragment.unreadMessageCount
            }
            val oldestUnreadId = data.optString("oldest_message_id", "")
            if (oldestUnreadId.isNotEmpty() && fragment.unseenPostsCount > 0 && fragment.isAdded) {
                fragment.showNewPostsBanner(false) { fragment.showNewPosts(); fragment.callReadAllMessages() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(error: String) {
    }
}
