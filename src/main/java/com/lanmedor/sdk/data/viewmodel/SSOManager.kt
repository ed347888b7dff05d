/*
 * Signs a user in or out through the SDK backend's single sign-on endpoints and wipes local
 * session state. ssoLogin first makes sure the brand configuration is loaded: it fetches and
 * stores the configuration, then loads reaction resources and fonts. Only after that does it call
 * autoLoginWithSSOLogin. That method builds the login body with a fresh token from
 * generateDeviceToken and, when the response carries a data object, writes the user to
 * preferences, reconnects the socket and posts a login event. ssoLogout picks one of two sign-out
 * endpoints; on success it calls clearData and posts KSLogoutEvent. Callers learn the outcome only
 * through the optional onComplete callback.
 */
package com.lanmedor.sdk.data.viewmodel

import android.content.Context
import android.text.TextUtils
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.lanmedor.URLConstants
import com.lanmedor.sdk.common.AvatarManager
import com.lanmedor.sdk.common.CustomFontManager
import com.lanmedor.sdk.common.DynamicReactionManager
import com.lanmedor.sdk.common.GenuinHandler
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.LoginProvider
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.eventbus.KSLoginFlowEvent
import com.lanmedor.sdk.data.eventbus.KSLogoutEvent
import com.lanmedor.sdk.data.model.BrandConfigModel
import com.lanmedor.sdk.data.model.WalletRewardConfigModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.remote.webservices.RetrofitBuilder
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.UUID

/**
 * Holds no fields of its own. Session state lives in SDKSettings, SharedPrefUtils and the managers
 * that clearData resets.
 */
object SSOManager {

    /**
     * Reports true through onComplete only when the auto-login response contains a data object.
     * Every other completed path reports false.
     */
    fun ssoLogin(
        context: Context,
        ssoToken: String,
        params: Map<String, Any?>? = null,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        // Brand configs must be loaded before the SSO auto login can be made
        if (SDKSettings.getBrandConfigs() == null) {
            val requestParams = HashMap<String, Any?>()
            // The brand API key is the only parameter of the GET request to brand/detail.
            requestParams["api_key"] = SDKSettings.getBrandApiKey()
            try {
                BaseAPIService(context, "brand/detail", false, requestParams,
                    object : ResponseListener {
                        override fun onSuccess(response: String) {
                            try {
                                // Everything below expects a top-level data object. If parsing
                                // fails, the JSONException catch skips only the rest of this
                                // configuration block. The reaction and font loading further down
                                // still runs.
                                val data = JSONObject(response).getJSONObject("data")
                                val brandObject = Gson().fromJson(
                                    data.toString(),
                                    BrandConfigModel::class.java
                                )
                                // The configuration is stored here so that autoLoginWithSSOLogin
                                // can later read brandId from SDKSettings.getBrandConfigs().
                                SDKSettings.updateBrandConfigs(brandObject)
                                SharedPrefUtils.setStringPreference(
                                    context,
                                    "sdk_environment",
                                    brandObject.environment
                                )
                                // The wallet flag changes only when the key is present. If the key
                                // is absent, whatever value WalletManager already holds is kept.
                                if (data.has("is_wallet_enabled")) {
                                    WalletManager.setWalletEnabled(
                                        data.optBoolean(
                                            "is_wallet_enabled",
                                            false
                                        )
                                    )
                                }
                                if (data.has("global_reward_point_configs")) {
                                    val walletModel = Gson().fromJson(
                                        data.getJSONObject("global_reward_point_configs").toString(),
                                        WalletRewardConfigModel::class.java
                                    )
                                    WalletManager.setWalletConfigModel(walletModel)
                                }
                                // Applies only to a user who is already logged in. A non-null
                                // result from isCurrentUserBrandProfile marks the wallet as a
                                // brand profile.
                                if (SDKSettings.isLoggedIn(context)) {
                                    WalletManager.setBrandProfile(
                                        SwitchProfileManager.isCurrentUserBrandProfile(
                                            context
                                        ) != null
                                    )
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                            // The callbacks are nested to fix the order: reactions load first,
                            // then fonts, and only then is the login attempted.
                            DynamicReactionManager.loadReactionResources(context) {
                                CustomFontManager.downloadFonts(context) {
                                    // An empty token ends the flow with false, and no login
                                    // request is sent.
                                    if (!TextUtils.isEmpty(ssoToken)) {
                                        autoLoginWithSSOLogin(
                                            context,
                                            ssoToken,
                                            params,
                                            onComplete
                                        )
                                    } else {
                                        onComplete?.invoke(false)
                                    }
                                }
                            }
                        }

                        // If the brand fetch fails, no login is attempted.
                        override fun onFailure(error: String) {
                            onComplete?.invoke(false)
                        }
                    },
                    "GET_DATA",
                    false
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // The configuration is already cached, so the fetch and resource loading are skipped
            // and the token goes straight to the login request.
            autoLoginWithSSOLogin(context, ssoToken, params, onComplete)
        }
    }

    /**
     * Both branches run the same success steps: clearData, then the logout event, then true. A
     * failed request leaves local data as it is and reports false.
     */
    fun ssoLogout(context: Context, onComplete: ((Boolean) -> Unit)? = null) {
        // Utility.isOldUser chooses between a DELETE to users/logout and a V4_POST to
        // auth/signout.
        if (Utility.isOldUser(context)) {
            BaseAPIService(
                context,
                "users/logout",
                null,
                true,
                object : ResponseListener {
                    override fun onSuccess(response: String) {
                        // Local data is cleared before the event is posted, so subscribers to
                        // KSLogoutEvent see the reset state.
                        clearData(context)
                        EventBus.getDefault().post(KSLogoutEvent())
                        onComplete?.invoke(true)
                    }

                    override fun onFailure(error: String) {
                        onComplete?.invoke(false)
                    }
                },
                "DELETE",
                true
            )
        } else {
            val authToken = SharedPrefUtils.getStringPreference(
                context,
                "gn-access-token"
            )
            // The signout branch requires a stored access token. If the token is missing or empty,
            // it reports false at once without sending a request or clearing anything.
            if (TextUtils.isEmpty(authToken)) {
                onComplete?.invoke(false)
                return
            }
            BaseAPIService(
                context,
                "auth/signout",
                null,
                false,
                object : ResponseListener {
                    override fun onSuccess(response: String) {
                        clearData(context)
                        EventBus.getDefault().post(KSLogoutEvent())
                        onComplete?.invoke(true)
                    }

                    override fun onFailure(error: String) {
                        onComplete?.invoke(false)
                    }
                },
                "V4_POST",
                true
            )
        }
    }

    /**
     * Sends the token to sso/autologin. Preferences and flags are written only when the response
     * includes a data object.
     */
    private fun autoLoginWithSSOLogin(
        context: Context,
        token: String,
        params: Map<String, Any?>?,
        onComplete: ((Boolean) -> Unit)? = null
    ) {
        try {
            val body = JSONObject()
            body.put("login_source", 4)
            body.put("device_type", 2)
            // Each login creates a new device token and overwrites the one stored by any earlier
            // call.
            body.put("encrypted_device_id", generateDeviceToken(context))
            // brandId comes from the cached brand configuration, which ssoLogin loads before
            // calling here.
            body.put("brand_id", SDKSettings.getBrandConfigs()?.brandId)
            body.put("token", token)
            // Extra caller-supplied fields are sent along with the login body
            params?.let {
                // Caller keys are written after the fixed fields. A caller key such as "token" or
                // "brand_id" therefore replaces the value set above.
                for (key in it.keys) {
                    body.put(key, it[key])
                }
            }
            BaseAPIService(
                context,
                "sso/autologin",
                Utility.getRequestBody(body.toString()),
                false,
                object : ResponseListener {
                    override fun onSuccess(response: String?) {
                        val jsonResponse = JSONObject(response ?: "")
                        if (jsonResponse.has("data")) {
                            val dataObject = jsonResponse.getJSONObject("data")
                            // user_id is read with getString, so the response must contain it.
                            // Nickname and the status flags below are optional.
                            SharedPrefUtils.setStringPreference(
                                context,
                                "genu_user",
                                dataObject.getString("user_id")
                            )
                            // The nickname is stored only when it is non-empty, so a blank value
                            // leaves any previously saved nickname in place.
                            val nickName = dataObject.optString("nickname", "")
                            if (!TextUtils.isEmpty(nickName)) {
                                SharedPrefUtils.setStringPreference(
                                    context,
                                    "nick_name",
                                    nickName
                                )
                            }
                            // The whole data object is saved as a JSON string under user_object,
                            // alongside the separate user_id and nickname entries.
                            SharedPrefUtils.setStringPreference(
                                context,
                                "user_object",
                                dataObject.toString()
                            )
                            // The login flag is set only after the user fields are saved. The
                            // socket, identity and device updates below run after this point.
                            SharedPrefUtils.setBoolPreference(context, "login", true)
                            // Each of these three settings changes only when its key appears in
                            // the response. Otherwise the value already in SDKSettings is kept.
                            if (dataObject.has("ks_cb_request_status")) {
                                SDKSettings.cbRequestStatus =
                                    dataObject.getInt("ks_cb_request_status")
                            }
                            if (dataObject.has("onboarding_topics")) {
                                SDKSettings.isOnboardingTopicSelectionDone =
                                    dataObject.getBoolean(
                                        "onboarding_topics"
                                    )
                            }
                            if (dataObject.has("brand_guidelines")) {
                                SDKSettings.isBrandGuidelinesAccept =
                                    dataObject.getBoolean(
                                        "brand_guidelines"
                                    )
                            }
                            SocketManager.socketConnectDisconnect(context)
                            GenuInApplication.getInstance().setIdentity()
                            val loginFlowEvent = KSLoginFlowEvent()
                            loginFlowEvent.isLogin = true
                            // The event states that login, identity and socket setup are done. It
                            // is posted only after socketConnectDisconnect and setIdentity have
                            // been called.
                            loginFlowEvent.isIdentityAndSocketDone = true
                            EventBus.getDefault().post(loginFlowEvent)
                            SDKSettings.updateDevice(context)
                            val eventProperties = HashMap<String, Any?>()
                            eventProperties["event_record_screen"] = "none"
                            eventProperties["event_target_screen"] = "none"
                            eventProperties["login_provider"] =
                                LoginProvider.AUTO_LOGIN.value
                            // The event name depends on the response. With is_user_signedup true,
                            // "KS Signed Up" is logged. With false or the key absent, "KS Logged
                            // In" is logged.
                            if (dataObject.has("is_user_signedup") && dataObject.optBoolean(
                                    "is_user_signedup",
                                    false
                                )
                            ) {
                                GenuInApplication.getInstance().sendEventLogs(
                                    "KS Signed Up",
                                    eventProperties
                                )
                            } else {
                                GenuInApplication.getInstance().sendEventLogs(
                                    "KS Logged In",
                                    eventProperties
                                )
                            }
                            onComplete?.invoke(true)
                        } else {
                            // A response without data stores nothing and reports false.
                            onComplete?.invoke(false)
                        }
                    }

                    override fun onFailure(error: String?) {
                        onComplete?.invoke(false)
                    }
                },
                "V4_POST",
                false
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resets flags, analytics, feed, brand list, avatar cache, socket and embedded sparks. Passing
     * isAllAPIReqCancel false leaves in-flight Retrofit requests running and changes nothing else.
     */
    fun clearData(context: Context, isAllAPIReqCancel: Boolean = true) {
        SDKSettings.clearFlags()
        GenuInApplication.getInstance().flushAndResetSegment()
        FeedViewModel.instance?.reset()
        BrandListManager.instance?.reset()
        AvatarManager.clearAllData()
        SocketManager.disconnectSocket()
        EmbedManager.instance?.resetAllSparks()
        if (isAllAPIReqCancel) {
            RetrofitBuilder.allRequestsCancel()
        }
        Utility.clearLocalData(context)
        // The login flag is cleared last, after local data has been wiped.
        SharedPrefUtils.setBoolPreference(context, "login", false)
    }

    // Creates a random device token, encrypts it and stores it in preferences
    fun generateDeviceToken(context: Context): String {
        // Both encrypted preferences are rewritten with the same values on every call, before the
        // device token is built.
        SharedPrefUtils.setEncryptedStringPreference(
            context,
            "login_pass",
            "YOUR_LOGIN_PASS"
        )
        SharedPrefUtils.setEncryptedStringPreference(
            context,
            "login_key",
            "YOUR_LOGIN_KEY"
        )
        // A random UUID with URLConstants.RANDOM_KEY_APPEND appended is encrypted. Only the
        // encrypted form is stored under device_token and returned.
        val deviceToken = UUID.randomUUID().toString()
        val encryptedToken = GenuinHandler.getInstance()
            .encrypt(GenuInApplication.getAppContext(), deviceToken + URLConstants.RANDOM_KEY_APPEND)
        // Encryption and storage use the application context from GenuInApplication, not the
        // context passed in.
        SharedPrefUtils.setStringPreference(GenuInApplication.getAppContext(), "device_token", encryptedToken)
        return encryptedToken
    }
}
