/*
 * Handles the reply to a user-profile request started from DeepLinkActivity by treating it as a
 * login. It parses the "data" object into a UserModel and copies its onboarding flags into
 * SDKSettings. It then stores the user id, nickname, device uuid, login flag and serialized user
 * in shared preferences. Only after that does it post a KSLoginFlowEvent, call
 * SDKSettings.updateDevice and log either a sign-up or a login analytics event. Parse errors are
 * printed and swallowed, and failures are ignored.
 */
package com.lanmedor.sdk.ui.activity

import android.text.TextUtils
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.core.enums.LoginProvider
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.eventbus.KSLoginFlowEvent
import com.lanmedor.sdk.data.model.UserModel
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class DeepLinkActivityCallUserMiniProfileClosure(val activity: DeepLinkActivity) : ResponseListener {
    override fun onSuccess(response: String?) {
        try {
            // A null response becomes "", which makes the JSONObject constructor throw; the catch
            // below then skips every write.
            val jsonObject: JSONObject = JSONObject(response ?: "").getJSONObject("data")
            val gson = Gson()
            val user_object = gson.fromJson(jsonObject.toString(), UserModel::class.java)
            SDKSettings.cbRequestStatus = user_object.cbRequestStatus
            SDKSettings.isOnboardingTopicSelectionDone = user_object.onboardingTopics
            SDKSettings.isBrandGuidelinesAccept = user_object.isBrandGuidelinesAccept
            SDKSettings.isUsernameGenerated = user_object.isUsernameGenerated
            // A missing user_id is stored as "", which overwrites any previously stored id.
            val user_id = jsonObject.optString("user_id", "")
            SharedPrefUtils.setStringPreference(
                activity,
                "genu_user",
                user_id
            )
            val nickname = jsonObject.optString("nickname", "")
            // The nickname is written only when non-empty, so an earlier stored nickname survives
            // a reply without one.
            if (!TextUtils.isEmpty(nickname)) {
                SharedPrefUtils.setStringPreference(
                    activity,
                    "nick_name",
                    nickname
                )
            }
            val device_uuid = jsonObject.optString("device_uuid", "")
            SharedPrefUtils.setStringPreference(
                activity,
                "device_uuid",
                device_uuid
            )
            SharedPrefUtils.setBoolPreference(activity, "login", true)
            SharedPrefUtils.setStringPreference(
                activity,
                "user_object",
                gson.toJson(user_object)
            )
            // The login event is posted only after all preferences above have been written.
            val event = KSLoginFlowEvent()
            event.login = true
            EventBus.getDefault().post(event)
            SDKSettings.updateDevice(activity)

            val eventParams = HashMap<String, Any>()
            eventParams["event_record_screen"] = "none"
            eventParams["event_target_screen"] = "none"
            eventParams["login_provider"] = LoginProvider.AUTO_LOGIN.value
            // Only a present and true is_user_signedup logs "KS Signed Up"; a missing key or false
            // logs "KS Logged In".
            if(jsonObject.has("is_user_signedup") && jsonObject.optBoolean("is_user_signedup",false)) {
                GenuInApplication.getInstance().sendEventLogs("KS Signed Up", eventParams)
            }else{
                GenuInApplication.getInstance().sendEventLogs("KS Logged In", eventParams)
            }
        } catch (e: Exception) {
            // Writes made before the failing step stay in place, because nothing is rolled back.
            e.printStackTrace()
        }
    }

    /**
     * Failure is a no-op, so nothing is stored or posted.
     */
    override fun onFailure(error: String?) {
    }
}
