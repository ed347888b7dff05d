/*
 * Handles the link-out details response. The JSON data array is turned into LinkOutsDataModel
 * objects through Gson, using the Type supplied by
 * FeedProfileFragmentCallGetLinkOutDetailsOnSuccessTypeClosure1x1. Each result is matched against
 * the last message of loop and clickable-post items in profileFeeds. A match copies the link-outs
 * onto that message and removes its id from the fragment's pending linkOutsIds. Afterwards the
 * preview for the item on screen is shown or hidden, and the fragment's apiService is cleared
 * after both success and failure.
 */
package com.lanmedor.sdk.ui.fragment

import android.view.View
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.LinkOutsDataModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.google.gson.Gson
import java.lang.reflect.Type
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FeedProfileFragmentCallGetLinkOutDetailsClosure(private val fragment: FeedProfileFragment) :
    ResponseListener {
        override fun onSuccess(response: String) {
            try {
                val `object` = JSONObject(response)
                val data: JSONArray = `object`.getJSONArray("data")
                val TYPE: Type = FeedProfileFragmentCallGetLinkOutDetailsOnSuccessTypeClosure1x1().type
                val linkOutsDataModelList: List<LinkOutsDataModel> = Gson().fromJson(data.toString(), TYPE)
                if (!linkOutsDataModelList.isEmpty()) {
                    for (i in linkOutsDataModelList.indices) {
                        val linkOutsDataModel: LinkOutsDataModel = linkOutsDataModelList[i]
                        if (!fragment.profileFeeds.isEmpty()) {
                            // The feed is scanned from the end backwards and the scan stops at the
                            // first match. When several items share a link-out id, only the one
                            // nearest the end is filled, and only each loop's last message is
                            // compared.
                            for (j in fragment.profileFeeds.indices.reversed()) {
                                if (fragment.profileFeeds[j].type == ExploreVideoType.LOOP || fragment.profileFeeds[j].type == ExploreVideoType.CLICKABLE_POST) {
                                    val loopsModel: LoopsModel =
                                        fragment.profileFeeds[j].obj as LoopsModel
                                    if (loopsModel.messages != null && (loopsModel.messages?.size ?: 0) > 0) {
                                        val messageModel: MessageModel? = loopsModel.messages?.get((loopsModel.messages?.size ?: 0) - 1)
                                        if (messageModel?.linkOutsId == linkOutsDataModel.linkOutsId) {
                                            messageModel?.linkOuts = linkOutsDataModel.linkOuts
                                            fragment.linkOutsIds.remove(linkOutsDataModel.linkOutsId)
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The on-screen item's last message decides the preview: link-outs present
                    // shows them, while a null or empty list hides the preview view. Nothing
                    // happens when the fragment has no preview view.
                    if (!fragment.profileFeeds.isEmpty() && fragment.profileFeeds[fragment.feedViewPager.currentItem].obj is LoopsModel) {
                        val loopsModel: LoopsModel =
                            fragment.profileFeeds[fragment.feedViewPager.currentItem].obj as LoopsModel
                        if (loopsModel.messages != null && (loopsModel.messages?.size ?: 0) > 0) {
                            val messageModel: MessageModel? = loopsModel.messages?.get((loopsModel.messages?.size ?: 0) - 1)
                            if (fragment.getLinkOutPreviewView() != null) {
                                if (messageModel?.linkOuts != null && (messageModel.linkOuts?.size ?: 0) > 0) {
                                    fragment.showLinkOuts(messageModel)
                                } else {
                                    fragment.getLinkOutPreviewView()?.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        // Runs after the try block, so a finished request releases the service reference even when
        // a JSON error was caught.
        fragment.apiService = null
        }

        override fun onFailure(error: String) {
        fragment.apiService = null
        }
}
