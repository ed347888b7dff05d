/*
 * Handles the reply to a request for a community's basic details. On failure it stops the refresh
 * spinner and clears the pending request, and for a "404" error it shows a message and navigates
 * back. On success it parses "data" into a CommunityModel with Gson, copies the social link fields
 * from nested JSON into the model, and renders the details. It then makes sure setup step 1 exists
 * and selects the first missing setup step tab. Finally it may open the create flow, join through
 * a deep link or open the welcome loop, using fragment flags such as createHandled and
 * pendingRequest.
 */
package com.lanmedor.sdk.ui.fragment

import android.text.TextUtils
import android.view.View
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.CommunityMembershipManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.CommunityMemberRole
import com.lanmedor.sdk.core.enums.NotificationType
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.StepModel
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Listener for basic community details response.
 */
class CommunityDetailsFragmentCallCommunityBasicDetailsClosure(
    private val fragment: CommunityDetailsFragment
) : ResponseListener {
    override fun onFailure(error: String) {
        fragment.binding.swipeRefreshLayout.isRefreshing = false
        fragment.pendingRequest = null
        // Only an error equal to "404", ignoring case, counts as the community being gone; any
        // other error only stops the refresh.
        if (!TextUtils.isEmpty(error) && error.equals("404", ignoreCase = true)) {
            Utility.showToast(fragment.activity, fragment.activity?.resources?.getString(R.string.community_longer_available))
            fragment.activity?.backManage()
        }
    }

    override fun onSuccess(response: String) {
        // When the fragment is detached it returns before touching binding or activity, and
        // pendingRequest is left as it was.
        if (!fragment.isAdded) return
        var jsonSocialLinks: JSONObject
        fragment.binding.swipeRefreshLayout.isRefreshing = false
        fragment.binding.shimmerBasicDetails.visibility = View.GONE
        fragment.binding.communityBasicDetails.communityBasicDetailsMain.visibility =
            View.VISIBLE
        // getJSONObject throws if "data" is absent or not an object, so the reply must contain it.
        val jsonObject = JSONObject(response)
        val jsonData = jsonObject.getJSONObject("data")
        fragment.communityModel = Gson().fromJson(jsonData.toString(), CommunityModel::class.java)
        if (fragment.communityModel != null) {
            // Social links are read by hand after Gson. Each nested object is read only when its
            // key exists, and a JSON null id becomes "". For example,
            // {"twitter":{"id":null,"url":"x"}} gives twitterId "" and twitterURL "x".
            if (jsonData.has("social_links")) {
                jsonSocialLinks = jsonData.getJSONObject("social_links")
                if (jsonSocialLinks.has("reddit_id")) {
                    val redditIdJson = jsonSocialLinks.getJSONObject("reddit_id")
                    if (!redditIdJson.isNull("id")) {
                        fragment.communityModel?.redditId = redditIdJson.optString("id", "")
                    } else {
                        fragment.communityModel?.redditId = ""
                    }
                    fragment.communityModel?.redditUrl = redditIdJson.optString("url", "")
                }
                // Discord and the web URL are plain strings rather than nested objects, so a
                // missing key or a null value both store "".
                if (jsonSocialLinks.has("discord_url") && !jsonSocialLinks.isNull("discord_url")) {
                    fragment.communityModel?.discordId = jsonSocialLinks.optString("discord_url", "")
                } else {
                    fragment.communityModel?.discordId = ""
                }
                if (jsonSocialLinks.has("twitter")) {
                    val twitterJson = jsonSocialLinks.getJSONObject("twitter")
                    if (!twitterJson.isNull("id")) {
                        fragment.communityModel?.twitterId = twitterJson.optString("id", "")
                    } else {
                        fragment.communityModel?.twitterId = ""
                    }
                    fragment.communityModel?.twitterURL = twitterJson.optString("url", "")
                }
                if (jsonSocialLinks.has("linkedin")) {
                    val linkedinJson = jsonSocialLinks.getJSONObject("linkedin")
                    if (!linkedinJson.isNull("id")) {
                        fragment.communityModel?.linkedinId = linkedinJson.optString("id", "")
                    } else {
                        fragment.communityModel?.linkedinId = ""
                    }
                    fragment.communityModel?.linkedinURL = linkedinJson.optString("url", "")
                }
                if (jsonSocialLinks.has("insta")) {
                    val instaJson = jsonSocialLinks.getJSONObject("insta")
                    if (!instaJson.isNull("id")) {
                        fragment.communityModel?.instaId = instaJson.optString("id", "")
                    } else {
                        fragment.communityModel?.instaId = ""
                    }
                    fragment.communityModel?.instaURL = instaJson.optString("url", "")
                }
                if (jsonSocialLinks.has("social_web_url") && !jsonSocialLinks.isNull("social_web_url")) {
                    fragment.communityModel?.socialWebURL =
                        jsonSocialLinks.optString("social_web_url", "")
                } else {
                    fragment.communityModel?.socialWebURL = ""
                }
            }
        }
        fragment.detailLoaded = true
        fragment.showCommunityDetails()

        // If no step has id 1, a completed step 1 stamped with the current Unix seconds is
        // appended. Nothing is added when communitySetupModel or its steps are null.
        val step1Exists = fragment.communityModel?.communitySetupModel?.steps?.find { (it.id == 1) } != null
        if (!step1Exists) {
            val dummyStep1 = StepModel()
            dummyStep1.id = 1
            dummyStep1.completed = true
            dummyStep1.timestamp = (System.currentTimeMillis() / 1000).toInt()
            fragment.communityModel?.communitySetupModel?.steps?.add(dummyStep1)
        }

        // Every present step id counts, whether or not it is marked completed. For example, ids
        // [1, 2, 4] give nextTabPos 3.
        val allIds = mutableListOf(1, 2, 3, 4, 5)
        val completedIds = (fragment.communityModel?.communitySetupModel?.steps
            ?: emptyList()).mapNotNull { it.id }
        // First setup step not yet present, or 0 when all are present
        val nextTabPos = allIds.firstOrNull { it !in completedIds } ?: 0
        // The step count is passed as the second argument, so steps [1, 2, 4] lead to selectTab(3,
        // 3, true, 0).
        fragment.selectTab(nextTabPos, fragment.communityModel?.communitySetupModel?.steps?.size ?: 0, true, 0)

        if (fragment.activity != null) {
            // createHandled opens the create flow at most once per fragment, even when the details
            // reload, for example on a swipe refresh.
            if (fragment.activity?.isFromCreate == true && !fragment.createHandled) {
                fragment.createHandled = true
                fragment.openCreateFlow()
            }
        }
        fragment.pendingRequest = null
        fragment.isDataReady = true

        // A COMMUNITY_JOIN deep link takes priority. It joins only when the user's role is NONE,
        // and it returns in either case, so the welcome loop is skipped.
        if (fragment.shouldHandleDeepLink && fragment.activity?.isFromDeepLink == true
            && fragment.activity?.deepLinkType == NotificationType.COMMUNITY_JOIN.value
        ) {
            if (fragment.communityModel != null && fragment.communityModel?.loggedInUserRole == CommunityMemberRole.NONE.value) {
                fragment.joinCommunity()
            }
            return
        }

        if (fragment.activity?.shouldOpenWelcomeLoop == true) {
            // The flag is cleared before the id check, so even an empty welcomeLoopId uses up the
            // one chance to open the welcome loop.
            fragment.activity?.shouldOpenWelcomeLoop = false
            if (!TextUtils.isEmpty(fragment.communityModel?.welcomeLoopId)) {
                fragment.activity?.let { activity ->
                    val welcomeLoopId = fragment.communityModel?.welcomeLoopId ?: return@let
                    CommunityMembershipManager.goToWelcomeLoop(activity, welcomeLoopId)
                }
            }
        }
    }
}
