/*
 * Handles the brand configuration reply for an embed load. On success it parses the data object
 * into BrandConfigModel, pushes it into SDKSettings and stores its environment, then feeds the
 * wallet flag, reward config and brand-profile state into WalletManager. After that it hands off
 * to DynamicReactionManager with a follow-up callback that carries the same embed arguments,
 * onComplete and event parameters. On failure it marks the embed FAILED and signals no network
 * when the device is offline.
 */
package com.lanmedor.sdk.data.viewmodel

import android.app.Activity
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.common.DynamicReactionManager
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.BrandConfigModel
import com.lanmedor.sdk.data.model.WalletRewardConfigModel
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class EmbedManagerLoadBrandConfigsClosure(
    private val activity: Activity, private val onComplete: () -> Unit,
    private val feedKey: String, private val manager: EmbedManager,
    private val embedId: String, private val embedType: String, private val isReload: Boolean,
    private val eventParams: HashMap<String, String>
) :
    ResponseListener {

    override fun onFailure(error: String) {
        // If no view model matches the id and type, the failure has no effect.
        val embed = manager.getViewModelBaseOnEmbedId(embedId, embedType)
        if (embed != null) {
            embed.embedStatus = EmbedManager.EmbedStatus.FAILED
            // noNetwork is called only when the device is offline; other failures just leave the
            // status FAILED.
            if (!Utility.isNetworkAvailable(activity)) {
                embed.embedInterface?.noNetwork()
            }
        }
    }

    override fun onSuccess(response: String) {
        try {
            val jsonObject = JSONObject(response)
            val jsonConfigs = jsonObject.getJSONObject("data")
            val brandConfig = Gson().fromJson(jsonConfigs.toString(), BrandConfigModel::class.java)
            SDKSettings.updateBrandConfigs(brandConfig)
            SharedPrefUtils.setStringPreference(
                activity, "sdk_environment",
                brandConfig.environment
            )
            // parse wallet configurations
            if (jsonConfigs.has("is_wallet_enabled")) {
                // Set only when the key exists; a value that cannot be read as a boolean becomes
                // false.
                WalletManager.setWalletEnabled(
                    jsonConfigs.optBoolean(
                        "is_wallet_enabled",
                        false
                    )
                )
            }
            // The reward config is replaced only when the key is present, so a reply without it
            // keeps the earlier model.
            if (jsonConfigs.has("global_reward_point_configs")) {
                val jsonWalletConfig =
                    jsonConfigs.getJSONObject("global_reward_point_configs")
                val walletConfigModel = Gson().fromJson(
                    jsonWalletConfig.toString(),
                    WalletRewardConfigModel::class.java
                )
                WalletManager.setWalletConfigModel(walletConfigModel)
            }
            // The brand profile flag is updated only for a logged-in user: true when
            // isCurrentUserBrandProfile returns anything non-null.
            if (SDKSettings.isLoggedIn(activity)) {
                val brandProfile = SwitchProfileManager.isCurrentUserBrandProfile(activity)
                WalletManager.setBrandProfile((brandProfile != null))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The reaction load runs after every success reply, parsed or not, and its callback
        // carries the embed load onward.
        DynamicReactionManager.loadReactionResources(
            activity, EmbedManagerLoadBrandConfigsOnSuccessClosure1x1(
                activity, onComplete,
                feedKey, manager, embedId, embedType, isReload, eventParams
            )
        )
    }

}
