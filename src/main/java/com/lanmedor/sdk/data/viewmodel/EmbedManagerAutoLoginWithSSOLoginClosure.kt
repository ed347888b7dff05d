/*
 * Handles the reply to an automatic SSO login for an embed. On success it stores the returned user
 * fields in shared preferences, updates SDKSettings flags, connects the socket and sets the
 * identity, announces the finished login on the EventBus, and logs a sign-up or login event. On
 * both success and failure, control ends in EmbedManager.loadFeedAfterSSOLogin with the same embed
 * id, type and style, so the feed loads either way.
 */
package com.lanmedor.sdk.data.viewmodel

import android.app.Activity
import android.text.TextUtils
import com.lanmedor.lanmedor.EventParams
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.common.KSLoginFlow
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.core.enums.LoginProvider
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.eventbus.KSLoginFlowEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * The activity and embed arguments are kept so the callback can resume the embed load later;
 * isBrandGuidelinesRequired decides whether a user who has not accepted the guidelines is sent to
 * that screen.
 */
class EmbedManagerAutoLoginWithSSOLoginClosure(
    private val activity: Activity, private val isBrandGuidelinesRequired: Boolean,
    private val manager: EmbedManager, private val embedId: String,
    private val embedType: String, private val embedStyle: String
) :
    ResponseListener {

    /**
     * The failure is not reported further; the feed still loads, and no user data is stored.
     */
    override fun onFailure(error: String?) {
        manager.loadFeedAfterSSOLogin(activity, embedId, embedType, embedStyle)
    }

    override fun onSuccess(response: String?) {
        val jsonData = JSONObject(response ?: "")
        // Without a data object nothing is stored or logged, but the feed load at the end still
        // runs.
        if (jsonData.has("data")) {
            val jsonUserData = jsonData.getJSONObject("data")
            // getString throws when user_id is absent, unlike the opt reads below, so user_id is
            // the one field this path requires.
            val prefUserID = jsonUserData.getString("user_id")
            SharedPrefUtils.setStringPreference(
                activity,
                "genu_user", prefUserID
            )
            // An empty nickname leaves any stored nick_name unchanged, while device_uuid below is
            // written even when empty.
            val nickName = jsonUserData.optString("nickname", "")
            if (!TextUtils.isEmpty(nickName)) {
                SharedPrefUtils.setStringPreference(
                    activity,
                    "nick_name", nickName
                )
            }
            val deviceUUID = jsonUserData.optString("device_uuid", "")
            SharedPrefUtils.setStringPreference(
                activity,
                "device_uuid", deviceUUID
            )
            SharedPrefUtils.setStringPreference(
                activity,
                "user_object", jsonUserData.toString()
            )
            SharedPrefUtils.setBoolPreference(
                activity,
                "login", true
            )
            // Each settings flag changes only when its key is present, so a missing key keeps the
            // earlier value.
            if (jsonUserData.has("ks_cb_request_status")) {
                SDKSettings.cbRequestStatus =
                    jsonUserData.getInt("ks_cb_request_status")
            }
            if (jsonUserData.has("onboarding_topics")) {
                SDKSettings.isOnboardingTopicSelectionDone =
                    jsonUserData.getBoolean("onboarding_topics")
            }
            if (jsonUserData.has("brand_guidelines")) {
                SDKSettings.isBrandGuidelinesAccept =
                    jsonUserData.getBoolean("brand_guidelines")
            }
            // call socket connect
            SocketManager.socketConnectDisconnect(activity)
            GenuInApplication.getInstance().setIdentity()
            // trigger for socket login done
            val loginDoneEvent = KSLoginFlowEvent()
            loginDoneEvent.isLogin = true
            loginDoneEvent.isIdentityAndSocketDone = true
            // The event is posted after the socket call and setIdentity, which the
            // isIdentityAndSocketDone flag reports to subscribers.
            EventBus.getDefault().post(loginDoneEvent)
            SDKSettings.updateDevice(activity)
            // This runs after brand_guidelines was read above, so the current reply decides
            // whether the guidelines screen opens.
            if (isBrandGuidelinesRequired && !SDKSettings.isBrandGuidelinesAccept) {
                KSLoginFlow.goToBrandGuidelines(activity)
            }
            val eventParams = EventParams.create(
                "event_record_screen",
                "none",
                "event_target_screen",
                "none"
            )
            eventParams["login_provider"] = LoginProvider.AUTO_LOGIN.value
            // A missing or false is_user_signedup logs KS Logged In; only true logs KS Signed Up.
            if (jsonUserData.has("is_user_signedup") && jsonUserData.optBoolean(
                    "is_user_signedup",
                    false
                )
            ) {
                GenuInApplication.getInstance()
                    .sendEventLogs("KS Signed Up", eventParams)
            } else {
                GenuInApplication.getInstance()
                    .sendEventLogs("KS Logged In", eventParams)
            }
        }
        // This runs whether or not data was present, matching onFailure.
        manager.loadFeedAfterSSOLogin(activity, embedId, embedType, embedStyle)
    }
}
