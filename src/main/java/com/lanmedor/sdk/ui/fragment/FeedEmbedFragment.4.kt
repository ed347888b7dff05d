/*
 * Shows an embedded video feed in a DiscreteScrollView pager and keeps its overlay icons, dialogs
 * and tooltip in step with the SDK's tap-behavior and audio settings. loadFeedData fills
 * embedFeeds from the FeedViewModel's master list, and most other methods read embedFeeds at
 * feedViewPager.currentItem, casting each entry to ExploreViewModel. Icon methods combine that
 * item's type with isPlaying and GenuinAudioManager.currentAudioStatus to decide which mute, play
 * or pause image is visible. Methods that dereference binding with !! need the view binding to
 * exist, and the icon methods that index embedFeeds expect it to have been filled first.
 */
package com.lanmedor.sdk.ui.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.lanmedor.WindowStyleHelper
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.DownloadVideo
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.FeedAutoplayType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.EmbedManager
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.databinding.FragmentFeedEmbedBinding
import com.lanmedor.sdk.ui.activity.FeedEmbedActivity
import com.lanmedor.sdk.ui.customview.CustomMaterialButton
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.ProfilePopupManager
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip

class FeedEmbedFragment : Fragment(),
    View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>,
    EmbedInterface,
    FeedMenuListInterface,
    BrandListInterface, FeedViewModelListener, EndOfFeedSuggestionPagerEventListener {
    private lateinit var feedViewPager: DiscreteScrollView
    private var feedViewModel: FeedViewModel? = null
    private var brandFeed = false
    private var feedOptionsManager: FeedOptionsManager? = null
    private var gestureTooltip: SimpleTooltip? = null
    private var tooltipHandler: Handler? = null
    private var isPaused = false
    private var currentPosition = 0
    private var currentPosition2 = -1
    private var currentPosition3 = 0
    private var isActive = false
    /**
     * Items currently shown by the pager; positions here match the pager's currentItem, and every
     * entry is cast to ExploreViewModel when read.
     */
    private val embedFeeds: ArrayList<Any> = ArrayList()
    private var downloadVideo: DownloadVideo? = null
    /**
     * Drives which icon is shown: the pause image while true and play images while false, in both
     * the clickable-post and loop paths.
     */
    private var isPlaying = false
    private val embedList = ArrayList<Any>()
    private var lanmedorFeedBackUrl: String? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    private var activityResultLauncher: ActivityResultLauncher<Intent>? = null
    private var profilePopupManager: ProfilePopupManager? = null
    private var apiService: BaseAPIService? = null
    private var linkOutApiService: BaseAPIService? = null
    private var showLinkOutsCallback: Any? = null
    private var showAdLinkOutsCallback: Any? = null
    private var shouldRefreshFeed = false

    private var binding: FragmentFeedEmbedBinding? = null

    private var embedId: String? = null
    private var uniqueId: String? = null
    private var currentCommunityId: String? = null

    /**
     * Only ever makes an icon visible; under MUTE_UNMUTE an unmuted status leaves the icon as it
     * was. The mute image is dimmed to 0.4 alpha, while the play image shown in the other tap mode
     * is fully opaque and is skipped for clickable posts.
     */
    fun updateAudioIcon() {
        if(SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE){
            if (GenuinAudioManager.currentAudioStatus != FeedAudioStatus.UNMUTED) {
                getMuteImageView()?.alpha = 0.4f
                getMuteImageView()?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_mute, null))
                getMuteImageView()?.visibility = View.VISIBLE
            }
        } else {
            if (!isPlaying && (embedFeeds[feedViewPager.currentItem] as ExploreViewModel).type !== ExploreVideoType.CLICKABLE_POST) {
                getMuteImageView()?.alpha = 1f
                getMuteImageView()?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_play, null))
                getMuteImageView()?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Logs nothing when hosted by FeedEmbedActivity, or when the embed's view model, looked up by
     * embedId and uniqueId, has no embedModel.
     */
    fun sendEmbedViewedEvent() {
        if(activity is FeedEmbedActivity) return
        val embedViewModel = EmbedManager.getInstance()?.getViewModelBaseOnEmbedId(embedId, uniqueId)
        // Skip logging if embedId is missing or model is unavailable
        if (TextUtils.isEmpty(embedId) || embedViewModel?.embedModel == null) return
        val attributes: HashMap<String, Any?> = HashMap()
        attributes["event_record_screen"] = "feed_embed"
        attributes["event_target_screen"] = "none"
        attributes["embed_id"] = embedId
        attributes["embed_type"] = embedViewModel?.embedModel?.type
        attributes["embed_style"] = embedViewModel?.embedModel?.style
        GenuInApplication.getInstance().sendEventLogs("Embed Viewed", attributes)
    }

    /**
     * Rebuilds the list from scratch, so a reload never keeps stale items; any exception is
     * printed and leaves the feed as far as it got.
     */
    fun loadFeedData() {
        try {
            binding!!.feedProgressBar.visibility = View.GONE
            embedFeeds.clear()
            // The menu position picks which master list to load; without a FeedOptionsManager it
            // falls back to index 0.
            feedViewModel?.getMasterDiscoverArr(feedOptionsManager?.feedMenuPosition ?: 0)?.let {
                embedFeeds.addAll(it)
            }
            val isValid = embedFeeds.size > 0
            if (isValid) {
                setupFeedAdapter(0, 0)

                // The isDataDogLogged flag lives on the view model, so the latency log is sent
                // once per view model even if the feed reloads.
                if (feedViewModel != null && !feedViewModel!!.isDataDogLogged) {
                    feedViewModel?.isDataDogLogged = true
                    Utility.sendDataDogLatencyLogs("Home Screen Loaded", feedViewModel?.startLaunchMillis ?: 0L)
                }

                // Link-outs are collected from the freshly loaded list before fetchLinkOutDetails
                // is called.
                collectLinkOuts(embedFeeds)
                fetchLinkOutDetails()
            } else {
                // With no items, the pager adapter is not set up and the empty-feed handler is
                // called instead.
                onEmptyFeedData(false, null)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Picks the overlay per item type: loops use the shared mute image, clickable posts use their
     * own mute/play button row, and any other type hides both.
     */
    fun updateClickableIcon() {
        if (embedFeeds.isEmpty()) return
        val data = embedFeeds[feedViewPager.currentItem] as ExploreViewModel
        when (data.type) {
            ExploreVideoType.LOOP -> {
                getMuteImageView()?.let {
                    // Under MUTE_UNMUTE a loop shows the mute image only while audio is MUTED, and
                    // hides it while the feed loader is visible or audio is UNMUTED; any other
                    // status leaves its visibility unchanged.
                    if (SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE) {
                        if (isFeedLoaderVisible()) {
                            getMuteImageView()?.visibility = View.GONE
                        }
                        else if(GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED) {
                            getMuteImageView()?.visibility = View.VISIBLE
                        }
                        else if(GenuinAudioManager.currentAudioStatus == FeedAudioStatus.UNMUTED) {
                            getMuteImageView()?.visibility = View.GONE
                        }
                    } else {
                        if (isFeedLoaderVisible()) {
                            getMuteImageView()?.visibility = View.GONE
                        }else {
                            updateLoopIcons()
                        }
                    }
                }

                binding!!.llClickablePostMuteUnMute.visibility = View.GONE
            }

            ExploreVideoType.CLICKABLE_POST -> {
                binding!!.llClickablePostMuteUnMute.visibility = View.VISIBLE
                getMuteImageView()?.let {
                    it.visibility = View.GONE
                }
                // For clickable posts, PLAY_PAUSE shows the playback state and MUTE_UNMUTE shows
                // the audio state on the same image view.
                if(SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                    updatePlayPauseIcon()
                }
                else if(SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE) {
                    if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.UNMUTED) {
                        binding!!.ivClickableMuteUnMute.setImageResource(R.drawable.ic_unmute)
                    } else {
                        binding!!.ivClickableMuteUnMute.setImageResource(R.drawable.ic_mute)
                    }
                }
            }

            else -> {
                binding!!.llClickablePostMuteUnMute.visibility = View.GONE
                getMuteImageView()?.visibility = View.GONE
            }
        }

    }
    /**
     * Every touch on the pager is forwarded to handleFeedTouch, and its Boolean result tells the
     * view whether the touch was consumed.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setupTouchListener() {
        feedViewPager.setOnTouchListener { v, event ->
            handleFeedTouch(this, v, event)
        }
    }

    /**
     * Shows pause while playing and play otherwise.
     */
    fun updatePlayPauseIcon() {
        if (isPlaying) binding!!.ivClickableMuteUnMute.setImageResource(R.drawable.ic_pause)
        else binding!!.ivClickableMuteUnMute.setImageResource(R.drawable.ic_play)
    }

    /**
     * Sets the current item's loop icon, then gives the items just before and after the same play
     * image, so a neighbor scrolled into view already shows the right icon.
     */
    fun updateLoopIcons() {
        var pos = feedViewPager.currentItem
        val icon = getMuteIcon(pos)

        if (isPlaying) {
            icon?.visibility = View.GONE
        } else {
            if (isFeedLoaderVisible()) {
                icon?.visibility = View.GONE
            } else {
                icon?.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_play, null)
                )
                icon?.alpha = 1f
                icon?.visibility = View.VISIBLE
            }
        }

        // When nothing is playing and autoplay is ALWAYS, the neighbors are left untouched.
        if (!isPlaying && SDKSettings.feedAutoplayConfig() == FeedAutoplayType.ALWAYS) return

        try {
            // Example: with currentItem 3 this targets item 2, and the later += 2 moves to item 4.
            pos--

            getMuteIcon(pos)?.let {
                // Only LOOP neighbors are changed; other types keep their own overlays.
                if ((embedFeeds[pos] as ExploreViewModel).type == ExploreVideoType.LOOP) {
                    it.setImageDrawable(
                        ResourcesCompat.getDrawable(resources, R.drawable.ic_play, null)
                    )
                    it.alpha = 1f
                    it.visibility = if (!isPlaying) View.VISIBLE else View.GONE
                }
            }

            pos += 2

            getMuteIcon(pos)?.let {
                if ((embedFeeds[pos] as ExploreViewModel).type == ExploreVideoType.LOOP) {
                    it.setImageDrawable(
                        ResourcesCompat.getDrawable(resources, R.drawable.ic_play, null)
                    )
                    it.alpha = 1f
                    it.visibility = if (isPlaying) View.GONE else View.VISIBLE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posting to the layout's message queue runs postSparkScreenshot after the current layout
     * pass; if getSparkParentLayout returns null nothing is scheduled.
     */
    fun scheduleIconUpdate() {
        getSparkParentLayout()?.post {
            postSparkScreenshot(this)
        }
    }

    /**
     * Single-button alert: the cancel button is hidden, OK goes to onErrorDialogOkClicked, and a
     * back press or outside tap goes to onDialogDismissed.
     */
    fun showCantDeleteLastPostDialog() {
        val dialog = Dialog(activity as Context)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.common_simple_dialog_new)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog.show()
        val title = dialog.findViewById<CustomTextView>(R.id.dialog_title)
        val desc = dialog.findViewById<CustomTextView>(R.id.dialog_message)
        val btnNo = dialog.findViewById<CustomTextView>(R.id.dialog_btn_cancel)
        val btnYes = dialog.findViewById<CustomTextView>(R.id.dialog_btn_yes)
        btnYes.text = getString(R.string.txt_Ok)
        title.text = resources.getString(R.string.cant_delete_last_post_alert)
        desc.text = resources.getString(R.string.cant_delete_last_desc)
        btnNo.visibility = View.GONE
        btnYes.setOnClickListener{onErrorDialogOkClicked(dialog, this,it)}
        dialog.setOnCancelListener { onDialogDismissed(this,it) }
    }

    /**
     * Holds the most recent reported-post dialog; each showReportedDialog call replaces it.
     */
    private var dialog: Dialog? = null

    /**
     * Cancelling this dialog calls resumeVideoAfterSheet, while the Okay button goes to
     * onDialogCloseClicked.
     */
    fun showReportedDialog() {
        dialog = Dialog(activity as Context)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.dialog_common_new)
        // apply the window style helper
        dialog?.window?.let {
            WindowStyleHelper.applyStyle(0, it)
        }
        dialog?.window?.setLayout(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        dialog?.setOnCancelListener { resumeVideoAfterSheet(this,it) }
        dialog?.show()

        val title = dialog?.findViewById<CustomTextView>(R.id.dialog_title)
        val desc = dialog?.findViewById<CustomTextView>(R.id.dialog_message)
        val btnOkay = dialog?.findViewById<CustomMaterialButton>(R.id.btnOkay)
        title?.text = resources.getString(R.string.post_reported)
        desc?.text = resources.getString(R.string.report_review)
        btnOkay?.text = resources.getString(R.string.txt_ok)
        btnOkay?.setOnClickListener{onDialogCloseClicked(this,it)}
    }

    fun showLoginToReportDialog() {
        // Continue calls startReportLogin; the dismiss callback calls onFeedDialogDismissed.
        Utility.showTwoOptionsDialog(requireContext(), getString(R.string.login_to_report), getString(R.string.login_to_report_info), getString(R.string.continue_lbl), getString(R.string.cancel), { startReportLogin(this) }) { onFeedDialogDismissed(this,it) }
    }

    fun showGestureTooltip() {
        // Only a brand feed shows the tooltip; gesture guidance blocks it only when explicitly
        // false, so missing brand or mobile configs still allow it.
        if (!brandFeed || SDKSettings.brandConfigs?.mobileConfigs?.gestureGuidance == false) return
        // Not shown while paused, while the loader is visible, or when there are no items.
        if (isPaused || isFeedLoaderVisible() || embedFeeds.isEmpty()) return

        // An already visible tooltip is dismissed first, so repeated calls never stack two
        // tooltips.
        gestureTooltip?.let { if (it.isShowing) it.dismiss() }
        tooltipHandler?.removeCallbacks(::dismissGestureTooltip)

        gestureTooltip = SimpleTooltip.Builder(context)
            .anchorView(binding!!.clFeedOptionsContainer)
            .contentView(R.layout.tooltip_home_gesture)
            .gravity(Gravity.BOTTOM)
            .animated(false)
            .dismissOnOutsideTouch(true)
            .dismissOnInsideTouch(true)
            .showArrow(false)
            .margin(0f)
            .ignoreOverlay(true)
            .build()
        gestureTooltip?.show()

        // A new main-thread handler replaces the old reference each time; 6500 ms after showing,
        // dismissTooltipAndOpenMenu runs.
        tooltipHandler = Handler(Looper.getMainLooper())
        tooltipHandler?.postDelayed({dismissTooltipAndOpenMenu(this)}, 6500L)
    }


    /**
     * Confirmation for deleting a loop's last post: the yes button goes to onDeleteLoopConfirmed,
     * the cancel button to onErrorDialogRetryClick, and a back press or outside tap to
     * onFeedDialogCancelled.
     */
    fun showDeleteLoopDialog() {
        val dialog = Dialog(activity as Context)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.common_simple_dialog_new)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog.show()
        val title = dialog.findViewById<CustomTextView>(R.id.dialog_title)
        val desc = dialog.findViewById<CustomTextView>(R.id.dialog_message)
        val btnNo = dialog.findViewById<CustomTextView>(R.id.dialog_btn_cancel)
        val btnYes = dialog.findViewById<CustomTextView>(R.id.dialog_btn_yes)
        btnYes.text = getString(R.string.delete_loop)
        title.text = resources.getString(R.string.last_post_delete_alert)
        desc.text = resources.getString(R.string.last_post_delete_desc)

        btnNo.setOnClickListener{onErrorDialogRetryClick(dialog, this,it)}
        btnYes.setOnClickListener{onDeleteLoopConfirmed(dialog, this,it)}
        dialog.setOnCancelListener { onFeedDialogCancelled(this,it) }
    }

}
