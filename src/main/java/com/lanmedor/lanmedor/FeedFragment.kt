package com.lanmedor.lanmedor

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.DisplayPictureView
import com.lanmedor.sdk.common.DownloadVideo
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.common.VolumeObserver
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.GestureType
import com.lanmedor.sdk.core.interfaces.AudioMuteUnMuteInterface
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.OnVideoDownload
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MembersModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.ui.activity.CommunityDetailsActivity
import com.lanmedor.sdk.ui.activity.FeedLoopActivity
import com.lanmedor.sdk.ui.activity.TranscriptionShareActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.lanmedor.sdk.ui.customview.CustomImageView
import com.lanmedor.sdk.ui.customview.CustomLinearLayout
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.ProfilePopupManager
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.android.material.bottomsheet.BottomSheetDialog

class FeedFragment : Fragment(), View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder?>, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder?>,
    FeedViewModelListener, OnVideoDownload, AudioMuteUnMuteInterface,
    EndOfFeedSuggestionPagerEventListener, BrandListInterface, FeedMenuListInterface {
    var feedScrollView: DiscreteScrollView? = null
    var feedAdapter: FeedRTAdapter? = null
    var feedItems: MutableList<ExploreViewModel>? = ArrayList()
    var handler: Handler? = null
    var selectedPosition: Int = -1
    var feedPosition: Int = 0
    var lastPosition: Int = 0
    private var pendingRunnable: Runnable? = null
    private var cardScale: Float = 0.0f
    private var bottomPaddingPx: Float = 0f
    var lastActionMillis: Long = 0L
    var loadingAnimation: LottieAnimationView? = null
    private val update: Animation by lazy {
        RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    }
    var titleText: TextView? = null
    var subtitleText: TextView? = null
    var detailText: TextView? = null

    var reportReason: String = ""
    var isSwipeGestureDone = false
    var isDoubleTapGestureDone = false
    var isHomeMenuGestureDone = false
    var isPlayPauseGestureDone = false
    private var apiService: BaseAPIService? = null
    private var commentApiService: BaseAPIService? = null

    var contentView: View? = null
    var contentId: String = ""
    var currentVideoType: ExploreVideoType? = null
    var downloadVideo: DownloadVideo? = null
    var downloadUrl : String? = null
    var interruptionCounter = -1
    var entryTime: Int = 0
    var notificationCount: Long = 0
    var videoStartTime: Long = 0
    var gestureAnimation: LottieAnimationView? = null
    var gestureText: TextView? = null
    var currentGesture: GestureType = GestureType.SWIPE_GESTURE
    var anyGestureShown = false
    var isScrollEnabled = true
    var deviceId: String = ""
    var handler1: Handler? = null
    var dialog: Dialog? = null
    var feedSelectorCard: CardView? = null
    var tapIconView: CustomImageView? = null
    var isActive = false
    var isPlaying = true
    var feedLoadPending = false
    var isJoinedCommunity = false
    var joinedCommunityId: String? = null
    var descriptionView: TextView? = null
    var captionText: CustomTextView? = null
    var bottomSheetDialog: BottomSheetDialog? = null
    var bottomSheetDialog2: BottomSheetDialog? = null
    var optionsBottomSheetDialog: BottomSheetDialog? = null
    var mainHandler2: Handler? = null
    var gestureTooltip: SimpleTooltip? = null
    var profilePopupManager: ProfilePopupManager? = null
    var volumeObserver: VolumeObserver? = null
    var customStartTimer: CountDownTimer? = null
    var countDownTimer: CountDownTimer? = null
    var isCommentsOpen: Boolean = false
    var isSocialLinkOpen: Boolean = false
    var communityDisplayPicture: DisplayPictureView? = null
    var displayPictureView: DisplayPictureView? = null
    var reactionImageView: ImageView? = null
    var reactionLayout: LinearLayout? = null

    var repostTooltip: SimpleTooltip? = null

    var tutorialRepostLayout: LinearLayout? = null
    var playPauseIcon: ImageView? = null

    private var rootView: View? = null
    private var canFastForward: Boolean = false
    private var lastSwipeTime = 0L
    var customiseInterestsLauncher: ActivityResultLauncher<Intent>? = null
    private var emptyStateLayout: CustomLinearLayout? = null
    private var rootLayout: ConstraintLayout? = null
    private var bottomContainer: RelativeLayout? = null
    private var walletCard: CustomCardView? = null
    private var adCard: CustomCardView? = null
    private var endOfFeedResultCalled = false
    private var gestureLayout: RelativeLayout? = null
    private var feedOptionsManager: FeedOptionsManager? = null
    private var pendingFeedItems: ArrayList<ExploreViewModel> = arrayListOf()
    private var bottomLayout2: LinearLayout? = null
    private var bottomLayout: LinearLayout? = null

    private var idleStartTime: Long = 0L

    private var adLinkOutTask: CountDownTimer? = null

    private val linkOutIds = arrayListOf<String>()
    private var lastPauseTime: Long = 0L

    private var brandApiService: BaseAPIService? = null

    private var permissionLauncher: ActivityResultLauncher<String>? = null
    private var isTooltipVisible = false
    private var reportStartTime: Long = 0
    private var createLoopCard: CustomCardView? = null
    private var editLoopLauncher: ActivityResultLauncher<Intent>? = null
    private var currentPosition = 0
    private var isFeedRefreshing = false
    private var idleTimer: CountDownTimer? = null
    private var linkOutTimer: CountDownTimer? = null

    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private var isGestureBlocked: Boolean = false
    private val gestureRunnable: Runnable = Runnable { onHoldFastForward(this@FeedFragment) }
    private var context: FragmentActivity? = null

    companion object {
        private fun handleStoragePermissionResult(feedFragment: FeedFragment, isGranted: Boolean) {
            if (isGranted) {
                if (feedFragment.downloadVideo != null && !feedFragment.downloadUrl.isNullOrEmpty()) {
                    feedFragment.downloadVideo?.saveDownloadedLoopVideoToGallery(feedFragment.downloadUrl) // Trigger video save
                }
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        feedFragment.requireActivity(),
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                    )
                ) {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(feedFragment.requireContext())
                    builder.setTitle(R.string.storage_permission_dialog_title)
                    builder.setPositiveButton(
                        R.string.txt_toolbar_settings
                    ) { dialogInterface: DialogInterface?, i: Int -> openAppSettings(feedFragment, dialogInterface, i) }
                    builder.setNegativeButton(
                        R.string.cancel
                    ) { dialogInterface: DialogInterface, i: Int -> dismissDialog(dialogInterface, i) }
                    builder.setMessage(R.string.not_allowed_storage)
                    builder.setOnCancelListener { dialogInterface: DialogInterface -> dismissDialog(dialogInterface) }
                    builder.show()
                }
            }
        }
    }

    private fun dismissRepostTooltipIfVisible() {
        if (repostTooltip != null) {
            if (repostTooltip!!.isShowing) {
                repostTooltip!!.dismiss()
            }
        }
    }

    private fun gestureManagement(type: GestureType) {
        if (!isGestureBlocked) {
            // Gesture guidance can be switched off by the brand's mobile configs
            val isGuidanceOff = SDKSettings.brandConfigs?.mobileConfigs?.gestureGuidance == false
            if (!isGuidanceOff) {
                when (type) {
                    GestureType.SWIPE_GESTURE -> {
                        if (!isSwipeGestureDone) {
                            gestureLayout?.visibility = View.VISIBLE
                            reactionImageView?.visibility = View.GONE
                            gestureAnimation?.setAnimation(R.raw.intro_swipe_up)
                            gestureAnimation?.playAnimation()
                            gestureText?.text = context?.resources?.getString(R.string.swipe_up_gesture)
                            currentGesture = GestureType.SWIPE_GESTURE
                        }
                    }
                    GestureType.DOUBLE_TAP_GESTURE -> {
                        if (isSwipeGestureDone && !isDoubleTapGestureDone) {
                            if (gestureLayout?.visibility == View.GONE) {
                                gestureLayout?.visibility = View.VISIBLE
                                reactionImageView?.visibility = View.VISIBLE
                                gestureAnimation?.setAnimation(R.raw.intro_double_tap)
                                gestureAnimation?.playAnimation()
                                gestureText?.text = context?.resources?.getString(
                                    R.string.double_tap_gesture,
                                    Utility.getReactToText(context)
                                )
                                val layout = findReactionLayout()
                                if (layout != null) {
                                    reactionImageView?.setImageBitmap(Utility.loadReactionBitmap(layout))
                                    animateGestureReaction()
                                }
                                currentGesture = GestureType.DOUBLE_TAP_GESTURE
                            }
                        }
                    }
                    GestureType.PLAY_PAUSE_GESTURE -> {
                        if (isSwipeGestureDone && isDoubleTapGestureDone && !isPlayPauseGestureDone) {
                            if (gestureLayout?.visibility == View.GONE) {
                                gestureLayout?.visibility = View.VISIBLE
                                reactionImageView?.visibility = View.GONE
                                gestureAnimation?.setAnimation(R.raw.intro_single_tap)
                                gestureAnimation?.playAnimation()
                                gestureText?.text = context?.resources?.getString(R.string.play_pause_gesture)
                                currentGesture = GestureType.PLAY_PAUSE_GESTURE
                            }
                        }
                    }
                    GestureType.MUTE_UN_MUTE_GESTURE -> {
                        if (isSwipeGestureDone && isDoubleTapGestureDone && !isPlayPauseGestureDone) {
                            if (gestureLayout?.visibility == View.GONE) {
                                gestureLayout?.visibility = View.VISIBLE
                                reactionImageView?.visibility = View.GONE
                                gestureAnimation?.setAnimation(R.raw.intro_single_tap)
                                gestureAnimation?.playAnimation()
                                gestureText?.text = context?.resources?.getString(R.string.mute_un_mute_gesture)
                                currentGesture = GestureType.MUTE_UN_MUTE_GESTURE
                            }
                        }
                    }
                    GestureType.HOME_MENU_GESTURE -> {
                        if (isSwipeGestureDone && isDoubleTapGestureDone && isPlayPauseGestureDone && !isHomeMenuGestureDone) {
                            showHomeMenuGesture()
                            currentGesture = GestureType.HOME_MENU_GESTURE
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    private fun goToCommunity() {
        // Ignore repeated taps within a second
        if (SystemClock.elapsedRealtime() - lastActionMillis >= 1000L) {
            lastActionMillis = SystemClock.elapsedRealtime()
            val model = feedItems!![feedScrollView!!.currentItem]
            val type = model.type
            if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
                val loopsModel = model.obj as LoopsModel
                if (loopsModel.community != null) {
                    val intent = Intent(context, CommunityDetailsActivity::class.java)
                    intent.putExtra("community_id", loopsModel.community!!.communityId)
                    startActivity(intent)
                    context?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
            }
        }
    }

    private fun goToLoop() {
        // Ignore repeated taps within a second
        if (SystemClock.elapsedRealtime() - lastActionMillis >= 1000L) {
            lastActionMillis = SystemClock.elapsedRealtime()
            val currentItem = feedScrollView!!.currentItem
            val model = feedItems!![currentItem]
            val type = model.type
            if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
                val loopsModel = model.obj as LoopsModel
                pauseCurrentVideo(false)
                val intent = Intent(context, FeedLoopActivity::class.java)
                intent.putExtra("chatId", feedItems!![currentItem].feedId)
                intent.putExtra("messageId", feedItems!![currentItem].convId)
                if (loopsModel.group != null) {
                    intent.putExtra("group", loopsModel.group)
                }
                if (loopsModel.settings != null) {
                    intent.putExtra("settings", loopsModel.settings)
                }
                intent.putExtra("shareURL", loopsModel.shareUrl)
                intent.putExtra("isSubscriber", loopsModel.isSubscriber)
                if (loopsModel.memberInfo != null) {
                    intent.putExtra("memberInfo", loopsModel.memberInfo)
                }
                intent.putExtra("isFromOtherThanInbox", true)
                intent.putExtra("isWelcomeLoop", loopsModel.isWelcomeLoop)
                context?.startActivity(intent)
                context?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }

    private fun goToProfileActivity(model: MembersModel) {
        pauseCurrentVideo(false)
        Utility.openProfile(requireActivity(), model)
    }

    private fun goToTranscriptionShare() {
        val intent = Intent(requireActivity(), TranscriptionShareActivity::class.java)
        val model = feedItems!![feedScrollView?.currentItem ?: 0]
        val messages = (model.obj as LoopsModel).messages
        val messageModel = messages?.get(0)
        val community = (model.obj as LoopsModel).community
        intent.putExtra("entryTime", entryTime)
        intent.putExtra("fromRecordScreen", "feed")
        intent.putExtra("messageModel", messageModel)
        intent.putExtra("communityModel", community)
        startActivity(intent)
    }

    private fun isOwner(model: ExploreViewModel): Boolean {
        val type = model.type
        var isOwner = false
        if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
            val loopsModel = model.obj as LoopsModel
            if (loopsModel.memberInfo != null) {
                // Role "1" marks the owner
                if (loopsModel.memberInfo!!.role.equals("1", ignoreCase = true)) {
                    isOwner = true
                }
            }
        }
        return isOwner
    }

    private fun manageLastVideoDelete() {
        try {
            val model = feedItems!![feedScrollView!!.currentItem]
            if (feedAdapter != null) {
                if (feedAdapter!!.isDeleteLoopEnable(model)) {
                    showDeleteLoopConfirmation()
                    return
                }
            }
            showDeleteVideoConfirmation()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openLink(link: String?, isNormalLink: Boolean) {
        if (!link.isNullOrEmpty()) {
            if (isNormalLink) {
                Utility.openNormalLink(context, link)
            } else {
                Utility.openSocialLink(context, link)
            }
        }
    }

    private fun playPauseManagement() {
        if (isPlaying) {
            isPlaying = false
            pauseCurrentVideo(false)
        } else {
            val timer = customStartTimer
            if (timer != null) {
                timer.cancel()
                customStartTimer = null
            }
            isPlaying = true
            playCurrentVideo()
        }
        updatePlayPauseState()
    }

    private fun playPauseManagementForClickablePost() {
        if (isPlaying) {
            isPlaying = false
            pauseCurrentVideo(false)
        } else {
            isPlaying = true
            playCurrentVideo()
        }
        if (isPlaying) {
            playPauseIcon?.setImageResource(R.drawable.ic_pause)
        } else {
            playPauseIcon?.setImageResource(R.drawable.ic_play)
        }
    }

}
