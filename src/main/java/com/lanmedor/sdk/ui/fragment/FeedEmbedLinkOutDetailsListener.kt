/*
 * Handles a link-out details response for the embed feed. It parses the "data" array into
 * LinkOutsDataModel entries and gives each entry's link-outs to the newest message of a loop whose
 * newest message has the same linkOutsId. It then refreshes the link-out preview for the page
 * currently shown. Both the success path and the failure path clear fragment.linkOutDetailsApiService when they
 * finish.
 */
package com.lanmedor.sdk.ui.fragment

import android.view.View
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.LinkOutsDataModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

internal class FeedEmbedLinkOutDetailsListener(private val fragment: FeedEmbedFragment) : ResponseListener {
    override fun onFailure(error: String) {
        fragment.linkOutDetailsApiService = null
    }

    override fun onSuccess(response: String) {
        try {
            val data = JSONObject(response)
            val linkOutsArray = data.getJSONArray("data")
            val type = object : TypeToken<List<LinkOutsDataModel?>?>() {}.type
            val linkOutsList: List<LinkOutsDataModel> = Gson().fromJson(linkOutsArray.toString(), type)
            if (linkOutsList.isNotEmpty()) {
                for (i in linkOutsList.indices) {
                    val linkOutsItem = linkOutsList[i]
                    if (fragment.embedFeeds.isNotEmpty()) {
                        // Attach the link-outs to the last message of the matching loop
                        for (k in fragment.embedFeeds.size - 1 downTo 0) {
                            // Only LOOP and CLICKABLE_POST items are cast to LoopsModel. The scan
                            // runs from the end and breaks on the first match, so each entry goes
                            // to at most one loop: the one latest in embedFeeds.
                            if (fragment.embedFeeds[k].type == ExploreVideoType.LOOP || fragment.embedFeeds[k].type == ExploreVideoType.CLICKABLE_POST) {
                                val loopsModel = fragment.embedFeeds[k].obj as LoopsModel
                                if (loopsModel.messages != null && (loopsModel.messages?.size ?: 0) > 0) {
                                    // The last index is taken as the top message, so a list of 3
                                    // messages uses index 2.
                                    val topMessage = (loopsModel.messages?.size ?: 0) - 1
                                    val message = loopsModel.messages?.get(topMessage)
                                    if (message?.linkOutsId == linkOutsItem.linkOutsId) {
                                        message?.linkOuts = linkOutsItem.linkOuts
                                        // Ids that match no loop are left in embedList.
                                        fragment.embedList.remove(linkOutsItem.linkOutsId)
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
                if (fragment.embedFeeds.isNotEmpty()) {
                    // The preview is touched only when linkOutPreview exists. It shows the current
                    // page's top-message link-outs, or it is hidden when that message has none.
                    val loopsModel = fragment.embedFeeds[fragment.feedViewPager.currentItem].obj as? LoopsModel
                    if (loopsModel?.messages != null && (loopsModel.messages?.size ?: 0) > 0) {
                        val topMessage = (loopsModel.messages?.size ?: 0) - 1
                        val message = loopsModel.messages?.get(topMessage)
                        if (fragment.getLinkOutPreview() != null) {
                            if (message?.linkOuts != null && (message.linkOuts?.size ?: 0) > 0) {
                                fragment.showLinkOuts(message)
                            } else {
                                val linkOutPreview = fragment.getLinkOutPreview()
                                linkOutPreview?.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            // A malformed response only logs the stack trace, and control still reaches the
            // linkOutDetailsApiService reset below.
            e.printStackTrace()
        }
        fragment.linkOutDetailsApiService = null
    }
}
