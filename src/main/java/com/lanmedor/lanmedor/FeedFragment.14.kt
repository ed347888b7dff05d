package com.lanmedor.lanmedor

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.GlideThumbnailTransformation
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAutoplayType
import com.lanmedor.sdk.core.enums.GestureType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.interfaces.AudioMuteUnMuteInterface
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.OnVideoDownload
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LinkOutModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.model.SettingsModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import java.io.File
import org.json.JSONObject

class FeedFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, FeedViewModelListener,
    OnVideoDownload, AudioMuteUnMuteInterface, EndOfFeedSuggestionPagerEventListener,
    BrandListInterface, FeedMenuListInterface {

    // ==========================================
    // 1. VIEW REFERENCES & UI STATE
    // ==========================================

    var pendingRunnable: Runnable? = null
    var feedPosition = 0
    var gestureTooltip: SimpleTooltip? = null

    var isSwipeGestureDone = false
    var doubleTapGestureEnabled = false
    var isPlayPauseGestureDone = false
    var homeMenuGestureEnabled = false
    var anyGestureShown = false

    // Tracks if the current video can support 2x fast-forwarding
    var canFastForward = false

    //RT feed
    var bottomContainer: RelativeLayout? = null

    val linkOutIds = ArrayList<Int?>()
    var isPlaying = true

    // Timer that delays the start of playback in custom autoplay mode
    var customStartTimer: FeedFragmentResetCustomStartTimerClosure? = null

    var feedScrollView: DiscreteScrollView? = null
    var feedAdapter: FeedRTAdapter? = null
    var fragmentActivity: FragmentActivity? = null
    var customStartHandler: Handler? = null
    var playPauseIcon: ImageView? = null
    var isGestureBlocked = false
    var lottieAnimationView: LottieAnimationView? = null
    var cardView: CardView? = null
    var constraintLayout: ConstraintLayout? = null
    var linearLayout: LinearLayout? = null
    var textView: TextView? = null
    var secondaryTextView: TextView? = null
    var reactionLayout: LinearLayout? = null
    var endOfFeedOverlay: RelativeLayout? = null
    var feedItems: MutableList<ExploreViewModel?>? = ArrayList()

    /**
     * Records that a gesture was performed within the feed, persisting it the first time
     * and hiding the gesture overlay.
     *
     * @param type The [GestureType] indicating which gesture was performed.
     */
    fun markGestureShown(type: GestureType) {

        val isGestureLayoutAlwaysShown =
            SDKSettings.brandConfigs?.mobileConfigs?.gestureGuidance == false

        if (isGestureLayoutAlwaysShown) return

        /* if the gesture is already shown, we should not update/set the pref again e.g.
          user swipe from feed page to profile page then again come back from feed, and swipe again
         then again a set pref call would be executed */
        when (type) {
            GestureType.SWIPE_GESTURE -> {

                // Check if this is the first time this specific gesture is being detected/done
                val gestureDone = !isSwipeGestureDone

                if (gestureDone) {
                    SharedPrefUtils.setBoolPreference(
                        requireContext(),
                        "swipe_gesture", true
                    )

                }

                isSwipeGestureDone = true

                // called to hide the bottom-overlay
                endOfFeedOverlay?.visibility = View.GONE
            }

            GestureType.DOUBLE_TAP_GESTURE -> {

                // Check if this is the first time this specific gesture is being detected/done
                val gestureDone = !doubleTapGestureEnabled

                if (gestureDone) {
                    SharedPrefUtils.setBoolPreference(
                        requireContext(),
                        "double_tap_gesture", true
                    )
                    anyGestureShown = true
                }

                doubleTapGestureEnabled = true

                // called to hide the bottom-overlay
                endOfFeedOverlay?.visibility = View.GONE
            }

            GestureType.PLAY_PAUSE_GESTURE -> {

                // Check if this is the first time this specific gesture is being detected/done
                val gestureDone = !isPlayPauseGestureDone

                if (gestureDone) {
                    SharedPrefUtils.setBoolPreference(
                        requireContext(),
                        "play_pause_gesture", true
                    )
                    anyGestureShown = true
                }

                isPlayPauseGestureDone = true

                // called to hide the bottom-overlay
                endOfFeedOverlay?.visibility = View.GONE
            }

            GestureType.MUTE_UN_MUTE_GESTURE -> {

                // Check if this is the first time this specific gesture is being detected/done
                val gestureDone = !isPlayPauseGestureDone

                if (gestureDone) {
                    SharedPrefUtils.setBoolPreference(
                        requireContext(),
                        "mute_un_mute_gesture", true
                    )
                    anyGestureShown = true
                }

                isPlayPauseGestureDone = true

                // called to hide the bottom-overlay
                endOfFeedOverlay?.visibility = View.GONE
            }

            GestureType.HOME_MENU_GESTURE -> {

                // Check if this is the first time this specific gesture is being detected/done
                val gestureDone = !homeMenuGestureEnabled

                if (gestureDone) {
                    SharedPrefUtils.setBoolPreference(
                        requireContext(),
                        "home_menu_gesture", true
                    )

                    homeMenuGestureEnabled = true
                    anyGestureShown = true
                }
            }

            else -> {}
        }
    }

    /**
     *
     * Applies playback autoplay rules based on feed config and user interaction.
     */
    fun applyAutoplay(textureVideoView: PlayerView?, isLinkOutReturning: Boolean) {
        try {
            val autoplayType = SDKSettings.feedAutoplayConfig()
            when (autoplayType) {
                FeedAutoplayType.ALWAYS -> {
                    // Play immediately
                    val pv: Player? = textureVideoView?.player
                    pv?.playWhenReady = true
                    isPlaying = true
                }

                FeedAutoplayType.NEVER -> {
                    // Do not auto play
                    val pv: Player? = textureVideoView?.player
                    pv?.playWhenReady = false
                    isPlaying = false
                }

                FeedAutoplayType.CUSTOM -> {
                    if (isLinkOutReturning) {
                        if (bottomContainer != null && bottomContainer?.visibility == View.VISIBLE) {
                            // autoplay
                            textureVideoView?.player?.playWhenReady = true
                        }
                        isPlaying = true

                        Utility.showLog("LINK_DELAY", System.currentTimeMillis().toString())

                        // refresh the play/pause icon of the current item
                        if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                            val currentPosition = feedScrollView?.currentItem ?: 0
                            val isClickablePost =
                                feedItems?.get(currentPosition)?.type == ExploreVideoType.CLICKABLE_POST
                            if (isClickablePost) {
                                if (isPlaying) {
                                    playPauseIcon?.setImageResource(R.drawable.ic_pause)
                                } else {
                                    playPauseIcon?.setImageResource(R.drawable.ic_play)
                                }
                                return
                            }
                            updateItemIcons()
                        }

                        return
                    }

                    // Cancel any existing timer
                    customStartTimer?.cancel()
                    customStartTimer = null

                    // Autoplay after N seconds
                    val delay = (SDKSettings.mobileConfigs().videoAutoplay.autoPlayAfter * 1000).toLong()
                    customStartTimer = FeedFragmentResetCustomStartTimerClosure(this, delay, delay)
                    customStartTimer?.start()

                    textureVideoView?.player?.playWhenReady = false
                    isPlaying = false
                }

                else -> {}
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // collect the link-out ids of the loops from the given position onward whose link-outs are not loaded yet
    fun collectLinkOutIds(currentPosition: Int) {
        for (i in currentPosition until feedItems!!.size) {
            if ((feedItems?.size ?: 0) > currentPosition) {
                val loopsModel = feedItems!![i]?.obj as LoopsModel
                if (loopsModel.messages != null && loopsModel.messages?.size!! > 0) {
                    val messageModel =
                        (if (loopsModel.messages != null) loopsModel.messages?.get(loopsModel.messages?.size!! - 1) else null)
                    if (messageModel?.linkOuts == null && messageModel?.linkOutsId != null && (messageModel?.linkOutsId == null || messageModel.linkOutsId != 0)) {
                        linkOutIds.add(messageModel?.linkOutsId)
                    }
                }
            }
        }
    }

    /**
     * Shows seek preview.
     *
     * @param thumbPos Seek progress in milliseconds
     */
    fun showSeekPreview(thumbPos: Long) {
        val previewImage = getCurrentPreviewImage()
        if (getCurrentPreviewImage() == null) return

        val feedItem = feedItems?.get(feedScrollView?.currentItem ?: 0)
        val spritePath = feedItem?.spriteImagePath
        if (!TextUtils.isEmpty(spritePath)) {
            getPreviewDurationView()?.text = Utility.formatMinutesSeconds(((thumbPos/1000).toInt()))
            val imageName = spritePath!!.substringAfterLast('/')

            val cachedFile = requireContext().cacheDir.absolutePath + File.separator + imageName
            val cacheFile = File(cachedFile) // Create a File object
            if (cacheFile.exists()) { // Check if the file exists
                previewImage?.let {
                    Glide.with(it)
                        .asBitmap()
                        .load(cacheFile.absolutePath)
                        .transform(
                            GlideThumbnailTransformation(thumbPos)
                        )
                        .into(FeedFragmentShowSeekPreviewClosure1x1(it))
                }
            } else {
                previewImage?.let {
                    Glide.with(it)
                        .asBitmap()
                        .load(feedItem?.spriteImagePath)
                        .transform(GlideThumbnailTransformation(thumbPos))
                        .into(FeedFragmentShowSeekPreviewClosure2x1(it))
                }
            }
        }
    }

    /** Sends the updated settings of the given conversation to the server. */
    fun callForEditGroupDetails(groupId: String, settingsModel: SettingsModel) {
        try {
            val url = "update_conversation/" + groupId
            val jsonObject = JSONObject()
            jsonObject.put("settings", Gson().toJson(settingsModel, SettingsModel::class.java))
            BaseAPIService(
                fragmentActivity,
                url,
                Utility.getRequestBody(jsonObject.toString()),
                true,
                FeedFragmentCallForEditGroupDetailsClosure(),
                "PATCH",
                false
            )
        } catch (ex: Exception) {
            Utility.showLogException(ex)
        }
    }

    fun showPrivacyOptions(exploreViewModel: ExploreViewModel) {
        pauseCurrentVideo(false)
        val popupPrivacyOptions: View =
            layoutInflater.inflate(R.layout.bottom_sheet_direct_options, null)
        val privacyOptionTitle: TextView =
            popupPrivacyOptions.findViewById<TextView>(R.id.tvDirectOptionTitle)
        val privacyOptionMsg: TextView =
            popupPrivacyOptions.findViewById<TextView>(R.id.tvDirectOptionMsg)
        val tvWhoCanSee: TextView =
            popupPrivacyOptions.findViewById<TextView>(R.id.tvWhoCanSee)
        val privacyIcon: ImageView = popupPrivacyOptions.findViewById<ImageView>(R.id.ivPrivacyType)
        tvWhoCanSee.setText(resources.getString(R.string.who_can_see_this_loop))
        val settingsModel = when (exploreViewModel.type) {
            ExploreVideoType.LOOP, ExploreVideoType.CLICKABLE_POST -> {
                (exploreViewModel.obj as LoopsModel).settings
            }

            else -> {
                null
            }
        }
        if (settingsModel != null && settingsModel.discoverable == true) {
            privacyIcon.setImageResource(R.drawable.ic_globe)
            privacyOptionTitle.setText(fragmentActivity?.resources?.getString(R.string.everyone))
            privacyOptionMsg.setText(fragmentActivity?.resources?.getString(R.string.everyone_desc))
        } else {
            privacyIcon.setImageResource(R.drawable.ic_icon_link)
            privacyOptionTitle.setText(fragmentActivity?.resources?.getString(R.string.unlisted))
            privacyOptionMsg.setText(fragmentActivity?.resources?.getString(R.string.unlisted_desc_rt))
        }

        val bs = BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme)
        bs.setContentView(popupPrivacyOptions)
        bs.setCancelable(true)
        bs.setOnCancelListener { dialogInterface: DialogInterface? ->
            onDialogDismissed(this, dialogInterface)
        }
        bs.show()
    }

    companion object {
        fun handleLinkCtaClick(
            feedFragment: FeedFragment,
            messageModel: MessageModel,
            linkOutModel: LinkOutModel?,
            isNormalLink: Boolean,
            view: View?
        ) {
            val params =
                HashMap<String, Any>()
            params["content_id"] = messageModel.messageId ?: ""
            params["content_category"] = "loop"
            params["linkout_id"] = messageModel.linkOutsId ?: 0
            params["no_of_links"] =  linkOutModel?.links?.size ?: 0

            params["link"] = linkOutModel?.ctaLink ?: ""
            params["cta_button"] = "Yes"
            val totalLinkout = linkOutModel?.links?.size ?: 0
            if (totalLinkout == 1) {
                val link = linkOutModel?.links?.get(0)
                if (!TextUtils.isEmpty(link?.image)) {
                    params["thumbnail"] = "Yes"
                } else {
                    params["thumbnail"] = "No"
                }
                if (!TextUtils.isEmpty(link?.title)) {
                    params["text"] = "Yes"
                } else {
                    params["text"] = "No"
                }
            }
            params["event_record_screen"] = "feed"
            params["event_target_screen"] = "web"
            GenuInApplication.getInstance()
                .sendEventLogs("Link CTA Button Clicked", params)

            if (isNormalLink) {
                Utility.openNormalLink(feedFragment.fragmentActivity, linkOutModel!!.ctaLink)
            } else {
                Utility.openSocialLink(feedFragment.fragmentActivity, linkOutModel!!.ctaLink)
            }
        }

        fun removeFeedItem(feedFragment: FeedFragment, position: Int) {
            if ((feedFragment.feedItems?.size ?: 0) > position + 1) {
                feedFragment.feedScrollView?.scrollToPosition(position + 1)
            }
            feedFragment.feedItems?.removeAt(position)
            feedFragment.feedAdapter?.notifyItemRemoved(position)
            feedFragment.feedAdapter?.notifyItemRangeChanged(0, feedFragment.feedItems?.size ?: 0)
        }


        /**
         * intercept touch to detect gestures for precise suggestion of gestures
         */
        fun onFeedTouch(feedFragment: FeedFragment, view: View, event: MotionEvent): Boolean {
            feedFragment.handleFeedTouch(view, event)
            feedFragment.customStartHandler = Handler(Looper.getMainLooper())
            feedFragment.pendingRunnable = Runnable { onTap(feedFragment) }
            return false // let the event continue to the child views
        }

        /**
         * Fast Forward
         */
        fun onHoldFastForward(feedFragment: FeedFragment) {
            // ---- in all cases we will block any gesture interruption ----
            feedFragment.isGestureBlocked = true

            if (!feedFragment.isPlaying) return

            // ---- Hide UI ----
            feedFragment.getRtBottomLayout()?.visibility = View.GONE
            feedFragment.bottomContainer?.visibility = View.GONE
            feedFragment.getMuteButton()?.visibility = View.GONE

            if (SDKSettings.mobileConfigs().playBackSpeedEnabled && feedFragment.canFastForward) {

                // ---- If end-of-feed overlay is shown, block fast-forward and pause video ----
                // ---- If tooltip is showing, block fast-forward ----
                if (feedFragment.endOfFeedOverlay?.visibility == View.VISIBLE ||
                    feedFragment.gestureTooltip?.isShowing == true
                ) {

                    feedFragment.pauseCurrentVideo(false)
                    return
                }

                val position = feedFragment.feedScrollView?.currentItem ?: 0

                val playerView = feedFragment.getTextureVideoView(position)

                if (playerView != null) {

                    // Show 2x fast forward icon
                    feedFragment.reactionLayout?.visibility = View.VISIBLE

                    Utility.vibrateDevice(feedFragment.requireActivity())

                    // Apply 2x playback speed
                    playerView.player?.setPlaybackSpeed(2f)
                }
            } else {

                // ---- If 2x not enabled, pause video on hold ----
                feedFragment.pauseCurrentVideo(false)
            }
        }
    }

}
