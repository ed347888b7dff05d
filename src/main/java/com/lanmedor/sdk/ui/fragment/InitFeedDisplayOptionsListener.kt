package com.lanmedor.sdk.ui.fragment

import android.view.View
import com.lanmedor.sdk.common.FeedOptionsListener
import com.lanmedor.sdk.data.model.CommunityModel

/** Feed-selector menu callbacks of [FeedEmbedFragment] (FeedOptionsManager of a brand wall). */
class InitFeedDisplayOptionsListener(private val fragment: FeedEmbedFragment) : FeedOptionsListener {
    override fun switchFeed(feedPosition: Int, selectedModel: CommunityModel?) {
        fragment.switchFeed(feedPosition, selectedModel)
    }

    override fun manageFeedSelectorVisibility(isVisible: Boolean) {
        fragment.binding.cvFeedSelector.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    override fun setFeedTypeText(text: String) {
        fragment.binding.tvFeedType.text = text
    }

    override fun launchCBWalkthrough() {
        // the first commit has no community-builder walkthrough screen; the menu only logs the click
    }
}
