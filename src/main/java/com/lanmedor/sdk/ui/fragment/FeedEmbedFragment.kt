/*
 * Hosts an embedded, vertically paged video feed whose current page is
 * `feedViewPager.currentItem`, an index into `embedFeeds`, and reacts to taps, idle timeouts and
 * gesture-guidance steps around that page. `onIdleTimeout`, run through `idleRunnable` on the
 * main-thread `idleHandler`, hides the overlays and then either speeds playback to 2x or pauses
 * the video. `commentClickManage`, `goToCommunity` and `goToLoop` share one `lastClickTime`
 * debounce and open other activities with extras read from the current `LoopsModel`.
 * `gestureManagement` shows one guidance overlay at a time, in a fixed order gated by the
 * `is*GestureShown` flags.
 */
package com.lanmedor.sdk.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.DownloadVideo
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.common.VolumeObserver
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.GestureType
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.databinding.FragmentFeedEmbedBinding
import com.lanmedor.sdk.ui.activity.CommentsNewActivity
import com.lanmedor.sdk.ui.activity.CommunityDetailsActivity
import com.lanmedor.sdk.ui.activity.FeedLoopActivity
import com.lanmedor.sdk.ui.activity.TranscriptionShareActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.ProfilePopupManager
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Acts as its own click, scroll-state, item-change and several feed callback listeners, so those
 * events all land on the shared fields below.
 */
class FeedEmbedFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, EmbedInterface,
    FeedMenuListInterface, BrandListInterface, FeedViewModelListener,
    EndOfFeedSuggestionPagerEventListener {

    var secondaryBottomSheetDialog: BottomSheetDialog? = null
    var dialog: Dialog? = null
    var entryTime = 0
    var currentState = 0
    var startTime = 0L
    var profilePopupManager: ProfilePopupManager? = null
    var apiService: BaseAPIService? = null
    var resultLauncher: ActivityResultLauncher<Intent>? = null
    var secondResultLauncher: ActivityResultLauncher<Intent>? = null
    var downloadVideo: DownloadVideo? = null
    var textValue: String? = null
    private var linkOutTimer: CountDownTimer? = null
    var adLinkOutTimer: CountDownTimer? = null
    var feedApiService: BaseAPIService? = null
    var flagT = false
    var firstMap: HashMap<String, Any>? = null
    var secondMap: HashMap<String, Any>? = null
    var flagX = false
    var flagY = false
    var volumeObserver: VolumeObserver? = null
    private var _binding: FragmentFeedEmbedBinding? = null
    var thirdResultLauncher: ActivityResultLauncher<Intent>? = null
    var flagB = false
    var counter = 0
    var customStartTimer: CountDownTimer? = null
    var feedOptionsManager: FeedOptionsManager? = null
    var flagD = false
    var isGestureGuidanceEnabled = false
    var fiveSecTimer: CountDownTimer? = null
    /**
     * Must be assigned before any code that touches it, since reading an unset lateinit property
     * throws.
     */
    lateinit var feedAdapter: FeedRTAdapter
    var flagF = false
    var flagG = false
    var flagH = false
    /**
     * Pager whose currentItem indexes embedFeeds; every navigation method here reads embedFeeds at
     * that index and so needs it within range.
     */
    lateinit var feedViewPager: DiscreteScrollView
    var flagI = false
    var feedViewModel: FeedViewModel? = null
    var position = 0
    var secondPosition = 0
    /**
     * Shared by commentClickManage, goToCommunity and goToLoop, so a tap accepted by any one of
     * them blocks all three for the next second; it starts at 0, so the first tap passes once
     * elapsedRealtime exceeds 1000 ms.
     */
    var lastClickTime = 0L
    var idleTimeCounter: CountDownTimer? = null
    var repostTooltip: SimpleTooltip? = null
    var touchValue = 0f
    var uiHandler: Handler? = null
    var featureTooltip: SimpleTooltip? = null
    var tooltipHandler: Handler? = null
    var progressHandler: Handler? = null
    var isSwipeGestureShown = false
    var progressRunnable: Runnable? = null
    var isDoubleTapGestureShown = false
    var isHomeMenuGestureShown = false
    var isPlayPauseGestureShown = false
    var elapsedTime = 0L
    var flagT0 = false
    var touchX = 0f
    /**
     * Set to true by onIdleTimeout; while it is true, gestureManagement shows nothing.
     */
    var isActive = false
    var isEdgeSpeedActive = false
    var lastEventTime = 0L
    var flagXSmall = false
    var selectedView: View? = null
    var bottomSheetDialog: BottomSheetDialog? = null
    val embedFeeds = ArrayList<ExploreViewModel>()
    var pendingFeeds = ArrayList<ExploreViewModel>()
    /**
     * Starts at -1, below any valid list index.
     */
    var selectedPosition = -1
    val idleDelay = 200L
    val idleHandler = Handler(Looper.getMainLooper())
    /**
     * Hands this fragment to onIdleTimeout, which works only through its parameter rather than
     * through implicit this.
     */
    val idleRunnable = Runnable { onIdleTimeout(this) }
    var currentCommunityId: String = ""
    val itemList = ArrayList<Any>()
    var sourceName: String = ""
    var sourceId: String = ""
    var sourceType: String = ""
    var trackingValue: String = ""
    /**
     * Read by onIdleTimeout; while it is false, the timeout leaves the overlays and playback
     * untouched.
     */
    var isPlaying = true
    /**
     * Records which guidance step was last put on screen by gestureManagement.
     */
    var currentGestureType: GestureType = GestureType.SWIPE_GESTURE
    var lastPosition = -1
    /**
     * Fade-in from fully transparent to opaque, built only on first access.
     */
    private val update: Animation by lazy { AlphaAnimation(0.0f, 1.0f) }

    /**
     * Throws when _binding is null, so every path through here, including onIdleTimeout and
     * gestureManagement, must run only while _binding is set.
     */
    private val binding: FragmentFeedEmbedBinding
        get() = _binding!!

    /**
     * Sent as the "fromRecordScreen" extra by goToTranscriptionShare.
     */
    private val eventRecordScreen: String
        get() = "feed_embed"

    /**
     * Hides the bottom layout, the top bar and the mute icon, then picks between two outcomes.
     * Speed mode is used only if the config enables playback speed, isEdgeSpeedActive is set, the
     * gesture overlay is not visible and no feature tooltip is showing. Otherwise the current
     * video is paused. If speed mode is chosen but the current page has no texture view, nothing
     * further happens: no speed label, no vibration and no pause.
     */
    fun onIdleTimeout(fragment: FeedEmbedFragment) {
        fragment.isActive = true
        if (fragment.isPlaying) {
            fragment.getBottomLayout()?.visibility = View.GONE
            fragment.binding.rlTop.visibility = View.GONE
            fragment.getMuteImageView()?.visibility = View.GONE
            if (SDKSettings.mobileConfigs().playBackSpeedEnabled && fragment.isEdgeSpeedActive
                && fragment.binding.rlGestures.visibility != View.VISIBLE && (fragment.featureTooltip == null || fragment.featureTooltip?.isShowing == false)
            ) {
                val currentPage = fragment.feedViewPager.currentItem
                val textureVideoView =
                    fragment.getTextureVideoView(currentPage)
                if (textureVideoView != null) {
                    fragment.binding.llPlaybackSpeed.visibility = View.VISIBLE
                    Utility.vibrateDevice(fragment.requireActivity())
                    // The player is null-safe-called, so a view without a player still shows the
                    // speed label and vibrates but keeps its speed.
                    textureVideoView.player?.setPlaybackSpeed(2.0f)
                }
            } else {
                // The false argument is passed through to pauseCurrentVideo as is.
                fragment.pauseCurrentVideo(false)
            }
        }
    }

    private fun commentClickManage() {
        // Ignore repeated taps within one second
        if (SystemClock.elapsedRealtime() - lastClickTime >= 1000L) {
            lastClickTime = SystemClock.elapsedRealtime()
            // Reads the item under the pager, so embedFeeds must hold an entry at currentItem.
            val exploreViewModel = embedFeeds[feedViewPager.currentItem]
            val type = exploreViewModel.type
            if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
                // For these two types, obj is expected to be a LoopsModel; the cast throws for
                // anything else.
                val loopsModel = exploreViewModel.obj as LoopsModel
                // A null or empty message list opens nothing, but the tap still counts toward the
                // one-second debounce.
                if (loopsModel.messages != null && loopsModel.messages!!.size > 0) {
                    // Picks the newest message, for example index 2 when there are 3 messages.
                    val messageModel = loopsModel.messages?.get(
                        if (loopsModel.messages != null) loopsModel.messages!!.size - 1 else 0
                    )
                    val intent = Intent(context, CommentsNewActivity::class.java)
                    intent.putExtra("loop_model", loopsModel)
                    intent.putExtra("chat_id", loopsModel.chatId)
                    intent.putExtra("video_id", messageModel?.messageId)
                    intent.putExtra("message_model", messageModel)
                    val loopName = if (loopsModel.group != null) loopsModel.group?.name else ""
                    intent.putExtra("loop_name", loopName)
                    // Ownership means memberInfo exists and its role equals "1", compared without
                    // case; a null memberInfo gives false.
                    val isOwner = loopsModel.memberInfo != null &&
                            loopsModel.memberInfo?.role.equals("1", ignoreCase = true)
                    intent.putExtra("isOwner", isOwner)
                    activity?.startActivity(intent)
                    activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
            }
        }
    }

    private fun dismissRepostTooltipIfVisible() {
        // Only a tooltip that exists and is on screen is dismissed; otherwise the call does
        // nothing.
        if (repostTooltip != null && repostTooltip!!.isShowing) {
            repostTooltip!!.dismiss()
        }
    }

    /**
     * Shows at most one guidance overlay per call, and only while the feed is not idle-active and
     * guidance is enabled. Steps unlock in order: swipe, then double tap, then play/pause or mute,
     * then home menu. Each step checks the earlier *Shown flags; this method reads those flags but
     * never sets them. Apart from swipe, each overlay step also needs rlGestures to be GONE, so a
     * second overlay cannot replace one already on screen.
     */
    private fun gestureManagement(type: GestureType) {
        if (!isActive && isGestureGuidanceEnabled) {
            // Guidance stays off only when the brand explicitly disables it
            if (SDKSettings.brandConfigs?.mobileConfigs?.gestureGuidance == false) {
                return
            }
            when (type) {
                GestureType.SWIPE_GESTURE -> {
                    // Unlike the later steps, this one does not check whether the overlay is
                    // already visible.
                    if (!isSwipeGestureShown) {
                        val binding = binding
                        binding.rlGestures.visibility = View.VISIBLE
                        binding.ivSparkScreenshot.visibility = View.GONE
                        binding.ivGestureLottie.setAnimation(R.raw.intro_swipe_up)
                        binding.ivGestureLottie.playAnimation()
                        binding.tvGestureText.text =
                            context?.resources?.getString(R.string.swipe_up_gesture)
                        currentGestureType = GestureType.SWIPE_GESTURE
                    }
                }

                GestureType.DOUBLE_TAP_GESTURE -> {
                    val binding = binding
                    if (isSwipeGestureShown && !isDoubleTapGestureShown && binding.rlGestures.visibility == View.GONE) {
                        binding.rlGestures.visibility = View.VISIBLE
                        binding.ivSparkScreenshot.visibility = View.VISIBLE
                        binding.ivGestureLottie.setAnimation(R.raw.intro_double_tap)
                        binding.ivGestureLottie.playAnimation()
                        binding.tvGestureText.text = context?.resources?.getString(
                            R.string.double_tap_gesture,
                            Utility.getReactToText(context)
                        )
                        // The reaction screenshot and the extra reaction guidance appear only when
                        // a reaction layout exists; the overlay text still shows without it.
                        val reactionLayout = getReactionLayout()
                        if (reactionLayout != null) {
                            binding.ivSparkScreenshot.setImageBitmap(Utility.loadReactionBitmap(reactionLayout))
                            showReactionGuidance()
                        }
                        currentGestureType = GestureType.DOUBLE_TAP_GESTURE
                    }
                }

                GestureType.PLAY_PAUSE_GESTURE -> {
                    val binding = binding
                    if (isSwipeGestureShown && isDoubleTapGestureShown && !isPlayPauseGestureShown && binding.rlGestures.visibility == View.GONE) {
                        binding.rlGestures.visibility = View.VISIBLE
                        binding.ivSparkScreenshot.visibility = View.GONE
                        binding.ivGestureLottie.setAnimation(R.raw.intro_single_tap)
                        binding.ivGestureLottie.playAnimation()
                        binding.tvGestureText.text =
                            context?.resources?.getString(R.string.play_pause_gesture)
                        currentGestureType = GestureType.PLAY_PAUSE_GESTURE
                    }
                }

                GestureType.MUTE_UN_MUTE_GESTURE -> {
                    val binding = binding
                    // Uses the same gate as play/pause, so whichever of the two is requested first
                    // while isPlayPauseGestureShown is false fills the overlay.
                    if (isSwipeGestureShown && isDoubleTapGestureShown && !isPlayPauseGestureShown && binding.rlGestures.visibility == View.GONE) {
                        binding.rlGestures.visibility = View.VISIBLE
                        binding.ivSparkScreenshot.visibility = View.GONE
                        binding.ivGestureLottie.setAnimation(R.raw.intro_single_tap)
                        binding.ivGestureLottie.playAnimation()
                        binding.tvGestureText.text =
                            context?.resources?.getString(R.string.mute_un_mute_gesture)
                        currentGestureType = GestureType.MUTE_UN_MUTE_GESTURE
                    }
                }

                GestureType.HOME_MENU_GESTURE -> {
                    // No visibility check on rlGestures here; showHomeMenuGuidance decides what is
                    // displayed.
                    if (isSwipeGestureShown && isDoubleTapGestureShown && isPlayPauseGestureShown && !isHomeMenuGestureShown) {
                        showHomeMenuGuidance()
                        currentGestureType = GestureType.HOME_MENU_GESTURE
                    }
                }

                else -> {}
            }
        }
    }

    private fun goToCommunity() {
        // Adds an isClickBlocked check on top of the shared one-second debounce; a blocked tap
        // does not refresh lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime >= 1000L && !isClickBlocked()) {
            lastClickTime = SystemClock.elapsedRealtime()
            val exploreViewModel = embedFeeds[feedViewPager.currentItem]
            val type = exploreViewModel.type
            if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
                val loopsModel = exploreViewModel.obj as LoopsModel
                // Without a community, nothing opens, although the debounce time has already been
                // updated.
                if (loopsModel.community != null) {
                    val intent = Intent(context, CommunityDetailsActivity::class.java)
                    intent.putExtra("community_id", loopsModel.community?.communityId)
                    activity?.startActivity(intent)
                    activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
            }
        }
    }

    private fun goToLoop() {
        if (SystemClock.elapsedRealtime() - lastClickTime >= 1000L && !isClickBlocked()) {
            lastClickTime = SystemClock.elapsedRealtime()
            val currentItem = feedViewPager.currentItem
            // Checks the object's class rather than its type enum, so any item holding a
            // LoopsModel qualifies.
            if (embedFeeds[currentItem].obj is LoopsModel) {
                val loopsModel = embedFeeds[currentItem].obj as LoopsModel
                val intent = Intent(context, FeedLoopActivity::class.java)
                // The item's feedId and convId travel as "chatId" and "messageId".
                intent.putExtra("chatId", embedFeeds[currentItem].feedId)
                intent.putExtra("messageId", embedFeeds[currentItem].convId)
                // Group, settings and memberInfo are added only when non-null, so the receiving
                // activity finds those keys missing rather than null.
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
                // Started from the fragment's context; the transition is applied through the
                // activity, and either step is skipped when its reference is null.
                context?.startActivity(intent)
                activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }

    /**
     * Has no debounce and no type check, so the current item's obj must be a LoopsModel or the
     * cast throws. requireActivity also throws if the fragment is not attached.
     */
    private fun goToTranscriptionShare() {
        val intent = Intent(requireActivity(), TranscriptionShareActivity::class.java)
        val exploreViewModel = embedFeeds[feedViewPager.currentItem]
        // Takes the first message, index 0, while commentClickManage takes the last one; a null
        // message list sends a null messageModel.
        val messageModel = (exploreViewModel.obj as LoopsModel).messages?.get(0)
        val communityModel = (exploreViewModel.obj as LoopsModel).community
        // entryTime goes out as an Int extra under "entryTime".
        intent.putExtra("entryTime", entryTime)
        intent.putExtra("fromRecordScreen", eventRecordScreen)
        intent.putExtra("messageModel", messageModel)
        intent.putExtra("communityModel", communityModel)
        startActivity(intent)
    }

}
