/*
 * Handles the profile feed response. It parses the JSON "data" object, builds one ExploreViewModel
 * for each loop or clickable-post entry, and merges the batch into the fragment's profileFeeds
 * list. The id strings given at construction decide how the batch is merged: appended with a full
 * adapter rebuild, prepended with a scroll that keeps the old first item in view, or appended with
 * an inserted-range notification. Paging state (page session and end-of-feed) is written back onto
 * the fragment, and pending link-out ids start a follow-up details request. A failure reaches the
 * no-internet state only when the network is down and the request was not a prepend.
 */
package com.lanmedor.sdk.ui.fragment

import android.text.TextUtils
import android.view.View
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.interfaces.ExploreViewModelInterface
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.GroupModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.model.RepostModel
import com.google.gson.Gson
import org.json.JSONObject

/**
 * requestParams is read only to check for the "first_video_id" key. fromVideoId, firstVideoId and
 * lastVideoId are tested in that order, and the first non-empty one picks the merge branch.
 */
class FeedProfileFragmentCallApiForProfileFeedClosure(
    private val fragment: FeedProfileFragment,
    private val requestParams: HashMap<String, Any>,
    private val fromVideoId: String,
    private val firstVideoId: String,
    private val lastVideoId: String
    ) : ResponseListener {
        override fun onSuccess(response: String) {
            try {
                // Returns before touching binding or profileFeeds when the fragment is no longer
                // attached, so a late response is discarded.
                if (!fragment.isAdded) {
                    return
                }
                fragment.isAutoPlayEnabled = false
                fragment.binding.shimmerFeedProfile.visibility = View.GONE
                val `object` = JSONObject(response)
                val data = `object`.getJSONObject("data")
                if (data.has("page_session")) {
                    fragment.pageSession = data.optString("page_session", "")
                }
                // A request carrying first_video_id fetches items that are inserted at index 0, so
                // its end_of_feed value is ignored and the flag set by forward loads stays as it
                // was.
                if (data.has("end_of_feed") && !requestParams.containsKey("first_video_id")) {
                    fragment.isEndOfFeed = data.getBoolean("end_of_feed")
                }
                val gson = Gson()
                val exploreViewModels: MutableList<ExploreViewModel<ExploreViewModelInterface>> = java.util.ArrayList()
                if (data.has("feeds")) {
                    val vidArray = data.getJSONArray("feeds")
                    if (vidArray.length() > 0) {
                        for (i in 0 until vidArray.length()) {
                            val anItem = vidArray.getJSONObject(i)
                            val type = anItem.optString("type", "")
                            // Type is compared ignoring case. Entries of any other type, or with
                            // no type (which defaults to empty), are skipped and never reach the
                            // list.
                            if (type.equals(
                                    ExploreVideoType.LOOP.value,
                                    ignoreCase = true
                                ) || type.equals(ExploreVideoType.CLICKABLE_POST.value, ignoreCase = true)
                            ) {
                                val dataModel = ExploreViewModel<ExploreViewModelInterface>()
                                val videoType =
                                    if (type.equals(ExploreVideoType.LOOP.value, ignoreCase = true)) ExploreVideoType.LOOP else ExploreVideoType.CLICKABLE_POST
                                dataModel.type = videoType
                                var loopsModel: LoopsModel? = null

                                if (anItem.has("loop")) {
                                    val jsonObjectLoop = anItem.getJSONObject("loop")
                                    // The same loop JSON is parsed twice, once as LoopsModel and
                                    // once as GroupModel, and the group is attached to the loop.
                                    // chatId is then taken from the loop's uuid, or is empty when
                                    // absent.
                                    loopsModel = gson.fromJson(anItem.optJSONObject("loop")?.toString() ?: "", LoopsModel::class.java)
                                    val groupModel = gson.fromJson(
                                        anItem.optJSONObject("loop")?.toString() ?: "",
                                        GroupModel::class.java
                                    )
                                    loopsModel?.group = groupModel
                                    if (loopsModel != null) {
                                        val jsonObjectGUuid =
                                            jsonObjectLoop.optString("uuid", "") ?: ""
                                        loopsModel.chatId = jsonObjectGUuid
                                    }
                                }
                                // The community is attached only when a loop was parsed above;
                                // without one, the parsed CommunityModel is discarded.
                                if (anItem.has("community")) {
                                    val jsonObjectCommunity = anItem.getJSONObject("community")

                                    val communityModel = gson.fromJson(
                                        anItem.optJSONObject("community")?.toString() ?: "",
                                        CommunityModel::class.java
                                    )
                                    val jsonObjectCUuid =
                                        jsonObjectCommunity.optString("uuid", "") ?: ""
                                    communityModel.communityId = jsonObjectCUuid
                                    loopsModel?.community = communityModel
                                }
                                if (anItem.has("video")) {
                                    val videoObj = anItem.getJSONObject("video")

                                    val messageModel = gson.fromJson(
                                        anItem.optJSONObject("video")?.toString() ?: "",
                                        MessageModel::class.java
                                    )

                                    // messageAt and messageId come from conversation_at and uuid
                                    // of the video object and fall back to empty strings.
                                    val messageAt = videoObj.optString("conversation_at", "") ?: ""
                                    messageModel.messageAt = messageAt
                                    val messageId = videoObj.optString("uuid", "")
                                    messageModel.messageId = messageId

                                    if (videoObj.has("owner")) {
                                        val jsonOwnerObj = videoObj.getJSONObject("owner")
                                        // The owner uuid is copied only when Gson produced an
                                        // owner object; otherwise the owner stays null.
                                        messageModel.owner?.let { owner ->
                                            val userCuid =
                                                jsonOwnerObj.optString("uuid", "") ?: ""
                                            owner.userId = userCuid
                                        }
                                    }
                                    // A repost is read only inside the video branch, so an entry
                                    // with a repost but no video keeps no repost.
                                    if (anItem.has("repost")) {
                                        val repostObj = anItem.getJSONObject("repost")

                                        val repostModel = gson.fromJson(
                                            anItem.optJSONObject("repost")?.toString() ?: "",
                                            RepostModel::class.java
                                        )


                                        val repostOwnerObj = repostObj.optJSONObject("owner")
                                        repostModel.owner?.let { owner ->
                                            val repostUser =
                                                repostOwnerObj?.optString("uuid", "") ?: ""
                                            owner.userId = repostUser
                                        }
                                        messageModel.repostModel = repostModel
                                    }
                                    // The messages list is replaced by a fresh list holding
                                    // exactly this one message, which is why index 0 is used
                                    // below.
                                    loopsModel?.messages = java.util.ArrayList()
                                    loopsModel?.messages?.add(messageModel)
                                    // Sprite download and thumbnail preload run only while the
                                    // fragment has a context.
                                    fragment.context?.let {
                                        val chatMessage = loopsModel?.messages?.get(0)
                                        chatMessage?.downloadSpriteImage(
                                            it
                                        )
                                        loopsModel?.messages?.get(0)?.preLoadThumbnail(
                                            it
                                        )
                                    }
                                }
                                // The item is added even when no loop was parsed, which leaves
                                // modelInterface null.
                                dataModel.modelInterface = loopsModel
                                exploreViewModels.add(dataModel)
                            }
                        }
                    }
                }
                // Nothing is merged or scrolled when the page held no usable entries.
                if (exploreViewModels.isNotEmpty()) {
                    if (!TextUtils.isEmpty(fromVideoId)) {
                        fragment.profileFeeds.addAll(exploreViewModels)
                        fragment.setupFeedAdapter()
                    } else if (!TextUtils.isEmpty(firstVideoId)) {
                        // Prepended items shift the old list down. With 5 new items, the former
                        // first item moves to index 5, which is the position scrolled to so the
                        // view stays on it.
                        fragment.profileFeeds.addAll(0, exploreViewModels)
                        fragment.setupFeedAdapter()
                        fragment.binding.feedViewPager.scrollToPosition(exploreViewModels.size)
                    } else if (!TextUtils.isEmpty(lastVideoId)) {
                        val previousSize = fragment.profileFeeds.size
                        fragment.profileFeeds.addAll(exploreViewModels)
                        // Appending a later page only reports the new range. With 10 existing and
                        // 4 new items, positions 10 to 13 are notified as inserted and the adapter
                        // is not rebuilt.
                        fragment.feedAdapter?.notifyItemRangeInserted(previousSize, exploreViewModels.size)
                    } else {   // the first page of a profile opened without a starting video
                        fragment.profileFeeds.addAll(exploreViewModels)
                        fragment.setupFeedAdapter()
                    }

                    // Prepend loads skip this scroll so the position set above is kept.
                    if (TextUtils.isEmpty(firstVideoId)) {
                        fragment.scrollToNoInternetItem()
                    }
                }
                // Link-out ids collected on the fragment are resolved by a separate details
                // request.
                if (fragment.linkOutsIds.isNotEmpty()) {
                    fragment.callGetLinkOutDetails()
                }
            } catch (e: Exception) {
                // Any parsing or UI error is printed and swallowed, so a failure part way through
                // drops the whole page without merging it.
                e.printStackTrace()
            }
        }

        override fun onFailure(error: String) {
            // Autoplay is turned off even for a detached fragment, because this line runs before
            // the isAdded check.
            fragment.isAutoPlayEnabled = false
            if (!fragment.isAdded) {
                return
            }
            // The no-internet state is shown only when the device has no network and the request
            // was not a prepend load.
            if (!Utility.isNetworkAvailable(fragment.requireContext()) && TextUtils.isEmpty(
                    firstVideoId
                )
            ) {
                fragment.updateNoInternetState()
            }
        }
}
