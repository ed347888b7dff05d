package com.lanmedor.lanmedor

import android.view.View
import com.lanmedor.sdk.common.FeedOptionsListener
import com.lanmedor.sdk.data.model.CommunityModel

/** Feed-selector menu callbacks of [FeedFragment] (FeedOptionsManager). */
class FeedDisplayOptions(private val fragment: FeedFragment) : FeedOptionsListener {
    override fun switchFeed(feedPosition: Int, selectedModel: CommunityModel?) {
        fragment.switchFeedMenu(feedPosition, selectedModel)
    }

    override fun manageFeedSelectorVisibility(isVisible: Boolean) {
        fragment.feedSelectorCard?.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    override fun setFeedTypeText(text: String) {
        fragment.captionText?.text = text
    }

    override fun launchCBWalkthrough() {
        // there is no community-builder walkthrough screen; the menu only logs the click
    }
}
