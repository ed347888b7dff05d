/*
 * Hosts an embedded, swipeable video feed: a DiscreteScrollView pages through embedFeeds through
 * FeedRTAdapter, and taps, bottom sheets, repost and report flows act on the item at
 * feedViewPager.currentItem. The companion functions take the fragment as an argument and read or
 * change its private state, so outside code drives playback, login follow-ups, profile refreshes
 * and the spark screenshot through them. embedFeeds is the list that the adapter, the tap handler
 * and the menu flows all index by pager position, so it must stay in step with what the adapter
 * shows. registerResultLaunchers must run early in the fragment's life, before any of the three
 * launchers is used.
 */
package com.lanmedor.sdk.ui.fragment

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.CountDownTimer
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TypefaceSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.InterruptProfileCompletionManager
import com.lanmedor.sdk.common.KSLoginFlow
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.common.VolumeObserver
import com.lanmedor.sdk.core.enums.BEFontType
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.GestureType
import com.lanmedor.sdk.core.enums.SparkContentType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.enums.VideoActionType
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.VideoActionModel
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.databinding.FragmentFeedEmbedBinding
import com.lanmedor.sdk.ui.activity.RepostNewActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.ProfilePopupManager
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Implements the scroll, item-change, menu, brand, view-model and end-of-feed listener interfaces,
 * so all of those components call back into this one object.
 */
class FeedEmbedFragment : Fragment(), View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, EmbedInterface, FeedMenuListInterface,
    BrandListInterface, FeedViewModelListener, EndOfFeedSuggestionPagerEventListener {

    /**
     * Nullable view binding; the companion functions and several methods dereference it with !!,
     * so they may only run while the view exists.
     */
    private var binding: FragmentFeedEmbedBinding? = null
    /**
     * Feed items in pager order; the NO_INTERNET placeholder is appended to this same list, so
     * positions include it.
     */
    private val embedFeeds: ArrayList<ExploreViewModel<*>> = ArrayList()
    private var pendingFeeds: ArrayList<ExploreViewModel<*>> = ArrayList()
    /**
     * Read through currentItem by handleSingleTap, startLoginToReport, showNotInterestedSheet and
     * openRepost; reading it before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var feedViewPager: DiscreteScrollView
    private var feedAdapter: FeedRTAdapter? = null
    private var feedViewModel: FeedViewModel? = null
    private var dialog: Dialog? = null
    private var gestureTooltip: SimpleTooltip? = null
    private var entryTime = 0
    private var volumeObserver: VolumeObserver? = null
    /**
     * handleSingleTap cancels this timer and clears it to null before it resumes playback on a
     * tap.
     */
    private var customStartTimer: CountDownTimer? = null
    /**
     * Set directly by newInstance.
     */
    var currentPageIndex = 0
    private var currentPosition2 = -1
    private var hideRunnable: Runnable? = null
    /**
     * Reassigned from InterruptProfileCompletionManager.nextInterruptionCounter whenever
     * refreshFeedAfterUserChange reloads the feed.
     */
    var interruptionCounter = 0
    private var interruptionCounter2 = 0
    val initTime = 0L
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var bottomSheetDialog2: BottomSheetDialog? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    private var commentsLauncher: ActivityResultLauncher<Intent>? = null
    private var activityResultLauncher: ActivityResultLauncher<String>? = null
    private var feedOptionsManager: FeedOptionsManager? = null
    private var currentPosition3 = 0
    var deviceId: String? = null
    /**
     * elapsedRealtime of the last repost launch, used by openRepost for its one-second debounce.
     */
    private var timestamp: Long = 0
    private var lastItemChangeTime: Long = 0

    /**
     * While false, handleSingleTap ignores every tap.
     */
    private var isFeedActive = false
    /**
     * Set to null on user change; refreshUserProfile uses a safe call, so it does nothing to the
     * popup then.
     */
    private var profilePopupManager: ProfilePopupManager? = null

    private var isPaused = false
    /** True while the current video is playing, false when it is paused. */
    var isPlaying = false
    private var uniqueId: String? = null
    /**
     * Passed with uniqueId into the pending VideoActionModel built by startLoginToReport.
     */
    private var embedId: String? = null
    private var linkOutTimer: CountDownTimer? = null

    companion object {
        @JvmStatic
        fun newInstance(pos: Int): FeedEmbedFragment {
            return FeedEmbedFragment().apply {
                this.currentPageIndex = pos
            }
        }

        @JvmStatic
        fun onPendingVideoAction(fragment: FeedEmbedFragment) {
            fragment.handlePendingVideoAction()
        }

        /** Reloads the feed for the current user, or clears the spark state of the loaded posts when no view model exists. */
        @JvmStatic
        fun refreshFeedAfterUserChange(fragment: FeedEmbedFragment) {
            // The popup manager is dropped and the avatar row hidden, so nothing of the previous
            // user stays visible.
            fragment.profilePopupManager = null
            fragment.binding!!.llUserDp.visibility = View.GONE
            fragment.feedOptionsManager?.prepareStickyOption()
            if (fragment.feedViewModel != null) {
                // Order matters: the adapter is emptied and rebound with no items before the view
                // model is reset, brands are cleared and setupFeed fetches again, so no old item
                // is shown against the new state.
                fragment.clearAdapter()
                fragment.setupFeedAdapter(0, 0)
                fragment.feedViewModel?.reset()
                fragment.onBrandsLoaded(ArrayList())
                fragment.setupFeed()
                fragment.interruptionCounter2 = 1
                // The interruption counter is recomputed for the new user through the activity.
                fragment.interruptionCounter = InterruptProfileCompletionManager.nextInterruptionCounter(fragment.requireActivity())
                fragment.interruptionCounter2 = 0
                // The progress bar stays visible while the feed is loaded again.
                fragment.binding!!.feedProgressBar.visibility = View.VISIBLE
            } else {
                try {
                    for (model in fragment.embedFeeds) {
                        val loopModel = model.obj as LoopsModel
                        // Only the last message of each loop is unsparked; a null message list
                        // yields null and the item is skipped by continue.
                        val lastMessage = loopModel.messages?.get((loopModel.messages?.size ?: 0) - 1) ?: continue
                        lastMessage.isSparked = false
                    }
                    fragment.feedAdapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        @JvmStatic
        fun muteAudioAction(fragment: FeedEmbedFragment) {
            // Passes true to muteAudio, where a tap in handleSingleTap passes false.
            fragment.muteAudio(true)
        }

        @JvmStatic
        fun refreshUserProfile(fragment: FeedEmbedFragment) {
            // The avatar is always refreshed; the popup only if one exists.
            fragment.updateUserDp()
            fragment.profilePopupManager?.updateUser()
        }

        /** Tap on the feed: toggles play/pause or mute for loops, opens the link for clickable posts. */
        @JvmStatic
        fun handleSingleTap(fragment: FeedEmbedFragment) {
            // Taps count only while the feed is active and has items.
            if (fragment.isFeedActive && fragment.embedFeeds.isNotEmpty()) {
                val exploreModel = fragment.embedFeeds[fragment.feedViewPager.currentItem]
                val type = exploreModel.type
                if (type == ExploreVideoType.LOOP) {
                    // SDKSettings chooses the tap meaning: PLAY_PAUSE toggles playback, any other
                    // behavior toggles sound.
                    if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                        fragment.showGestureGuidance(GestureType.PLAY_PAUSE_GESTURE)
                        // isPlaying is flipped in both branches, and updatePlayPauseIcon after the
                        // if/else draws the icon from the new state.
                        if (fragment.isPlaying) {
                            fragment.isPlaying = false
                            fragment.pauseCurrentVideo(false)
                        } else {
                            val timer = fragment.customStartTimer
                            if (timer != null) {
                                timer.cancel()
                                fragment.customStartTimer = null
                            }
                            fragment.isPlaying = true
                            fragment.playCurrentVideo()
                        }
                        fragment.updatePlayPauseIcon()
                    } else {
                        fragment.showGestureGuidance(GestureType.MUTE_UN_MUTE_GESTURE)
                        // Both MUTED and MUTED_BY_AUDIO_FOCUS count as muted, so a tap while muted
                        // by audio focus unmutes; any other status mutes.
                        if (GenuinAudioManager.currentAudioStatus != FeedAudioStatus.MUTED
                            && GenuinAudioManager.currentAudioStatus != FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
                            fragment.muteAudio(false)
                        } else {
                            fragment.unmuteAudio()
                        }
                    }
                } else if (type == ExploreVideoType.CLICKABLE_POST) {
                    val loopModel = exploreModel.obj as LoopsModel
                    // The link dialog opens for the loop's last message, only when the message
                    // list is non-null and non-empty.
                    if (loopModel.messages != null && loopModel.messages!!.size > 0) {
                        val lastMessage = loopModel.messages!![loopModel.messages!!.size - 1]
                        Utility.showLinkOpenDialog(fragment.activity, lastMessage)
                    }
                }
            }
        }

        @JvmStatic
        fun postAlignSparkScreenshot(fragment: FeedEmbedFragment) {
            // The binding is captured now, and alignment runs later from the screenshot view's
            // message queue rather than immediately.
            val binding = fragment.binding!!
            binding.ivSparkScreenshot.post {
                alignSparkScreenshot(fragment, binding)
            }
        }

        /** Stores a pending report action for the current post and starts the login flow. */
        @JvmStatic
        fun startLoginToReport(fragment: FeedEmbedFragment) {
            // The pending action is stored in SDKSettings with the current post's convId, embedId
            // and uniqueId, so the login callback can complete it through
            // handlePendingVideoAction.
            val convId = fragment.embedFeeds[fragment.feedViewPager.currentItem].convId
            SDKSettings.pendingVideoAction = VideoActionModel(VideoActionType.REPORT, convId, fragment.embedId, fragment.uniqueId)
            val activity = fragment.context as Activity
            KSLoginFlow(activity, {
                fragment.handlePendingVideoAction()
            }, "feed", "", "")
        }

        @JvmStatic
        fun dismissGestureTooltip(fragment: FeedEmbedFragment) {
            // Only while attached: a showing tooltip is dismissed, then the home-menu gesture
            // guidance follows it.
            if (fragment.isAdded) {
                if (fragment.gestureTooltip != null && fragment.gestureTooltip!!.isShowing) {
                    fragment.gestureTooltip?.dismiss()
                }
                fragment.showGestureGuidance(GestureType.HOME_MENU_GESTURE)
            }
        }
    }

    /**
     * Adds at most one NO_INTERNET item; for a feed of 3 loops the list becomes 4 and the adapter
     * is rebuilt with setupFeedAdapter(0, 0). Calling it again instead tells the adapter to stop
     * its try-again loader for the existing item.
     */
    fun showNoInternetState() {
        val hasNoInternet = embedFeeds.any { it.type == ExploreVideoType.NO_INTERNET }
        if (!hasNoInternet) {
            binding!!.shimmerFeedProfile.visibility = View.GONE

            val noInternetModel = ExploreViewModel<Any>().apply {
                type = ExploreVideoType.NO_INTERNET
            }
            embedFeeds.add(noInternetModel)

            setupFeedAdapter(0, 0)
        } else {
            feedAdapter?.manageTryAgainLoader(feedViewPager, false)
        }
    }

    /**
     * True only when the link-out layout exists and is VISIBLE; a null layout gives false.
     */
    fun isFeedLoaderVisible(): Boolean {
        return getAdLinkOutLayout() != null && getAdLinkOutLayout()?.visibility == View.VISIBLE
    }

    fun showNotInterestedSheet() {
        // Uses the configured demi-bold typeface, or the bundled font when BEFontType returns
        // null.
        val riyoBoldTypeFace = BEFontType.fetchTypeface(requireContext(), BEFontType.DEMI_BOLD.value) ?: Typeface.create(
            ResourcesCompat.getFont(requireContext(), R.font.avenir_next_demi_bold), Typeface.NORMAL)
        val bottomView = layoutInflater.inflate(R.layout.bottom_sheet_not_interested, null)
        val dialog = BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme)
        val userIssue = bottomView.findViewById<TextView>(R.id.tvUserIssue)
        val communityIssue = bottomView.findViewById<TextView>(R.id.tvCommunityIssue)
        val viewDivider = bottomView.findViewById<View>(R.id.viewDividerCommunity)
        val topicIssue = bottomView.findViewById<TextView>(R.id.tvTopicIssue)
        val otherIssue = bottomView.findViewById<TextView>(R.id.tvOtherIssue)
        val ivClose = bottomView.findViewById<ImageView>(R.id.ivClose)

        // The item is captured when the sheet opens, and every row handler acts on this model even
        // if the pager moves meanwhile.
        val exploreModel = embedFeeds[feedViewPager.currentItem]
        // For types other than LOOP and CLICKABLE_POST these stay 0 and empty, and the community
        // row keeps its layout visibility.
        var sparkContentType = 0
        var contentId = ""
        var communityId = ""
        val text = SpannableStringBuilder()
                .append(context?.resources?.getString(R.string.do_not_suggest_posts_from))
                .append(" ")
        Utility.spansAppend(text, "@" + exploreModel.nickName, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, TypefaceSpan(riyoBoldTypeFace))
        userIssue.text = text
        val userId = exploreModel.userId

        if (exploreModel.type == ExploreVideoType.LOOP || exploreModel.type == ExploreVideoType.CLICKABLE_POST) {
            val loopModel = exploreModel.obj as LoopsModel
            // contentId is the last message's id, or an empty string when there are no messages or
            // the id is null.
            contentId = if (loopModel.messages != null && loopModel.messages!!.size > 0) loopModel.messages!![loopModel.messages!!.size-1].messageId ?: "" else ""

            sparkContentType = SparkContentType.CONVERSATION_VIDEO.value
            // The community row and its divider show only when the loop has a community, whose id
            // feeds the community handler.
            if (loopModel.community != null) {
                communityIssue.visibility = View.VISIBLE
                viewDivider.visibility = View.VISIBLE
                val text1 = SpannableStringBuilder()
                        .append(context?.resources?.getString(R.string.do_not_suggest_posts_from))
                        .append(" ")
                Utility.spansAppend(text1, loopModel.community!!.name, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, TypefaceSpan(riyoBoldTypeFace))
                communityIssue.text = text1
                communityId = loopModel.community!!.communityId
            } else {
                communityIssue.visibility = View.GONE
                viewDivider.visibility = View.GONE
            }
        }

        // Each row's handler gets the dialog, this fragment, the content ids and the tapped view,
        // and carries out that choice.
        val listener = {v: View ->
            markUserNotInterested(dialog, this, contentId, sparkContentType, userIssue, userId, exploreModel, v)
        }
        userIssue.setOnClickListener(listener)

        val listenerCommunity = {v: View ->
            markNotInterestedWithCommunity(dialog, this, contentId, sparkContentType, communityIssue, communityId, exploreModel, v)
        }
        communityIssue.setOnClickListener(listenerCommunity)

        val listenerTopic = {v: View ->
            onNotInterestedWithReason(dialog, this, contentId, sparkContentType, topicIssue, exploreModel, v)
        }
        topicIssue.setOnClickListener(listenerTopic)

        val listenerOther = {v: View ->
            markNotInterested(dialog, this, contentId, sparkContentType, otherIssue, exploreModel, v)
        }
        otherIssue.setOnClickListener(listenerOther)

        // The close icon goes through onDialogDismissClicked; back press or an outside tap goes
        // through the cancel listener below instead.
        ivClose.setOnClickListener {v: View ->
            onDialogDismissClicked(dialog, this, v)
        }

        dialog.setContentView(bottomView)
        dialog.setCancelable(true)
        // Cancelling the sheet resumes the video through resumeVideoOnDialogDismiss.
        dialog.setOnCancelListener {v: DialogInterface ->
            resumeVideoOnDialogDismiss(this, v)
        }
        dialog.show()
    }

    /**
     * Registers two activity-result launchers and one permission launcher. AndroidX throws
     * IllegalStateException when registerForActivityResult is called after the fragment has passed
     * its created state, so this must run early.
     */
    fun registerResultLaunchers() {
        commentsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {result: ActivityResult ->
            handleActivityResult(this, result)
        }
        activityResultLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted: Boolean ->
            handleStoragePermissionResult(this, granted)
        }
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            handleEditResult(this, result)
        }
    }

    fun scrollToNoInternet() {
        // indexOfFirst gives -1 when there is no placeholder, and then nothing happens.
        val noInternetIndex = embedFeeds.indexOfFirst { it.type == ExploreVideoType.NO_INTERNET }
        if (noInternetIndex != -1) {
            // The removal is posted to the pager's queue, so it runs after the work the pager is
            // doing now.
            feedViewPager.post {
                removeFeedItem(this, noInternetIndex)
            }
        }
    }

    fun openRepost() {
        // The preference is set before the tutorial is shown, so the first call ever shows the
        // tutorial and pauses the video, and only later calls open the repost screen.
        if (!SharedPrefUtils.getBoolPreference(context, "is_shown_intro_repost")) {
            SharedPrefUtils.setBoolPreference(context, "is_shown_intro_repost", true)
            binding!!.tutorialRepost.visibility = View.VISIBLE
            pauseCurrentVideo(false)
        } else {
            // Debounce: with a launch at 5000 ms and a tap at 5600 ms, 600 < 1000, so the second
            // tap is ignored.
            if (SystemClock.elapsedRealtime() - timestamp < 1000) {
                return
            }
            timestamp = SystemClock.elapsedRealtime()

            val excelViewModel = embedFeeds[feedViewPager.currentItem]
            val intent = Intent(context, RepostNewActivity::class.java)
            intent.putExtra("sourceVideoId", excelViewModel.convId)
            intent.putExtra("sourceParentId", excelViewModel.feedId)
            intent.putExtra("sourceThumbnail", excelViewModel.feedThumbnail)
            // Content type 2 for LOOP and CLICKABLE_POST items, 1 for every other type.
            intent.putExtra("sourceContentType", if (excelViewModel.type == ExploreVideoType.LOOP || excelViewModel.type == ExploreVideoType.CLICKABLE_POST) 2 else 1)
            activity?.startActivity(intent)
            // The new screen slides up over the feed.
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        }
    }
}
