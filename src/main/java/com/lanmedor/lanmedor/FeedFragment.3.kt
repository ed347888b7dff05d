package com.lanmedor.lanmedor

import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.InterruptProfileCompletionManager
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.FeedAutoplayType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.interfaces.AudioMuteUnMuteInterface
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.OnVideoDownload
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.ui.activity.RepostNewActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import java.util.ArrayList

class FeedFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder?>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder?>,
    FeedViewModelListener, OnVideoDownload, AudioMuteUnMuteInterface,
    EndOfFeedSuggestionPagerEventListener, BrandListInterface, FeedMenuListInterface {
    var feedItems: MutableList<ExploreViewModel>? = ArrayList()
    var feedAdapter: FeedRTAdapter? = null
    var pendingFeedItems: ArrayList<ExploreViewModel?> = arrayListOf()
    var isPlaying: Boolean = true
    var lastPosition = 0

    var lastActionMillis = 0L
    private inline fun avoidDoubleClicks(action: () -> Unit) {
        if (SystemClock.elapsedRealtime() - lastActionMillis < 1000) return
        lastActionMillis = SystemClock.elapsedRealtime()
        action()
    }
    fun initResultLaunchers() {
        registerLaunchers()

        customiseInterestsLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                handleSuggestionResult(result)
            }
    }

    fun registerLaunchers() {
        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                handleStoragePermissionResult(isGranted)
            }

        editLoopLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onEditResult(result)
        }
    }

    fun scrollToNoInternetItem() {
        val noInternetIndex = feedItems?.indexOfFirst { it.type == ExploreVideoType.NO_INTERNET } ?: -1

        if (noInternetIndex == -1) return
        feedScrollView?.let { scrollView ->
            scrollView.post {
                onItemChanged(null, noInternetIndex)
            }
        }
    }

    fun openRepost() {
        if (!SharedPrefUtils.getBoolPreference(mActivity, "is_shown_intro_repost")) {
            SharedPrefUtils.setBoolPreference(mActivity, "is_shown_intro_repost", true)
            tutorialRepostLayout?.visibility = View.VISIBLE
            pauseCurrentVideo(false)
            return
        }
        avoidDoubleClicks {
            val exploreViewModel = feedItems!![feedScrollView!!.currentItem]
            val intent = Intent(mActivity, RepostNewActivity::class.java)
            intent.putExtra("sourceVideoId", exploreViewModel.convId)
            intent.putExtra("sourceParentId", exploreViewModel.feedId)
            intent.putExtra("sourceThumbnail", exploreViewModel.feedThumbnail)
            intent.putExtra("sourceContentType", when (exploreViewModel.type) {
                ExploreVideoType.LOOP, ExploreVideoType.CLICKABLE_POST -> 2
                else -> 1
            })
            mActivity?.startActivity(intent)
            mActivity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        }
    }

    var mainHandler2: Handler? = null

    var currentVideoType: ExploreVideoType? = null
    var gestureTooltip: SimpleTooltip? = null
    var idleTimer: FeedFragmentResetIdleTimeCounterClosure? = null

    fun resetIdleTimeCounter() {
        val idleTimeMillis = InterruptProfileCompletionManager.getIdleInterruptionTime()
        // Restart the countdown only when idle interruption is enabled with a positive time.
        if (InterruptProfileCompletionManager.isIdleTimeInterruptionEnabled() && idleTimeMillis > 0L) {
            // Cancel old timer
            idleTimer?.cancel()

            // Start fresh
            idleTimer = FeedFragmentResetIdleTimeCounterClosure(idleTimeMillis, this)
            idleTimer?.start()
        }
    }

    fun updateAudioIcon() {
        if (SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE) {
            if (GenuinAudioManager.getCurrentAudioStatus() != FeedAudioStatus.UNMUTED) {
                getMuteButton()?.alpha = 0.4f
                getMuteButton()?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_mute,
                        null
                    )
                )
                getMuteButton()?.visibility = View.VISIBLE
            }
        } else {
            val currentIndex = feedScrollView?.currentItem ?: 0
            if (!isPlaying && feedItems?.get(currentIndex)?.type != ExploreVideoType.CLICKABLE_POST) {
                getMuteButton()?.alpha = 1.0f
                getMuteButton()?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_play,
                        null
                    )
                )
                getMuteButton()?.visibility = View.VISIBLE
            }
        }
    }
    var feedPosition = 0
    var feedOptionsManager: FeedOptionsManager? = null

    fun loadFeedData() {
        if (feedAdapter == null) {
            val response = FeedViewModel.getInstance()?.getResponse(feedOptionsManager?.feedMenuPosition ?: 0)
            if (!TextUtils.isEmpty(response)) {
                populateFeedList()
                FeedViewModel.getInstance()?.setEmptyResponse(feedOptionsManager?.feedMenuPosition ?: 0)
            }
        } else {
            resumeCurrentVideo()
            updateOverlayVisibility()
        }
    }

    fun populateFeedList() {
        try {
            loadingAnimation?.visibility = View.GONE
            feedItems!!.clear()
            FeedViewModel.getInstance()?.getMasterDiscoverArr(feedOptionsManager?.feedMenuPosition ?: 0)
                ?.let { feedItems!!.addAll(it) }
            if (feedItems!!.size > 0) {
                bindFeedAdapter(0)
                if (FeedViewModel.getInstance()?.isDataDogLogged == false) {
                    FeedViewModel.getInstance()?.isDataDogLogged = true
                    Utility.sendDataDogLatencyLogs(
                        "Home Screen Loaded",
                        FeedViewModel.getInstance()?.startLaunchMillis ?: 0L
                    )
                }
                collectLinkOutIds(0)
                callGetLinkOutDetails()
            } else {
                onEmptyFeedData(false, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    var isActive: Boolean = false
    fun updateOverlayVisibility() {
        if (feedItems.isNullOrEmpty()) return
        val currentIndex = feedScrollView?.currentItem ?: 0
        val currentItem = feedItems?.get(currentIndex)
        when (currentItem?.type) {
            ExploreVideoType.LOOP -> {
                if (getMuteButton() != null) {
                    if (SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE) {
                        if (isOverlayVisible()) {
                            getMuteButton()?.visibility = View.GONE
                        } else if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED) {
                            getMuteButton()?.visibility = View.VISIBLE
                        } else if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.UNMUTED) {
                            getMuteButton()?.visibility = View.GONE
                        }
                    } else {
                        if (isOverlayVisible()) {
                            getMuteButton()?.visibility = View.GONE
                        } else {
                            updateItemIcons()
                        }
                    }
                }
                bottomLayout?.visibility = View.GONE
            }

            ExploreVideoType.REPOST -> {
                bottomLayout?.visibility = View.VISIBLE
                if (getMuteButton() != null) {
                    getMuteButton()?.visibility = View.GONE
                }
                if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                    if (isPlaying) {
                        playPauseIcon?.setImageResource(R.drawable.ic_pause)
                    } else {
                        playPauseIcon?.setImageResource(R.drawable.ic_play)
                    }
                } else {
                    if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.UNMUTED) {
                        playPauseIcon?.setImageResource(R.drawable.ic_unmute)
                    } else {
                        playPauseIcon?.setImageResource(R.drawable.ic_mute)
                    }
                }
            }

            else -> {
                bottomLayout?.visibility = View.GONE
                if (getMuteButton() != null) {
                    getMuteButton()?.visibility = View.GONE
                }
            }
        }

    }

    fun updateItemIcons() {
        val currentIndex = feedScrollView?.currentItem ?: 0
        val iconView = findMuteIcon(currentIndex)

        if (!isPlaying) {
            if (!isOverlayVisible()) {
                iconView?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources, R.drawable.ic_play, null
                    )
                )
                iconView?.alpha = 1.0f
                iconView?.visibility = View.VISIBLE
            } else {
                iconView?.visibility = View.GONE
            }
        } else {
            iconView?.visibility = View.GONE
        }
        if (isPlaying || SDKSettings.feedAutoplayConfig() != FeedAutoplayType.ALWAYS) {
            val previousIcon = findMuteIcon(currentIndex - 1)
            try {
                previousIcon?.let { prevIcon ->
                    if (feedItems?.get(currentIndex - 1)?.type == ExploreVideoType.LOOP) {
                        prevIcon.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                resources, R.drawable.ic_play, null
                            )
                        )
                        prevIcon.alpha = 1.0f
                        prevIcon.visibility= if (!isPlaying) View.VISIBLE else View.GONE
                    }
                }
                findMuteIcon(currentIndex + 1)?.let { nextIcon ->
                    if (feedItems?.get(currentIndex + 1)?.type == ExploreVideoType.LOOP) {
                        nextIcon.setImageDrawable(
                            ResourcesCompat.getDrawable(
                                resources, R.drawable.ic_play, null
                            )
                        )
                        nextIcon.alpha = 1.0f
                        nextIcon.visibility=
                            if (isPlaying) View.GONE else View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun postTopBarUpdate() {
        getTopBarLayout()?.post { updateTopBarLayout() }
    }

    fun showCantDeleteLastPostDialog() {
        val alertDialog = Dialog(requireContext())
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.common_simple_dialog_new)
        alertDialog.window?.let { DialogWindowHelper.styleWindow(0, it) }
        alertDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        alertDialog.show()
        val titleView = alertDialog.findViewById<TextView>(R.id.dialog_title)
        val messageView = alertDialog.findViewById<TextView>(R.id.dialog_message)
        val cancelButton = alertDialog.findViewById<TextView>(R.id.dialog_btn_cancel)
        val yesButton = alertDialog.findViewById<TextView>(R.id.dialog_btn_yes)
        yesButton.text = getString(R.string.txt_Ok)
        titleView.text = resources.getString(R.string.cant_delete_last_post_alert)
        messageView.text = resources.getString(R.string.cant_delete_last_desc)
        cancelButton.visibility = View.GONE
        yesButton.setOnClickListener { onLastPostDialogOkClicked(alertDialog) }
        alertDialog.setOnCancelListener { onLastPostDialogCancelled() }
    }

    fun showPostReportedDialog() {
        dialog = Dialog(requireContext()).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }
        dialog?.setContentView(R.layout.dialog_common_new)
        dialog?.window?.let { DialogWindowHelper.styleWindow(0, it) }
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.setOnCancelListener { onReportedDialogCancelled() }
        dialog?.show()
        val titleView = dialog?.findViewById<TextView>(R.id.dialog_title)
        val messageView = dialog?.findViewById<TextView>(R.id.dialog_message)
        val okButton = dialog?.findViewById<MaterialButton>(R.id.btnOkay)
        titleView?.text = resources.getString(R.string.post_reported)
        messageView?.text = resources.getString(R.string.report_review)
        okButton?.text = resources.getString(R.string.txt_ok)
        okButton?.setOnClickListener { onReportedDialogOkClicked() }
    }

    fun showLoginToReportDialog() {
        Utility.showTwoOptionsDialog(
            requireContext(),
            getString(R.string.login_to_report),
            getString(R.string.login_to_report_info),
            getString(R.string.continue_lbl),
            getString(R.string.cancel),
            { onLoginToReportContinue() },
            { onLoginToReportCancelled() }
        )
    }

    fun showGestureTooltip() {
        val gestureGuidanceDisabled = SDKSettings.brandConfigs?.mobileConfigs?.gestureGuidance == false
        if (gestureGuidanceDisabled) return
        if (!isOverlayVisible() && !isAnySheetVisible()) {
            if (feedItems?.size != 0 && !isFeedRefreshing
                && childFragmentManager.backStackEntryCount <= 0
            ) {
                if (gestureTooltip?.isShowing == true) {
                    gestureTooltip?.dismiss()
                }
                mainHandler2?.removeCallbacks { }
                val tooltip = SimpleTooltip.Builder(mActivity).anchorView(rootLayout)
                    .contentView(R.layout.tooltip_home_gesture).gravity(Gravity.BOTTOM).animated(false)
                    .dismissOnOutsideTouch(true).dismissOnInsideTouch(true).showArrow(false).margin(0.0f)
                    .ignoreOverlay(true).build()
                gestureTooltip = tooltip
                tooltip?.show()
                val handler = Handler(Looper.getMainLooper())
                mainHandler2 = handler
                handler.postDelayed({ onGestureTooltipTimeout() }, 6500L)
            }
        }
    }

    var cardScale = 0f
    var feedScrollView: DiscreteScrollView? = null
    var mActivity: FragmentActivity? = null
    var rootView: View? = null
    var loadingAnimation: LottieAnimationView? = null
    var customiseInterestsLauncher: ActivityResultLauncher<Intent>? = null
    var permissionLauncher: ActivityResultLauncher<String>? = null
    var editLoopLauncher: ActivityResultLauncher<Intent>? = null
    var feedSelectorCard: CardView? = null
    var canFastForward = false
    var lastSwipeTime: Long = 0
    var bottomLayout: LinearLayout? = null
    var titleText2: TextView? = null
    var contentView: View? = null
    var bottomLayout2: LinearLayout? = null
    var bottomSheetDialog2: BottomSheetDialog? = null
    var reportReason = ""
    var bottomContainer: RelativeLayout? = null
    var walletCard: CustomCardView? = null
    var dialog: Dialog? = null
    var contentId: String = ""
    var reportStartTime: Long = 0

    var reactionLayout: LinearLayout? = null
    var isFeedRefreshing = false
    var tutorialRepostLayout: LinearLayout? = null
    var playPauseIcon: ImageView? = null
    var rootLayout: ConstraintLayout? = null

}
