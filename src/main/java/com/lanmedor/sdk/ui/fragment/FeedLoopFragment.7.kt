package com.lanmedor.sdk.ui.fragment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.RTUpdateEvent
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.ui.adapter.FeedLoopAdapter
import com.lanmedor.sdk.ui.adapter.LoopVideoDescRecyclerAdapter
import com.lanmedor.sdk.ui.customview.CustomImageView
import com.lanmedor.sdk.ui.customview.CustomLinearLayout
import com.lanmedor.sdk.ui.customview.liquidrefreshlayout.LiquidRefreshLayout
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.greenrobot.eventbus.EventBus

// This file holds one section of the FeedLoopFragment class: it opens the loop drawer,
// handles its click and dismiss callbacks, and controls mute, playback
// and the lookups of the overlay, card and text views in the feed.
// Members used here that are declared in other parts of the class:
// fun playCurrentVideo(z: Boolean = false)
// fun pauseCurrentVideo(isFragmentSwitch: Boolean)
// fun getTextureVideoView(position: Int): PlayerView?
// fun getBottomLayout(): View?
// fun getBottomBarLayout(): LinearLayout?
// fun getCtaTextView(position: Int): TextView?
// fun openLoopDetails()
// fun showDeletePostDialog()
// fun updateGroupInfo()
// fun updateGroupSettings(chatId: String?, settings: SettingsModel?)
// fun callGetMessageIds(map: Map<String, String>)
// fun applyMuteState(z: Boolean)
// fun updateMuteIcon(view: ImageView?)
// fun getMuteIcon(position: Int): ImageView?
// fun sendVideoEvent(name: String, properties: Properties, position: Int)
// fun dismissBottomSheetClick(dialog: BottomSheetDialog, view: View)
// fun onShareLoopClick(dialog: BottomSheetDialog, fragment: FeedLoopFragment, view: View)
// fun onLoopDrawerOptionClick(dialog: BottomSheetDialog, fragment: FeedLoopFragment, view: View)
// fun onLoopDrawerClosed(fragment: FeedLoopFragment, dialogInterface: DialogInterface)
// fun onTouchDisallowIntercept(view: View, event: MotionEvent): Boolean
class FeedLoopFragment : Fragment(), DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, View.OnClickListener,
    LiquidRefreshLayout.LiquidPullCallback {
    private var progressBar: ProgressBar? = null
    private var tapIconView: CustomImageView? = null
    private var feedScrollView: DiscreteScrollView? = null
    private var bottomContainer: LinearLayout? = null
    private var bottomBar: LinearLayout? = null
    private var adLinkOutLayout: RelativeLayout? = null
    private var bottomBar2: RelativeLayout? = null
    private var feedAdapter: FeedLoopAdapter? = null
    private var activity: FragmentActivity? = null
    private var rootView: View? = null
    private var loopsModel: LoopsModel = LoopsModel()
    private var loopDrawerDialog: BottomSheetDialog? = null
    private var reportDialog: BottomSheetDialog? = null
    private var deleteConfirmDialog: BottomSheetDialog? = null
    private var isFirstPageFetch: Boolean = false
    private var isFromFeedLoopActivity: Boolean = false
    private var tooltip: SimpleTooltip? = null
    var chatId: String? = null
    private var messageId: String? = null
    private var initialPosition: Int = 0
    private var communityHandleView: TextView? = null
    private var groupDescriptionView: TextView? = null
    private var drawerRecyclerView: RecyclerView? = null
    private var descAdapter: LoopVideoDescRecyclerAdapter? = null
    private var selectedPosition: Int = -1
    private var isDrawerOpening: Boolean = false
    private var isDetached: Boolean = false
    private var isDeleteEnabled: Boolean = false
    private var isEdgeTouch: Boolean = false
    private var messageList: ArrayList<MessageModel> = ArrayList()
    private var likesCountText: TextView? = null
    private var collaboratorsCountView: TextView? = null
    private var postsLabelView: TextView? = null
    private var collaboratorsLabelView: TextView? = null
    private var commentCountText: TextView? = null
    private var newPostsText: TextView? = null
    private var isPaused2: Boolean = false
    private var pageIndex: Int = 0

    /** Opens the loop drawer bottom sheet scrolled to [pos]. */
    @SuppressLint("ClickableViewAccessibility")
    fun openLoopDrawer(pos: Int) {
        if (isDrawerOpening) return
        isDrawerOpening = true
        val bottomSheetDialog = BottomSheetDialog(
            requireContext(),
            R.style.AppBottomSheetDialogTheme
        )
        bottomSheetDialog.behavior.maxHeight = Utility.getScreenWidthHeight(this.activity)[1] * 7 / 10
        val bottomSheetLoopDrawer =
            layoutInflater.inflate(R.layout.bottom_sheet_loop_drawer, null)
        val llShare =
            bottomSheetLoopDrawer.findViewById<CustomLinearLayout>(R.id.llShare)
        val llClose =
            bottomSheetLoopDrawer.findViewById<CustomLinearLayout>(R.id.llClose)
        val llLoopInfo =
            bottomSheetLoopDrawer.findViewById<CustomLinearLayout>(R.id.llLoopInfo)
        commentCountText = bottomSheetLoopDrawer.findViewById(R.id.tvLoopName)
        drawerRecyclerView = bottomSheetLoopDrawer.findViewById(R.id.rvLoopDrawer)
        groupDescriptionView = bottomSheetLoopDrawer.findViewById(R.id.tvLoopDesc)
        likesCountText = bottomSheetLoopDrawer.findViewById(R.id.tvNoOfPosts)
        postsLabelView = bottomSheetLoopDrawer.findViewById(R.id.tvPosts)
        collaboratorsCountView = bottomSheetLoopDrawer.findViewById(R.id.tvNoOfCollaborators)
        collaboratorsLabelView = bottomSheetLoopDrawer.findViewById(R.id.tvCollaborators)

        val layoutManager = LinearLayoutManager(this.activity)
        drawerRecyclerView?.layoutManager = layoutManager
        descAdapter = LoopVideoDescRecyclerAdapter(requireContext(), loopsModel,pos, FeedLoopFragmentOpenLoopDrawerClosure(this, bottomSheetDialog))
        drawerRecyclerView?.adapter = descAdapter
        drawerRecyclerView?.scrollToPosition(pos)

        updateGroupInfo()

        llClose.setOnClickListener { v: View -> dismissBottomSheetClick(bottomSheetDialog, v) }
        llShare.setOnClickListener { v: View -> onShareLoopClick(bottomSheetDialog, this, v) }
        llLoopInfo.setOnClickListener { v: View -> onLoopInfoClick(bottomSheetDialog, this, v) }
        commentCountText?.setOnClickListener { v: View -> onLoopDrawerOptionClick(bottomSheetDialog, this, v) }
        drawerRecyclerView?.setOnTouchListener { v: View, event: MotionEvent -> onTouchDisallowIntercept(v, event) }
        bottomSheetDialog.setContentView(bottomSheetLoopDrawer)
        bottomSheetDialog.setCancelable(true)
        bottomSheetDialog.setOnDismissListener { onLoopDrawerClosed(this, it) }

        drawerRecyclerView?.addOnScrollListener(FeedLoopFragmentOpenLoopDrawerClosure8(bottomSheetDialog, layoutManager, this))
        bottomSheetDialog.show()
    }

    /** Calls group fetch get no of messages api.*/
    private fun fetchNewMessages() {
        val params: MutableMap<String, String> = HashMap()
        params["chat_id"] = chatId ?: ""
        params["is_mark_all_messages_as_seen"] = "false"
        params["get_no_of_messages"] = "true"
        if ((isFirstPageFetch || isFromFeedLoopActivity) && !TextUtils.isEmpty(messageId))
            params["from_message_id"] = messageId ?: ""

        callGetMessageIds(params)
    }

    /**
     * Calls the conversation/details API to fetch loop data.
     */
    private fun callLoopDetails() {
        val params: MutableMap<String, String> = HashMap()
        params["chat_id"] = chatId ?: ""
        params["get_mini_members_list"] = "true"
        BaseAPIService(this.activity, "conversation/details", true,
            params, FeedLoopFragmentCallLoopDetailsClosure(this), "GET_DATA", false)
    }

    private fun getOverlayView(position: Int): RelativeLayout? {
        val overlayView = feedScrollView?.findViewWithTag("overlay$position") as? RelativeLayout
        return overlayView
    }

    private fun getCurrentCtaCard(): CardView? {
        val cardView = feedScrollView?.findViewWithTag("card_cta${feedScrollView?.currentItem}") as? CardView
        return cardView
    }

    private fun getCurrentAdLinkOutCard(): CardView? {
        val cardView = feedScrollView?.findViewWithTag("card_ad_link_out_preview${feedScrollView?.currentItem}") as? CardView
        return cardView
    }

    private fun getCurrentMuteIcon(): ImageView? {
        val currentItem = feedScrollView?.currentItem
        val imageView = feedScrollView?.findViewWithTag("iv_mute${currentItem}") as? ImageView
        return imageView
    }

    private fun getDescView(position: Int): TextView? {
        val descView = feedScrollView?.findViewWithTag("tv_desc$position") as? TextView
        return descView
    }

    private fun getCurrentDescView(): TextView? {
        val descView = feedScrollView?.findViewWithTag("tv_desc${feedScrollView?.currentItem}") as? TextView
        return descView
    }

    private fun getAdLinkOutCard(position: Int): CardView? {
        val cardView = feedScrollView?.findViewWithTag("card_ad_link_out_preview$position") as? CardView
        return cardView
    }

    /**
     * Mutes the feed, marking whether the loss of audio focus caused it.
     */
    fun applyAudioFocusMute(muted: Boolean) {
        GenuinAudioManager.currentAudioStatus = if (muted) FeedAudioStatus.MUTED_BY_AUDIO_FOCUS else FeedAudioStatus.MUTED
        val index = if (feedScrollView != null) feedScrollView?.currentItem ?: 0 else 0
        if (TextUtils.isEmpty(messageList[index].clickableURL)) {
            updateMuteState(true)
        } else {
            applyMuteState(true)
        }
    }

    /** Resets the video at [videoIndex] on the next frame unless there is no current item.  */
    fun scheduleItemReset(videoIndex: Int) {
        if ((if (feedScrollView != null) feedScrollView?.currentItem ?: 0 else 0) == -1) return
        feedScrollView?.post { resetItemAt(this, videoIndex) }
    }


    /**
     * Fetches messages for the given page. [isFirstPage] = true for the messages before the
     * first one, false for the messages after the last real one.
     */
    private fun fetchMessagePage(isFirstPage: Boolean) {
        val params: MutableMap<String, String> = HashMap()
        params["chat_id"] = chatId ?: ""
        params["is_mark_all_messages_as_seen"] = "false"
        if (isFirstPage) {
            params["first_message_id"] = messageList[0].messageId ?: ""
        } else {
            val lastRealMsg = messageList.last { it.messageId != "-1001" }
            params["last_message_id"] = lastRealMsg.messageId ?: ""
        }
        callGetMessageIds(params)
    }

    fun updateMuteState(isInitialLoad: Boolean = false) {
        if (isInitialLoad) {
            if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED) {
                Utility.showTapIconToast(tapIconView, R.drawable.ic_mute)
            } else if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.UNMUTED) {
                Utility.showTapIconToast(tapIconView, R.drawable.ic_unmute)
            }
        }

        val currentIndex = if (feedScrollView != null) feedScrollView?.currentItem ?: 0 else 0
        val textureVideoView = getTextureVideoView(currentIndex)
        if (textureVideoView != null && textureVideoView.player != null) {
            textureVideoView.player?.volume = if ((GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS)) 0F else 1F
        }
        if (SDKSettings.tapBehaviorType() != TapBehaviorType.MUTE_UNMUTE) return

        val ivMute = getMuteIcon(currentIndex)

        if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
            Handler(Looper.getMainLooper()).postDelayed({
                updateMuteIcon(ivMute)
            }, 300)
        } else {
            ivMute?.setVisibility(View.GONE)
        }

        val prevIndex = currentIndex - 1
        val prevTextureView = getTextureVideoView(prevIndex)
        if (prevTextureView != null && prevTextureView.player != null) {
            try {
                val prevMute = getMuteIcon(prevIndex)
                if (TextUtils.isEmpty(messageList[prevIndex].clickableURL) && prevMute != null) {
                    prevMute.visibility = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) View.VISIBLE else View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val nextIndex = currentIndex + 1
        val nextTextureView = getTextureVideoView(nextIndex)
        if (nextTextureView != null && nextTextureView.player != null) {
            try {
                val nextMute = getMuteIcon(nextIndex)
                if (TextUtils.isEmpty(messageList[nextIndex].clickableURL) && nextMute != null) {
                    nextMute.visibility = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) View.VISIBLE else View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (feedAdapter != null) {
            feedAdapter?.setMuted(GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS)
        }

        if (isInitialLoad) {
            val muted = (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS)
            sendVideoEvent(if (muted) "Muted" else "Unmuted", Properties(), if (feedScrollView != null) feedScrollView?.currentItem ?: 0 else 0)
        }
    }

    companion object {
        /** Closes the hosting activity with a slide-down animation.  */
        fun onBackClick(fragment: FeedLoopFragment, v: View) {
            fragment.activity?.finish()
            fragment.activity?.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down)
        }

        private fun performDeletePostClick(fragment: FeedLoopFragment, v: View) {
            if (Utility.isMultipleTimeClicked()) return
            fragment.loopDrawerDialog?.dismiss()

            fragment.showDeletePostDialog()
        }

        /** Resumes playback when the dialog is dismissed. */
        fun onLoopDrawerDismissed(fragment: FeedLoopFragment, dialogInterface: DialogInterface) {
            fragment.playCurrentVideo()
        }

        /** Resumes playback when the dialog is dismissed. */
        fun onPostDialogDismissed(fragment: FeedLoopFragment, dialogInterface: DialogInterface) {
            fragment.playCurrentVideo()
        }
        /** Removes the item at pos, scrolling to the next item first if there is one.  */
        fun removeItemAt(fragment: FeedLoopFragment, pos: Int) {
            if (fragment.messageList.count() > pos + 1)
                fragment.feedScrollView?.scrollToPosition(pos + 1)
            fragment.messageList.removeAt(pos)
            fragment.feedAdapter?.notifyItemRemoved(pos)
            fragment.feedAdapter?.notifyItemRangeChanged(0, fragment.messageList.count())
        }

        /** Resumes playback when the dialog is dismissed. */
        fun onDeleteDialogDismissed(fragment: FeedLoopFragment, dialogInterface: DialogInterface) {
            fragment.playCurrentVideo()
        }

        fun resetItemAt(fragment: FeedLoopFragment, pos: Int) {
            val textureVideoView = fragment.getTextureVideoView(pos)
            if (textureVideoView != null && textureVideoView.player != null) {
                textureVideoView.player?.seekTo(0) // Reset video to start
                textureVideoView.player?.setPlayWhenReady(false)
                textureVideoView.setAlpha(0F)
                if (fragment.loopsModel.latestMessages != null && fragment.loopsModel.latestMessages!!.size > pos) {
                    val descView = fragment.getDescView(pos)
                    val ctaTextView = fragment.getCtaTextView(pos)
                    val overlayView = fragment.getOverlayView(pos)
                    if (descView == null || ctaTextView == null || overlayView == null) return
                    overlayView.visibility = View.GONE
                    descView.visibility = View.GONE
                    ctaTextView.visibility = View.VISIBLE
                }
            }
        }

        /** Closes the loop drawer and opens the loop details.  */
        internal fun onLoopInfoClick(loopDrawer: BottomSheetDialog, fragment: FeedLoopFragment, view: View) {
            loopDrawer.dismiss()
            fragment.openLoopDetails()
        }

        /** Marks the loop discoverable, posts the update and saves the new settings. */
        fun onDiscoverableToggled(fragment: FeedLoopFragment, view: View) {
            fragment.reportDialog?.dismiss()
            fragment.playCurrentVideo()

            if (fragment.getBottomBarLayout() != null) {
                fragment.getBottomBarLayout()?.visibility = View.GONE
            }
            val eventObj = RTUpdateEvent()
            eventObj.chatId = fragment.loopsModel.chatId
            if (fragment.loopsModel.settings != null) {
                fragment.loopsModel.settings?.discoverable = true
                eventObj.settingsModel = fragment.loopsModel.settings
            }
            eventObj.setDelete(false)
            EventBus.getDefault().post(eventObj)
            fragment.updateGroupSettings(fragment.loopsModel.chatId, fragment.loopsModel.settings?: null)
        }

        /**
         * Dismisses the tooltip popup window if it is currently showing.
         */
        private fun dismissTooltip(fragment: FeedLoopFragment) {
            if (!fragment.isAdded) {
                return
            }
            if (fragment.tooltip != null && fragment.tooltip?.isShowing == true) {
                fragment.tooltip?.dismiss()
            }
        }

        /** Hides the overlays and either plays at double speed or pauses the current video  */
        fun onOverlayDismissed(fragment: FeedLoopFragment) {
            if (fragment.isDetached) return
            fragment.isDeleteEnabled = true
            if (fragment.isPaused2) {
                // Hide the overlays
                fragment.getBottomLayout()?.visibility = View.GONE
                fragment.adLinkOutLayout?.visibility = View.GONE
                fragment.bottomBar2?.visibility = View.GONE
                fragment.getCurrentMuteIcon()?.visibility = View.GONE
                // Play at double speed when speed playback is enabled, else pause
                if (SDKSettings.mobileConfigs().playBackSpeedEnabled && fragment.isEdgeTouch) {
                    val textureVideoView =
                        fragment.getTextureVideoView(if (fragment.feedScrollView != null) fragment.feedScrollView?.currentItem ?: 0 else 0)
                    if (textureVideoView != null) {
                        fragment.bottomContainer?.visibility = View.VISIBLE
                        Utility.vibrateDevice(fragment.activity)
                        textureVideoView.player?.setPlaybackSpeed(2f)
                    }
                } else {
                    fragment.pauseCurrentVideo(false)
                }
            }
        }

    }

}
