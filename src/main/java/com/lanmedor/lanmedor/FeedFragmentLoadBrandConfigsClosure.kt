/*
 * On success the brand configuration is stored before verifyTokenAndStartFetchFeed(false) runs, so
 * the feed fetch sees the new settings. On failure the error is logged. Only when the network is
 * down does the feed start in its offline mode through loadFeedContent(true). storeBrandConfigs is
 * static, so other callers can parse the same response.
 */
package com.lanmedor.lanmedor

import android.content.Context
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.BrandConfigModel
import com.lanmedor.sdk.data.model.WalletRewardConfigModel
import com.lanmedor.sdk.data.viewmodel.SwitchProfileManager
import com.lanmedor.sdk.data.viewmodel.WalletManager
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/**
 * GET_DATA "brand/detail" for FeedFragment: stores the brand configuration, then starts the feed;
 * failing offline, the feed's own offline path shows the no-internet card and its Try again.
 */
class FeedFragmentLoadBrandConfigsClosure(private val fragment: FeedFragment) : ResponseListener {
    override fun onSuccess(response: String) {
        // The response can arrive after the fragment is detached, and requireContext would throw
        // then.
        if (!fragment.isAdded) return
        storeBrandConfigs(fragment.requireContext(), response)
        fragment.verifyTokenAndStartFetchFeed(false)
    }

    override fun onFailure(error: String) {
        Utility.printErrorLog(error)
        // A failure while the network is up goes no further here, so the feed is not started by
        // this callback.
        if (fragment.isAdded && !Utility.isNetworkAvailable(fragment.activity)) fragment.loadFeedContent(true)
    }

    companion object {
        /** Stores the "brand/detail" response: brand configuration, environment and wallet settings. */
        @JvmStatic
        fun storeBrandConfigs(context: Context, response: String) {
            try {
                val data = JSONObject(response).getJSONObject("data")
                val brandConfig = Gson().fromJson(data.toString(), BrandConfigModel::class.java)
                SDKSettings.updateBrandConfigs(brandConfig)
                SharedPrefUtils.setStringPreference(context, "sdk_environment", brandConfig.environment)
                // The wallet flag changes only when the key is present; otherwise the earlier
                // value stays.
                if (data.has("is_wallet_enabled")) {
                    WalletManager.setWalletEnabled(data.optBoolean("is_wallet_enabled", false))
                }
                if (data.has("global_reward_point_configs")) {
                    WalletManager.setWalletConfigModel(
                        Gson().fromJson(data.getJSONObject("global_reward_point_configs").toString(), WalletRewardConfigModel::class.java)
                    )
                }
                // For a logged-in user, the brand-profile flag is true whenever
                // isCurrentUserBrandProfile returns anything non-null.
                if (SDKSettings.isLoggedIn(context)) {
                    WalletManager.setBrandProfile(SwitchProfileManager.isCurrentUserBrandProfile(context) != null)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
