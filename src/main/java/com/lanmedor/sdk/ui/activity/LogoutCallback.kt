package com.lanmedor.sdk.ui.activity

import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.BrandModel
import com.lanmedor.sdk.data.viewmodel.SSOManager

/**
 * DELETE "users/logout" from DeepLinkActivity.showLogoutDialog (switching account to accept a
 * CB invite): logs the logout, clears the session and sends the user to log in with the invite kept.
 */
class LogoutCallback(
    private val activity: DeepLinkActivity,
    private val invitedBrand: BrandModel?,
    private val inviteId: String,
    private val invitedPhone: String,
    private val invitedEmail: String,
    private val startTimeStamp: Long
) : ResponseListener {
    override fun onSuccess(response: String) {
        GenuInApplication.getInstance().sendEventLogs("KS Logged Out", DeepLinkActivityLogoutOnSuccessMapClosure1x1(startTimeStamp))
        SSOManager.clearData(activity)
        activity.redirectToLogin(invitedBrand, inviteId, invitedPhone, invitedEmail)
    }

    override fun onFailure(error: String) {
        activity.finish()
    }
}
