/*
 * Each call sends one GET_DATA request without a progress dialog and parses data with org.json,
 * turning each element into a model with Gson and then copying its uuid into the model's id field.
 * Parse errors are printed and the listener still gets whatever was built before them, so it is
 * called once per request whether the call succeeds or fails. suggestLoops hands back only the new
 * page, while suggestCommunities merges into the caller's list.
 */
package com.lanmedor.sdk.data.viewmodel

import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MenuViewModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import org.json.JSONObject

/**
 * Loop and community suggestions shown at the end of a feed tab:
 * GET suggestions/loops?feed_id&page → data.loops[] (uuid = chat id), data.end_of_loops;
 * GET suggestions/communities?feed_id → data.communities[] (uuid = community id).
 * The tab's MenuViewModel.apiStatus tells callers a page is on its way.
 */
object ContentSuggestionsViewModel {

    @JvmStatic
    fun suggestLoops(activity: Activity?, page: Int, menuViewModel: MenuViewModel, listener: ContentSuggestionResponseListener) {
        val params = HashMap<String, Any>()
        params["feed_id"] = menuViewModel.feedId
        params["page"] = page
        menuViewModel.apiStatus = FeedViewModel.APIStatus.IN_PROGRESS
        BaseAPIService(activity, "suggestions/loops", true, params, object : ResponseListener {
            override fun onSuccess(response: String) {
                menuViewModel.apiStatus = FeedViewModel.APIStatus.COMPLETED
                val loops = ArrayList<LoopsModel>()
                // Starts true, so an unparsable response, or data without end_of_loops, reports
                // the end of the loops.
                var isEnd = true
                try {
                    val data = JSONObject(response).getJSONObject("data")
                    isEnd = data.optBoolean("end_of_loops", true)
                    val arr = data.optJSONArray("loops")
                    val gson = Gson()
                    for (i in 0 until (arr?.length() ?: 0)) {
                        val json = arr!!.getJSONObject(i)
                        val loop = gson.fromJson(json.toString(), LoopsModel::class.java)
                        // uuid overwrites whatever Gson put in chatId; a loop without uuid gets an
                        // empty chat id.
                        loop.chatId = json.optString("uuid", "")
                        loops.add(loop)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                listener.onFetchLoopsComplete(loops, isEnd)
            }

            override fun onFailure(error: String) {
                menuViewModel.apiStatus = FeedViewModel.APIStatus.FAILED
                // To the listener a failure looks like an empty last page.
                listener.onFetchLoopsComplete(ArrayList(), true)
            }
        }, "GET_DATA", false)
    }

    /**
     * Fetches community suggestions. On a refresh the answer replaces [current]; otherwise new
     * ones are added to it (without repeating a community). The listener gets the whole list.
     */
    @JvmStatic
    fun suggestCommunities(
        context: Context, menuViewModel: MenuViewModel?, listener: ContentSuggestionResponseListener,
        isRefresh: Boolean, current: ArrayList<CommunityModel>?
    ) {
        val params = HashMap<String, Any>()
        // Without a MenuViewModel the request still goes out, with feed_id 0.
        params["feed_id"] = menuViewModel?.feedId ?: 0
        BaseAPIService(context, "suggestions/communities", true, params, object : ResponseListener {
            override fun onSuccess(response: String) {
                // A copy, so the caller's list isn't changed; e.g. current [A, B] with response
                // [B, C] gives [A, B, C] when not refreshing, and [B, C] on refresh.
                val list = if (isRefresh || current == null) ArrayList() else ArrayList(current)
                try {
                    val arr = JSONObject(response).getJSONObject("data").optJSONArray("communities")
                    val gson = Gson()
                    for (i in 0 until (arr?.length() ?: 0)) {
                        val json = arr!!.getJSONObject(i)
                        val community = gson.fromJson(json.toString(), CommunityModel::class.java)
                        community.communityId = json.optString("uuid", "")
                        // Duplicates are matched by communityId after the uuid copy, and since the
                        // check scans the growing list it also drops repeats within one response.
                        if (list.none { it.communityId == community.communityId }) list.add(community)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                listener.onFetchCommunitiesComplete(list)
            }

            override fun onFailure(error: String) {
                // On failure a refresh yields an empty list, while a page load gives back an
                // unchanged copy of current.
                listener.onFetchCommunitiesComplete(if (isRefresh || current == null) ArrayList() else ArrayList(current))
            }
        }, "GET_DATA", false)
    }
}
