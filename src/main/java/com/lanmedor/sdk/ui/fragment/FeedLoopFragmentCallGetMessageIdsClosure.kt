package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.core.interfaces.ResponseListener
import org.json.JSONArray
import org.json.JSONObject

/**
 * "conversation/message_ids" response of [FeedLoopFragment]: the loop's message ids in order. The
 * ids not loaded yet are queued and the details of the first ones are requested (feed/loop).
 */
class FeedLoopFragmentCallGetMessageIdsClosure(
    private val params: MutableMap<String, Any?>,
    private val fragment: FeedLoopFragment
) : ResponseListener {
    override fun onSuccess(response: String) {
        try {
            val ids = messageIds(JSONObject(response))
            if (params.containsKey("get_no_of_messages")) fragment.callGetUnreadMessageId()   // first load: the unseen posts
            val loaded = fragment.messageList.map { it.messageId }.toSet()
            fragment.messageIdsToFetch.clear()
            ids.filterNot { it in loaded }.forEach { fragment.messageIdsToFetch.add(it) }
            if (fragment.messageIdsToFetch.isEmpty()) {
                fragment.isFetchingMessages = false
            } else {
                fragment.callGetMessageDetails(fragment.prepareMapForMessageDetails())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            fragment.isFetchingMessages = false
        }
    }

    override fun onFailure(error: String) {
        fragment.isFetchingMessages = false
    }

    /** The ids are `data` itself or `data.message_ids`; with from_message_id they follow that message. */
    private fun messageIds(json: JSONObject): List<String> {
        val array: JSONArray = json.optJSONArray("data")
            ?: json.optJSONObject("data")?.optJSONArray("message_ids")
            ?: return emptyList()
        val ids = (0 until array.length()).map { array.optString(it) }.filter { it.isNotEmpty() }
        val from = params["from_message_id"]?.toString()
        return if (!from.isNullOrEmpty() && ids.contains(from)) ids.subList(ids.indexOf(from), ids.size) else ids
    }
}
