package com.lanmedor.sdk.common

import com.lanmedor.sdk.data.model.CommunityModel

/** Callbacks from [FeedOptionsManager] (the feed selector popup) to the feed screen hosting it. */
interface FeedOptionsListener {
    fun switchFeed(feedPosition: Int, selectedModel: CommunityModel?)
    fun manageFeedSelectorVisibility(isVisible: Boolean)
    fun setFeedTypeText(text: String)
    fun launchCBWalkthrough()
}
