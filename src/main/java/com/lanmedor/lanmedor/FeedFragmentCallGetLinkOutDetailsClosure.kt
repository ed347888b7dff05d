/*
 * Parses the "data" array of link-out groups and copies each group's links onto the last message
 * of the feed loop with the same linkOutsId. It also drops that id from fragment.linkOutIds. It
 * then refreshes the link-out preview for the item currently on screen. Both outcomes clear
 * fragment.apiService.
 */
package com.lanmedor.lanmedor

import android.view.View
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.LinkOutsDataModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

/** "linkouts" response of [FeedFragment.callGetLinkOutDetails]: puts the link-outs on their loops' last messages. */
class FeedFragmentCallGetLinkOutDetailsClosure(private val fragment: FeedFragment) : ResponseListener {
    override fun onSuccess(response: String) {
        try {
            val data = JSONObject(response).getJSONArray("data")
            val type = object : TypeToken<List<LinkOutsDataModel>>() {}.type
            val linkOutsDataModelList: List<LinkOutsDataModel> = Gson().fromJson(data.toString(), type)
            val feedItems = fragment.feedItems ?: return
            for (linkOutsDataModel in linkOutsDataModelList) {
                // Scans from the newest feed item back to the oldest. Because of the break, only
                // the highest-index match gets the links when two items share an id.
                for (j in feedItems.indices.reversed()) {
                    val messageModel = lastMessage(feedItems[j].obj, feedItems[j].type) ?: continue
                    if (messageModel.linkOutsId == linkOutsDataModel.linkOutsId) {
                        messageModel.linkOuts = linkOutsDataModel.linkOuts
                        // The id counts as resolved, so it leaves the fragment's pending set.
                        fragment.linkOutIds.remove(linkOutsDataModel.linkOutsId)
                        break
                    }
                }
            }
            // Without a scroll view this returns early, but the finally block still clears
            // apiService.
            val current = fragment.feedScrollView?.currentItem ?: return
            // The preview is refreshed only for a non-empty response and an index in range; for
            // example, current 5 with 3 items is skipped.
            if (linkOutsDataModelList.isNotEmpty() && current in feedItems.indices) {
                val messageModel = lastMessage(feedItems[current].obj, feedItems[current].type)
                if (messageModel != null && fragment.findLinkOutPreview() != null) {
                    if ((messageModel.linkOuts?.size ?: 0) > 0) {
                        fragment.showLinkOuts(messageModel)
                    } else {
                        // The current message has no links, so a preview left over from another
                        // item is hidden.
                        fragment.findLinkOutPreview()?.visibility = View.GONE
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } finally {
            // Runs after success, after either early return and after a JSONException, so the next
            // link-out request is not blocked.
            fragment.apiService = null
        }
    }

    private fun lastMessage(obj: Any?, type: ExploreVideoType?): MessageModel? {
        // Only loop and clickable-post items hold a LoopsModel with messages.
        if (type != ExploreVideoType.LOOP && type != ExploreVideoType.CLICKABLE_POST) return null
        val messages = (obj as? LoopsModel)?.messages
        // For 3 messages this returns index 2; a null or empty list gives null.
        return if (messages.isNullOrEmpty()) null else messages[messages.size - 1]
    }

    override fun onFailure(error: String) {
        fragment.apiService = null
    }
}
