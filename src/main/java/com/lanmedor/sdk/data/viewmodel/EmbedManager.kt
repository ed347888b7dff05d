package com.lanmedor.sdk.data.viewmodel

import android.app.Activity
import com.google.gson.Gson
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.EmbedModel
import com.lanmedor.sdk.data.model.EmbedViewModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import org.json.JSONObject

/**
 * Every embed on screen, one EmbedViewModel per embedId + uniqueId. The flow: brand configs
 * (brand/detail) when none are loaded, optional SSO auto-login (sso/autologin), the embed's
 * definition (GET embed/details?embed_id → data = EmbedModel), then its feed pages
 * (GO GET feed/embed?embed_id, page_session|old_page_session, contextual params → data.feeds).
 * A "brand_feed" embed in the "standard_wall" style shows the brand's tab feeds instead, which the
 * embed's own FeedViewModel loads (attachFeedViewModel).
 */
class EmbedManager private constructor() {
    enum class APIStatus { NONE, IN_PROGRESS, COMPLETED, FAILED }

    enum class EmbedStatus { NONE, IN_PROGRESS, COMPLETED, FAILED }

    @JvmField
    val masterEmbedFeedArr = ArrayList<EmbedViewModel>()

    /** Also told of every embed feed page (the full-screen embed activity). */
    var embedFeedInterface: EmbedInterface? = null

    fun getMasterEmbedFeedArr(): ArrayList<EmbedViewModel> = masterEmbedFeedArr

    fun getViewModelBaseOnEmbedId(embedId: String?, uniqueId: String?): EmbedViewModel? =
        masterEmbedFeedArr.find { it.embedId == embedId && it.uniqueId == (uniqueId ?: "") }

    fun getFeedViewModel(embedId: String?, uniqueId: String?): FeedViewModel? =
        getViewModelBaseOnEmbedId(embedId, uniqueId)?.feedViewModel

    /** Gives the embed its own FeedViewModel (for brand-feed embeds), keeping one it already has. */
    fun attachFeedViewModel(embedId: String?, uniqueId: String?): FeedViewModel? {
        val embed = getViewModelBaseOnEmbedId(embedId, uniqueId) ?: return null
        if (embed.feedViewModel == null) {
            embed.feedViewModel = FeedViewModel.getFreshInstance(embed.embedId, embed.uniqueId)
        }
        return embed.feedViewModel
    }

    /**
     * Loads the brand configs, then continues with [callback] when given, or else with the SSO
     * login (when there is a token) and the embed's definition.
     */
    @JvmOverloads
    fun loadBrandConfigs(
        activity: Activity, embedId: String, uniqueId: String, ssoToken: String, isReload: Boolean = false,
        params: HashMap<String, Any>? = null, callback: (() -> Unit)? = null
    ) {
        val onComplete: () -> Unit = callback ?: {
            if (ssoToken.isNotEmpty()) autoLoginWithSSOLogin(activity, embedId, uniqueId, ssoToken, isReload, params)
            loadEmbedDataByEmbedId(activity, embedId, uniqueId, ssoToken)
        }
        val eventParams = HashMap<String, String>()
        eventParams["event_record_screen"] = "feed_embed"
        eventParams["embed_id"] = embedId
        val requestParams = HashMap<String, Any>()
        requestParams["api_key"] = SDKSettings.getBrandApiKey()
        // The closure looks the embed up with its 6th argument as the uniqueId
        BaseAPIService(
            activity, "brand/detail", false, requestParams,
            EmbedManagerLoadBrandConfigsClosure(activity, onComplete, ssoToken, this, embedId, uniqueId, isReload, eventParams),
            "GET_DATA", false
        )
    }

    /** Signs the host's user in with its SSO token; the closure then continues the embed's feed. */
    @JvmOverloads
    fun autoLoginWithSSOLogin(
        activity: Activity, embedId: String, uniqueId: String, ssoToken: String, isReload: Boolean = false,
        params: HashMap<String, Any>? = null
    ) {
        val embed = getViewModelBaseOnEmbedId(embedId, uniqueId)
        embed?.isSSOLoginDone = false
        try {
            val body = JSONObject()
            body.put("login_source", 4)
            body.put("device_type", 2)
            body.put("encrypted_device_id", SSOManager.generateDeviceToken(activity))
            body.put("brand_id", SDKSettings.getBrandConfigs()?.brandId)
            body.put("token", ssoToken)
            params?.forEach { (key, value) -> body.put(key, value) }
            BaseAPIService(
                activity, "sso/autologin", Utility.getRequestBody(body.toString()), false,
                EmbedManagerAutoLoginWithSSOLoginClosure(
                    activity, false, this, embedId,
                    embed?.embedModel?.type ?: "", embed?.embedModel?.style ?: ""
                ),
                "V4_POST", false
            )
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }

    /** After the SSO login (done or failed): each embed with this id whose definition is in goes on to its feed. */
    fun loadFeedAfterSSOLogin(activity: Activity, embedId: String, embedType: String, embedStyle: String) {
        for (embed in masterEmbedFeedArr.filter { it.embedId == embedId }) {
            embed.isSSOLoginDone = true
            val model = embed.embedModel ?: continue
            continueWithFeed(activity, embed, model.type ?: embedType, model.style ?: embedStyle)
        }
    }

    /** Fetches the embed's definition, then its feed (after the SSO login when a token is given). */
    fun loadEmbedDataByEmbedId(activity: Activity?, embedId: String, uniqueId: String, ssoToken: String) {
        val embed = getViewModelBaseOnEmbedId(embedId, uniqueId) ?: return
        if (activity == null) return
        embed.embedStatus = EmbedStatus.IN_PROGRESS
        val params = HashMap<String, Any>()
        params["embed_id"] = embedId
        BaseAPIService(activity, "embed/details", true, params, object : ResponseListener {
            override fun onSuccess(response: String) {
                try {
                    val data = JSONObject(response).getJSONObject("data")
                    val model = Gson().fromJson(data.toString(), EmbedModel::class.java)
                    embed.embedModel = model
                    if (ssoToken.isNotEmpty() && !embed.isSSOLoginDone) return
                    continueWithFeed(activity, embed, model.type ?: "", model.style ?: "")
                } catch (e: Exception) {
                    e.printStackTrace()
                    embed.embedStatus = EmbedStatus.FAILED
                }
            }

            override fun onFailure(error: String) {
                embed.embedStatus = EmbedStatus.FAILED
                if (!Utility.isNetworkAvailable(activity)) embed.embedInterface?.noNetwork()
            }
        }, "GET_DATA", false)
    }

    private fun continueWithFeed(activity: Activity, embed: EmbedViewModel, type: String, style: String) {
        if (type == "brand_feed" && style == "standard_wall") {
            embed.embedInterface?.shouldLoadBrandFeed()
        } else {
            loadEmbedFeed(activity, embed.embedId, embed.uniqueId, true)
        }
    }

    /** One page of the embed's feed: the first one when [isReload], else the page after the last. */
    fun loadEmbedFeed(activity: Activity?, embedId: String, uniqueId: String, isReload: Boolean) {
        val embed = getViewModelBaseOnEmbedId(embedId, uniqueId) ?: return
        if (activity == null) return
        embed.apiService?.cancelCall()
        val params = HashMap<String, Any?>()
        params["embed_id"] = embedId
        if (isReload || embed.pageSession.isNullOrEmpty()) {
            val oldPageSession = SharedPrefUtils.getStringPreference(activity, "old_page_session_$embedId")
            if (oldPageSession.isNotEmpty()) params["old_page_session"] = oldPageSession
        } else {
            params["page_session"] = embed.pageSession
        }
        embed.contextualParams?.let { params.putAll(it) }
        embed.apiStatus = APIStatus.IN_PROGRESS
        embed.apiService = BaseAPIService(
            activity, "feed/embed", true, params,
            EmbedManagerLoadEmbedFeedClosure(embed, embedId, activity, this, isReload),
            "GO_GET_DATA", false
        )
    }

    /** Clears the sparked state of every embed's videos (on logout). */
    fun resetAllSparks() {
        masterEmbedFeedArr.forEach { it.resetSparks() }
    }

    companion object {
        private val shared by lazy { EmbedManager() }

        val instance: EmbedManager? @JvmName("sharedInstance") get() = shared

        @JvmStatic
        fun getInstance(): EmbedManager? = shared
    }
}
