package com.lanmedor.sdk.ui.fragment

import com.google.gson.Gson
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.MessageModel
import org.json.JSONObject

/**
 * "feed/loop" response of [FeedLoopFragment]: the messages of the requested ids. They are kept in
 * the cache, take the placeholder cell's place, are appended to the feed in the order they were
 * requested and taken off the queue.
 */
class FeedLoopFragmentCallGetMessageDetailsClosure(private val fragment: FeedLoopFragment) : ResponseListener {
    override fun onSuccess(response: String) {
        try {
            val json = JSONObject(response)
            val data = json.optJSONArray("data") ?: json.optJSONObject("data")?.optJSONArray("messages")
            if (data != null) {
                val messages = Gson().fromJson(data.toString(), Array<MessageModel>::class.java)
                if (messages.isNotEmpty()) fragment.removeFillerCellIfExisting()
                messages.forEach { message -> message.messageId?.let { fragment.messageCache[it] = message } }
            }
            for (id in ArrayList(fragment.requestedMessageIds)) {
                val message = fragment.messageCache[id ?: continue] ?: continue
                if (fragment.messageList.none { it.messageId == id }) fragment.messageList.add(message)
                fragment.messageIdsToFetch.remove(id)
            }
            fragment.requestedMessageIds.clear()
            fragment.updateAdapter(0, false, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        fragment.isFetchingMessages = false
    }

    override fun onFailure(error: String) {
        fragment.isFetchingMessages = false
    }
}
