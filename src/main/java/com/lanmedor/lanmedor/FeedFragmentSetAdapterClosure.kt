/*
 * Handles feed adapter events for a FeedFragment and turns taps, scrubbing, ad playback and video
 * completion into calls on the fragment. Most handlers first restart the fragment's idle timer.
 * They read the fragment's discoverList and the pager's current item to find the model on screen,
 * and several assume both are non-null. Repeated taps are filtered in two ways: through the
 * fragment's shared lastActionMillis, or through Utility.isMultipleTimeClicked.
 */
package com.lanmedor.lanmedor

import android.content.Intent
import android.os.SystemClock
import android.view.View
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.GestureType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.interfaces.FeedAdapterListener
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.ui.activity.CommentsNewActivity
import com.lanmedor.sdk.ui.activity.WebViewActivity

class FeedFragmentSetAdapterClosure(val owner: FeedFragment) :
    FeedAdapterListener {

    override fun onLoopClicked() {
        owner.goToLoop()
    }

    override fun onCommunityClicked() {
        owner.goToCommunity()
    }

    override fun onPostClicked() {
    }

    override fun onCommentsClicked() {
        // Taps less than 1000 ms after the last recorded action are ignored; for example, a tap at
        // 600 ms after the last one returns here. lastActionMillis is shared with onLinkClick, so
        // a comment tap also blocks a link tap for one second.
        val nowMillis = SystemClock.elapsedRealtime()
        if (nowMillis - owner.lastActionMillis < 1000) return
        owner.lastActionMillis = nowMillis
        owner.restartIdleTimer()
        val videoModel = owner.discoverList!![owner.feedViewPager!!.currentItem]
        val type = videoModel.type
        // Only loops and clickable posts carry a LoopsModel with comments; other types do nothing.
        if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
            val loopsModel = videoModel.obj as LoopsModel
            if (loopsModel.messages != null && loopsModel.messages!!.size > 0) {
                // The comments screen is opened for the last message in the loop, and only when at
                // least one message exists.
                val lastIndex = loopsModel.messages!!.size - 1
                val messageModel = loopsModel.messages!![lastIndex]
                val commentIntent = Intent(owner.context!!, CommentsNewActivity::class.java)
                commentIntent.putExtra("chat_id", loopsModel.chatId)
                commentIntent.putExtra("video_id", messageModel.messageId)
                commentIntent.putExtra("message_model", messageModel)
                // When there is no group, an empty name is passed.
                var groupName = ""
                if (loopsModel.group != null) {
                    groupName = loopsModel.group!!.name
                }
                commentIntent.putExtra("loop_name", groupName)
                var isOwner = false
                if (loopsModel.memberInfo != null) {
                    // The viewer counts as owner only when the member role equals "1", ignoring
                    // case; a missing memberInfo gives false.
                    isOwner = loopsModel.memberInfo!!.role.equals("1", ignoreCase = true)
                }
                commentIntent.putExtra("isOwner", isOwner)
                owner.context?.startActivity(commentIntent)
                owner.context?.overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
            }
        }
    }

    override fun onScrubStart() {
        // Scrubbing hides the bottom container and mute button; scrub end shows the container
        // again and restarts playback.
        owner.bottomContainer?.visibility = View.GONE
        owner.muteButton?.visibility = View.GONE
        Utility.sendSeekBarScrubStarted("feed")
    }

    override fun onScrubEnd() {
        owner.bottomContainer?.visibility = View.VISIBLE
        owner.updateAudioIcon()
        owner.playCurrentVideo()
        Utility.sendSeekBarScrubEnded("feed")
    }

    override fun onDescriptionClicked() {
        if (owner.discoverList != null && owner.discoverList!!.size != 0) {
            owner.restartIdleTimer()
            // This toggles the description by passing whether the single description is currently
            // visible. An empty or null list is ignored.
            owner.updateDescVisibility(owner.singleDescLayout?.visibility == View.VISIBLE)
        }
    }

    override fun onOverlayClicked() {
        if (owner.discoverList != null && owner.discoverList!!.size != 0) {
            owner.restartIdleTimer()
            // Tapping the overlay always passes false to the description update.
            owner.updateDescVisibility(false)
        }
    }

    override fun onSparkClicked() {
        owner.restartIdleTimer()
        owner.manageSparkUnSpark(false)
    }

    override fun onMoreOptionsClicked() {
        // Quick repeat clicks are dropped. The video is paused before the options sheet opens.
        if (Utility.isMultipleTimeClicked()) {
            return
        }
        owner.restartIdleTimer()
        owner.pauseCurrentVideo(false)
        owner.openBottomSheetDialog()
    }

    override fun onShareClick() {
        if (Utility.isMultipleTimeClicked()) {
            return
        }
        owner.restartIdleTimer()
        owner.shareClickManage()
    }

    override fun onRepostClicked() {
        if (Utility.isMultipleTimeClicked()) {
            return
        }
        owner.restartIdleTimer()
        owner.openRepost()
    }

    /**
     * The position comes from the caller rather than the pager. Items that are not a LoopsModel
     * are ignored.
     */
    override fun onProfileClick(position: Int) {
        if (Utility.isMultipleTimeClicked()) {
            return
        }
        owner.restartIdleTimer()
        val videoModel = owner.discoverList!![position]
        if (videoModel.obj is LoopsModel) {
            owner.goToProfileActivity((videoModel.obj as LoopsModel).messageOwner)
        }
    }

    override fun onRepostOwnerClicked(position: Int) {
        owner.restartIdleTimer()
        val videoModel = owner.discoverList!![position]
        if (videoModel.obj is LoopsModel) {
            owner.goToProfileActivity((videoModel.obj as LoopsModel).repostOwner)
        }
    }

    override fun onUnlistedClicked() {
        owner.restartIdleTimer()
        val videoModel = owner.discoverList!![owner.feedViewPager!!.currentItem]
        val type = videoModel.type
        if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
            // Owners get the privacy options sheet for the current item; other viewers are shown
            // the privacy options for the model.
            if (owner.isOwner(videoModel)) {
                owner.openBottomSheetDialogForPrivacyOptions(owner.feedViewPager!!.currentItem)
            } else {
                owner.showPrivacyOptions(videoModel)
            }
        }
    }

    override fun onMentionsClicked(model: Any?) {
        Utility.handleMentionsClick(owner.requireActivity(), model)
    }

    override fun onLinkClick() {
        // This uses the same one-second window as onCommentsClicked, but the timestamp is recorded
        // only after the idle timer restarts.
        if (SystemClock.elapsedRealtime() - owner.lastActionMillis < 1000) return
        owner.restartIdleTimer()
        owner.lastActionMillis = SystemClock.elapsedRealtime()
        if (owner.discoverList != null && owner.discoverList!!.size != 0) {
            if (Utility.isNetworkAvailable(owner.context)) {
                val intent = Intent(owner.context!!, WebViewActivity::class.java)
                intent.putExtra(
                    "url",
                    owner.discoverList!![owner.feedViewPager!!.currentItem].link
                )
                owner.context?.startActivity(intent)
                owner.context?.overridePendingTransition(
                    R.anim.slide_in_up,
                    R.anim.slide_out_up
                )
                // The model is read again for the event log, using item 0 if the pager is gone;
                // only loops and clickable posts are logged.
                var model: ExploreViewModel<*>? = null
                if (owner.discoverList != null) {
                    model = owner.discoverList!![owner.feedViewPager?.currentItem ?: 0]
                }
                if (model != null && (model.type == ExploreVideoType.LOOP || model.type == ExploreVideoType.CLICKABLE_POST)) {
                    val webParams: HashMap<String, Any> = HashMap()
                    webParams["content_id"] = model.convId
                    webParams["event_record_screen"] = "feed"
                    webParams["event_target_screen"] = "web_view"
                    GenuInApplication.getInstance().sendEventLogs("Link Clicked", webParams)
                }
            } else {
                // Without a network, a toast is shown and no activity starts.
                Utility.showToast(
                    owner.context,
                    owner.context!!.resources.getString(
                        R.string.no_internet
                    )
                )
            }
        }
    }

    override fun onAdStarted(messageModel: MessageModel?, position: Int) {
        try {
            // Ad events only affect the page on screen; a callback for an off-screen position does
            // nothing.
            if (owner.feedViewPager != null && position == owner.feedViewPager!!.currentItem) {
                owner.dismissRepostTooltipIfVisible()
                val view = owner.bottomContainer
                if (view != null) {
                    view.visibility = View.GONE
                }
                // Link-outs appear only when the message has an ad config with a non-null
                // adLinkOut.
                val adLinkOut = if (messageModel?.adConfigModel != null) messageModel.adConfigModel?.adLinkOut else null
                if (messageModel != null && adLinkOut != null) {
                    owner.showAdLinkOuts(messageModel)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onAdPaused(position: Int) {}
    override fun onAdResumed(position: Int) {
        try {
            if (owner.feedViewPager != null && position == owner.feedViewPager!!.currentItem) {
                owner.dismissRepostTooltipIfVisible()
                val view = owner.bottomContainer
                if (view != null) {
                    view.visibility = View.GONE
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onAdCompleted(position: Int) {
        try {
            // Showing the bottom container again reverses the hiding done in onAdStarted and
            // onAdResumed.
            if (owner.feedViewPager != null && position == owner.feedViewPager!!.currentItem) {
                val view = owner.bottomContainer
                if (view != null) {
                    view.visibility = View.VISIBLE
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Gesture hints are offered one step per completed video. The swipe hint comes first. The
     * mute/unmute hint needs the double-tap hint done, play-pause not done, no hint showing,
     * MUTE_UNMUTE tap behaviour, and a current item that is not a clickable post. The home-menu
     * hint follows once play-pause is done.
     */
    override fun onVideoCompleted() {
        if (!owner.isSwipeGestureDone) {
            owner.gestureManagement(GestureType.SWIPE_GESTURE)
        } else if (owner.isDoubleTapGestureDone && !owner.isPlayPauseGestureDone) {
            if (!owner.anyGestureShown) {
                if (SDKSettings.tapBehaviorType() === TapBehaviorType.MUTE_UNMUTE) {
                    val videoModel = owner.discoverList?.get(owner.feedViewPager?.currentItem?: 0)
                    if (videoModel?.type != ExploreVideoType.CLICKABLE_POST) {
                        owner.gestureManagement(GestureType.MUTE_UN_MUTE_GESTURE)
                    }
                }
            }
        } else if (owner.isPlayPauseGestureDone && !owner.isHomeMenuGestureDone) {
            if (!owner.anyGestureShown) {
                owner.gestureManagement(GestureType.HOME_MENU_GESTURE)
            }
        }
        // The link-out timer is cancelled on every completion, whichever branch ran.
        if (owner.linkOutTimer != null) {
            owner.linkOutTimer?.cancel()
        }
    }

    override fun shouldAutoSwipe(onSwipeAttempt: (Boolean) -> Unit) {
        // The next index must be below the list size. For example, current item 4 with 5 items
        // gives 5, which is not below 5, so false is reported and no scroll happens.
        var nextPosition: Int = owner.feedViewPager?.currentItem ?: 0
        nextPosition += 1
        if (nextPosition < (owner.discoverList?.size ?: 0)) {
            owner.feedViewPager?.smoothScrollToPosition(nextPosition)
            onSwipeAttempt(true)
        } else {
            onSwipeAttempt(false)
        }
    }

    override fun shouldPauseVideo() {
        if (owner.linkOutTimer != null) {
            owner.linkOutTimer?.cancel()
        }
        // This acts only while playing; clickable posts use their own play/pause handling.
        if (owner.isPlaying) {
            val videoModel = owner.discoverList?.get(owner.feedViewPager?.currentItem?: 0)
            if (videoModel?.type == ExploreVideoType.CLICKABLE_POST) {
                owner.playPauseManagementForClickablePost()
            } else {
                owner.playPauseManagement()
            }
        }
    }

    override fun tryAgain() {
        val feedViewPager = owner.feedViewPager
        if (feedViewPager != null) {
            owner.feedViewAdapter?.manageTryAgainLoader(feedViewPager, true)
        }
        // A list of exactly one item reloads the whole feed; otherwise more videos are loaded from
        // the current position.
        if ((owner.discoverList?.size ?: 0) == 1) {
            owner.loadFeedContent(false)
        } else {
            owner.loadMoreVideosIfNeeded(owner.feedViewPager?.currentItem?:0)
        }
    }

    override fun onLoadPreview(currentPosition: Long) {
        owner.showSeekPreview(currentPosition)
    }

    override fun onCloseCaptionClicked() {
        owner.goToTranscriptionShare()
    }

    override fun onAdClicked(position: Int) {
    }
}
