/*
 * Hosts an embedded video feed in a DiscreteScrollView and drives its loading, playback, tooltips,
 * dialogs and gesture tutorial. Embed data goes through a shared EmbedViewModel that EmbedManager
 * keys by embedId and uniqueId; the fragment registers itself as that model's embedInterface so
 * results come back through its interface callbacks. Brand "standard_wall" feeds are paged instead
 * through FeedViewModel, keyed by the FeedOptionsManager menu position. Most methods dereference
 * binding with !!, so they must run only while the view binding is set.
 */
package com.lanmedor.sdk.ui.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.common.VolumeObserver
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.EmbedViewModel
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.viewmodel.EmbedManager
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.databinding.FragmentFeedEmbedBinding
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.android.material.bottomsheet.BottomSheetDialog

class FeedEmbedFragment : Fragment(), View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, EmbedInterface,
    FeedMenuListInterface, BrandListInterface, FeedViewModelListener, EndOfFeedSuggestionPagerEventListener {
    var bottomSheetDialog: BottomSheetDialog? = null
    var dialog: Dialog? = null
    var activityResultLauncher: ActivityResultLauncher<*>? = null
    var params: HashMap<String, Any>? = null
    var contextualParams: HashMap<String, Any>? = null
    var isPendingRefresh = false
    var directDeepLinkWithLoginEnabled = false
    var volumeObserver: VolumeObserver? = null

    /**
     * Nullable view binding; every shown method uses it with !!, so calls are valid only between
     * view creation and teardown.
     */
    private var binding: FragmentFeedEmbedBinding? = null
    private var isPaused = false
    private var currentPosition = 0
    var feedOptionsManager: FeedOptionsManager? = null
    private var autoPlayTimer: CountDownTimer? = null
    private var feedAdapter: FeedRTAdapter? = null
    private lateinit var feedViewPager: DiscreteScrollView
    private var feedViewModel: FeedViewModel? = null
    private var timestamp: Long = 0
    private var tooltip: SimpleTooltip? = null
    var handler: Handler? = null
    private var handler2: Handler? = null
    private var isSwipeGestureDone = false
    var isScreenshotTaken = false
    var homeMenuGestureShown = false
    var isSingleTapGestureDone = false
    var notificationCount: Long = 0
    /**
     * Items shown by the pager; playCurrentItem indexes this list with the pager's current item,
     * so it must stay in step with the adapter.
     */
    private val embedFeeds: ArrayList<ExploreViewModel> = ArrayList()
    private var pendingFeeds: ArrayList<ExploreViewModel> = ArrayList()
    /**
     * Brand-feed position marker; -1 is restored by clearAdapter and by every new discover in
     * discoverVideosForBrandFeed.
     */
    var currentPosition2 = -1
    private val initTime = SystemClock.uptimeMillis()
    /**
     * Hides the fdFrameLayout overlay when posted; it reads binding with !!, so it must run while
     * the view exists.
     */
    private val delayedTask = Runnable { binding!!.fdFrameLayout.visibility = View.GONE }
    var deviceId: String = ""
    var embedId: String? = null
    var uniqueId: String? = null
    var ssoToken: String? = null
    /**
     * Computed on every read through Utility, so it reflects the current login without any cached
     * copy.
     */
    val loggedInUserId: String
        get() = Utility.getLoggedInUserId(context)

    /**
     * Shows the repost tooltip only when playback is not paused, no feed loader is showing and the
     * repost view exists and is not GONE. Any tooltip still showing is dismissed first, so at most
     * one is on screen at a time.
     */
    fun showRepostTooltip() {
        if (isPaused || isFeedLoaderVisible() || getRepostView() == null || (getRepostView()?.visibility == View.GONE)) {
            return
        }
        if (tooltip != null && tooltip!!.isShowing) {
            tooltip!!.dismiss()
        }
        if (handler != null) {
            handler!!.removeCallbacks(::doNothingV)
        }

        tooltip = SimpleTooltip.Builder(context)
            .anchorView(getRepostView())
            .text(activity?.resources?.getString(R.string.repost_tooltip))
            .gravity(Gravity.START)
            .animated(false)
            .dismissOnOutsideTouch(true)
            .dismissOnInsideTouch(true)
            .arrowHeight(Utility.dpToPx(8f, context))
            .arrowWidth(Utility.dpToPx(10f, context))
            .margin(0f)
            .isCustomTextAppearance(true)
            .ignoreOverlay(true)
            .build()
        tooltip?.show()
        // A fresh main-looper handler is made on every call, and dismissTooltip runs on it 2000 ms
        // later to hide the tooltip automatically.
        handler = Handler(Looper.getMainLooper())
        handler!!.postDelayed(object : Runnable {
            override fun run() {
                dismissTooltip(this@FeedEmbedFragment)
            }
        }, 2000)
    }

    /**
     * Builds a borderless, full-width confirmation dialog for deleting the current post. All three
     * ways out go to helpers that receive the dialog and this fragment: Cancel dismisses it and
     * resumes play, Delete runs the confirmed deletion, and a back press or outside touch resumes
     * the video.
     */
    fun showDeletePostDialog() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.common_simple_dialog_new)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()

        val tvDialogTitle = dialog.findViewById<CustomTextView>(R.id.dialog_title)
        val tvDialogDisplayMessage = dialog.findViewById<CustomTextView>(R.id.dialog_message)
        val btnCancel = dialog.findViewById<CustomTextView>(R.id.dialog_btn_cancel)
        val btnOk = dialog.findViewById<CustomTextView>(R.id.dialog_btn_yes)
        btnOk.setText(getString(R.string.btn_delete))

        tvDialogTitle.text = resources.getString(R.string.txt_delete_post_header)
        tvDialogDisplayMessage.text = resources.getString(R.string.txt_delete_post_sub)

        btnCancel.setOnClickListener { v: View? -> dismissDeleteDialogAndPlay(dialog, this@FeedEmbedFragment, v) }
        btnOk.setOnClickListener { v: View? -> onDeleteVideoConfirmed(dialog, this@FeedEmbedFragment, v) }
        // A cancel from the back button or an outside touch skips the button listeners, so it
        // needs its own resume path.
        dialog.setOnCancelListener { di: DialogInterface? -> resumeVideoAfterDialog(this@FeedEmbedFragment, di) }
    }

    /**
     * Cancels any running timer first, so two countdowns never overlap. Without an adapter the old
     * timer stays cancelled and no new one starts; otherwise a 5000 ms countdown with 1000 ms
     * ticks starts, about five ticks before onFinish.
     */
    fun restartAutoPlayTimer() {
        if (autoPlayTimer != null) {
            autoPlayTimer!!.cancel()
        }
        if (feedAdapter == null) {
            return
        }
        autoPlayTimer = object : CountDownTimer(5000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
            }
        }
        autoPlayTimer!!.start()
    }

    /**
     * Reads the gesture-tutorial flags from shared preferences. The single-tap flag comes from a
     * different key depending on whether taps play/pause or mute/unmute, so switching tap behavior
     * can show the tutorial again.
     */
    fun loadGestureSettings() {
        isSwipeGestureDone = SharedPrefUtils.getBoolPreference(requireContext(), "swipe_gesture")
        isScreenshotTaken = SharedPrefUtils.getBoolPreference(requireContext(), "double_tap_gesture")
        homeMenuGestureShown = SharedPrefUtils.getBoolPreference(requireContext(), "home_menu_gesture")
        isSingleTapGestureDone = if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
            SharedPrefUtils.getBoolPreference(requireContext(), "play_pause_gesture")
        } else {
            SharedPrefUtils.getBoolPreference(requireContext(), "mute_un_mute_gesture")
        }
        // The gesture overlay is hidden only once swipe, double-tap and single-tap are all done;
        // homeMenuGestureShown plays no part in this check.
        if (isSwipeGestureDone && isScreenshotTaken && isSingleTapGestureDone) {
            binding!!.rlGestures.visibility = View.GONE
        }
    }

    /**
     * Returns at once on an empty feed. Otherwise it sets the global audio status to UNMUTED, then
     * unmutes the current item through the setter that matches its type; items that are neither
     * LOOP nor CLICKABLE_POST get only the global status change.
     */
    fun playCurrentItem() {
        if (embedFeeds.isEmpty()) return
        GenuinAudioManager.setCurrentAudioStatus(FeedAudioStatus.UNMUTED)
        val currentItemPos = feedViewPager.currentItem
        val originalElement = embedFeeds[currentItemPos]
        if (originalElement.type == ExploreVideoType.LOOP) updateMuteState(true)
        else if (originalElement.type == ExploreVideoType.CLICKABLE_POST) {
            updateMuteState2(true)
        }
    }

    /**
     * The network check comes first, so an offline call shows the no-network state and returns
     * before the activity, API key and embedId are validated. With a network, a missing activity,
     * empty brand API key or empty embedId throws IllegalArgumentException.
     */
    fun loadEmbedData(showLoader: Boolean) {
        if (!Utility.isNetworkAvailable(context)) {
            noNetwork()
            return
        }
        if (activity == null || TextUtils.isEmpty(SDKSettings.brandApiKey) || TextUtils.isEmpty(embedId)) {
            throw IllegalArgumentException("Missing activity/embedId/apiKey")
        }
        if (showLoader) binding!!.feedProgressBar.visibility = View.VISIBLE

        var shouldLoad = false
        // Reuses the cached embed model for this embedId and uniqueId when there is one. A new
        // model is marked IN_PROGRESS and added to the manager's master list, so later calls find
        // it.
        var embedViewModel = if (EmbedManager.getInstance() != null) EmbedManager.getInstance()?.getViewModelBaseOnEmbedId(embedId, uniqueId) else null
        if (embedViewModel == null) {
            shouldLoad = true
            embedViewModel = EmbedViewModel()
            embedViewModel.embedId = embedId
            embedViewModel.uniqueId = uniqueId
            embedViewModel.contextualParams = contextualParams
            embedViewModel.embedInterface = this
            embedViewModel.embedStatus = EmbedManager.EmbedStatus.IN_PROGRESS
            EmbedManager.getInstance()?.masterEmbedFeedArr?.add(embedViewModel)
        } else {
            embedViewModel.embedInterface = this

            // Check if context has changed
            val currentContext = contextualParams?.get("page_context")
            val previousContext = embedViewModel.contextualParams?.get("page_context")

            // Kotlin != compares with equals, so two null page contexts count as unchanged and
            // keep the cached feed.
            if (currentContext != previousContext) {
                // Context changed - clear old videos and reload
                embedViewModel.contextualParams = contextualParams
                embedViewModel.resetEmbedFeeds()
                shouldLoad = true
            } else {
                // Example: a cached model with the same context, status IN_PROGRESS and no
                // embedModel leaves shouldLoad false, and because the status is not COMPLETED
                // nothing further runs. The in-flight request then reports through embedInterface,
                // which was just pointed at this fragment.
                when (embedViewModel.embedStatus) {
                    EmbedManager.EmbedStatus.IN_PROGRESS -> {
                        val embedModel = embedViewModel.embedModel
                        if (embedModel != null &&
                            embedModel.type == "brand_feed" &&
                            embedModel.style == "standard_wall"
                        ) shouldLoad = true
                    }

                    else -> {
                        shouldLoad = true
                    }
                }
            }
        }

        // A newly created model is IN_PROGRESS, so it always passes here; a COMPLETED one never
        // reloads through this branch, even after a context change.
        if (shouldLoad && embedViewModel.embedStatus != EmbedManager.EmbedStatus.COMPLETED) {
            // Without brand configs, the configs are loaded first and LoadEmbedDataCallback
            // carries the flow onward, so this call returns without requesting feed data.
            if (SDKSettings.brandConfigs == null) {
                val ctx = activity
                if (ctx != null) {
                    EmbedManager.getInstance()?.loadBrandConfigs(ctx, embedId, uniqueId, ssoToken, true, params, LoadEmbedDataCallback(this))
                }
                return
            }
            // Prefer SSO -> autoLogin -> embed by id -> feed by type/style
            if (!TextUtils.isEmpty(ssoToken)) {
                // The SSO path starts auto-login and then requests the embed by id, reading
                // activity again before each call so that neither runs without an activity.
                var ctx = activity
                if (ctx != null) EmbedManager.getInstance()?.autoLoginWithSSOLogin(ctx, embedId, uniqueId, ssoToken, true, params)
                ctx = activity
                if (ctx != null) EmbedManager.getInstance()?.loadEmbedDataByEmbedId(ctx, embedId, uniqueId, ssoToken)
            } else if (embedViewModel.embedModel == null) {
                val ctx = activity
                if (ctx != null) EmbedManager.getInstance()?.loadEmbedDataByEmbedId(ctx, embedId, uniqueId, ssoToken)
            } else {
                val model = embedViewModel.embedModel
                if (model!!.type == "brand_feed" &&
                    model.style == "standard_wall"
                ) {
                    shouldLoadBrandFeed()
                } else {
                    val ctx = activity
                    if (ctx != null) EmbedManager.getInstance()?.loadEmbedFeed(ctx, embedId, uniqueId, true)
                }
            }
        } else if (embedViewModel.embedStatus == EmbedManager.EmbedStatus.COMPLETED) {
            if (embedViewModel.embedModel?.type == "brand_feed" &&
                embedViewModel.embedModel?.style == "standard_wall"
            ) setupFeed()
            else onEmbedFeedLoaded(embedViewModel.feedItems, true)
        }
    }

    /**
     * Does nothing while the repost tutorial is visible. A player whose alpha is exactly 0 counts
     * as hidden and goes through applyAutoplay with false; a missing player or any other alpha
     * goes to playCurrentVideo.
     */
    fun toggleCurrentVideo() {
        if (binding!!.tutorialRepost.visibility != View.VISIBLE) {
            val playerView = getTextureVideoView(feedViewPager.currentItem)
            val alpha = playerView?.alpha ?: null
            val isHidden = alpha == 0f
            if (isHidden) applyAutoplay(playerView, false)
            else playCurrentVideo()
        }
    }

    /**
     * Drops the local items and the adapter, empties the cached model's feedItems and sets its
     * status to NONE. In loadEmbedData, NONE with an unchanged context falls into the else branch,
     * so the next call reloads from the network.
     */
    fun clearAdapter() {
        embedFeeds.clear()
        var embedViewModel: EmbedViewModel? = null
        feedAdapter = null
        if (EmbedManager.getInstance() != null) embedViewModel = EmbedManager.getInstance()?.getViewModelBaseOnEmbedId(embedId, uniqueId)
        if (embedViewModel != null) embedViewModel.feedItems?.clear()
        if (embedViewModel != null) embedViewModel.embedStatus = EmbedManager.EmbedStatus.NONE
        currentPosition2 = -1
    }

    /**
     * Loads the next brand-feed page for the selected menu item. It returns without a context, and
     * deviceId is read again from ANDROID_ID on every call.
     */
    fun discoverVideosForBrandFeed(isNewDiscover: Boolean, allowLoader: Boolean) {
        if (context == null) {
            return
        }
        deviceId = Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID)
        if (isNewDiscover) {
            currentPosition2 = -1
        }
        // Offline calls show the no-internet state and hide the loader instead of requesting
        // anything.
        if (!Utility.isNetworkAvailable(context)) {
            showNoInternetState()
            binding!!.feedProgressBar.visibility = View.GONE
            return
        }
        // Menu position 1000 takes the community-video path. IN_PROGRESS only shows the loader and
        // returns. NONE shows it for a new discover unless the no-community view is showing.
        // COMPLETED with a stored response renders it, then clears it so it is used once. Any
        // other outcome falls through to a new request.
        if (feedOptionsManager?.feedMenuPosition == 1000) {
            if (feedViewModel?.statusForCommunityVideos == FeedViewModel.APIStatus.IN_PROGRESS) {
                if (allowLoader) {
                    binding!!.feedProgressBar.visibility = View.VISIBLE
                }
                return
            } else if (feedViewModel?.statusForCommunityVideos == FeedViewModel.APIStatus.NONE) {
                if (isNewDiscover && binding!!.llNoCommunityLoops.visibility != View.VISIBLE) {
                    if (allowLoader) {
                        binding!!.feedProgressBar.visibility = View.VISIBLE
                    }
                }
            } else if (feedViewModel?.statusForCommunityVideos == FeedViewModel.APIStatus.COMPLETED) {
                // A COMPLETED status whose stored response is empty does not return, so a fresh
                // community request is made.
                val response = feedViewModel?.getResponse(feedOptionsManager?.feedMenuPosition ?: 0)
                if (!TextUtils.isEmpty(response)) {
                    loadFeedData()
                    feedViewModel?.setEmptyResponse(feedOptionsManager?.feedMenuPosition ?: 0)
                    return
                }
            }
            feedViewModel?.feedCommunityVideos(context, isNewDiscover, feedOptionsManager?.selectedCommunityId ?: "")
        } else {
            // Any other position uses its own menu view model; when none exists for that position,
            // nothing is requested and no loader is shown.
            val menuViewModel = feedViewModel?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
            if (menuViewModel != null) {
                val apiStatus = menuViewModel.apiStatus
                if (apiStatus == FeedViewModel.APIStatus.IN_PROGRESS) {
                    if (allowLoader) {
                        binding!!.feedProgressBar.visibility = View.VISIBLE
                    }
                    return
                } else if (apiStatus == FeedViewModel.APIStatus.NONE) {
                    if (isNewDiscover && allowLoader) {
                        binding!!.feedProgressBar.visibility = View.VISIBLE
                    }
                } else if (apiStatus == FeedViewModel.APIStatus.COMPLETED) {
                    val response = feedViewModel?.getResponse(feedOptionsManager?.feedMenuPosition ?: 0)
                    if (!TextUtils.isEmpty(response)) {
                        loadFeedData()
                        feedViewModel?.setEmptyResponse(feedOptionsManager?.feedMenuPosition ?: 0)
                        return
                    }
                }
                // The request carries the cached embed model's contextualParams, so a brand-feed
                // page follows the same page context as the embed.
                feedViewModel?.feedForMenuItem(context, feedOptionsManager?.feedMenuPosition ?: 0, isNewDiscover, false, false, EmbedManager.getInstance()?.getViewModelBaseOnEmbedId(embedId, uniqueId)?.contextualParams)
            }
        }
    }

}
