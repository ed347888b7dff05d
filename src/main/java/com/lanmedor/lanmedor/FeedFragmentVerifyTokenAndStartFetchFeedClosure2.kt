/*
 * Handles the response of a user-profile request and then decides how the feed should continue. On
 * success it copies selected fields from the response's "data" object into the existing userModel,
 * mirrors several into SDKSettings, saves the merged user under "user_object", refreshes the
 * sticky option and the profile popup, and may open the brand guidelines. Whether or not that
 * parsing succeeded, it then resets the feed when the list holds only NO_INTERNET items, or else
 * switches to the current feed menu unless skipFeedFetch is set. apiService is cleared on both
 * failure and success.
 */
package com.lanmedor.lanmedor

import com.lanmedor.sdk.common.KSLoginFlow
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.UserModel
import com.google.gson.Gson

import org.json.JSONObject

class FeedFragmentVerifyTokenAndStartFetchFeedClosure2(private val gson: Gson, private val userModel: UserModel, private val fragment: FeedFragment, private val skipFeedFetch:Boolean) :
    ResponseListener {
    override fun onFailure(error: String?) {
        fragment.apiService = null
    }

    override fun onSuccess(response: String?) {
        try {
            // A null response is parsed as an empty string, which throws; the catch then skips
            // every profile update, but the feed step after it still runs.
            val jsonObject = JSONObject(response ?: "").getJSONObject("data")
            val userModelTmp: UserModel = gson.fromJson(jsonObject.toString(), UserModel::class.java)
            userModel.isEmailVerified = userModelTmp.isEmailVerified
            userModel.cbRequestStatus = userModelTmp.cbRequestStatus
            SDKSettings.cbRequestStatus = userModelTmp.cbRequestStatus
            userModel.onboardingTopics = userModelTmp.onboardingTopics
            SDKSettings.isOnboardingTopicSelectionDone = userModelTmp.onboardingTopics
            userModel.isBrandGuidelinesAccept = userModelTmp.isBrandGuidelinesAccept
            SDKSettings.isBrandGuidelinesAccept = userModel.isBrandGuidelinesAccept
            userModel.isUsernameGenerated = userModelTmp.isUsernameGenerated
            SDKSettings.isUsernameGenerated = userModelTmp.isUsernameGenerated
            userModel.nickname = userModelTmp.nickname
            userModel.isAvatar = userModelTmp.isAvatar
            userModel.profileImage = userModelTmp.profileImage
            userModel.bio = userModelTmp.bio
            userModel.name = userModelTmp.name
            userModel.isBrandSystemUser = userModelTmp.isBrandSystemUser
            userModel.brand = userModelTmp.brand
            // The whole merged userModel is saved, so fields not copied above keep their earlier
            // values.
            SharedPrefUtils.setStringPreference(fragment.requireContext(), "user_object", gson.toJson(userModel))
            fragment.feedOptionsManager?.prepareStickyOption()
            // Update the profile popup with the refreshed user
            fragment.profilePopupManager?.updateUser()
            // The guidelines screen opens only when they are not accepted and the feed is not
            // refreshing.
            if (!SDKSettings.isBrandGuidelinesAccept && !fragment.isFeedRefreshing) {
                KSLoginFlow.goToBrandGuidelines(fragment.requireActivity())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A list holding only a NO_INTERNET item gives a count of 0 and so triggers a reset, while
        // a null list counts as having items and takes the other branch.
        val noItems: Boolean = (fragment.discoverList != null && fragment.discoverList!!.filter { it.type != ExploreVideoType.NO_INTERNET }.count() == 0)
        if (noItems) {
            fragment.resetAndFetchFeed()
        } else {
            if(!skipFeedFetch) {
                fragment.switchFeedMenu(
                    fragment.feedOptionsManager?.feedMenuPosition ?: 0,
                    null
                )
            }
        }
        fragment.apiService = null
    }

}
