package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.data.viewmodel.EmbedManager

/** The brand configs are loaded: [FeedEmbedFragment] goes on loading its embed (SSO, embed by id, feed). */
class LoadEmbedDataCallback(private val fragment: FeedEmbedFragment) : () -> Unit {
    override fun invoke() {
        if (!fragment.isAdded) return
        // The embed was marked IN_PROGRESS while the configs loaded; loadEmbedData would take that
        // for a request in flight and wait, so the step that ended is cleared first
        EmbedManager.getInstance()?.getViewModelBaseOnEmbedId(fragment.embedId, fragment.uniqueId)
            ?.embedStatus = EmbedManager.EmbedStatus.NONE
        fragment.loadEmbedData(false)
    }
}
