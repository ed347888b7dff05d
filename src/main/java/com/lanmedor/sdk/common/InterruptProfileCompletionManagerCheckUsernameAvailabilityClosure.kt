package com.lanmedor.sdk.common

import com.lanmedor.sdk.core.interfaces.ResponseListener
import org.json.JSONObject

/** Result of users/validate_nickname: available unless the server refuses the name. */
class InterruptProfileCompletionManagerCheckUsernameAvailabilityClosure(
    private val onResult: (Boolean) -> Unit
) : ResponseListener {
    override fun onSuccess(response: String?) {
        val data = try {
            JSONObject(response ?: "").optJSONObject("data")
        } catch (e: Exception) {
            null
        }
        onResult(data?.optBoolean("is_available", true) ?: true)
    }

    override fun onFailure(error: String?) {
        onResult(false)
    }
}
