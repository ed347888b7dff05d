package com.lanmedor.sdk.core.interfaces

import com.lanmedor.sdk.data.model.CommunityModel

/**
 * Events from the end-of-feed suggestion cards of the feed adapter.
 */
interface EndOfFeedSuggestionPagerEventListener {
    fun onApiComplete(isSuccess: Boolean)
    fun onCommunityJoinClick(model: CommunityModel, isJoin: Boolean)
    fun onCreateCommunityClicked()
    fun onCustomiseInterestsClicked()
    fun onItemScroll()
    fun onLoopSubscribeClick(isSubscribe: Boolean)
    fun onWatchAgainClicked()
    fun onGoToFeedClicked()
}
