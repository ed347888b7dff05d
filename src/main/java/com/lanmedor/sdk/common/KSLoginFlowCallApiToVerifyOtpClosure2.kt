/*
 * Handles the OTP-verification response for a `KSLoginFlow`. Failure unregisters the flow from
 * EventBus and, for email or phone, marks the OTP input invalid. Success stores the returned user
 * in shared preferences and copies server flags into `SDKSettings`. It then posts a login event,
 * dismisses the dialog and updates the device. After that it either opens brand guidelines or
 * releases the interruption guard and completes the listener. Both success paths end by logging a
 * login or signup analytics event.
 */
package com.lanmedor.sdk.common

import android.text.TextUtils
import android.view.View
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.core.enums.LoginProvider
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.eventbus.KSLoginFlowEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class KSLoginFlowCallApiToVerifyOtpClosure2(private val flow: KSLoginFlow) : ResponseListener {
    override fun onFailure(error: String?) {
        // OTP verification failed - unregister from EventBus
        EventBus.getDefault().unregister(flow)

        // Other providers have no OTP view, so for them failure only unregisters.
        if(flow.loginProvider == LoginProvider.EMAIL || flow.loginProvider == LoginProvider.PHONE)
        {
            flow.sendEventLogs("OTP Verification Failed", "otp")
            flow.binding.otpView.setItemBackground(
                flow.otpItemBackground
            )
            flow.binding.txtInvalidOtpError.visibility = View.VISIBLE
        }
    }

    override fun onSuccess(response: String?) {
        try {
            if(flow.loginProvider == LoginProvider.EMAIL || flow.loginProvider == LoginProvider.PHONE)
            {
                flow.sendEventLogs("OTP Verified", "otp")
            }
            // A null response becomes "", which `JSONObject` rejects, so control goes to the catch
            // and unregisters.
            val responseObj = JSONObject(response ?: "")
            // Without "data" nothing else happens: no callback, dialog left open, flow still
            // registered.
            if (responseObj.has("data")) {
                val data = responseObj.getJSONObject("data")
                // `getString` throws if "user_id" is absent, sending control to the catch;
                // nickname and device uuid fall back to "".
                val userId = data.getString("user_id")
                val nickname = data.optString("nickname", "")
                val deviceUuid = data.optString("device_uuid", "")
                // Save user data
                SharedPrefUtils.setStringPreference(flow.context, "genu_user", userId)
                // An empty nickname leaves any stored "nick_name" unchanged, while "device_uuid"
                // is always overwritten, possibly with "".
                if (!TextUtils.isEmpty(nickname)) {
                    SharedPrefUtils.setStringPreference(flow.context, "nick_name", nickname)
                }
                SharedPrefUtils.setStringPreference(flow.context, "device_uuid", deviceUuid)
                SharedPrefUtils.setStringPreference(
                    flow.context,
                    "user_object",
                    data.toString()
                )
                SharedPrefUtils.setBoolPreference(flow.context, "login", true)

                // Store additional settings
                if (data.has("ks_cb_request_status")) {
                    SDKSettings.cbRequestStatus = data.getInt("ks_cb_request_status")
                }
                if (data.has("onboarding_topics")) {
                    // Feeds `shouldShowInterestSelectionInterruption`, so a user with topics
                    // already chosen skips that step.
                    SDKSettings.isOnboardingTopicSelectionDone = data.getBoolean("onboarding_topics")
                }
                if (data.has("brand_guidelines")) {
                    SDKSettings.isBrandGuidelinesAccept = data.getBoolean("brand_guidelines")
                }

                // Send login updated event
                val mEvent = KSLoginFlowEvent()
                // Posted before the dialog is dismissed, so subscribers see the login state change
                // first.
                mEvent.setLogin(true)
                EventBus.getDefault().post(mEvent)

                // Dismiss login dialog
                flow.dialog.dismiss()

                // Update device
                SDKSettings.updateDevice(flow.context)
                // With guidelines not accepted, the guard stays set, the listener is not called
                // and the flow stays registered.
                if (!SDKSettings.isBrandGuidelinesAccept) {
                    KSLoginFlow.goToBrandGuidelines(flow.context)
                } else {
                    // Release the interruption guard
                    InterruptProfileCompletionManager.isInterruptionFlowActive = false

                    // Success - call the listener and unregister from EventBus
                    flow.listener.onComplete()
                    EventBus.getDefault().unregister(flow)
                }

                // Analytics runs after either branch, so guidelines users are also logged.
                val eventMap = java.util.HashMap<String, Any>()
                var eventName = "KS Logged In"
                eventMap["event_record_screen"] = "ks_login_signup"
                eventMap["event_target_screen"] = flow.sourceScreen

                // Track user authentication/signup based on providers
                eventMap["login_provider"] = flow.loginProvider.value
                if (flow.loginProvider == LoginProvider.EMAIL) {
                    eventMap["email"] = flow.email
                } else if (flow.loginProvider == LoginProvider.PHONE) {
                    eventMap["phone_no"] = flow.phoneNumber
                }

                // New account has been created
                if (data.has("is_user_signedup") && data.optBoolean(
                        "is_user_signedup",
                        false
                    )
                ) {
                    eventName = "KS Signed Up"
                }
                GenuInApplication.getInstance().sendEventLogs(eventName, eventMap)
            }
        } catch (e: Exception) {
            // Exception occurred - unregister from EventBus
            EventBus.getDefault().unregister(flow)
            // Any failure in parsing, preference writes or callbacks lands here after
            // unregistering.
            e.printStackTrace()
        }
    }
}
