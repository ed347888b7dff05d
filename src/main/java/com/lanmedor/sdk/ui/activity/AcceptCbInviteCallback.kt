/*
 * Handles the response of the invite-accept request. Success stores the invited brand, the invite
 * id and the CB_INVITE type in the shared Constants fields and hands routing to DeepLinkActivity.
 * Failure either shows the invite error dialog or shows a toast and closes the activity.
 */
package com.lanmedor.sdk.ui.activity

import com.lanmedor.sdk.common.Constants
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.NotificationType
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.BrandModel
import org.json.JSONObject

/**
 * POST "users/ks_cb_accept": on success routes to the brand's profile as an accepted invite
 * (CB_INVITE with DEEP_LINK_IS_INVITE_ACCEPTED); an expired/invalid invite (5245/5246) shows the
 * invite error dialog.
 */
class AcceptCbInviteCallback(
    private val invitedBrand: BrandModel?,
    private val activity: DeepLinkActivity,
    private val inviteId: String
) : ResponseListener {
    override fun onSuccess(response: String) {
        // All deep-link fields are set before redirectIfLoggedIn, so they are already in place
        // when it runs.
        Constants.DEEP_LINK_IS_INVITE_ACCEPTED = true
        Constants.DEEP_LINK_BRAND_OBJ = invitedBrand
        Constants.DEEP_LINK_INVITE_ID = inviteId
        Constants.DEEP_LINK_TYPE = NotificationType.CB_INVITE.value
        Constants.IS_DEEP_LINK_CALLED = true
        activity.redirectIfLoggedIn()
    }

    override fun onFailure(error: String) {
        // An error body that is not JSON becomes an empty object, so code and message both read as
        // "". For example, a plain-text error takes the else branch, shows an empty toast and
        // finishes.
        val errorObject = try {
            JSONObject(error)
        } catch (e: Exception) {
            JSONObject()
        }
        val errorCode = errorObject.optString("code", "")
        if (errorCode == "5245" || errorCode == "5246") {
            Constants.DEEP_LINK_BRAND_OBJ = invitedBrand
            Constants.DEEP_LINK_INVITATION_ERROR_CODE = errorCode
            activity.showInviteErrorDialog()
        } else {
            Utility.showToast(activity, errorObject.optString("message", ""))
            activity.finish()
        }
    }
}
