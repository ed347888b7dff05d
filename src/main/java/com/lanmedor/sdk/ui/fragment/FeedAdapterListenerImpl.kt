/*
 * Forwards feed adapter events to the feed fragment, which holds all the shared state: the pager
 * position, the feed list, the gesture-hint flags and the link-out timer. Ad callbacks hide or
 * restore the top bar only for the page currently shown. Most user taps first check the fragment's
 * interaction block, pause playback when another screen or sheet opens, and then hand off to a
 * fragment method. Indexes such as pos and currentItem are used directly against embedFeeds.
 */
package com.lanmedor.sdk.ui.fragment

import android.view.View
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.GestureType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.interfaces.FeedAdapterListener
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel

class FeedAdapterListenerImpl(private val fragment: FeedEmbedFragment) : FeedAdapterListener {
    /**
     * Shows at most one gesture hint per completed video, in sequence: swipe first, then
     * mute/unmute once double tap has been shown, then home menu once play/pause has been shown.
     */
    override fun onVideoCompleted() {
        if (!fragment.isSwipeGestureShown) {
            fragment.gestureManagement(GestureType.SWIPE_GESTURE)
        } else if (fragment.isDoubleTapGestureShown && !fragment.isPlayPauseGestureShown) {
            // The mute hint applies only when tapping mutes, nothing is being scrubbed, and the
            // current item is not a clickable post.
            if (!fragment.isScrubbing && SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE && fragment.embedFeeds[fragment.feedViewPager.currentItem].type !== ExploreVideoType.CLICKABLE_POST) {
                fragment.gestureManagement(GestureType.MUTE_UN_MUTE_GESTURE)
            }
        } else if (fragment.isPlayPauseGestureShown && !fragment.isHomeMenuGestureShown && !fragment.isScrubbing) {
            fragment.gestureManagement(GestureType.HOME_MENU_GESTURE)
        }
        // A pending link-out countdown is stopped once the video completes.
        if (fragment.linkOutTimer != null) {
            fragment.linkOutTimer?.cancel()
        }
    }

    override fun onAdStarted(messageModel: MessageModel?, pos: Int) {
        try {
            // Ad events arrive for any page; only the visible page changes the top bar.
            if (pos == fragment.feedViewPager.currentItem) {
                fragment.binding.rlTop.visibility = View.GONE
                val adLinkOut = messageModel?.adConfigModel?.adLinkOut
                // Link-outs are shown only when the ad config carries them.
                if (adLinkOut != null && messageModel != null) {
                    fragment.showAdLinkOuts(messageModel)
                }
                fragment.dismissRepostTooltipIfVisible()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAdClicked(pos: Int) { }

    override fun onAdCompleted(pos: Int) {
        try {
            if (pos == fragment.feedViewPager.currentItem) {
                fragment.binding.rlTop.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAdPaused(pos: Int) { }

    override fun onAdResumed(pos: Int) {
        try {
            if (pos == fragment.feedViewPager.currentItem) {
                fragment.binding.rlTop.visibility = View.GONE
                fragment.dismissRepostTooltipIfVisible()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onMoreOptionsClicked() {
        // Rapid repeat taps are dropped before any other check.
        if (Utility.isMultipleTimeClicked()) {
            return
        }

        if (fragment.isInteractionBlocked()) {
            return
        }

        // Playback is paused before the bottom sheet opens.
        fragment.pauseCurrentVideo(false)
        fragment.openBottomSheetDialog()
    }

    override fun onPostClicked() { }

    override fun onLoopClicked() {
        fragment.goToLoop()
    }

    override fun onUnlistedClicked() { }

    override fun onCloseCaptionClicked() {
        fragment.goToTranscriptionShare()
    }

    override fun onDescriptionClicked() {
        // With an empty feed there is no description to toggle.
        if (fragment.embedFeeds.size == 0) {
            return
        }
        val descLayout = fragment.getSingleDescLayout()
        // The flag passed follows whether the single description layout is currently visible; a
        // null layout counts as not visible.
        if (descLayout != null && descLayout.visibility == View.VISIBLE) {
            fragment.toggleDescription(true)
        } else {
            fragment.toggleDescription(false)
        }
    }

    override fun onCommentsClicked() {
        if (fragment.isInteractionBlocked()) {
            return
        }
        fragment.commentClickManage()
    }

    override fun onShareClick() {
        if (fragment.isInteractionBlocked()) {
            return
        }
        fragment.shareClickManage()
    }

    override fun onSparkClicked() {
        if (fragment.isInteractionBlocked()) {
            return
        }
        fragment.manageSparkUnSpark(false)
    }

    override fun onLinkClick() {
        fragment.linkClickManage()
    }

    override fun onCommunityClicked() {
        fragment.goToCommunity()
    }

    override fun onMentionsClicked(matchedString: Any?) {
        if (fragment.isInteractionBlocked()) {
            return
        }
        Utility.handleMentionsClick(fragment.requireActivity(), matchedString)
    }

    override fun onRepostClicked() {
        if (fragment.isInteractionBlocked()) {
            return
        }
        fragment.openRepost()
    }

    override fun onOverlayClicked() {
        if (fragment.embedFeeds.size == 0) {
            return
        }
        fragment.toggleDescription(false)
    }

    override fun onScrubStart() {
        // Scrubbing hides the top bar and the play/pause icon until onScrubEnd brings the bar
        // back.
        fragment.binding.rlTop.visibility = View.GONE
        fragment.playPauseIcon()?.visibility = View.GONE
        Utility.sendSeekBarScrubStarted(fragment.eventRecordScreen)
    }

    override fun onScrubEnd() {
        fragment.binding.rlTop.visibility = View.VISIBLE
        // Scrub state is reset before playback resumes, then the end event is sent.
        fragment.resetScrubState()
        fragment.playCurrentVideo()
        Utility.sendSeekBarScrubEnded(fragment.eventRecordScreen)
    }

    override fun tryAgain() {
        // Shows the retry loader first; with one item the whole feed is reloaded (the brand feed
        // when it is a brand feed and a view model exists), otherwise only the current position is
        // reloaded.
        fragment.feedAdapter?.manageTryAgainLoader(fragment.feedViewPager, true)
        if (fragment.embedFeeds.size == 1) {
            if (fragment.isBrandFeed() && fragment.feedViewModel != null) {
                fragment.loadBrandFeed(false)
            } else {
                fragment.loadFeed(false)
            }
        } else {
            fragment.reloadFeedAt(fragment.feedViewPager.currentItem)
        }
    }

    override fun shouldAutoSwipe(onSwipeAttempt: (Boolean) -> Unit) {
        // Example: at item 3 of 5 items it scrolls to 4 and reports true; at item 4 there is no
        // next item, so it reports false and stays.
        val nextPosition = fragment.feedViewPager.currentItem + 1
        if (nextPosition < fragment.embedFeeds.size) {
            fragment.feedViewPager.smoothScrollToPosition(nextPosition)
            onSwipeAttempt(true)
        } else {
            onSwipeAttempt(false)
        }
    }

    override fun onLoadPreview(currentPosition: Long) {
        fragment.seekToPosition(currentPosition)
    }

    override fun onProfileClick(pos: Int) {
        if (fragment.isInteractionBlocked()) {
            return
        }
        fragment.pauseCurrentVideo(false)
        // Only loop items open a profile, here for the message owner.
        val exploreViewModel = fragment.embedFeeds[pos]
        if (exploreViewModel.obj is LoopsModel) {
            val loopsModel = exploreViewModel.obj as LoopsModel
            Utility.openProfile(fragment.requireActivity(), loopsModel.messageOwner)
        }
    }

    override fun onRepostOwnerClicked(pos: Int) {
        if (fragment.isInteractionBlocked()) {
            return
        }
        fragment.pauseCurrentVideo(false)
        val exploreViewModel = fragment.embedFeeds[pos]
        if (exploreViewModel.obj is LoopsModel) {
            val loopsModel = exploreViewModel.obj as LoopsModel
            // Same as onProfileClick, but opens the repost owner's profile.
            Utility.openProfile(fragment.requireActivity(), loopsModel.repostOwner)
        }
    }

    override fun shouldPauseVideo() {
        if (fragment.linkOutTimer != null) {
            fragment.linkOutTimer?.cancel()
        }
        // Playback is toggled only while active; clickable posts use their own play/pause handler.
        if (fragment.isPlaybackActive) {
            if (fragment.embedFeeds[fragment.feedViewPager.currentItem].type === ExploreVideoType.CLICKABLE_POST) {
                fragment.playPauseManagementForClickablePost()
            } else {
                fragment.playPauseManagement()
            }
        }
    }
}
