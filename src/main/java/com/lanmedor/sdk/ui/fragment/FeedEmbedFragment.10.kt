/*
 * Hosts an embedded video feed in a `DiscreteScrollView` whose positions index into `embedFeeds`,
 * and controls playback of the current item's player. It also builds bottom-sheet menus for more
 * options and reporting, and refreshes the logged-in user's state when the feed resumes. Most
 * per-item views are found by a tag made of a prefix plus the pager's current item index, so those
 * lookups only succeed for the item currently attached. `isPaused` and `isPlaying` are shared
 * gates: `pauseFeed` sets the pause flag and `resumeFeed` clears it before toggling playback.
 * Apart from `pauseCurrentVideo`, the methods read `feedViewPager` without checking it, so it must
 * be initialized before they run.
 */
package com.lanmedor.sdk.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.InterruptProfileCompletionManager
import com.lanmedor.sdk.common.MiniViewManager
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.SparkContentType
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.model.UserModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.databinding.FragmentFeedEmbedBinding
import com.lanmedor.sdk.ui.activity.FeedEmbedActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.CustomMaterialButton
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson

class FeedEmbedFragment : Fragment(), View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, EmbedInterface, FeedMenuListInterface, BrandListInterface, FeedViewModelListener, EndOfFeedSuggestionPagerEventListener {

    /**
     * Holds the report sheet built by `openBottomSheetDialogForReport`; the more-options sheet is
     * kept separately in `bottomSheetDialog2`.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * The latest mini profile request; `resumeFeed` cancels any earlier one before replacing it.
     */
    private var apiService: BaseAPIService? = null
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>
    private var directDeepLinkWithLoginEnabled = false

    private var binding: FragmentFeedEmbedBinding? = null
    /**
     * Set by `pauseFeed` and cleared by `resumeFeed`; while true, `playCurrentVideo` will not
     * start the player.
     */
    private var isPaused= false
    var currentPosition: Int = 0
    var feedOptionsManager: FeedOptionsManager? = null
    var brandFeed = false
    private var feedAdapter: FeedRTAdapter? = null
    private lateinit var feedViewPager: DiscreteScrollView
    private var timestamp:Long = 0
    private var idleTimer:CountDownTimer? = null
    private var handler2 : Handler? = null
    private var hideRunnable : Runnable? = null
    private var overlayView: View? = null
    private var bottomSheetDialog2: BottomSheetDialog? = null
    /**
     * Every entry is cast to `ExploreViewModel` when read at the pager's current item, so
     * positions here must match the pager's adapter positions.
     */
    val embedFeeds = ArrayList<Any>()
    private val initTime: Long = 0
    private var gestureHandler: Handler? = null
    private var delayedTask: Runnable? = null
    /**
     * One of the conditions `playCurrentVideo` requires before it sets `playWhenReady` to true.
     */
    private var isPlaying = false
    lateinit var deviceId: String

    /**
     * Builds the more-options sheet for the item under the pager. It picks visible rows from the
     * item type, the owner, the host activity and the locked-action permission, then wires each
     * row to its handler. Any exception thrown while building it is printed and no sheet is shown.
     */
    fun openBottomSheetDialog() {
        try {
            overlayView = layoutInflater.inflate(R.layout.alert_more_options, null)
            val txtReport = overlayView?.findViewById<TextView>(R.id.txtReport)
            val tvRTDetails = overlayView?.findViewById<TextView>(R.id.tvRTDetails)
            val viewDivider = overlayView?.findViewById<View>(R.id.viewDivider)
            val tvDownloadVideo = overlayView?.findViewById<TextView>(R.id.tvDownloadVideo)
            val viewDividerDownload = overlayView?.findViewById<View>(R.id.viewDividerDownload)
            val txtDelete = overlayView?.findViewById<TextView>(R.id.txtDelete)
            val viewDividerDelete = overlayView?.findViewById<View>(R.id.viewDividerDelete)
            val tvEditPost = overlayView?.findViewById<CustomTextView>(R.id.tvEditPost)
            val viewDividerEditPost = overlayView?.findViewById<View>(R.id.viewDividerEditPost)
            val cardCancel = overlayView?.findViewById<CardView>(R.id.cardCancel)
            val txtNotInterested = overlayView?.findViewById<TextView>(R.id.txtNotInterested)
            val viewDividerNotInterested = overlayView?.findViewById<View>(R.id.viewDividerNotInterested)

            // The cast assumes the entry is an `ExploreViewModel`; any other type throws, and the
            // catch below absorbs it.
            val model = embedFeeds[feedViewPager.currentItem] as ExploreViewModel
            if (model.type == ExploreVideoType.LOOP || model.type == ExploreVideoType.CLICKABLE_POST) {
                val loopsModel = model.obj as LoopsModel
                val lastMessage: MessageModel? = loopsModel.messages?.get(loopsModel.messages?.size!! - 1)
                tvRTDetails?.visibility = View.VISIBLE
                // When hosted inside `FeedEmbedActivity`, only the details row is added for loops
                // and the report row is hidden, so owner options never appear there.
                if (activity !is FeedEmbedActivity) {
                    viewDivider?.visibility = View.VISIBLE
                    // The owner can download and edit the post, everyone else can report it
                    if (loopsModel.ownerId != null && loopsModel.ownerId.equals(loggedInUserId, ignoreCase = true)) {
                        tvDownloadVideo?.visibility = View.VISIBLE
                        viewDividerDownload?.visibility = View.VISIBLE
                        txtReport?.visibility = View.GONE
                        // Reposts can't be edited
                        if (lastMessage?.repostModel == null) {
                            tvEditPost?.visibility = View.VISIBLE
                            viewDividerEditPost?.visibility = View.VISIBLE
                        } else {
                            tvEditPost?.visibility = View.GONE
                            viewDividerEditPost?.visibility = View.GONE
                        }
                    } else {
                        txtReport?.visibility = View.VISIBLE
                        tvDownloadVideo?.visibility = View.GONE
                        viewDividerDownload?.visibility = View.GONE
                        tvEditPost?.visibility = View.GONE
                        viewDividerEditPost?.visibility = View.GONE
                    }
                } else {
                    txtReport?.visibility = View.GONE
                }
            }
            // Delete and not-interested are mutually exclusive and only offered when `SDKSettings`
            // allows locked actions. The delete divider appears only when the report row sits
            // above it.
            if (SDKSettings.canPerformLockedAction(requireContext())) {
                if (feedAdapter?.isDeleteVideoEnable(model) == true) {
                    txtDelete?.visibility = View.VISIBLE
                    if (txtReport?.visibility == View.VISIBLE) {
                        viewDividerDelete?.visibility = View.VISIBLE
                    }
                } else {
                    txtNotInterested?.visibility = View.VISIBLE
                    viewDividerNotInterested?.visibility = View.VISIBLE
                }
            }
            // Each listener passes the fragment and, where needed, the model captured above, so
            // handlers act on the item that was current when the sheet opened.
            tvEditPost?.setOnClickListener { onEditPostClick(this, model, it) }
            tvRTDetails?.setOnClickListener { onRTDetailsClick(this, model, it) }
            cardCancel?.setOnClickListener { onMoreOptionsCancelClick(this, it) }
            txtReport?.setOnClickListener { onReportClick(this, it) }
            tvDownloadVideo?.setOnClickListener { onDownloadClicked(this, model, it) }
            txtDelete?.setOnClickListener { onCancelDialogClick(this, it) }

            // For non-loop items `contentType` is 0 and `messageId` stays empty. For loops and
            // clickable posts it takes the last message's id, when one exists, with the
            // conversation video content type.
            val currentModel = embedFeeds[feedViewPager.currentItem] as ExploreViewModel
            var messageId = ""
            val contentType: Int
            if (currentModel.type != ExploreVideoType.LOOP && currentModel.type != ExploreVideoType.CLICKABLE_POST) {
                contentType = 0
            } else {
                val loopsModel = currentModel.obj as LoopsModel
                if (loopsModel.messages != null && loopsModel.messages!!.size > 0) {
                    loopsModel.messages!![loopsModel.messages!!.size - 1].messageId?.let { messageId = it }
                }
                contentType = SparkContentType.CONVERSATION_VIDEO.value
            }
            val isNotInterested: Boolean
            // If the id is already in the stored `not_interested_list`, the row's text switches to
            // the undo string. The flag is captured into the click handler together with the id
            // and content type.
            if (SharedPrefUtils.getArrayPrefs(context, "not_interested_list").contains(messageId)) {
                txtNotInterested?.text = context?.resources?.getString(R.string.undo_not_interested)
                isNotInterested = true
            } else {
                isNotInterested = false
            }
            txtNotInterested?.setOnClickListener { onNotInterestedClick(this, isNotInterested, messageId, contentType, it) }

            // The dialog is stored in `bottomSheetDialog2` before `show`, so the cancel listener
            // and other code can reach the open sheet.
            val dialog = BottomSheetDialog(activity as Context, R.style.BottomSheetDialogStyle)
            bottomSheetDialog2 = dialog
            dialog.setContentView(overlayView as View)
            bottomSheetDialog2?.setCancelable(true)
            bottomSheetDialog2?.setOnCancelListener { onMoreOptionsDialogCancelled(this, it) }
            bottomSheetDialog2?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the report sheet: a radio group of reasons and a Continue button that starts
     * disabled. The group, the checked id and the button go to the shared handlers, and the dialog
     * is kept in `bottomSheetDialog`.
     */
    fun openBottomSheetDialogForReport() {
        overlayView = layoutInflater.inflate(R.layout.bottom_sheet_report_video, null)
        val radioGroup = overlayView?.findViewById<RadioGroup>(R.id.radioGroup)
        val btnContinue = overlayView?.findViewById<CustomMaterialButton>(R.id.btnContinue)
        // Continue stays disabled until a reason is picked
        btnContinue?.setEnableDisable(false)
        // The checked-change handler receives the Continue button along with the group and checked
        // id.
        radioGroup?.setOnCheckedChangeListener { group, checkedId -> onReportReasonChecked(btnContinue, group, checkedId) }
        btnContinue?.setOnClickListener { onReportContinueClick(this, radioGroup, it) }
        val dialog = BottomSheetDialog(activity as Context, R.style.AppBottomSheetDialogTheme)
        bottomSheetDialog = dialog
        dialog.setContentView(overlayView as View)
        bottomSheetDialog?.setCancelable(true)
        bottomSheetDialog?.setOnCancelListener { onReportDialogDismissed(this, it) }
        bottomSheetDialog?.show()
    }

    /**
     * Looks up the view tagged with a prefix plus the current index; for item 3 the tag is
     * `ll_repost3`. The result is null when that item's view is not attached.
     */
    fun getPreviewImageView(): ImageView? {
        return feedViewPager.findViewWithTag<ImageView>("ll_repost" + feedViewPager.getCurrentItem())
    }

    /**
     * The only method here that checks `feedViewPager` is initialized, so it can run before the
     * feed view is set up. It cancels the idle timer, then stops the current player from playing
     * when one exists.
     */
    fun pauseCurrentVideo(isFragmentSwitch: Boolean) {
        if ( this::feedViewPager.isInitialized) {
            idleTimer?.cancel()
            Utility.showLog("Tag", "Video paused")
            val textureVideoView = getTextureVideoView(feedViewPager.getCurrentItem())
            if (textureVideoView?.player != null) {
                textureVideoView.player?.playWhenReady = false
                // Don't stop the GenuinAudioManager - just abandon audio focus
                GenuinAudioManager.manageAudioFocus(false)
            }
        }
    }

    /**
     * Pauses the current video and the feed.
     */
    fun pauseFeed() {
        // The video is paused before the flag is set, and the custom start timer is cancelled
        // last.
        pauseCurrentVideo(false)
        isPaused = true
        cancelCustomStartTimer()
    }

    /**
     * Playback restarts only when all four conditions hold: playing is allowed, the feed is not
     * paused, no profile-completion interruption is active, and a player exists. The mute-state
     * update below runs whether or not playback started.
     */
    fun playCurrentVideo() {
        val textureVideoView = getTextureVideoView(feedViewPager.getCurrentItem())
        if (isPlaying && !isPaused && !InterruptProfileCompletionManager.isInterruptionFlowActive && textureVideoView?.player != null) {
            textureVideoView.player?.playWhenReady = true
            GenuinAudioManager.manageAudioFocus(true)
        }
        try {
            // The size check avoids indexing an empty list. A failed cast or an out-of-range index
            // is caught and printed.
            if (embedFeeds.size>0) {
                val embedVideoModel = embedFeeds[feedViewPager.getCurrentItem()] as ExploreViewModel
                // Loops go through `updateMuteState` and clickable posts through
                // `updateMuteState2`; other types leave the mute state untouched.
                if (embedVideoModel.type == ExploreVideoType.LOOP) {
                    updateMuteState(false)
                } else if (embedVideoModel.type == ExploreVideoType.CLICKABLE_POST) {
                    updateMuteState2(false)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun getAdLinkOutLayout(): RelativeLayout? {
        return feedViewPager.findViewWithTag<RelativeLayout>("rl_ad_linkOuts" + feedViewPager.getCurrentItem())
    }

    fun getAdLinkOutPreview2(): RecyclerView? {
        return feedViewPager.findViewWithTag<RecyclerView>("rv_ad_link_out_preview" + feedViewPager.getCurrentItem())
    }

    /**
     * PIP dismissal and gesture settings run on every call, even when the method then returns
     * early. By Kotlin precedence the return condition is `(!isTabSwitch && !isVisible) || binding
     * == null`, so a tab switch proceeds even while the fragment is not visible, as long as the
     * binding exists.
     */
    fun resumeFeed(isTabSwitch: Boolean) {
        MiniViewManager.dismissPIP()
        loadGestureSettings()
        if ( !isTabSwitch && !this.isVisible || binding == null) return
        isPaused = false
        toggleCurrentVideo()
        updateClickableIcon()
        if(!isTabSwitch) {
            // Copies onboarding and brand flags from the cached `user_object` JSON into
            // `SDKSettings`, then requests a fresh mini profile. The callback receives the same
            // `Gson` instance and cached model.
            if (SDKSettings.isLoggedIn(requireContext())) {
                val gson = Gson()
                val userObjectStr = SharedPrefUtils.getStringPreference(context, "user_object")
                val loggedInUserModel = gson.fromJson(userObjectStr, UserModel::class.java)
                SDKSettings.cbRequestStatus = loggedInUserModel.cbRequestStatus
                SDKSettings.isOnboardingTopicSelectionDone = loggedInUserModel.onboardingTopics
                SDKSettings.isBrandGuidelinesAccept = loggedInUserModel.isBrandGuidelinesAccept
                SDKSettings.isUsernameGenerated = loggedInUserModel.isUsernameGenerated
                feedOptionsManager?.prepareStickyOption()
                val params = HashMap<String, Any?>()

                // Cancelling first means only the newest mini profile request stays outstanding
                // when resumes happen in quick succession.
                apiService?.cancelCall()
                apiService = BaseAPIService(
                    context,
                    "users/mini_profile",
                    true,
                    params,
                    CallUserMiniProfileCallback(gson, loggedInUserModel, this),
                    "GET_DATA",
                    false
                )
            }
            // Update brand notification count
           if(brandFeed) {
                updateNotificationCount()
            }
        }
        // The viewed event is sent on every resume that gets this far, including tab switches, but
        // only when the feed has items.
        if (embedFeeds.isNotEmpty()) {
            sendEmbedViewedEvent()
        }
            }

    /**
     * Recomputed on each read, so it always refers to the current item's view, or null if that
     * item has none attached.
     */
    val linkOutPreview2: RecyclerView?
        get() = feedViewPager.findViewWithTag<RecyclerView>("rv_link_out_preview" + feedViewPager.getCurrentItem())

}
