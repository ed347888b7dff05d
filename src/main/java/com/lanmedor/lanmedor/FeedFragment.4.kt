package com.lanmedor.lanmedor

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.DisplayPictureView
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.CBRequestStatus
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.enums.VideoActionType
import com.lanmedor.sdk.core.interfaces.AudioMuteUnMuteInterface
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.OnVideoDownload
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.UserModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.ui.activity.FeedEmbedActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.lanmedor.sdk.ui.customview.CustomImageView
import com.lanmedor.sdk.ui.customview.CustomLinearLayout
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.gson.Gson

class FeedFragment : Fragment(),
    View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder?>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder?>,
    FeedViewModelListener, OnVideoDownload, AudioMuteUnMuteInterface, EndOfFeedSuggestionPagerEventListener,
    BrandListInterface, FeedMenuListInterface {
    var mainHandler2: Handler? = null
    var contentView: View? = null
    var feedProgressBar: LottieAnimationView? = null
    var emptyStateLayout: CustomLinearLayout? = null
    var bottomLayout: LinearLayout? = null
    var fragmentActivity: FragmentActivity? = null
    var rootView: View? = null
    var feedViewPager: DiscreteScrollView? = null
    var isFeedRefreshing = false
    var isSwipeGestureDone = false
    var doubleTapGestureEnabled = false
    var homeMenuGestureEnabled = false
    var isPlayPauseGestureDone = false
    var apiService: BaseAPIService? = null
    var currentVideoType: ExploreVideoType? = null
    var feedViewAdapter: FeedRTAdapter? = null
    var reactionImageView: ImageView? = null
    var iconView: ImageView? = null
    var tapIconView: CustomImageView? = null
    var displayPictureView: DisplayPictureView? = null
    var containerLayout: RelativeLayout? = null
    var endOfFeedOverlay: RelativeLayout? = null

    var bottomPaddingPx = 0f
    var lastTimestamp = 0L
    var counter = 0
    var notificationCount = 0L
    var handler: Handler? = null
    var isSocialLinkOpen = false

    var walletCard: CustomCardView? = null

    var tutorialRepostLayout: LinearLayout? = null
    var repostTooltip: SimpleTooltip? = null

    var countDownTimer: FeedFragmentStart5SecTimerClosure? = null

    var feedOptionsManager: FeedOptionsManager? = null

    var deviceId: String = ""
        private set

    var discoverList: List<ExploreViewModel<*>>? = ArrayList()

    var tempDiscoverVOArrayList: ArrayList<ExploreViewModel<*>> = ArrayList()

    val userId: String
        get() = Utility.getLoggedInUserId(fragmentActivity)

    /*
     * the below method is called to start feed and perform other operations
     */
    fun verifyTokenAndStartFetchFeed(isNewDiscover: Boolean) {
        if (SDKSettings.isLoggedIn(requireContext())) {
            val gson = Gson()
            val userObject: UserModel =
                gson.fromJson(SharedPrefUtils.getStringPreference(fragmentActivity, "user_object"), UserModel::class.java)
            SDKSettings.cbRequestStatus = userObject.cbRequestStatus
            SDKSettings.isOnboardingTopicSelectionDone = userObject.onboardingTopics
            SDKSettings.isBrandGuidelinesAccept = userObject.isBrandGuidelinesAccept
            SDKSettings.isUsernameGenerated = userObject.isUsernameGenerated
            if ((!userObject.isUsernameGenerated) && userObject.isBrandGuidelinesAccept && userObject.onboardingTopics && userObject.cbRequestStatus == CBRequestStatus.REQUEST_APPROVED.value) {
                feedOptionsManager?.prepareStickyOption()
                val isFeedDataObjectDataSet = this.discoverList?.count { it.type != ExploreVideoType.NO_INTERNET } != 0
                if (isFeedDataObjectDataSet) {
                    switchFeedMenu(feedOptionsManager?.feedMenuPosition ?: 0, null)
                } else {
                    resetAndFetchFeed()
                }
            } else {
                apiService?.cancelCall()
                apiService =
                    BaseAPIService(fragmentActivity, "users/mini_profile", true, HashMap(), FeedFragmentVerifyTokenAndStartFetchFeedClosure2(gson, userObject, this@FeedFragment, isNewDiscover), "GET_DATA", false)
            }
        } else {
            val isFeedDataObjectDataSet = this.discoverList?.count { it.type != ExploreVideoType.NO_INTERNET } != 0
            if (isFeedDataObjectDataSet) {
                switchFeedMenu(feedOptionsManager?.feedMenuPosition ?: 0, null)
            } else {
                resetAndFetchFeed()
            }
        }
    }

    /**
     * Shows a confirmation dialog before deleting the last post.
     */
    fun showLastPostDeleteDialog() {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.common_simple_dialog_new)
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
        val tvTitle: TextView = dialog.findViewById(R.id.dialog_title)
        val tvMessage: TextView = dialog.findViewById(R.id.dialog_message)
        val btnCancel: TextView = dialog.findViewById(R.id.dialog_btn_cancel)
        val btnYes: TextView = dialog.findViewById(R.id.dialog_btn_yes)
        btnYes.text = getString(R.string.delete_loop)
        tvTitle.text = resources.getString(R.string.last_post_delete_alert)
        tvMessage.text = resources.getString(R.string.last_post_delete_desc)
        btnCancel.setOnClickListener {
            onErrorDialogRetry(dialog,this@FeedFragment, it)
        }
        btnYes.setOnClickListener {
            onDeleteLoopClick(dialog,this@FeedFragment, it)
        }
        dialog.setOnCancelListener {
            resumeVideoOnDismiss(this@FeedFragment, it)
        }
    }

    fun showRepostTooltip() {
        val canShowTooltip = !isOverlayVisible() && !isEndOfFeedShowing() &&
                (discoverList == null || (discoverList != null && discoverList!!.size != 0)) &&
                !isFeedRefreshing && getRepostIcon() != null &&
                getRepostIcon()!!.visibility != View.GONE && childFragmentManager.backStackEntryCount <= 0

        if (!canShowTooltip) return

        // Dismiss existing tooltip
        repostTooltip?.takeIf { it.isShowing }?.dismiss()
        handler?.removeCallbacks { onEmptyClick() }

        // Create and show new tooltip
        repostTooltip = SimpleTooltip.Builder(fragmentActivity)
            .anchorView(getRepostIcon())
            .text(fragmentActivity?.resources?.getString(R.string.repost_tooltip))
            .gravity(Gravity.START)
            .animated(false)
            .dismissOnOutsideTouch(true)
            .dismissOnInsideTouch(true)
            .arrowHeight(Utility.dpToPx(8f, fragmentActivity))
            .arrowWidth(Utility.dpToPx(10f, fragmentActivity))
            .margin(0f)
            .isCustomTextAppearance(true)
            .ignoreOverlay(true)
            .build()
            .also { it?.show() }

        handler = Handler(Looper.getMainLooper()).apply {
            postDelayed({ dismissTooltipIfShowing(this@FeedFragment) }, 2000L)
        }
    }

    /**
     * Shows a confirmation dialog for deleting a post.
     */
    fun showDeletePostDialog() {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.common_simple_dialog_new)
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
        val tvTitle: TextView = dialog.findViewById(R.id.dialog_title)
        val tvMessage: TextView = dialog.findViewById(R.id.dialog_message)
        val btnCancel: TextView = dialog.findViewById(R.id.dialog_btn_cancel)
        val btnYes: TextView = dialog.findViewById(R.id.dialog_btn_yes)
        btnYes.text = getString(R.string.btn_delete)
        tvTitle.text = resources.getString(R.string.txt_delete_post_header)
        tvMessage.text = resources.getString(R.string.txt_delete_post_sub)
        btnCancel.setOnClickListener {
                dismissAndResume(dialog, this@FeedFragment, it)
        }
        btnYes.setOnClickListener {
            onDeleteVideoClick(dialog,this@FeedFragment, it)
        }
        dialog.setOnCancelListener {
            resumeAfterDismiss(this@FeedFragment, it)
        }
    }

    /**
     * Starts the 5 second timer.
     */
    fun startFiveSecondTimer() {

        // Cancel existing timer if any
        countDownTimer?.cancel()

        if (feedViewAdapter == null) return

        // Create and start the timer
        countDownTimer = FeedFragmentStart5SecTimerClosure(this)
            .also { it.start() }
    }

    fun resetAndFetchFeed() {
        FeedViewModel.instance?.reset()
        FeedViewModel.instance?.startLaunchMillis = System.currentTimeMillis()
        FeedViewModel.instance?.initializeFeedData(fragmentActivity)
    }

    fun applyGestureSettings() {
        isSwipeGestureDone = SharedPrefUtils.getBoolPreference(requireContext(), "swipe_gesture")
        doubleTapGestureEnabled = SharedPrefUtils.getBoolPreference(requireContext(), "double_tap_gesture")
        homeMenuGestureEnabled = SharedPrefUtils.getBoolPreference(requireContext(), "home_menu_gesture")
        isPlayPauseGestureDone = if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
            SharedPrefUtils.getBoolPreference(requireContext(), "play_pause_gesture")
        } else {
            SharedPrefUtils.getBoolPreference(requireContext(), "mute_un_mute_gesture")
        }
        if (isSwipeGestureDone && doubleTapGestureEnabled && isPlayPauseGestureDone) {
            endOfFeedOverlay?.visibility = View.GONE
        }
    }

    fun unmuteCurrentItem() {
        if (isEndOfFeedShowing()) return
        GenuinAudioManager.setCurrentAudioStatus(FeedAudioStatus.UNMUTED)
        val pos = feedViewPager?.currentItem ?: 0
        val exploreViewModel = discoverList?.get(pos)
        if (exploreViewModel?.type == ExploreVideoType.LOOP) {
            applyAudioMuteState(true)
        } else if (exploreViewModel?.type == ExploreVideoType.CLICKABLE_POST) {
            updateMuteState(true)
        }

    }

    fun resumeCurrentVideo() {
        if (tutorialRepostLayout == null || tutorialRepostLayout!!.visibility != View.VISIBLE) {
            val view = getTextureVideoView(feedViewPager?.currentItem ?: 0)
            if (view != null && view.alpha == 0f) {
                applyAutoplay(view, false)
            } else {
                playCurrentVideo()
            }
        }
    }

    fun handlePendingVideoAction() {
        if (activity !is FeedEmbedActivity && SDKSettings.pendingVideoAction != null) {
            val feedVideoId = discoverList?.get(feedViewPager?.currentItem ?: 0)?.convId ?: ""
            val videoAction = SDKSettings.pendingVideoAction
            if (TextUtils.isEmpty(videoAction?.embedId) && TextUtils.isEmpty(videoAction?.uniqueId) && videoAction?.videoId == feedVideoId) {
                when (videoAction?.type) {
                    VideoActionType.VA_REPORT -> {
                        openBottomSheetDialogForReport()
                    }
                    null -> resumeCurrentVideo()
                    else -> {}
                }
            }
        }
    }

    fun discoverVideos(isNewDiscover: Boolean, allowLoader: Boolean) {
        if (fragmentActivity == null) return

        deviceId = Settings.Secure.getString(fragmentActivity!!.contentResolver, Settings.Secure.ANDROID_ID)

        if (!Utility.isNetworkAvailable(fragmentActivity)) {
            updateNoInternetState()
            feedProgressBar?.visibility = View.GONE
            return
        }

        if (feedOptionsManager?.feedMenuPosition == 1000) {
            // Community
            if (FeedViewModel.instance?.statusForCommunityVideos
                == FeedViewModel.APIStatus.IN_PROGRESS
            ) {
                if (allowLoader) {
                    feedProgressBar?.visibility = View.VISIBLE
                }
                return
            } else if (FeedViewModel.instance?.statusForCommunityVideos
                == FeedViewModel.APIStatus.NONE
            ) {
                if (isNewDiscover && !(emptyStateLayout != null &&
                            emptyStateLayout!!.visibility == View.VISIBLE) && allowLoader
                ) {
                    feedProgressBar?.visibility = View.VISIBLE
                }
            } else if (FeedViewModel.instance?.statusForCommunityVideos
                == FeedViewModel.APIStatus.COMPLETED) {
                val response: String? =
                    FeedViewModel.instance?.getResponse(feedOptionsManager?.feedMenuPosition ?: 0)
                if (!response.isNullOrEmpty()) {
                    populateFeedList()
                    FeedViewModel.instance?.setEmptyResponse(feedOptionsManager?.feedMenuPosition ?: 0)
                    return
                }
            }
            FeedViewModel.instance?.feedCommunityVideos(fragmentActivity, isNewDiscover, feedOptionsManager?.selectedCommunityId ?: "")
        } else {
            val feedMenuViewModel =
                FeedViewModel.instance?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
            if (feedMenuViewModel != null) {
                if (feedMenuViewModel.apiStatus == FeedViewModel.APIStatus.IN_PROGRESS) {
                    if (allowLoader) {
                        feedProgressBar?.visibility = View.VISIBLE
                    }
                    return
                } else if (feedMenuViewModel.apiStatus == FeedViewModel.APIStatus.NONE) {
                    if (isNewDiscover && allowLoader) {
                        feedProgressBar?.visibility = View.VISIBLE
                    }
                } else if (feedMenuViewModel.apiStatus == FeedViewModel.APIStatus.COMPLETED) {
                    val response: String? =
                        FeedViewModel.instance?.getResponse(feedOptionsManager?.feedMenuPosition ?: 0)
                    if (!response.isNullOrEmpty()) {
                        populateFeedList()
                        FeedViewModel.instance?.setEmptyResponse(feedOptionsManager?.feedMenuPosition ?: 0)
                        return
                    }
                }
                FeedViewModel.instance?.feedForMenuItem(fragmentActivity, feedOptionsManager?.feedMenuPosition ?: 0, isNewDiscover, false, isSocialLinkOpen, null)
            }
        }
    }

    val singleDescLayout: TextView?
        get() = feedViewPager!!.findViewWithTag("tv_desc_single" + feedViewPager!!.currentItem)

    fun getTextureVideoView(position: Int): PlayerView? {
        return feedViewPager?.findViewWithTag("video$position")
    }
}
