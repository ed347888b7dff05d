/*
 * Handles the mini-profile response for the logged-in user. It copies selected fields from the
 * parsed "data" object onto the UserModel held by this listener and mirrors several flags into
 * SDKSettings. It saves the user id, nickname, login flag and serialized user to shared
 * preferences, then refreshes the fragment's profile popup and sticky options. Any error is caught
 * and logged, and fragment.apiService is cleared on both success and failure.
 */
package com.lanmedor.sdk.ui.fragment

import android.text.TextUtils
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.common.KSLoginFlow
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.UserModel
import com.google.gson.Gson
import org.json.JSONObject

internal class FeedEmbedUserMiniProfileListener(private val gson: Gson, private val user: UserModel, private val fragment: FeedEmbedFragment) : ResponseListener {
    override fun onFailure(error: String?) {
        fragment.apiService = null
    }

    override fun onSuccess(response: String?) {
        try {
            // A null response becomes an empty string, which JSONObject rejects, so control goes
            // to the catch block.
            val data = JSONObject(response.orEmpty())
            val jsonObject = data.getJSONObject("data")
            val userModel = gson.fromJson(jsonObject.toString(), UserModel::class.java)
            user.isEmailVerified = userModel.isEmailVerified
            user.cbRequestStatus = userModel.cbRequestStatus
            SDKSettings.cbRequestStatus = userModel.cbRequestStatus
            user.onboardingTopics = userModel.onboardingTopics
            SDKSettings.isOnboardingTopicSelectionDone = userModel.onboardingTopics
            user.isBrandGuidelinesAccept = userModel.isBrandGuidelinesAccept
            SDKSettings.isBrandGuidelinesAccept = userModel.isBrandGuidelinesAccept
            user.isUsernameGenerated = userModel.isUsernameGenerated
            SDKSettings.isUsernameGenerated = userModel.isUsernameGenerated
            user.nickname = userModel.nickname
            user.isAvatar = userModel.isAvatar
            user.profileImage = userModel.profileImage
            user.bio = userModel.bio
            user.name = userModel.name
            user.isBrandSystemUser = userModel.isBrandSystemUser
            user.brand = userModel.brand
            // optString falls back to an empty string when user_id is absent, so the stored
            // "genu_user" value can be empty.
            val userId = jsonObject.optString("user_id", "")
            SharedPrefUtils.setStringPreference(fragment.requireContext(), "genu_user", userId)
            val nickName = jsonObject.optString("nickname", "")
            // The nickname preference is overwritten only when the response has a non-empty
            // nickname; otherwise any earlier value stays.
            if (!TextUtils.isEmpty(nickName)) SharedPrefUtils.setStringPreference(fragment.requireContext(), "nick_name", nickName)

            SharedPrefUtils.setBoolPreference(fragment.requireContext(), "login", true)
            // The user is serialized after all the field copies above, so the stored user_object
            // includes them.
            SharedPrefUtils.setStringPreference(fragment.requireContext(), "user_object", gson.toJson(user))
            fragment.profilePopupManager?.updateUser()
            fragment.feedOptionsManager?.prepareStickyOption()
            // The brand-guidelines screen opens only when the guidelines are not accepted and the
            // fragment has no ssoToken.
            if (!SDKSettings.isBrandGuidelinesAccept && TextUtils.isEmpty(fragment.ssoToken)) KSLoginFlow.goToBrandGuidelines(fragment.requireActivity())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        fragment.apiService = null
    }
}
