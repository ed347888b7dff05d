package com.lanmedor.sdk.ui.activity

import com.lanmedor.lanmedor.FeedFragmentLoadBrandConfigsClosure
import com.lanmedor.sdk.core.interfaces.ResponseListener

/** GET_DATA "brand/detail" of DeepLinkActivity: stores the brand configuration, then routes the deep link. */
class BrandConfigsCallback(
    private val activity: DeepLinkActivity,
    private val router: DeepLinkActivity
) : ResponseListener {
    override fun onSuccess(response: String) {
        FeedFragmentLoadBrandConfigsClosure.storeBrandConfigs(activity, response)
        router.handleDeepLink(null)
    }

    override fun onFailure(error: String) {
        activity.finish()
    }
}
