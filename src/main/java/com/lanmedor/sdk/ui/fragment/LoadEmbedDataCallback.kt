package com.lanmedor.sdk.ui.fragment

/** The brand configs are loaded: [FeedEmbedFragment] goes on loading its embed (SSO, embed by id, feed). */
class LoadEmbedDataCallback(private val fragment: FeedEmbedFragment) : () -> Unit {
    override fun invoke() {
        if (fragment.isAdded) fragment.loadEmbedData(false)
    }
}
