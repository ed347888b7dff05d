/*
 * Routes feed adapter callbacks for the profile feed to the fragment it wraps, reading and
 * changing that fragment's pager position, profileFeeds list, linkOutTimer, top bar and playback
 * state. Most callbacks forward to a single fragment method. The ad callbacks act only when their
 * position matches the pager's current item. Navigation callbacks pause the current video before
 * going back or stacking a profile screen.
 */
package com.lanmedor.sdk.ui.fragment

import android.view.View
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.interfaces.FeedAdapterListener
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel

public class FeedProfileFragmentSetFeedAdapterListenerClosure(val fragment: FeedProfileFragment) :
    FeedAdapterListener {
    public override fun onCommentsClicked() {
        fragment.commentClickManage()
    }

    public override fun shouldAutoSwipe(onSwipeAttempt: (Boolean) -> Unit) {
        // Advances only while a next item exists: with currentItem 4 and 5 feeds, nextIndex 5 is
        // not below 5, so no scroll happens and the callback receives false.
        val nextIndex = fragment.feedViewPager.currentItem + 1
        if (nextIndex < fragment.profileFeeds.size) {
            fragment.feedViewPager.smoothScrollToPosition(nextIndex)
            onSwipeAttempt(true)
        } else {
            onSwipeAttempt(false)
        }
    }

    public override fun onLinkClick() {
        fragment.linkClickManage()
    }

    public override fun onCommunityClicked() {
        fragment.goToCommunity()
    }

    public override fun onShareClick() {
        fragment.shareClickManage()
    }

    public override fun onPostClicked() {
    }

    public override fun onCloseCaptionClicked() {
        fragment.goToTranscriptionShare()
    }

    public override fun onDescriptionClicked() {
        if (fragment.profileFeeds.size == 0) return
        val singleDescLayout = fragment.getSingleDescLayout()
        // Passes true to toggleDescription only when the single description layout exists and is
        // visible; a null or hidden layout passes false.
        if (singleDescLayout != null && singleDescLayout.getVisibility() == View.VISIBLE) {
            fragment.toggleDescription(true)
        } else {
            fragment.toggleDescription(false)
        }
    }

    public override fun onVideoCompleted() {
        if (fragment.linkOutTimer != null) {
            fragment.linkOutTimer?.cancel()
        }
    }

    public override fun shouldPauseVideo() {
        // The link-out timer is cancelled first, then playback is toggled only if a video is
        // playing; clickable posts use their own play/pause routine.
        if (fragment.linkOutTimer != null) {
            fragment.linkOutTimer?.cancel()
        }

        if (fragment.isVideoPlaying) {
            val pos = fragment.feedViewPager.currentItem
            if (fragment.profileFeeds[pos].type == ExploreVideoType.CLICKABLE_POST) fragment.playPauseManagementForClickablePost() else fragment.playPauseManagement()
        }
    }

    public override fun tryAgain() {
        if (fragment.feedAdapter != null) fragment.feedAdapter?.manageTryAgainLoader(
            fragment.feedViewPager, true
        )

        // With exactly one feed, the profile feed is requested again from startVideoId; with any
        // other count, including zero, loadMoreFeeds(false) is called.
        if (fragment.profileFeeds.size == 1) {
            fragment.callApiForProfileFeed(fragment.startVideoId)
        } else {
            fragment.loadMoreFeeds(false)
        }
    }

    public override fun onProfileClick(pos: Int) {
        // Playback is paused before going back so the video does not keep playing behind the
        // previous screen.
        fragment.pauseCurrentVideo(false)
        fragment.activity?.onBackPressed()
    }

    public override fun onAdStarted(messageModel: MessageModel?, pos: Int) {
        try {
            // Ad events for pages other than the visible one are ignored, so an ad on a
            // neighbouring page cannot hide the visible item's top bar.
            if (pos == fragment.feedViewPager.currentItem) {
                fragment.binding.rlTop.setVisibility(View.GONE)
                fragment.dismissRepostTooltipIfVisible()

                // AdLinkOut - Start
                if (messageModel?.getAdConfigModel()?.getAdLinkOut() != null) {
                    fragment.showAdLinkOuts(messageModel)
                }
                // AdLinkOut - End
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    public override fun onAdPaused(pos: Int) {
    }

    public override fun onAdResumed(pos: Int) {
        try {
            if (pos == fragment.feedViewPager.currentItem) {
                fragment.binding.rlTop.setVisibility(View.GONE)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    public override fun onAdCompleted(pos: Int) {
        try {
            // Once the ad ends on the visible page, any repost tooltip is dismissed and the top
            // bar hidden during the ad is shown again; exceptions here are printed, not rethrown.
            if (pos == fragment.feedViewPager.currentItem) {
                fragment.isLinkOutPreviewVisible()
                fragment.dismissRepostTooltipIfVisible()
                fragment.binding.rlTop.setVisibility(View.VISIBLE)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    public override fun onAdClicked(pos: Int) {
    }

    public override fun onSparkClicked() {
        fragment.manageSparkUnSpark(false)
    }

    public override fun onRepostClicked() {
        fragment.onRepostClick()
    }

    public override fun onRepostOwnerClicked(pos: Int) {
        fragment.pauseCurrentVideo(false)
        // When the repost owner is the profile already shown (ids compared ignoring case), the
        // user goes back instead of stacking a second copy of that profile.
        if (fragment.userId.equals(
                fragment.profileFeeds.get(pos).getRepostOwnerId(), ignoreCase = true
            )
        ) {
            fragment.activity?.onBackPressed()
        } else {
            if (fragment.profileFeeds.get(pos).getObj() is LoopsModel) {
                val repostOwner = (fragment.profileFeeds.get(pos)
                    .getObj() as LoopsModel).getRepostOwner()
                // Owners with a brand open through Utility.openProfile; others get a
                // NewProfileFragment added over the parent's child container.
                if (repostOwner?.getBrand() != null) {
                    Utility.openProfile(fragment.requireActivity(), repostOwner)
                } else {
                    val ft = fragment.parentFragment?.childFragmentManager?.beginTransaction()
                    val fragmentProfile = NewProfileFragment.newInstance(
                        false,
                        fragment.profileFeeds.get(pos).getRepostOwnerId(),
                        fragment.currentTab, repostOwner?.getUserName()
                    )
                    ft?.add(
                        R.id.child_fragment_container,
                        fragmentProfile,
                        "profile"
                    )
                    // The back stack entry "profile" lets a back press remove the pushed profile
                    // and return here; with no parent fragment every ft call is skipped.
                    ft?.addToBackStack("profile")
                    ft?.commit()
                }
            }
        }
    }

    public override fun onUnlistedClicked() {

    }

    public override fun onLoopClicked() {
        fragment.goToLoop()
    }

    public override fun onMoreOptionsClicked() {
        // Repeated taps inside Utility's multiple-click window are dropped so only one bottom
        // sheet opens.
        if (Utility.isMultipleTimeClicked()) return
        fragment.pauseCurrentVideo(false)
        fragment.openBottomSheetDialog()
    }

    public override fun onOverlayClicked() {
        if (fragment.profileFeeds.size == 0) return
        fragment.toggleDescription(false)
    }

    public override fun onScrubStart() {
        // While scrubbing, the top bar and mute icon are hidden; onScrubEnd restores the bar,
        // recomputes the tap icon and resumes playback.
        fragment.binding.rlTop.setVisibility(View.GONE)
        fragment.getCurrentMuteIconView()?.visibility = View.GONE
        Utility.sendSeekBarScrubStarted(fragment.getProfileSourceType())
    }

    public override fun onScrubEnd() {
        fragment.binding.rlTop.setVisibility(View.VISIBLE)
        fragment.updateTapIconState()
        fragment.playCurrentVideo()
        Utility.sendSeekBarScrubEnded(fragment.getProfileSourceType())
    }

    public override fun onLoadPreview(currentPosition: Long) {
        fragment.showSeekPreview(currentPosition)
    }

    public override fun onMentionsClicked(obj: Any?) {
        Utility.handleMentionsClick(fragment.requireActivity(), obj)
    }
}
