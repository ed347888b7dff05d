/*
 * Handles the settings screen's logout API reply: success clears SSO data, posts a logout event,
 * then calls backManage on the activity.
 */
package com.lanmedor.lanmedor

import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.eventbus.KSLogoutEvent
import com.lanmedor.sdk.data.viewmodel.SSOManager
import org.greenrobot.eventbus.EventBus

class AccountSDKSettingsActivityCallApiLogoutClosure(private val activity: AccountSDKSettingsActivity) : ResponseListener {
    override fun onSuccess(response: String) {
        SSOManager.clearData(activity)
        EventBus.getDefault().post(KSLogoutEvent())
        activity.backManage()
    }

    /**
     * A failure does nothing, so stored data and the open screen stay unchanged.
     */
    override fun onFailure(errorMessage: String) {

    }
}
