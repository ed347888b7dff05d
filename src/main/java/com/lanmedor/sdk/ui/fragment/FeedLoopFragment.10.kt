package com.lanmedor.sdk.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.FeedActivity
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.GlideThumbnailTransformation
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.LinkOutModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.ui.adapter.LinksPreviewAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.liquidrefreshlayout.LiquidRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import kotlin.math.abs

class FeedLoopFragment : Fragment(), DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, View.OnClickListener, LiquidRefreshLayout.LiquidPullCallback {
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private var isFragmentDetached: Boolean = false
    private var isPaused: Boolean = false
    // Posted on touch down; once it fires the touch counts as a long press
    val pullReleaseRunnable: Runnable = Runnable { isDeleteEnabled = true }

    var touchDownY: Float = 0f
    private var dragOffset = 0f
    var isEdgeTouch: Boolean = false
    var isDeleteEnabled: Boolean = false

    var rootView: View? = null
    private var feedScrollView: DiscreteScrollView?=null
    private var bottomBar: LinearLayout ?= null
    private var bottomLayout: LinearLayout?=null
    private var actionBarLayout: LinearLayout?=null
    private var bottomBarLayout: LinearLayout?=null
    private var bottomLayout2: LinearLayout?=null
    private var adLinkOutLayout: RelativeLayout?=null
    private var bottomBar2: RelativeLayout?=null
    private var bottomContainer: LinearLayout?=null
    private var customCardView: CustomCardView? = null
    private var ctaText: CustomTextView?=null
    private var overlayView: View? = null
    private var refreshLayout: LiquidRefreshLayout? = null

    private var selectedPosition: Int = -1

    private var messageList: ArrayList<MessageModel> = ArrayList()
    private var loopsModel = LoopsModel()
    private var activity: FragmentActivity? = null
    private var chatId: String? = null
    private var initialPosition = 0

    val linkOutDelayMs: Long = 500
    private var lastPostClickTime: Long = 0
    private var lastPositionChangeTime: Long = 0
    private var timerHandler: Handler? = null
    private var longPressRunnable: Runnable? = null
    private var isFetchingMessages = false
    var isAutoPlayPending: Boolean = false
    private var isAltLayout = false

    companion object {

        fun updatePlaybackUi(fragment: FeedLoopFragment, i: Int, messageModel: MessageModel) {
            val videoView = fragment.getTextureVideoView(i)

            if (videoView == null || videoView.player == null) {
                fragment.getCurrentMuteIcon()?.visibility = View.GONE
                fragment.bottomBarLayout?.visibility = View.GONE
                fragment.bottomLayout?.visibility = View.GONE
            } else {
                // Sync Volume
                if (videoView.player != null) {
                    videoView.player!!.volume =
                        if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) 0f else 1f
                }

                // Apply Autoplay Logic based on Activity context
                if (fragment.activity is FeedActivity) {
                    if (fragment.isTopOfBackStack()) {
                        messageModel.isEventLogged = false
                        messageModel.isViewCountUpdated = false
                        fragment.applyAutoplayConfig(videoView, false)
                    }
                } else {
                    messageModel.isEventLogged = false
                    messageModel.isViewCountUpdated = false
                    fragment.applyAutoplayConfig(videoView, false)
                }

                // UI Visibility Logic
                if (TextUtils.isEmpty(messageModel.clickableURL)) {
                    fragment.bottomBarLayout?.visibility = View.GONE
                    fragment.bottomLayout?.visibility = View.GONE

                    if (fragment.getCurrentMuteIcon() != null) {
                        if (SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE) {

                            if (fragment.isCurrentViewVisible()) {
                                fragment.getCurrentMuteIcon()?.visibility = View.GONE
                            } else {
                                when (GenuinAudioManager.currentAudioStatus) {
                                    FeedAudioStatus.MUTED -> fragment.getCurrentMuteIcon()?.visibility =
                                        View.VISIBLE

                                    FeedAudioStatus.UNMUTED -> fragment.getCurrentMuteIcon()?.visibility =
                                        View.GONE

                                    else -> {}
                                }
                            }

                        } else {
                            if (fragment.isCurrentViewVisible()) {
                                fragment.getCurrentMuteIcon()?.visibility = View.GONE
                            } else {
                                fragment.updatePlayOverlay()
                            }
                        }
                    }

                } else {
                    // If there's a clickable URL, hide the standard mute icons
                    fragment.getCurrentMuteIcon()?.visibility = View.GONE

                    if (fragment.isAltLayout) {
                        fragment.bottomBarLayout?.visibility = View.VISIBLE
                    } else {
                        fragment.bottomLayout?.visibility = View.VISIBLE
                    }

                    // Sync Play/Pause State
                    if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                        fragment.updatePauseIcons()
                    } else {
                        fragment.updateMuteIcons()
                    }
                }
            }

            // Reset the play state of the current item
            if (fragment.selectedPosition != -1) {
                try {
                    val prevItem = fragment.loopsModel.latestMessages?.get(fragment.feedScrollView?.currentItem ?: 0)
                    prevItem?.videoPlayCount = 0
                    prevItem?.isLinkoutTimerInitiated = false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        fun onTouchFeed(fragment: FeedLoopFragment, v: View, event: MotionEvent): Boolean {
            val viewWidth = v.width.toFloat()

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    fragment.touchDownY = event.y
                    val touchX = event.x
                    val isLeftEdge = touchX <= fragment.dragOffset
                    val isRightEdge = touchX >= viewWidth - fragment.dragOffset

                    fragment.isDeleteEnabled  = false

                    if (isLeftEdge || isRightEdge) {
                        fragment.isEdgeTouch = true
                    } else {
                        fragment.isEdgeTouch = false
                    }
                    fragment.mainHandler.postDelayed(fragment.pullReleaseRunnable, 500L)
                }

                MotionEvent.ACTION_UP -> {
                    val deltaY = event.y - fragment.touchDownY
                    fragment.mainHandler.removeCallbacks(fragment.pullReleaseRunnable)
                    if (abs(deltaY) < 10) {
                        val currentTime = SystemClock.elapsedRealtime()
                        // Second tap within the delay: show a reaction instead of the single-tap action
                        if (currentTime - fragment.lastPostClickTime < fragment.linkOutDelayMs) {
                            fragment.isAutoPlayPending = false
                            fragment.timerHandler?.removeCallbacks(fragment.longPressRunnable!!)

                            if (fragment.messageList.isNotEmpty() && !TextUtils.isEmpty(
                                    fragment.messageList[fragment.feedScrollView?.currentItem
                                        ?: 0].messageId
                                ) && fragment.messageList[fragment.feedScrollView?.currentItem
                                    ?: 0].messageId != "-102"
                            ) {
                                Utility.showReactionToast(fragment.activity, fragment.getReactionToastOffset())
                                fragment.toggleSpark(true)
                            }
                        } else {
                            if (fragment.isDeleteEnabled) {
                                fragment.isDeleteEnabled = false
                                if (fragment.isEdgeTouch) {
                                    fragment.isEdgeTouch = false
                                    fragment.getTextureVideoView(fragment.feedScrollView?.currentItem ?: 0)?.player?.setPlaybackSpeed(1f)
                                    fragment.bottomContainer?.visibility = View.GONE
                                }

                                if (fragment.longPressRunnable != null) fragment.timerHandler?.removeCallbacks(fragment.longPressRunnable!!)
                                fragment.getBottomLayout()?.visibility = View.VISIBLE
                                if(fragment.isAltLayout) fragment.bottomBar2?.visibility = View.VISIBLE
                                else fragment.adLinkOutLayout?.visibility = View.VISIBLE
                                fragment.updateTapIcon()

                                fragment.playCurrentVideo()
                            } else {
                                // First tap: the tap action runs unless a second tap follows in time
                                fragment.isAutoPlayPending = true
                                fragment.timerHandler?.postDelayed(fragment.longPressRunnable!!, fragment.linkOutDelayMs)
                                fragment.lastPostClickTime = SystemClock.elapsedRealtime()
                            }
                        }
                    } else {
                        fragment.isDeleteEnabled  = false
                        if (fragment.messageList.size > 0) {
                            fragment.playCurrentVideo()
                        }
                        // Swipe on the first item: fetch the message ids again
                        if (fragment.feedScrollView != null && fragment.feedScrollView!!.currentItem == 0 && !fragment.isFetchingMessages &&
                            Utility.isNetworkAvailable(fragment.activity)
                        ) {
                            val map = HashMap<String, Any>()
                            map["chat_id"] = fragment.chatId ?: ""
                            map["is_mark_all_messages_as_seen"] = "false"
                            map["first_message_id"] = fragment.messageList[0].messageId ?: ""
                            fragment.callGetMessageIds(map)
                        }
                    }
                }

                MotionEvent.ACTION_CANCEL -> {
                    fragment.isDeleteEnabled = false
                    fragment.isEdgeTouch = false
                    fragment.mainHandler.removeCallbacks(fragment.pullReleaseRunnable)
                    fragment.playCurrentVideo()
                }
            }
            fragment.timerHandler = Handler(Looper.getMainLooper())
            fragment.longPressRunnable = Runnable {
                onVideoTap(fragment)
            }
            // Only the down event is consumed
            return event.action == MotionEvent.ACTION_DOWN
        }

        fun onLinkCtaClicked(fragment: FeedLoopFragment, messageModel: MessageModel, model: LinkOutModel?, isInAppBrowser: Boolean, view: View){
            val map = HashMap<String, Any>()
            map["content_id"] = messageModel.messageId?:""
            map["content_category"] = "loop"
            map["linkout_id"] = messageModel.linkOutsId?.toInt()?:0
            map["no_of_links"] = model?.links?.size ?: 0
            map["link"] = model?.ctaLink?:""
            map["cta_button"] = "Yes"
            if (model?.links?.size == 1 ){
                val linkModel = model?.links?.get(0)
                if (!TextUtils.isEmpty(linkModel?.image)){
                    map["thumbnail"] = "Yes"
                }
                else{
                    map["thumbnail"] = "No"
                }
                if (!TextUtils.isEmpty(linkModel?.title)){
                    map["text"] = "Yes"
                } else{
                    map["text"] = "No"
                }
            }
            map["event_record_screen"] = "feed_loop"
            map["event_target_screen"] = "web"
            GenuInApplication.getInstance().sendEventLogs("Link CTA Button Clicked", map)

            if (isInAppBrowser) {
                Utility.openNormalLink(fragment.activity, model!!.ctaLink)
            } else {
                Utility.openSocialLink(fragment.activity, model!!.ctaLink)
            }
        }
    }

    fun showLinkOutPreview(messageModel: MessageModel) {
        val linkOutModel = messageModel.linkOuts?.get(0)
        val isInAppBrowser = messageModel.isLinkOutsInAppBrowser
        if (!TextUtils.isEmpty(linkOutModel?.ctaText) && !TextUtils.isEmpty(linkOutModel?.ctaLink)) {
            linkOutModel?.isCTAEnabled = true
        }
        getLinkOutPreviewCard()?.visibility = View.VISIBLE
        getLinkOutPreviewCard()?.alpha = 0f
        getLinksRecyclerView()?.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        getLinksRecyclerView()?.adapter = activity?.let {
            LinksPreviewAdapter(
                it,
                linkOutModel?.links,
                linkOutModel?.isCTAEnabled == true,
                true,
                LinkOutPreviewListener(
                    this,
                    isInAppBrowser == true,
                    messageModel,
                    linkOutModel
                )
            )
        }
        if (linkOutModel?.isCTAEnabled == true) {
            getCurrentCtaCard()?.visibility = View.VISIBLE
            getCurrentCtaCard()?.setOnClickListener(View.OnClickListener {
                onLinkCtaClicked(this, messageModel, linkOutModel, isInAppBrowser == true, it)
            })
            if(!TextUtils.isEmpty(linkOutModel.ctaText)) {
                getCtaTextView()?.text = linkOutModel.ctaText
            }
        } else {
            getCurrentCtaCard()?.visibility = View.GONE
        }
        getLinkOutPreviewCard()?.animate()?.alpha(1f)?.setDuration(500)
            ?.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    Handler().postDelayed(Runnable {
                        getLinkOutPreviewCard()?.alpha = 1f
                        getLinkOutPreviewCard()?.visibility = View.VISIBLE
                    }, 100)
                }
            })
        val map = HashMap<String, Any>()
        map["content_id"] = messageModel.messageId ?: ""
        map["content_category"] = "loop"
        map["linkout_id"] = messageModel.linkOutsId?.toInt()?:0
        map["no_of_links"] = linkOutModel?.links?.size?:0
        if (linkOutModel?.isCTAEnabled == true) {
            map["cta_button"] = "Yes"
        }
        else{
            map["cta_button"] = "No"
        }
        if (linkOutModel?.links?.size == 1) {
            val linkModel = linkOutModel.links?.get(0)
            if (!TextUtils.isEmpty(linkModel?.image)) {
                map["thumbnail"] = "Yes"
            } else {
                map["thumbnail"] = "No"
            }
            if (!TextUtils.isEmpty(linkModel?.title)){
                map["text"] = "Yes"
            } else{
                map["text"] = "No"
            }
        }
        map["event_record_screen"] = "feed_loop"
        map["event_target_screen"] = "web"
        GenuInApplication.getInstance().sendEventLogs("Link Viewed", map)
    }


    fun showSeekPreview(seekPosition: Long) {
        val imageView = getPreviewImageView()
        if (getPreviewImageView() == null) return
        val currentMessage = messageList[feedScrollView?.currentItem ?: 0]
        if(!TextUtils.isEmpty(currentMessage.spriteImagePath)) {
            getPreviewDurationView()?.text = Utility.formatMinutesSeconds((seekPosition / 1000).toInt())
            val spriteName = currentMessage.spriteImagePath!!.substring(currentMessage.spriteImagePath!!.lastIndexOf('/') + 1)
            val cachePath = requireContext().cacheDir.absolutePath + File.separator + spriteName
            val imageFile = File(cachePath)

            if (imageFile.exists()) {
                if (imageView != null) {
                    Glide.with(imageView)
                        .asBitmap()
                        .load(imageFile.absolutePath)
                        .transform(GlideThumbnailTransformation(seekPosition))
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                imageView.setImageBitmap(resource)
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {}
                        })
                }
            } else if (imageView != null) {
                Glide.with(imageView)
                    .asBitmap()
                    .load(currentMessage.spriteImagePath)
                    .transform(GlideThumbnailTransformation(seekPosition))
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            imageView.setImageBitmap(resource)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            }
        }
    }
}
