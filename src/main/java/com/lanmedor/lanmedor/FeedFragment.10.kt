package com.lanmedor.lanmedor

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.lanmedor.sdk.common.DisplayPictureView
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.KSLoginFlow
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.SparkManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.GestureType
import com.lanmedor.sdk.core.enums.SparkContentType
import com.lanmedor.sdk.core.enums.VideoActionType
import com.lanmedor.sdk.core.interfaces.AudioMuteUnMuteInterface
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.OnVideoDownload
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.RTUpdateEvent
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.UserModel
import com.lanmedor.sdk.data.model.VideoActionModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.lanmedor.sdk.ui.customview.CustomImageView
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class FeedFragment : Fragment(), EndOfFeedSuggestionPagerEventListener, FeedViewModelListener, View.OnClickListener, OnVideoDownload, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>, AudioMuteUnMuteInterface, BrandListInterface, FeedMenuListInterface {
    private var titleText: TextView? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var bottomSheetDialog2: BottomSheetDialog? = null
    private var customStartTimer: CountDownTimer? = null
    private var currentVideoType: ExploreVideoType? = null
    private var doubleTapGestureEnabled = false

    private var reportStartTime: Long = 0
    private var idleStartTime: Long = 0

    private var tapIconView: CustomImageView? = null
    private var feedScrollView: DiscreteScrollView? = null
    private var feedAdapter: FeedRTAdapter? = null
    private var activity: FragmentActivity? = null
    private var rootView: View? = null
    private var contentView: View? = null
    private var discoverDialog: BottomSheetDialog? = null
    private var repostTooltip: com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip? = null

    private var playPauseIcon: ImageView? = null
    private var loadingAnimation: LottieAnimationView? = null
    private var adCard: CustomCardView? = null
    private var bottomLayout2: LinearLayout? = null
    private var titleText2: TextView? = null
    private var displayPictureView: DisplayPictureView? = null
    private var descriptionView: TextView? = null
    private var captionText: CustomTextView? = null
    private var reactionLayout: LinearLayout? = null
    private var gestureAnimation: LottieAnimationView? = null
    private var reactionImageView: ImageView? = null

    private var feedItems : MutableList<ExploreViewModel<*>>? = ArrayList()
    private var reportReason = ""
    private var contentId = ""

    fun loadProfilePicture() {
        val userObj = JsonHelper.fromJson<UserModel>(SharedPrefUtils.getStringPreference(activity, "user_object"), UserModel::class.java)
        displayPictureView?.visibility = View.VISIBLE
        displayPictureView?.setDpWithImage(activity, userObj.isAvatar == true, userObj.profileImage, userObj.profileImage,false)
    }

    fun loadFeedContent(showLoader: Boolean) {
        if (!Utility.isNetworkAvailable(activity)) {
            updateNoInternetState()
            loadingAnimation?.visibility = View.GONE
            return
        }

        if (FeedViewModel.getInstance()!=null && FeedViewModel.getInstance()?.masterBrandsList!=null && FeedViewModel.getInstance()?.masterBrandsList?.isEmpty()==true) {
            FeedViewModel.getInstance()?.feedBrandsList(activity)
        }
        if (SDKSettings.brandConfigs == null) {
            loadBrandConfigs()
        } else if (FeedViewModel.getInstance()!=null && FeedViewModel.getInstance()?.masterMenuArr!=null && FeedViewModel.getInstance()?.masterMenuArr?.isEmpty()==true) {
                if (showLoader) {
                    loadingAnimation?.visibility = View.VISIBLE
                }
                FeedViewModel.getInstance()?.feedMenuList(activity)
        } else {
            val hasValidContent = feedItems?.any { it.type != ExploreVideoType.NO_INTERNET } ?: true
            if (!hasValidContent) {
                discoverVideos(true, showLoader)
            } else if (childFragmentManager.backStackEntryCount == 0) {
                playCurrentVideo()
            }
        }
    }

    fun dismissTooltipIfShowing(fragment: FeedFragment) {
        if (!fragment.isAdded) return
        if (fragment.repostTooltip != null && fragment.repostTooltip?.isShowing == true) {
            fragment.repostTooltip?.dismiss()
        }
    }

    fun cancelCustomStartTimer() {
        customStartTimer?.cancel()
        customStartTimer = null
    }

    fun retryLoadFeed(fragment: FeedFragment, view: View) {
        fragment.loadFeedContent(true)
    }

    fun onDialogOkClicked(fragment: FeedFragment, view: View) {
        fragment.discoverDialog!!.dismiss()
        fragment.playCurrentVideo()
    }

    fun refreshDiscover(fragment: FeedFragment) {
        fragment.showRepostTooltip()
    }

    fun onMakeDiscoverableClicked(fragment: FeedFragment, exploreViewModel: ExploreViewModel<*>, view: View) {
        fragment.discoverDialog?.dismiss()
        fragment.playCurrentVideo()

        if (fragment.whoCanSeeLayout != null) {
            fragment.whoCanSeeLayout?.visibility = View.GONE
        }
        if (exploreViewModel.type == ExploreVideoType.LOOP || exploreViewModel.type == ExploreVideoType.CLICKABLE_POST) {
            val loopsModel = exploreViewModel.obj as LoopsModel
            val rtUpdateEvent = RTUpdateEvent()
            rtUpdateEvent.chatId = loopsModel.chatId
            if (loopsModel.settings != null) {
                loopsModel.settings?.discoverable = true
                rtUpdateEvent.settingsModel = loopsModel.settings
            }
            rtUpdateEvent.isDelete = false
            EventBus.getDefault().post(rtUpdateEvent)
            fragment.callForEditGroupDetails(loopsModel.chatId, loopsModel.settings)
        }
    }

    fun resumeVideoOnDismiss(fragment: FeedFragment, di: DialogInterface) {
        fragment.playCurrentVideo()
    }

    fun updateReactionImage(fragment: FeedFragment) {
        if (!fragment.doubleTapGestureEnabled) {
            val sparkLayout = fragment.sparkParentLayout
            if (sparkLayout != null) {
                val currentBitmap = Utility.loadReactionBitmap(sparkLayout)
                fragment.reactionImageView?.setImageBitmap(currentBitmap)
            }
        }
    }

    fun overlayLayout(position: Int): RelativeLayout? {
        return feedScrollView!!.findViewWithTag("overlay$position")
    }

    val currentDescriptionView: TextView?
        get() = feedScrollView!!.findViewWithTag("tv_desc" + feedScrollView!!.currentItem)
    val previewDurationView: TextView?
        get() = feedScrollView?.findViewWithTag("tv_preview_duration" + feedScrollView!!.currentItem)

    fun onReportClicked(fragment: FeedFragment) {
        val exploreViewModel = fragment.feedItems?.get(fragment.feedScrollView?.currentItem ?: 0)
        val convId = exploreViewModel?.convId ?: ""

        SDKSettings.pendingVideoAction= VideoActionModel(
            VideoActionType.REPORT,
            convId,
            "",
            ""
        )

        KSLoginFlow(fragment.activity as Activity, FeedFragmentShowDialogForLoginToReportClosure1x1(fragment),"feed","","")
    }

    fun sendReport(reportType: Int) {
        try {
            if (bottomSheetDialog2 != null) {
                bottomSheetDialog!!.dismiss()
            }

            val properties = Properties()
            properties.put("content_id", contentId)
            properties.put("content_category", "loop")
            properties.put("event_record_screen", "feed")
            properties.put("event_target_screen", "none")
            if ("Video Reported".equals(
                    "Report Video Clicked",
                    ignoreCase = true
                )
            ) {
                properties.put("reason", reportReason)
            }
            GenuInApplication.getInstance()
                .sendEventLogs("Video Reported", properties)

            if (currentVideoType == ExploreVideoType.LOOP || currentVideoType == ExploreVideoType.CLICKABLE_POST) {
                reportStartTime = System.currentTimeMillis()
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("content_id", contentId)
                    jsonObject.put("type", 2)

                    val feedbackObject = JSONObject()
                    feedbackObject.put("type", reportType)
                    feedbackObject.put("text", reportReason)
                    jsonObject.put("feedback", feedbackObject)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                BaseAPIService(
                    getContext(), "report", Utility.getRequestBody(jsonObject.toString()),
                    true, FeedFragmentCallSendReportClosure(this), "POST", true,
                )
            }
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }

    fun manageSparkUnSpark(sparked: Boolean) {
        if (sparked) {
            markGestureShown(GestureType.DOUBLE_TAP_GESTURE)
        }
        val currentPosition = feedScrollView!!.currentItem
        val exploreViewModel = feedItems!![currentPosition]
        if (!SDKSettings.isLoggedIn(activity as Context)) {
            cancelCustomStartTimer()
            pauseCurrentVideo(false)
            KSLoginFlow(activity as Activity, FeedFragmentManageSparkUnSparkClosure(this, sparked),"feed","SPARK",exploreViewModel)
        } else if (exploreViewModel.type == ExploreVideoType.LOOP || exploreViewModel.type == ExploreVideoType.CLICKABLE_POST) {
            if (sparked) {
                val textureVideoView = getTextureVideoView(feedScrollView?.currentItem ?: 0)
                val videoHeight = textureVideoView?.height ?: 0
                val location = IntArray(2)
                textureVideoView?.getLocationOnScreen(location)
                Utility.showReactionToast(activity, videoHeight / 2 + location[1] - Utility.getStatusBarHeight(activity))
            }
            val loopsModel = exploreViewModel.obj as LoopsModel
            if (loopsModel.messages != null && loopsModel.messages!!.size > 0) {
                val messageModel = loopsModel.messages?.get(if (loopsModel.messages != null) {loopsModel.messages!!.size-1} else {0})
                if (messageModel != null) {
                    if (messageModel.isSparked && !sparked) {
                        sparkView?.setUnSpark(true)
                        messageModel.sparkStatus = false
                        SparkManager.spark(requireActivity(), messageModel, messageModel.getMessageId()!!, SparkContentType.CONVERSATION_VIDEO.value, false, "feed")
                    } else {
                        sparkView?.setSpark(true)
                        if (!messageModel.isSparked) {
                            messageModel.sparkStatus = true
                        }
                        SparkManager.spark(requireActivity(), messageModel, messageModel.getMessageId()!!, SparkContentType.CONVERSATION_VIDEO.value, true, "feed")
                    }
                    if (!TextUtils.isEmpty(messageModel.sparkCount)) {
                        sparkTextView?.text = Utility.formatNumber(messageModel.sparkCount?.toLong() ?: 0L)
                    }
                    try {
                        Handler(Looper.getMainLooper()).postDelayed({ updateReactionImage(this) }, 300)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun resetVideoPlayer(position: Int) {
        getTextureVideoView(position)?.let { textureView ->
            if (textureView.player != null) {
                textureView.player?.seekTo(0)
                textureView.player?.playWhenReady = false
                textureView.alpha = 0f
                val descView = descText(position)
                val singleDescView = singleDescText(position)
                val overlayView = overlayLayout(position)
                if (descView != null && singleDescView != null && overlayView != null) {
                    overlayView.visibility = View.GONE
                    descView.visibility = View.GONE
                    singleDescView.visibility = View.VISIBLE
                }
            }
        }
    }

    fun resetLoopMessageCounts(position: Int) {
        if (position == -1) {
            return
        }
        try {
            val exploreViewModel = feedItems?.get(position) ?: ExploreViewModel<Any>()
            if (exploreViewModel.type == ExploreVideoType.LOOP || exploreViewModel.type == ExploreVideoType.CLICKABLE_POST) {
                val loopsModel = exploreViewModel.obj as LoopsModel
                if (loopsModel.getMessages() != null && loopsModel.getMessages()?.size?:0 > 0) {
                    val messageModel = loopsModel.getMessages()?.get(if (loopsModel.getMessages() != null) loopsModel.getMessages()!!.size - 1 else -1)
                    messageModel?.setVideoPlayCount(0)
                    messageModel?.isLinkoutTimerInitiated = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateMuteState(showToast: Boolean) {
        val textureVideoView = getTextureVideoView(feedScrollView?.currentItem ?: 0)
        if (textureVideoView != null && textureVideoView.player != null) {
            textureVideoView.player?.volume = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) 0f else 1f
        }
        feedAdapter?.setMuted(GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS)
        if (showToast) {
            if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED) {
                tapIconView?.let { Utility.showTapIconToast(it, com.lanmedor.sdk.R.drawable.ic_mute) }
            } else if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.UNMUTED) {
                tapIconView?.let { Utility.showTapIconToast(it, com.lanmedor.sdk.R.drawable.ic_unmute) }
            }
        }
        if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.UNMUTED) {
            playPauseIcon?.setImageResource(com.lanmedor.sdk.R.drawable.ic_unmute)
        } else {
            playPauseIcon?.setImageResource(com.lanmedor.sdk.R.drawable.ic_mute)
        }
    }

    val currentOverlayLayout: RelativeLayout?
        get() = feedScrollView!!.findViewWithTag("overlay" + feedScrollView!!.currentItem)
}
