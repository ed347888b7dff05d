package com.lanmedor.sdk.core.interfaces

import com.lanmedor.sdk.data.model.MessageModel

/**
 * Callbacks from the video feed adapters to the hosting feed: taps on the item's views,
 * scrubbing, ad lifecycle and auto-swipe/pause requests.
 */
interface FeedAdapterListener {
    fun onLoopClicked()
    fun onCommunityClicked()
    fun onPostClicked()
    fun onCommentsClicked()
    fun onScrubStart()
    fun onScrubEnd()
    fun onDescriptionClicked()
    fun onOverlayClicked()
    fun onSparkClicked()
    fun onMoreOptionsClicked()
    fun onShareClick()
    fun onRepostClicked()
    fun onProfileClick(position: Int)
    fun onRepostOwnerClicked(position: Int)
    fun onUnlistedClicked()
    fun onMentionsClicked(model: Any?)
    fun onLinkClick()
    fun onAdStarted(messageModel: MessageModel?, position: Int)
    fun onAdClicked(position: Int)
    fun onAdPaused(position: Int)
    fun onAdResumed(position: Int)
    fun onAdCompleted(position: Int)
    fun onVideoCompleted()
    /** Asks the feed to swipe to the next item; [onSwipeAttempt] tells whether it did. */
    fun shouldAutoSwipe(onSwipeAttempt: (Boolean) -> Unit)
    fun shouldPauseVideo()
    fun tryAgain()
    fun onLoadPreview(currentPosition: Long)
    fun onCloseCaptionClicked()
}
