package com.lanmedor.sdk.common

import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.eventbus.ProfileUpdateEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/** Result of saving the new username: stores it for the current user, then reports the outcome. */
class InterruptProfileCompletionManagerCallApiToEditProfileClosure(
    private val nickname: String,
    private val manager: InterruptProfileCompletionManager,
    private val onResult: (Boolean) -> Unit
) : ResponseListener {
    override fun onSuccess(response: String?) {
        val context = manager.context
        SharedPrefUtils.setStringPreference(context, "nick_name", nickname)
        try {
            val stored = SharedPrefUtils.getStringPreference(context, "user_object")
            val user = if (stored.isEmpty()) JSONObject() else JSONObject(stored)
            user.put("nickname", nickname)
            user.put("is_username_generated", false)
            SharedPrefUtils.setStringPreference(context, "user_object", user.toString())
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
        SDKSettings.isUsernameGenerated = false
        EventBus.getDefault().post(ProfileUpdateEvent())
        onResult(true)
    }

    override fun onFailure(error: String?) {
        Utility.showToast(manager.context, error)
        onResult(false)
    }
}
