/*
 * Forwards every feed adapter event (taps, scrubbing, ad lifecycle, retry and auto-swipe) to the
 * FeedLoopFragment it wraps, keeping no state of its own. Most handlers find the current message
 * by indexing the fragment's messageList with feedViewPager.currentItem or with a position passed
 * in by the adapter. The profile, link and repost-owner taps share the fragment's lastClickTime as
 * a one-second debounce, so a tap on any of them blocks the others too. Ad and scrub callbacks
 * hide or restore the top bar, restoring topCrossLayout when isAltLayout is set and topBarLayout
 * otherwise.
 */
package com.lanmedor.sdk.ui.fragment

import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.FeedAdapterListener
import com.lanmedor.sdk.data.model.MessageModel
import java.util.HashMap

class FeedLoopFragmentSetAdapterClosure2(val feedLoopFragment: FeedLoopFragment): FeedAdapterListener {
    /**
     * Targets the page after the current one and reports through the callback whether a scroll was
     * started, e.g. currentItem 3 with 5 messages scrolls to 4 and reports true, while currentItem
     * 4 gives 5, which is not below 5, so it reports false.
     */
    override fun shouldAutoSwipe(onSwipeAttempt: (Boolean) -> Unit) {
        var position = feedLoopFragment.feedViewPager?.currentItem ?: 0
        position += 1
        if (position < feedLoopFragment.messageList.size) {
            feedLoopFragment.feedViewPager?.smoothScrollToPosition(position)
            onSwipeAttempt(true)
        } else {
            onSwipeAttempt(false)
        }
    }

    override fun onShareClick() {
        feedLoopFragment.shareClickManage()
    }

    override fun onSparkClicked() {
        feedLoopFragment.toggleSpark(false)
    }

    override fun onCommentsClicked() {
        feedLoopFragment.openComments()
    }

    /**
     * Passes whether the single description layout is visible right now, which is false when that
     * layout is null.
     */
    override fun onDescriptionClicked() {
        if (feedLoopFragment.messageList.isEmpty()) return
        feedLoopFragment.toggleDescriptionView(feedLoopFragment.getSingleDescLayout()?.visibility == View.VISIBLE)
    }

    override fun onOverlayClicked() {
        if (feedLoopFragment.messageList.isEmpty()) return
        feedLoopFragment.toggleDescriptionView(false)
    }

    override fun onProfileClick(position: Int) {
        try {
            // lastClickTime is set before the empty-list check, so a tap on an empty feed still
            // starts the one-second window.
            if ((SystemClock.elapsedRealtime() - feedLoopFragment.lastClickTime) < 1000) return
            feedLoopFragment.lastClickTime = SystemClock.elapsedRealtime()

            if (feedLoopFragment.messageList.isEmpty()) return
            // An out-of-range position throws here and is logged by the catch below instead of
            // crashing.
            if (feedLoopFragment.messageList[position].owner != null) {
                feedLoopFragment.redirectToProfile(feedLoopFragment.messageList[position].owner)
            }
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }

    override fun onLinkClick() {
        if ((SystemClock.elapsedRealtime() - feedLoopFragment.lastClickTime) < 1000) return
        feedLoopFragment.lastClickTime = SystemClock.elapsedRealtime()
        if (feedLoopFragment.messageList.isEmpty()) return

        // Uses the pager's current item rather than a position argument; the "Link Clicked" event
        // is sent only after the link is opened, with an empty content_id when messageId is null.
        if (Utility.isNetworkAvailable(feedLoopFragment.context)) {
            Utility.openNormalLink(feedLoopFragment.context, feedLoopFragment.messageList[feedLoopFragment.feedViewPager!!.currentItem].link)
            val message = feedLoopFragment.messageList[feedLoopFragment.feedViewPager!!.currentItem]
            val messageDetailsMap: MutableMap<String, Any> = HashMap()
            messageDetailsMap["content_id"] = message.messageId ?: ""
            messageDetailsMap["event_record_screen"] = "feed_loop"
            messageDetailsMap["event_target_screen"] = "web_view"
            GenuInApplication.getInstance().sendEventLogs("Link Clicked", messageDetailsMap)
        } else {
            Utility.showToast(feedLoopFragment.context, feedLoopFragment.context?.resources?.getString(R.string.no_internet))
        }
    }

    override fun onMentionsClicked(mentionText: Any?) {
        Utility.handleMentionsClick(feedLoopFragment.requireActivity(), mentionText)
    }

    override fun onCommunityClicked() {
    }

    override fun onMoreOptionsClicked() {
        // Uses the separate Utility.isMultipleTimeClicked guard rather than lastClickTime, and
        // pauses playback before the sheet opens.
        if (Utility.isMultipleTimeClicked()) return
        feedLoopFragment.pauseCurrentVideo(false)
        feedLoopFragment.openBottomSheetDialog()
    }

    override fun onRepostClicked() {
        feedLoopFragment.repostVideoManagement()
    }

    override fun onRepostOwnerClicked(position: Int) {
        if ((SystemClock.elapsedRealtime() - feedLoopFragment.lastClickTime) < 1000) return
        feedLoopFragment.lastClickTime = SystemClock.elapsedRealtime()
        // The empty check sits outside the try, but indexing by position sits inside it, so a bad
        // index is only logged.
        if (feedLoopFragment.messageList.isEmpty()) return
        try {
            if (feedLoopFragment.messageList[position].repostModel != null && feedLoopFragment.messageList[position].repostModel?.owner != null) {
                feedLoopFragment.redirectToProfile(feedLoopFragment.messageList[position].repostModel?.owner)
            }
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }

    /**
     * Shows the retry loader on the current page, then reloads the loop's details and new messages
     * when the loop holds exactly one latest message. With a null loopsModel, zero messages or two
     * or more, it loads the next page instead.
     */
    override fun tryAgain() {
        feedLoopFragment.feedViewPager?.let { feedViewPager ->
            feedLoopFragment.feedAdapter?.manageTryAgainLoader(feedViewPager, true)
        }
        val listSize = feedLoopFragment.loopsModel?.latestMessages?.size ?: 0
        if (listSize == 1) {
            feedLoopFragment.callLoopDetails()
            feedLoopFragment.fetchNewMessages()
        } else {
            // Load more messages for the feed loop
            feedLoopFragment.fetchMessagePage(false)
        }
    }

    override fun shouldPauseVideo() {
        // The link-out timer is cancelled on every call, even when playback is off and nothing
        // else happens.
        feedLoopFragment.linkOutTimer?.cancel()
        if (feedLoopFragment.isPlaybackOn) {
            val currentPosition = feedLoopFragment.feedViewPager?.currentItem ?: 0
            // A current message with a non-empty clickableURL takes the clickable-post play/pause
            // path.
            if (!TextUtils.isEmpty(feedLoopFragment.messageList[currentPosition].clickableURL)) {
                // clickable post
                feedLoopFragment.playPauseManagementForClickablePost()
            } else {
                // normal case
                feedLoopFragment.playPauseManagement()
            }
        }
    }

    override fun onAdCompleted(position: Int) {
        try {
            // Ad events for pages other than the current one are ignored, so an ad finishing
            // off-screen does not bring back the top bar.
            if (position == feedLoopFragment.feedViewPager?.currentItem) {
                if (feedLoopFragment.isAltLayout) {
                    feedLoopFragment.topCrossLayout?.visibility = View.VISIBLE
                } else {
                    feedLoopFragment.topBarLayout?.visibility = View.VISIBLE
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun onAdStarted(messageModel: MessageModel?, position: Int) {
        try {
            if (position == feedLoopFragment.feedViewPager?.currentItem) {
                feedLoopFragment.dismissRepostTooltipIfVisible()
                feedLoopFragment.topBarLayout?.visibility = View.GONE
                feedLoopFragment.topCrossLayout?.visibility = View.GONE
                val linkOutList = messageModel?.getAdConfigModel()?.getAdLinkOut()
                // Link-outs are shown whenever the ad config returns a non-null list, even an
                // empty one.
                if(linkOutList!= null){
                    feedLoopFragment.showAdLinkOuts(messageModel)
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun onAdResumed(position: Int) {
        try {
            if (position == feedLoopFragment.feedViewPager?.currentItem) {
                feedLoopFragment.dismissRepostTooltipIfVisible()
                feedLoopFragment.topBarLayout?.visibility = View.GONE
                feedLoopFragment.topCrossLayout?.visibility = View.GONE
            }
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun onAdPaused(position: Int) {
    }

    override fun onScrubStart() {
        feedLoopFragment.topBarLayout?.visibility = View.GONE
        feedLoopFragment.topCrossLayout?.visibility = View.GONE
        // Scrubbing hides both top bars and the mute icon; onScrubEnd restores only the bar that
        // matches isAltLayout.
        feedLoopFragment.getCurrentMuteIcon()?.visibility = View.GONE
        Utility.sendSeekBarScrubStarted("feed_loop")
    }

    override fun onScrubEnd() {
        feedLoopFragment.isLinkOutPreviewVisible()
        if (feedLoopFragment.isAltLayout) {
            feedLoopFragment.topCrossLayout?.visibility = View.VISIBLE
        } else {
            feedLoopFragment.topBarLayout?.visibility = View.VISIBLE
        }
        feedLoopFragment.updateTapIcon()
        // Playback resumes once the scrub ends, after the tap icon is updated.
        feedLoopFragment.playCurrentVideo()
        Utility.sendSeekBarScrubEnded("feed_loop")
    }

    override fun onUnlistedClicked() {
        // Loop admins get the privacy bottom sheet, and everyone else gets the privacy options
        // dialog.
        if (feedLoopFragment.isLoopAdmin()) {
            feedLoopFragment.openBottomSheetDialogForPrivacyOptions()
        } else {
            feedLoopFragment.showPrivacyOptionsDialog()
        }
    }

    override fun onLoopClicked() {
        feedLoopFragment.loopClickManage()
    }

    override fun onPostClicked() {
        feedLoopFragment.postClickManage()
    }

    override fun onVideoCompleted() {
        // A finished video cancels the link-out timer, as shouldPauseVideo does.
        feedLoopFragment.linkOutTimer?.cancel()
    }

    override fun onCloseCaptionClicked() {
        feedLoopFragment.goToTranscriptionShare()
    }

    override fun onAdClicked(position: Int) {
    }

    override fun onLoadPreview(time: Long) {
        feedLoopFragment.showSeekPreview(time)
    }

}
