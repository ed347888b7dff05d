/*
 * Turns one server reply into tab state and listener calls. onSuccess marks the tab's call
 * finished, stores the paging token, builds items through parseFeeds and appends them before
 * notifying. A parse error is passed on to onFailure, so the tab ends up FAILED. The tab
 * (viewModel) and the shared FeedViewModel hold the state both methods write. The context is used
 * for preferences and for warming each video's sprite and thumbnail.
 */
package com.lanmedor.sdk.data.viewmodel

import android.content.Context
import com.google.gson.Gson
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.GroupModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MenuViewModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.model.RepostModel
import org.json.JSONObject

/**
 * Answer to one page of a menu tab's feed (FeedViewModel.feedForMenuItem): data.feeds[] become
 * ExploreViewModel items appended to the tab, with page_session (kept per tab as
 * old_page_session_<tabId>) and expiry; then mainViewModel.feedForYouListener hears of the page,
 * an empty page (the end of the feed, which the feed screen marks on the tab) or the failure. With no listener the body is kept in the tab's
 * response for the feed screen to pick up.
 */
class FeedForMenuItemResponseListener(
    private val viewModel: MenuViewModel?, private val mainViewModel: FeedViewModel,
    private val context: Context?, private val isForNewDiscover: Boolean
) : ResponseListener {

    override fun onSuccess(response: String) {
        // With no tab to update, the reply is dropped and no listener is called.
        val tab = viewModel ?: return
        tab.apiStatus = FeedViewModel.APIStatus.COMPLETED
        tab.apiService = null
        val listener = mainViewModel.feedForYouListener
        // The raw body is stored before parsing, so it is kept even when parsing later fails.
        if (listener == null) tab.response = response
        try {
            val data = JSONObject(response).getJSONObject("data")
            // The session is written only when the key is present; a missing key leaves both the
            // tab's pageSession and the stored preference from the previous page.
            if (data.has("page_session")) {
                tab.pageSession = data.optString("page_session", "")
                SharedPrefUtils.setStringPreference(context, "old_page_session_${tab.feedId}", tab.pageSession)
            }
            // An expiry that is present but not numeric gives 0.
            if (data.has("expiry")) tab.expireMillis = data.optLong("expiry", 0)
            val items = parseFeeds(data)
            // An empty page returns before feedItems is touched, so the tab's list stays as it
            // was.
            if (items.isEmpty()) {
                listener?.onEmptyFeedData(isForNewDiscover, true)
                return
            }
            tab.feedItems.addAll(items)
            listener?.onFeedDataLoaded(items, isForNewDiscover)
        } catch (e: Exception) {
            e.printStackTrace()
            // onFailure overwrites the COMPLETED status set above with FAILED; items appended
            // before the error stay in the tab.
            onFailure(e.message ?: e.toString())
        }
    }

    /**
     * The tab may be null here; the listener is still told of the error.
     */
    override fun onFailure(error: String) {
        viewModel?.apiStatus = FeedViewModel.APIStatus.FAILED
        viewModel?.apiService = null
        mainViewModel.feedForYouListener?.onFeedDataFailure(error, false)
    }

    /** The loop and clickable-post entries of data.feeds, as FeedViewModel.feedCommunityVideos reads them. */
    private fun parseFeeds(data: JSONObject): ArrayList<ExploreViewModel<*>> {
        val items = ArrayList<ExploreViewModel<*>>()
        // A reply without a feeds array gives an empty list, which onSuccess treats as the end of
        // the feed.
        val feeds = data.optJSONArray("feeds") ?: return items
        val gson = Gson()
        for (i in 0 until feeds.length()) {
            val entry = feeds.getJSONObject(i)
            val type = entry.optString("type", "")
            val isLoop = type.equals(ExploreVideoType.LOOP.value, true)
            // Types are compared ignoring case, and any entry that is neither a loop nor a
            // clickable post is skipped.
            if (!isLoop && !type.equals(ExploreVideoType.CLICKABLE_POST.value, true)) continue
            val model = ExploreViewModel<Any>()
            model.type = if (isLoop) ExploreVideoType.LOOP else ExploreVideoType.CLICKABLE_POST
            val loopJson = entry.optJSONObject("loop")
            // An entry with no loop object is still added below, with a null modelInterface.
            val loop = loopJson?.let { gson.fromJson(it.toString(), LoopsModel::class.java) }
            if (loop != null) {
                // The same loop JSON is parsed a second time, as the loop's group; chatId and the
                // community's id come from their uuid fields.
                loop.group = gson.fromJson(loopJson.toString(), GroupModel::class.java)
                loop.chatId = loopJson.optString("uuid", "")
                entry.optJSONObject("community")?.let {
                    val community = gson.fromJson(it.toString(), CommunityModel::class.java)
                    community.communityId = it.optString("uuid", "")
                    loop.community = community
                }
                entry.optJSONObject("video")?.let { video ->
                    val message = gson.fromJson(video.toString(), MessageModel::class.java)
                    message.messageAt = video.optString("conversation_at", "")
                    message.messageId = video.optString("uuid", "")
                    // The owner id is set only when Gson produced an owner; the repost owner's id
                    // falls back to an empty string.
                    video.optJSONObject("owner")?.let { message.owner?.userId = it.optString("uuid", "") }
                    entry.optJSONObject("repost")?.let { repost ->
                        val repostModel = gson.fromJson(repost.toString(), RepostModel::class.java)
                        repostModel.owner?.userId = repost.optJSONObject("owner")?.optString("uuid", "") ?: ""
                        message.repostModel = repostModel
                    }
                    // Each loop carries its one video as a single-item message list.
                    loop.messages = ArrayList()
                    loop.messages?.add(message)
                    // Preloading is skipped without a context, and a failure there does not drop
                    // the entry.
                    if (context != null) {
                        try {
                            message.downloadSpriteImage(context)
                            message.preLoadThumbnail(context)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            model.modelInterface = loop
            items.add(model)
        }
        return items
    }
}
