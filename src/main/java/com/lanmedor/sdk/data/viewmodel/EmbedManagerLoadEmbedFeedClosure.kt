/*
 * Turns a feed page reply into items on an EmbedViewModel and notifies listeners. onSuccess marks
 * the request completed and clears apiService. It then stores paging state (end_of_feed,
 * page_session, expiry) and converts each loop or clickable_post entry into an ExploreViewModel.
 * Each of these wraps a LoopsModel built from the entry's loop, community, video and repost parts.
 * The new items are appended to feedItems and sent to both the embed's own interface and the
 * manager's feed interface. Any exception inside onSuccess goes to onFailure, which clears
 * apiService and marks both statuses FAILED.
 */
package com.lanmedor.sdk.data.viewmodel

import android.app.Activity
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.EmbedViewModel
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.GroupModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.model.RepostModel
import com.google.gson.Gson
import org.json.JSONObject

/**
 * With sendInitializedEvent set, a successful load logs Embed Initialized with the embed's id,
 * type and style.
 */
class EmbedManagerLoadEmbedFeedClosure(
    private val viewModel: EmbedViewModel, private val embedId: String,
    private val activity: Activity, private val manager: EmbedManager,
    private val sendInitializedEvent: Boolean
) : ResponseListener {

    /**
     * Called by the network layer and also from onSuccess on exceptions, so statuses set to
     * COMPLETED there are overwritten with FAILED.
     */
    override fun onFailure(error: String) {
        viewModel.apiService = null
        viewModel.apiStatus = EmbedManager.APIStatus.FAILED
        viewModel.embedStatus = EmbedManager.EmbedStatus.FAILED
        if (!Utility.isNetworkAvailable(activity)) {
            viewModel.embedInterface?.noNetwork()
        }
    }

    override fun onSuccess(response: String) {
        try {
            // The statuses are set to COMPLETED before parsing, so a parse error turns them back
            // to FAILED through onFailure.
            viewModel.apiStatus = EmbedManager.APIStatus.COMPLETED
            viewModel.embedStatus = EmbedManager.EmbedStatus.COMPLETED
            viewModel.apiService = null
            val jsonData = JSONObject(response)
            val jsonObject = jsonData.getJSONObject("data")
            // A missing end_of_feed is read as false.
            viewModel.isEndOfResults =
                jsonObject.optBoolean("end_of_feed", false)
            // The session is saved per embed under old_page_session_ plus the embed id, e.g. embed
            // abc uses the key old_page_session_abc; without the key the view model keeps its
            // previous session.
            if (jsonObject.has("page_session")) {
                viewModel.pageSession =
                    jsonObject.optString("page_session", "")
                SharedPrefUtils.setStringPreference(
                    activity,
                    "old_page_session_" + embedId, viewModel.pageSession
                )
            }
            // A missing key keeps the earlier expireMillis; a present but unreadable value becomes
            // 0.
            if (jsonObject.has("expiry")) {
                viewModel.expireMillis =
                    jsonObject.optLong("expiry", 0)
            }
            if (jsonObject.has("feeds")) {
                val loops = jsonObject.getJSONArray("feeds")
                val communityLoops = ArrayList<ExploreViewModel<*>>()
                // An empty feeds array skips item building and both listener calls.
                if (loops.length() > 0) {
                    for (i in 0 until loops.length()) {
                        val looper = loops.getJSONObject(i)
                        // type can be loop or clickable_post in this case
                        val type = looper.optString("type", "")
                        // Entries of any other type are skipped, so communityLoops can hold fewer
                        // items than the array, e.g. three entries with one of another type give
                        // two items.
                        if (type.equals(ExploreVideoType.LOOP.value, ignoreCase = true) ||
                            type.equals(ExploreVideoType.CLICKABLE_POST.value, ignoreCase = true)
                        ) {
                            val exploreModel: ExploreViewModel<LoopsModel?> = ExploreViewModel()
                            // Anything that is not LOOP here must be CLICKABLE_POST, since the
                            // outer check already passed.
                            exploreModel.type =
                                if (type.equals(ExploreVideoType.LOOP.value, ignoreCase = true)) ExploreVideoType.LOOP
                                else ExploreVideoType.CLICKABLE_POST

                            // This stays null when the entry has no loop object; every later
                            // loopModel?. call then does nothing, and the item is added with a
                            // null modelInterface.
                            var loopModel: LoopsModel? = null
                            val gson = Gson()

                            // parse loop model
                            if (looper.has("loop")) {
                                val loopJson = looper.getJSONObject("loop")
                                val json = looper.optJSONObject("loop")
                                loopModel = gson.fromJson(
                                    json?.toString() ?: "",
                                    LoopsModel::class.java
                                )
                                // GroupModel is parsed from the same loop JSON as LoopsModel, so
                                // both read their fields from one object.
                                val groupModel = gson.fromJson(
                                    looper.optJSONObject("loop")
                                        ?.toString() ?: "", GroupModel::class.java
                                )
                                loopModel?.group = groupModel
                                // The loop's uuid becomes chatId, or an empty string when missing.
                                loopModel?.chatId =
                                    loopJson.optString("uuid", "") ?: ""
                            }

                            // parse community model
                            if (looper.has("community")) {
                                val communityJson =
                                    looper.getJSONObject("community")
                                val jsonCommunity =
                                    looper.optJSONObject("community")
                                val communityModel = gson.fromJson(
                                    jsonCommunity?.toString() ?: "",
                                    CommunityModel::class.java
                                )
                                // The community uuid is copied into communityId after Gson
                                // parsing; a missing uuid gives an empty string.
                                communityModel.communityId =
                                    communityJson.optString("uuid", "") ?: ""
                                loopModel?.community = communityModel
                            }

                            // parse message model
                            if (looper.has("video")) {
                                val videoJson = looper.getJSONObject("video")
                                val json = looper.optJSONObject("video")
                                val messageModel = gson.fromJson(
                                    json?.toString() ?: "",
                                    MessageModel::class.java
                                )
                                // The video's conversation_at and uuid fill messageAt and
                                // messageId, each defaulting to an empty string.
                                messageModel.messageAt =
                                    videoJson.optString("conversation_at", "") ?: ""
                                messageModel.messageId =
                                    videoJson.optString("uuid", "")

                                //parse owner
                                if (videoJson.has("owner")) {
                                    val ownerJson = videoJson.getJSONObject("owner")
                                    val owner = messageModel.owner
                                    // owner is whatever Gson built from the video's owner field;
                                    // when that is null the uuid is not set.
                                    owner?.userId =
                                        ownerJson.optString("uuid", "") ?: ""
                                }

                                // parse repost
                                if (looper.has("repost")) {
                                    // The repost is read only inside the video branch, so a repost
                                    // on an entry without a video is ignored.
                                    val repostOwnerJson =
                                        looper.getJSONObject("repost").optJSONObject("owner")
                                    val repoJson = looper.optJSONObject("repost")
                                    val repostModel = gson.fromJson(
                                        repoJson?.toString() ?: "", RepostModel::class.java
                                    )
                                    val owner = repostModel.owner
                                    // A repost without an owner object gets an empty userId, as
                                    // long as Gson built an owner.
                                    owner?.userId =
                                        repostOwnerJson?.optString("uuid", "") ?: ""
                                    messageModel.repostModel = repostModel
                                }
                                // messages is replaced by a one-item list holding this video, so
                                // any messages Gson parsed from the loop JSON are discarded.
                                loopModel?.messages = ArrayList()
                                loopModel?.messages?.add(messageModel)
                                if (loopModel?.messages?.get(0) != null) {
                                    // The sprite image and thumbnail for that single message are
                                    // requested as soon as it is parsed, before the listeners are
                                    // notified.
                                    loopModel.messages?.get(0)?.downloadSpriteImage(activity)
                                }
                                if (loopModel?.messages?.get(0) != null) {
                                    loopModel.messages?.get(0)?.preLoadThumbnail(activity)
                                }
                            }
                            exploreModel.modelInterface = loopModel
                            communityLoops.add(exploreModel)
                        }
                    }
                    if (communityLoops.size > 0) {
                        // Items are appended rather than replacing feedItems, so each page extends
                        // the list.
                        viewModel.feedItems.addAll(communityLoops)
                    }
                    // Both listeners get only this page's items with false as the second argument,
                    // even when no entry matched.
                    viewModel.embedInterface?.onEmbedFeedLoaded(communityLoops, false)
                    if (manager.embedFeedInterface != null) {
                        manager.embedFeedInterface
                            ?.onEmbedFeedLoaded(communityLoops, false)
                    }
                }
            }
            // This runs after parsing, even when feeds is missing or empty; missing embed fields
            // are sent as empty strings.
            if (sendInitializedEvent) {
                val embed = viewModel.embedModel
                val eventParam = HashMap<String, Any>()
                eventParam["embed_id"] = embed?.id ?: ""
                eventParam["embed_type"] = embed?.type ?: ""
                eventParam["embed_style"] = embed?.style ?: ""
                GenuInApplication.getInstance().sendEventLogs("Embed Initialized", eventParam)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Parse failures are reported as request failures, with an empty message when the
            // exception has none.
            onFailure(e.message ?: "")
        }
    }

}
