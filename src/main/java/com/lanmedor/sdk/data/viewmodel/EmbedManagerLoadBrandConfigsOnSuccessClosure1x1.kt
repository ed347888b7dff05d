package com.lanmedor.sdk.data.viewmodel

import android.app.Activity
import com.lanmedor.lanmedor.GenuInApplication

/**
 * Runs once the brand's reactions are loaded after brand/detail (EmbedManager.loadBrandConfigs):
 * logs that the embed's brand configs are in and continues the embed's loading ([onComplete]).
 */
class EmbedManagerLoadBrandConfigsOnSuccessClosure1x1(
    private val activity: Activity, private val onComplete: () -> Unit,
    private val feedKey: String, private val manager: EmbedManager,
    private val embedId: String, private val embedType: String, private val isReload: Boolean,
    private val eventParams: HashMap<String, String>
) : () -> Unit {

    override fun invoke() {
        if (activity.isFinishing) return
        GenuInApplication.getInstance().sendEventLogs("Embed Brand Configs Loaded", HashMap<String?, Any?>(eventParams))
        onComplete()
    }
}
