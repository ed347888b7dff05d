/*
 * Shows a full-screen vertical video feed of one user's or one brand's posts. Pages are loaded
 * from the server around a starting video and displayed by a DiscreteScrollView backed by
 * FeedRTAdapter, with profileFeeds as the shared list. Views inside each cell are looked up by
 * string tags made of a view name plus an adapter position. When the current item changes, the
 * fragment resets the neighbours, starts the new current video a moment later, logs swipe and
 * watch-progress events for the item that was left, and asks for more items near either end. Raw
 * touches on the pager become taps, double taps, long presses and side-zone holds, and these drive
 * play/pause, mute and spark actions. Most dialogs and sheets pause on open and go through
 * playCurrentVideo when closed, and that method starts a player only when the play flag, the
 * visibility check and the player itself all allow it.
 */
package com.lanmedor.sdk.ui.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.FeedActivity
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.lanmedor.WindowStyleHelper
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.DownloadVideo
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.GlideThumbnailTransformation
import com.lanmedor.sdk.common.InterruptProfileCompletionManager
import com.lanmedor.sdk.common.KSLoginFlow
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.SparkManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.common.VolumeObserver
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.FeedAutoplayType
import com.lanmedor.sdk.core.enums.LogType
import com.lanmedor.sdk.core.enums.SparkContentType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.EditPostEvent
import com.lanmedor.sdk.data.eventbus.FeedCommentCountEvent
import com.lanmedor.sdk.data.eventbus.MessageUpdateEvent
import com.lanmedor.sdk.data.eventbus.MuteViaFocusLossEvent
import com.lanmedor.sdk.data.eventbus.WalletPointsEvent
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LinkOutModel
import com.lanmedor.sdk.data.model.LinksModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.WalletManager
import com.lanmedor.sdk.databinding.FragmentFeedProfileBinding
import com.lanmedor.sdk.ui.activity.CommentsNewActivity
import com.lanmedor.sdk.ui.activity.CommunityDetailsActivity
import com.lanmedor.sdk.ui.activity.EditLoopPostActivity
import com.lanmedor.sdk.ui.activity.LoopDetailsActivity
import com.lanmedor.sdk.ui.activity.RepostNewActivity
import com.lanmedor.sdk.ui.activity.TranscriptionShareActivity
import com.lanmedor.sdk.ui.activity.ViewProfileActivity
import com.lanmedor.sdk.ui.activity.WalletActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.adapter.LinksPreviewAdapter
import com.lanmedor.sdk.ui.customview.CustomMaterialButton
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.SparkView
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File
import java.util.Timer
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own click listener and as the pager's scroll-state and item-changed listener.
 * setupFeedAdapter removes each pager registration before adding it again, so a repeated setup
 * never doubles these callbacks.
 */
@Suppress("UNCHECKED_CAST")
class FeedProfileFragment : Fragment(),
    View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> {

    private var _binding: FragmentFeedProfileBinding? = null
    /**
     * Assigned in onCreateView from the inflated layout. It is lateinit, so any helper that reads
     * it before onCreateView throws instead of returning null.
     */
    internal lateinit var binding: FragmentFeedProfileBinding

    /**
     * Set by handleLongPress once a finger has stayed down for 500 ms, and cleared on ACTION_UP
     * and ACTION_CANCEL. ACTION_UP uses it to tell the release of a hold apart from a plain tap.
     */
    private var isLongPressActive = false
    private var touchDownX = 0f
    private var touchDownY = 0f
    /**
     * Set when a tap is released and cleared when a second tap arrives within tapDelay.
     * handleSingleTap does nothing unless it is still set when the delayed runnable fires, which
     * is what stops the first half of a double tap from also toggling playback.
     */
    private var isSingleTapPending = false
    private var isRefreshing = false
    private var currentItemView: View? = null
    /**
     * The report-reason sheet; submitReport and sendReport both dismiss it before acting.
     */
    private var reportDialog: BottomSheetDialog? = null
    private var shareDialog: BottomSheetDialog? = null
    private var alertDialog: Dialog? = null
    /**
     * Passed unchanged as "entryTime" to the transcription share screen; this class never assigns
     * it.
     */
    var entryTime: Int = 0
    private var previousPosition = 0
    private var videoStartTime = 0L
    private var editLauncher: ActivityResultLauncher<Intent>? = null
    var downloadVideo: DownloadVideo? = null
    private var downloadPath: String? = null
    /**
     * Pending countdown before a link-out card appears on the current cell. showLinkOuts and
     * handleEditPostEvent cancel the old one before creating another, and hideViewsForPosition
     * cancels it on every item change, so a card never appears over a cell the user has left.
     */
    internal var linkOutTimer: CountDownTimer? = null
    /**
     * Holds the last link-out details request so callGetLinkOutDetails can cancel it before
     * sending a new one.
     */
    internal var apiService: BaseAPIService? = null
    private var adLinkOutTimer: CountDownTimer? = null
    private var volumeObserver: VolumeObserver? = null
    /**
     * Countdown started by applyAutoplay in CUSTOM autoplay mode. Manual play, onPause and the
     * login redirect in manageSparkUnSpark cancel it and set it to null, so a delayed start cannot
     * restart a video the user paused or left.
     */
    private var customStartTimer: CountDownTimer? = null
    private var isCommentOpen = false
    private var isBrand = false
    var brandId = 0
    /**
     * Set true in onPause and by pauseCurrentVideo(true), and false in onResume and by
     * playCurrentVideo(true).
     */
    var isFeedHidden: Boolean = false
    private var isVisibleToUser = false
    /**
     * Tab index taken from the arguments. Inside FeedActivity, playVideoAt autoplays only when
     * this equals the activity's currentIndex.
     */
    var currentTab = 0
    var feedAdapter: FeedRTAdapter? = null
    /**
     * True only when a user is logged in and userId equals that user's id. It picks the header
     * text, the "profile" or "other_profile" source type sent with events, and whether a missing
     * share URL triggers a request for a new one.
     */
    private var isOwnProfile = false
    lateinit var feedViewPager: DiscreteScrollView
    private var lastPosition = 0
    /**
     * Shared one-second debounce for several click handlers. A tap on one control therefore also
     * blocks a different control for the next second.
     */
    private var lastClickTime = 0L
    private var tooltip: SimpleTooltip? = null
    private var progressTimer: Timer? = null
    private var tapHandler: Handler? = null
    private var progressHandler: Handler? = null
    private var progressRunnable: Runnable? = null
    private var touchDownTime = 0L
    private var messageId: String = ""
    private var userName: String = ""
    internal var userId: String = ""
    internal var pageSession: String = ""
    /**
     * The list the adapter displays, passed to FeedRTAdapter by reference. Its indices match
     * adapter positions and the numeric suffix of every view tag, so each insertion or removal
     * must be followed by an adapter notify call.
     */
    internal val profileFeeds = ArrayList<ExploreViewModel<*>>()
    /**
     * Adapter position of the item that was current before the latest onCurrentItemChanged call,
     * or -1 before the first one. That callback compares it with the new position to detect a real
     * page change and only updates it at its very end.
     */
    private var currentPosition = -1
    /**
     * Window in milliseconds within which a second tap counts as a double tap. A single tap is
     * only acted on after this same delay.
     */
    private val tapDelay = 200L
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Posted 500 ms after ACTION_DOWN and removed on ACTION_UP or ACTION_CANCEL, so
     * handleLongPress only runs when the finger stays down at least that long.
     */
    private val holdRunnable = Runnable { handleLongPress() }
    private var lastMessageId = ""
    private val trackedItems = ArrayList<Any>()
    /**
     * The user's play intent rather than the player's state. Taps and the clickable-post button
     * flip it, applyAutoplay sets it from the autoplay mode, and playCurrentVideo will not start a
     * player while it is false.
     */
    internal var isVideoPlaying = true

    /**
     * Shows the wallet card on any balance event, even if onViewCreated left it hidden, and writes
     * the event's balance text exactly as given.
     */
    private fun updateWalletBalance(event: WalletPointsEvent) {
        binding.apply {
            cvWallet.visibility = View.VISIBLE
            tvWalletAmount.text = event.currentBalance
        }
    }

    internal fun commentClickManage() {
        // Ignore clicks that come within a second of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        // Reads the pager's current item, so it expects profileFeeds to be non-empty. Only loops
        // and clickable posts that have at least one message open the comments screen, and the
        // last message in the list is the one handed over.
        val exploreViewModel = profileFeeds[feedViewPager.currentItem]
        val type = exploreViewModel.type
        if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
            val loopsModel = exploreViewModel.obj as LoopsModel
            if (loopsModel.messages != null && loopsModel.messages!!.size > 0) {
                // Index is size minus one, which is the newest message. A null size falls back to
                // index 0.
                val messageModel = loopsModel.messages?.get(loopsModel.messages?.size?.minus(1) ?: 0)
                val intent = Intent(context, CommentsNewActivity::class.java)
                intent.putExtra("loop_model", loopsModel)
                intent.putExtra("chat_id", loopsModel.chatId)
                intent.putExtra("video_id", messageModel?.messageId)
                intent.putExtra("message_model", messageModel)
                intent.putExtra("loop_name", if (loopsModel.group != null) loopsModel.group?.name else "")
                // isOwner is true only when memberInfo exists and its role equals the string "1",
                // ignoring case. A missing memberInfo gives false.
                intent.putExtra(
                    "isOwner",
                    loopsModel.memberInfo != null && loopsModel.memberInfo?.role.equals("1", ignoreCase = true)
                )
                activity?.startActivity(intent)
                activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }

    internal fun dismissRepostTooltipIfVisible() {
        if (tooltip != null && tooltip!!.isShowing) {
            tooltip!!.dismiss()
        }
    }

    /**
     * Uses the same one-second debounce and type check as commentClickManage. A loop without a
     * community does nothing, but the debounce stamp has already been taken.
     */
    internal fun goToCommunity() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        val exploreViewModel = profileFeeds[feedViewPager.currentItem]
        val type = exploreViewModel.type
        if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
            val loopsModel = exploreViewModel.obj as LoopsModel
            if (loopsModel.community != null) {
                val intent = Intent(context, CommunityDetailsActivity::class.java)
                intent.putExtra("community_id", loopsModel.community?.communityId)
                activity?.startActivity(intent)
                activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }

    internal fun goToLoop() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        val position = feedViewPager.currentItem
        val exploreViewModel = profileFeeds[position]
        val type = exploreViewModel.type
        if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
            val loopsModel = exploreViewModel.obj as LoopsModel
            // Pauses with isFragmentSwitch set to true, so isFeedHidden is marked before the loop
            // screen is stacked on top.
            pauseCurrentVideo(true)
            // The transaction runs on the parent fragment's child manager, so the loop screen goes
            // into the parent's container and back stack. Without a parent fragment the whole
            // chain is null and nothing is shown, although the video has already been paused.
            val transaction = parentFragment?.childFragmentManager?.beginTransaction()
            transaction?.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
            val feedLoopFragment = FeedLoopFragment.newInstance(
                profileFeeds[position].feedId,
                profileFeeds[position].convId,
                currentTab,
                loopsModel.group,
                loopsModel.settings,
                loopsModel.shareUrl,
                loopsModel.isSubscriber,
                loopsModel.memberInfo,
                "",
                true,
                loopsModel.isWelcomeLoop
            )
            // The fragment is added rather than replaced, and "feedloop" serves as both tag and
            // back-stack name. isCurrentVisibleFragment resolves the top fragment by back-stack
            // name, so the two must stay equal.
            transaction?.add(R.id.child_fragment_container, feedLoopFragment, "feedloop")
            transaction?.addToBackStack("feedloop")
            transaction?.commit()
        }
    }

    /**
     * Sends the first message of the loop, while the comments screen uses the last one. obj is
     * cast to LoopsModel without a type check, so the current item must be a loop or a clickable
     * post.
     */
    internal fun goToTranscriptionShare() {
        val intent = Intent(requireActivity(), TranscriptionShareActivity::class.java)
        val exploreViewModel = profileFeeds[feedViewPager.currentItem]
        val messageModel = (exploreViewModel.obj as LoopsModel).messages?.get(0)
        val communityModel = (exploreViewModel.obj as LoopsModel).community
        intent.putExtra("entryTime", entryTime)
        intent.putExtra("fromRecordScreen", getProfileSourceType())
        intent.putExtra("messageModel", messageModel)
        intent.putExtra("communityModel", communityModel)
        startActivity(intent)
    }

    /**
     * Looks the tagged card up twice. The result is false when the current cell has no link-out
     * card or the card is not visible.
     */
    internal fun isLinkOutPreviewVisible(): Boolean {
        return getLinkOutPreviewView() != null && getLinkOutPreviewView()?.visibility == View.VISIBLE
    }

    /**
     * Opens the item's link and logs "Link Clicked" with the content id and source screen, but
     * only when the network is available. Offline it shows a toast and logs nothing. The debounce
     * stamp is taken even when the feed is empty.
     */
    internal fun linkClickManage() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        if (profileFeeds.isNotEmpty()) {
            if (Utility.isNetworkAvailable(context)) {
                Utility.openNormalLink(requireActivity(), profileFeeds[feedViewPager.currentItem].link)
                val exploreViewModel = profileFeeds[feedViewPager.currentItem]
                val map = HashMap<String, Any>()
                map["content_id"] = exploreViewModel.convId
                map["event_record_screen"] = getProfileSourceType()
                map["event_target_screen"] = "web_view"
                GenuInApplication.getInstance().sendEventLogs("Link Clicked", map)
            } else {
                Utility.showToast(context, context?.resources?.getString(R.string.no_internet))
            }
        }
    }

    /**
     * Reached when the loop holds a single video. FeedRTAdapter decides whether the whole loop may
     * go: if so the delete-loop dialog opens, otherwise an information dialog does. Any exception,
     * such as an index error on an empty feed, is only printed.
     */
    internal fun manageLastVideoDelete() {
        try {
            val exploreViewModel = profileFeeds[feedViewPager.currentItem]
            if (feedAdapter?.isDeleteLoopEnable(exploreViewModel) == true) {
                showDeleteLoopDialog()
            } else {
                showCantDeleteLastPostDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null or empty links are ignored. isNormalLink chooses Utility.openNormalLink over
     * Utility.openSocialLink.
     */
    internal fun openLink(link: String?, isNormalLink: Boolean) {
        if (!TextUtils.isEmpty(link)) {
            if (isNormalLink) {
                Utility.openNormalLink(requireActivity(), link)
            } else {
                Utility.openSocialLink(requireActivity(), link)
            }
        }
    }

    /**
     * Toggles the play intent. On resume it also cancels a pending CUSTOM autoplay countdown so
     * that timer cannot fire later. It then refreshes the clickable-post play/pause icon.
     */
    internal fun playPauseManagement() {
        if (isVideoPlaying) {
            isVideoPlaying = false
            pauseCurrentVideo(false)
        } else {
            if (customStartTimer != null) {
                customStartTimer?.cancel()
                customStartTimer = null
            }
            isVideoPlaying = true
            playCurrentVideo()
        }
        updatePlayPauseIcon()
    }

    /**
     * Same toggle as playPauseManagement, but it leaves any CUSTOM autoplay countdown running.
     */
    internal fun playPauseManagementForClickablePost() {
        if (isVideoPlaying) {
            isVideoPlaying = false
            pauseCurrentVideo(false)
        } else {
            isVideoPlaying = true
            playCurrentVideo()
        }
        updatePlayPauseIcon()
    }

    /**
     * Builds the "Link Clicked" event for one tapped link-out. Missing ids and positions fall back
     * to an empty string or 0, and thumbnail and text only record "Yes" or "No" for whether the
     * link has an image or a title.
     */
    internal fun sendLinkClickEvent(
        messageModel: MessageModel,
        linksModel: LinksModel,
        linkOutModel: LinkOutModel?
    ) {
        val map = HashMap<String, Any>()
        map["content_id"] = messageModel.messageId ?: ""
        map["content_category"] = "loop"
        map["linkout_id"] = messageModel.linkOutsId ?: 0
        map["position"] = linksModel.position ?: 0
        map["no_of_links"] = linkOutModel?.links?.size ?: 0
        map["link"] = linksModel.link
        map["cta_button"] = if (linkOutModel != null && linkOutModel.isCTAEnabled) "Yes" else "No"
        map["thumbnail"] = if (!TextUtils.isEmpty(linksModel.image)) "Yes" else "No"
        map["text"] = if (!TextUtils.isEmpty(linksModel.title)) "Yes" else "No"
        map["event_record_screen"] = "feed_profile"
        map["event_target_screen"] = "web"
        GenuInApplication.getInstance().sendEventLogs("Link Clicked", map)
    }

    /**
     * Makes the ad card visible at alpha 0 and then animates it to fully opaque over 500 ms, so it
     * takes its place at once and fades in. The links adapter is only built when the fragment has
     * an activity; otherwise the recycler is given a null adapter.
     */
    internal fun showAdLinkOutPreview(messageModel: MessageModel?) {
        val adLinkOut = messageModel?.adConfigModel?.adLinkOut
        getAdLinkOutPreviewCard()?.visibility = View.VISIBLE
        getAdLinkOutPreviewCard()?.alpha = 0f
        getAdLinkOutPreviewRecycler()?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        getAdLinkOutPreviewRecycler()?.adapter = activity?.let {
            LinksPreviewAdapter(
                it,
                adLinkOut?.links,
                false,
                true,
                FeedProfileFragmentShowAdLinkOutPreviewClosure1x1(this, messageModel)
            )
        }
        // Fade the preview in
        getAdLinkOutPreviewCard()?.animate()?.alpha(1f)?.setDuration(500L)
            ?.setListener(FeedProfileFragmentShowAdLinkOutPreviewClosure2(this))
    }

    /**
     * A new handler is made for each tooltip. showRepostTooltip clears the old handler's callbacks
     * first, so an earlier two-second dismiss cannot close a newer tooltip.
     */
    private var tooltipHandler: Handler? = null

    private var moreOptionsSheet: BottomSheetDialog? = null
    private var bottomSheetView: View? = null
    private var reportedDialog: Dialog? = null
    var isTouchMoved = false
    var isTouchConsumed = false
    
    /**
     * When true, reaching the last five items no longer asks for the next page.
     */
    var isEndOfFeed = false

    /**
     * If an item follows the removed one, the pager first jumps to it so the current slot does not
     * stay on a removed cell. All remaining items are then rebound, because everything after the
     * removed index shifts down by one and the view tags carry positions. Example: with 4 items,
     * removing 1 first scrolls to 2, which then becomes position 1. position must be a valid
     * index.
     */
    fun removeFeedItem(position: Int) {
        if (profileFeeds.size > position + 1) {
            feedViewPager.scrollToPosition(position+1)
        }
        profileFeeds.removeAt(position)
        feedAdapter?.notifyItemRemoved(position)
        feedAdapter?.notifyItemRangeChanged(0, profileFeeds.size)
    }

    /**
     * The view argument is unused. Playback only resumes if playCurrentVideo's own conditions
     * hold.
     */
    fun dismissAndResumeVideo(dialog: Dialog, view: View) {
        dialog.dismiss()
        playCurrentVideo()
    }

    /**
     * Deletes the current video by sending conversation_id and chat_id as query parameters of a
     * DELETE request to conversation/video. The service object is not kept, and the response goes
     * to the callback object together with the conversation id. Any exception from the lookup or
     * the request setup is only logged.
     */
    fun deleteVideo(dialog: Dialog, view: View) {
        dialog.dismiss()
        try {
            val params = HashMap<String, Any>()
            val currentFeed = profileFeeds[feedViewPager.currentItem]
            val convId = currentFeed.convId
            params["conversation_id"] = convId
            params["chat_id"] = currentFeed.feedId
            val callback = FeedProfileFragmentCallDeleteVideoClosure(convId, this)
            BaseAPIService(
                context,
                "conversation/video",
                true,
                params,
                callback,
                "DELETE_WITH_QUERY",
                true
            )
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }

    fun onDialogCancelResume(dialog: DialogInterface) {
        playCurrentVideo()
    }

    /**
     * Stores the starting Y coordinate of a touch event.
     * Used to tell a tap from a swipe when the touch ends.
     */
    private var touchStartY: Float = 0.toFloat()

    /**
     * Size of the zones at the left and right edges of the feed.
     * A touch that begins inside them is treated as a side touch.
     */
    private var sideZoneWidth: Float = 0f

    /**
     * Sends every touch on the pager to handleFeedTouch. ACTION_DOWN returns true there, while UP
     * and CANCEL return false.
     */
    fun setFeedTouchListener() {
        feedViewPager.setOnTouchListener { view: View, motionEvent: MotionEvent -> handleFeedTouch(view, motionEvent) }
    }


    /**
     * Only drives the clickable-post button: a pause glyph while the play intent is on, a play
     * glyph otherwise.
     */
    fun updatePlayPauseIcon() {
        if (isVideoPlaying) {
            binding!!.ivClickableMuteUnMute.setImageResource(R.drawable.ic_pause)
        } else {
            binding!!.ivClickableMuteUnMute.setImageResource(R.drawable.ic_play)
        }
    }

    /**
     * While paused, shows a full-opacity play glyph on the current cell's icon, unless the repost
     * tutorial covers the feed; while playing, hides it. Neighbour cells that are loops get the
     * same glyph, visible only while paused. Neighbours outside the list normally have no tagged
     * view, so the list lookup is skipped, and any exception raised there is printed and ignored.
     */
    fun updateThumbnailVisibility() {
        val currentIndex = feedViewPager.currentItem
        val thumbnailView = getMuteIconView(currentIndex)
        
        if (isVideoPlaying) {
            thumbnailView?.visibility = View.GONE
        } else {
            if (!isRepostTutorialVisible()) {
                thumbnailView?.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_play, null)
                )
                thumbnailView?.alpha = 1f
                thumbnailView?.visibility = View.VISIBLE
            } else {
                thumbnailView?.visibility = View.GONE
            }
        }

        if (isVideoPlaying || SDKSettings.feedAutoplayConfig() != FeedAutoplayType.ALWAYS) { // neighbouring loop cells are updated too, except when paused with autoplay always on
            // Update the play icon on the previous and next loop cells
            val prevIndex = currentIndex - 1
            try {
                val prevLoopView = getMuteIconView(prevIndex)
                if (prevLoopView != null &&
                    profileFeeds[prevIndex].type == ExploreVideoType.LOOP
                ) {
                    prevLoopView.setImageDrawable(
                        ResourcesCompat.getDrawable(resources, R.drawable.ic_play, null)
                    )
                    prevLoopView.alpha = 1f
                    prevLoopView.visibility = if (isVideoPlaying) View.GONE else View.VISIBLE
                }
                val nextIndex = currentIndex + 1
                val nextLoopView = getMuteIconView(nextIndex)
                if (nextLoopView != null &&
                    profileFeeds[nextIndex].type == ExploreVideoType.LOOP
                ) {
                    nextLoopView.setImageDrawable(
                        ResourcesCompat.getDrawable(resources, R.drawable.ic_play, null)
                    )
                    nextLoopView.alpha = 1f
                    nextLoopView.visibility = if (isVideoPlaying) View.GONE else View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Countdown before the ad link-outs of the current message appear. It is rebuilt per message
     * and cancelled whenever the current item changes.
     */
    private var adLinkOutsTimer: CountDownTimer? = null

    /**
     * Always cancels the previous countdown, then starts a new one only if the current cell has an
     * ad link-out card. Unlike showLinkOuts, it restarts even when the card is already visible.
     */
    internal fun showAdLinkOuts(model: MessageModel) {
        adLinkOutsTimer?.cancel()
        if (getAdLinkOutPreviewCard() != null) {
            val timer = FeedProfileFragmentShowAdLinkOutsClosure(this, model)
            adLinkOutsTimer = timer
            timer.start()
        }
    }

    internal fun showLinkOuts(model: MessageModel) {
        linkOutTimer?.cancel()
        if (getLinkOutPreviewView() != null) {
            val linkOutView = getLinkOutPreviewView()
            // Restart the timer only while the link-out card is not shown
            if (linkOutView == null || linkOutView.visibility != View.VISIBLE) {
                // The link-out delay from SDKSettings is passed as both constructor values. The
                // timer is kept in linkOutTimer so that item changes and edits can cancel it.
                val timer = FeedProfileFragmentShowLinkOutsClosure(
                    this,
                    model,
                    SDKSettings.linkoutDelay(),
                    SDKSettings.linkoutDelay()
                )
                linkOutTimer = timer
                timer.start()
            }
        }
    }

    /**
     * Decides whether this fragment is the one the user is looking at; playCurrentVideo and
     * playVideoAt require it. Outside ViewProfileActivity the answer is always true. Inside, it
     * inspects the back stack of the brand or user profile fragment: the top entry must be this
     * fragment, or a profile fragment whose own top entry is this fragment. An exception inside
     * that walk gives false, and one outside it falls back to comparing tabs in FeedActivity.
     */
    fun isCurrentVisibleFragment(): Boolean {
        return try {
            // Inside a ViewProfileActivity, check the profile fragment's back stack.
            when (val activity = context) {
                is ViewProfileActivity -> {
                    val frag = if (activity.isBrand) {
                        activity.brandFragment
                    } else {
                        activity.profileFragment
                    }
                    try {
                        val childFm = frag?.childFragmentManager
                        if (childFm != null) {
                            val backStackEntryCount = childFm.backStackEntryCount
                            if (backStackEntryCount > 0) {
                                val name =
                                    childFm.getBackStackEntryAt(backStackEntryCount - 1).name
                                // Fragments are found by their back-stack entry name. This only
                                // works when each entry was added with the same string as its tag,
                                // as goToLoop does.
                                val topFragment = childFm.findFragmentByTag(name)

                                // Check if top fragment is a profile fragment
                                if (topFragment is BrandProfileFragment ||
                                    topFragment is NewProfileFragment
                                ) {
                                    // Top is a profile, check its own back stack
                                    val parentFm = topFragment.childFragmentManager
                                    val parentCount = parentFm.backStackEntryCount
                                    if (parentCount > 0) {
                                        val parentName =
                                            parentFm.getBackStackEntryAt(parentCount - 1).name
                                        val parentTopFragment =
                                            parentFm.findFragmentByTag(parentName)
                                        parentTopFragment === this // Use === for reference equality
                                    } else {
                                        // Profile has no back stack
                                        false
                                    }
                                } else {
                                    // Top is not a profile: visible only if it is this fragment
                                    topFragment === this
                                }
                            } else {
                                // No backstack
                                false
                            }
                        } else {
                            // No profile fragment to check
                            true
                        }
                    } catch (e: Exception) {
                        Utility.showLogException(e)
                        false
                    }
                }

                else -> true
            }
        } catch (e: Exception) {
            Utility.showLogException(e)
            // Fallback: compare with the activity's current tab
            val activity = context
            if (activity is FeedActivity) {
                currentTab == activity.currentIndex
            } else {
                true
            }
        }
    }

    /**
     * Reuses the two-button layout with the cancel button hidden. OK and a back-press cancel both
     * resume playback. The window background is made transparent so that only the layout's own
     * shape shows.
     */
    fun showCantDeleteLastPostDialog() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.common_simple_dialog_new)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()

        val dialogTitle = dialog.findViewById<CustomTextView>(R.id.dialog_title)
        val dialogMessage = dialog.findViewById<CustomTextView>(R.id.dialog_message)
        val dialogCancel = dialog.findViewById<CustomTextView>(R.id.dialog_btn_cancel)
        val dialogDelete = dialog.findViewById<CustomTextView>(R.id.dialog_btn_yes)

        dialogDelete.text = getString(R.string.txt_Ok)

        dialogTitle.text = resources.getString(R.string.cant_delete_last_post_alert)
        dialogMessage.text = resources.getString(R.string.cant_delete_last_desc)
        dialogCancel.visibility= View.GONE

        dialogDelete.setOnClickListener {
            dismissAndResumeVideo(dialog, it)
        }
        dialog.setOnCancelListener { dialog-> onVideoDeleteDialogDismissed(dialog)}

    }

    /**
     * Kept in reportedDialog so that the companion's OK handler can dismiss it. OK and cancel both
     * go through playCurrentVideo.
     */
    fun showReportedDialog() {
        reportedDialog = Dialog(requireActivity())
        reportedDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        reportedDialog?.setContentView(R.layout.dialog_common_new)
        reportedDialog?.window?.let { WindowStyleHelper.applyBackground(Color.TRANSPARENT, it) }
        reportedDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        reportedDialog?.setOnCancelListener { dialog -> onDialogDismissed(this, dialog) }
        reportedDialog?.show()
        val dialogTitle = reportedDialog?.findViewById<CustomTextView>(R.id.dialog_title)
        val dialogMessage = reportedDialog?.findViewById<CustomTextView>(R.id.dialog_message)
        val dialogDelete = reportedDialog?.findViewById<CustomMaterialButton>(R.id.btnOkay)

        dialogTitle?.text = resources.getString(R.string.post_reported)
        dialogMessage?.text = resources.getString(R.string.report_review)
        dialogDelete?.text = resources.getString(R.string.txt_ok)

        dialogDelete?.setOnClickListener { view -> onReportedDialogOk(this, view) }
    }

    /**
     * Asks before deleting a whole loop whose only video is being removed. Cancel goes through
     * onErrorRetryClicked, which only dismisses and resumes; confirm hands the dialog to
     * confirmDeleteLoop.
     */
    fun showDeleteLoopDialog() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.common_simple_dialog_new)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()

        val dialogTitle = dialog.findViewById<CustomTextView>(R.id.dialog_title)
        val dialogMessage = dialog.findViewById<CustomTextView>(R.id.dialog_message)
        val dialogCancel = dialog.findViewById<CustomTextView>(R.id.dialog_btn_cancel)
        val dialogDelete = dialog.findViewById<CustomTextView>(R.id.dialog_btn_yes)

        dialogDelete.text = getString(R.string.delete_loop)

        dialogTitle.text = resources.getString(R.string.last_post_delete_alert)
        dialogMessage.text = resources.getString(R.string.last_post_delete_desc)
        dialogCancel.setOnClickListener {
            onErrorRetryClicked(dialog, it)
        }
        dialogDelete.setOnClickListener {
            confirmDeleteLoop(dialog, this, it)
        }
        dialog.setOnCancelListener { dialog -> resumeVideoOnDismiss(this, dialog) }

    }

    /**
     * Points a tooltip at the current cell's repost icon, unless the repost tutorial is showing or
     * the icon is gone. An open tooltip is closed first and its pending dismiss removed. A new
     * main-thread handler then closes this one after 2000 ms through dismissTooltip, which checks
     * isAdded so a detached fragment does not touch it.
     */
    fun showRepostTooltip() {
        if (!isRepostTutorialVisible() && getRepostView() != null) {
            val bottomNavView = getRepostView()
            if (bottomNavView!!.visibility != View.GONE) {
                if (tooltip != null && tooltip!!.isShowing) {
                    tooltip!!.dismiss()
                }
                tooltipHandler?.removeCallbacksAndMessages(null)
                val repostTooltip = activity?.resources?.getString(R.string.repost_tooltip)

                tooltip = SimpleTooltip.Builder(context)
                    .anchorView(getRepostView())
                    .text(repostTooltip)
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
                tooltipHandler = Handler(Looper.getMainLooper())
                tooltipHandler?.postDelayed({ dismissTooltip() }, 2000)
            }
        }
    }

    /**
     * Confirm passes the dialog to deleteVideo. Cancel and back-press both resume playback.
     */
    fun showDeletePostDialog() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.common_simple_dialog_new)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()

        val dialogTitle = dialog.findViewById<CustomTextView>(R.id.dialog_title)
        val dialogMessage = dialog.findViewById<CustomTextView>(R.id.dialog_message)
        val dialogCancel = dialog.findViewById<CustomTextView>(R.id.dialog_btn_cancel)
        val dialogDelete = dialog.findViewById<CustomTextView>(R.id.dialog_btn_yes)

        dialogDelete.text = getString(R.string.btn_delete)

        dialogTitle.text = resources.getString(R.string.txt_delete_post_header)
        dialogMessage.text = resources.getString(R.string.txt_delete_post_sub)
        dialogCancel.setOnClickListener {
            dismissAndResumeVideo(dialog, it)
        }
        dialogDelete.setOnClickListener {
            deleteVideo(dialog, it)
        }
        dialog.setOnCancelListener { dialog -> onDialogCancelResume(dialog) }

    }

    /**
     * Runs tapDelay ms after a tap is released, and acts only if no second tap has cleared
     * isSingleTapPending. For loops in PLAY_PAUSE mode it toggles playback. In the other mode, a
     * tap with sound on calls setAudioMuted(false), which stores MUTED, and a tap while muted
     * unmutes through playCurrentItemByType. For clickable posts it opens the link dialog for the
     * last message; other types do nothing.
     */
    fun handleSingleTap() {
        if (isSingleTapPending) {
            val exploreViewModel = profileFeeds[feedViewPager.currentItem]
            val type = exploreViewModel.type
            if (type == ExploreVideoType.LOOP) {
                if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                    if (isVideoPlaying) {
                        isVideoPlaying = false
                        pauseCurrentVideo(false)
                    } else {
                        if (customStartTimer != null) {
                            customStartTimer!!.cancel()
                            customStartTimer = null
                        }
                        isVideoPlaying = true
                        playCurrentVideo()
                    }
                    updateThumbnailVisibility()
                } else if (GenuinAudioManager.getCurrentAudioStatus() !== FeedAudioStatus.MUTED &&
                    GenuinAudioManager.getCurrentAudioStatus() !== FeedAudioStatus.MUTED_BY_AUDIO_FOCUS
                ) {
                    setAudioMuted(false)
                } else {
                    playCurrentItemByType()
                }
            } else if (type == ExploreVideoType.CLICKABLE_POST) {
                val loopsModel = exploreViewModel.obj as LoopsModel
                if (loopsModel.messages != null && loopsModel.messages!!.size > 0) {
                    val messageModel: MessageModel =
                        loopsModel.messages!![loopsModel.messages!!.size - 1]
                    Utility.showLinkOpenDialog(activity, messageModel)
                }
            }
        }
    }

    private var fromMessageId: String = ""

    /**
     * Sets the shared audio status to UNMUTED, then applies it to the current item with the tap
     * icon shown. Loops go through updateMuteState and clickable posts through applyMuteState.
     */
    fun playCurrentItemByType() {
        GenuinAudioManager.setCurrentAudioStatus(FeedAudioStatus.UNMUTED)
        val currentIndex = feedViewPager.currentItem
        
        val feedType = profileFeeds[currentIndex].type
        if (feedType == ExploreVideoType.LOOP) {
            updateMuteState(true)
        } else if (feedType == ExploreVideoType.CLICKABLE_POST) {
            applyMuteState(true)
        }
    }
    /**
     * callApiForProfileFeed sets this to true. While it is true, onCurrentItemChanged does not ask
     * for more items.
     */
    internal var isAutoPlayEnabled: Boolean = false
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Counts item changes that happen while a repost icon exists. Because it is tested before
     * being incremented, the tooltip shows on the 1st, 6th and 11th such change, that is at counts
     * 0, 5 and 10.
     */
    private var itemChangeCount: Int = 0

    /**
     * Wall-clock time in milliseconds of the latest item change.
     */
    internal var lastVideoChangeTime: Long = 0L

    /**
     * Read once in onCreate from Settings.Secure.ANDROID_ID; only this class can assign it.
     */
    var deviceId: String? = null
        private set

    /**
     * Skipped while the repost tutorial covers the feed. resetVideoAt sets a player view's alpha
     * to 0, so a view in that state is sent back through applyAutoplay instead of being resumed
     * directly.
     */
    fun resumeCurrentVideo() {
        if (binding!!.tutorialRepost.visibility != View.VISIBLE) {
            val playerView = getTextureVideoView(feedViewPager.currentItem)
            if (playerView?.alpha == 0f) {
                applyAutoplay(playerView, false)
            } else {
                playCurrentVideo()
            }
        }
    }

    /**
     * Like the other tag getters, this searches the pager's current view tree for a fixed name
     * plus an adapter position. Only cells that are currently attached can be found; others give
     * null.
     */
    fun getSingleDescView(position: Int): TextView? {
        return feedViewPager.findViewWithTag<TextView>("tv_desc_single$position")
    }

    fun getLoggedInUserId(): String {
        return Utility.getLoggedInUserId(context)
    }

    fun getSingleDescLayout(): TextView? {
        return feedViewPager.findViewWithTag<TextView>("tv_desc_single" + feedViewPager.currentItem)
    }

    fun getTextureVideoView(position: Int): PlayerView? {
        return feedViewPager.findViewWithTag<PlayerView>("video$position")
    }

    fun getOverlayLayout(): RelativeLayout? {
        return feedViewPager.findViewWithTag<RelativeLayout>("overlay" + feedViewPager.currentItem)
    }

    fun getPreviewDurationView(): TextView? {
        return feedViewPager.findViewWithTag<TextView>("tv_preview_duration" + feedViewPager.currentItem)
    }

    fun getPreviewImageView(): ImageView? {
        return feedViewPager.findViewWithTag<ImageView>("iv_preview_image" + feedViewPager.currentItem)
    }

    fun getRepostView(): ImageView? {
        return feedViewPager.findViewWithTag<ImageView>("ll_repost" + feedViewPager.currentItem)
    }

    fun getAdLinkOutsLayout(): RelativeLayout? {
        return feedViewPager.findViewWithTag<RelativeLayout>("rl_ad_linkOuts" + feedViewPager.currentItem)
    }

    fun getAdLinkOutPreviewRecycler(): RecyclerView? {
        return feedViewPager.findViewWithTag<RecyclerView>("rv_ad_link_out_preview" + feedViewPager.currentItem)
    }

    /**
     * Routes the four views registered in onViewCreated, comparing by identity. The clickable-post
     * button toggles either playback or sound, depending on the tap behaviour setting. In sound
     * mode, a press with sound on calls setAudioMuted(false), which stores MUTED.
     */
    override fun onClick(v: View?) {
        if (v === binding!!.llBack) {
            if (activity != null) {
                requireActivity().onBackPressed()
            }
        } else if (v === binding!!.cvWallet) {
            val intent = Intent(context, WalletActivity::class.java)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else if (v === binding!!.tutorialRepost) {
            // The repost preference was already set when this overlay was shown, so onRepostClick
            // now goes straight to the repost screen.
            binding!!.tutorialRepost.visibility = View.GONE
            onRepostClick()
        } else if (v === binding!!.llClickablePostMuteUnMute) {
            if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                if (isVideoPlaying) {
                    isVideoPlaying = false
                    pauseCurrentVideo(false)
                } else {
                    isVideoPlaying = true
                    playCurrentVideo()
                }
                updatePlayPauseIcon()
            } else {
                if (!(GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED ||
                            GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS)
                ) {
                    setAudioMuted(false)
                } else {
                    playCurrentItemByType()
                }
            }
        }
    }


    /**
     * Hides the link-out and ad link-out cards on the current cell and on both neighbours of the
     * given position, then cancels both countdowns. Without this, a card could appear over a cell
     * the user has already left.
     */
    fun hideViewsForPosition(oldPosition: Int) {
        getLinkOutPreviewView()?.visibility = View.GONE
        getLinkOutPreview(oldPosition - 1)?.visibility = View.GONE
        getLinkOutPreview(oldPosition + 1)?.visibility = View.GONE
        linkOutTimer?.cancel()

        getAdLinkOutPreviewCard()?.visibility = View.GONE
        getAdLinkOutPreview(oldPosition - 1)?.visibility = View.GONE
        getAdLinkOutPreview(oldPosition + 1)?.visibility = View.GONE
        adLinkOutsTimer?.cancel()
    }

    /**
     * The reset is posted to the pager's queue, so it runs after the current item-change callback
     * has returned.
     */
    fun preloadAdjacentVideo(position: Int) {
        feedViewPager.post { resetVideoAt(position) }
    }

    /**
     * EventBus delivers on the posting thread by default, so the update is moved to the UI thread.
     * Nothing happens when the fragment has no activity.
     */
    @Subscribe
    fun onCommentCount(event: FeedCommentCountEvent) {
        activity?.runOnUiThread { updateCommentCount(this, event) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utility.changeWindowStatusBarColor(
            activity,
            R.color.secondaryMain
        )
        // Arguments come from newInstance. Missing keys fall back to empty strings, false and 0.
        arguments?.let {
            pageSession = it.getString("pageSession", "")
            fromMessageId = it.getString("fromMessageId", "")
            userName = it.getString("userName", "")
            userId = it.getString("userId", "")
            it.getBoolean("isCommentOpen", false)
            currentTab = it.getInt("currentTab", 0)
            isBrand = it.getBoolean("isBrand", false)
            brandId = it.getInt("brandId", 0)
        }

        // With no logged-in user, isOwnProfile stays false, so an empty userId never counts as the
        // user's own profile.
        if (!TextUtils.isEmpty(getLoggedInUserId())) {
            isOwnProfile = (userId == getLoggedInUserId())
        }

        deviceId = Settings.Secure.getString(
            context?.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registers only once, and onDestroy unregisters. onCreateView can run again for the same
        // instance, and EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        binding = FragmentFeedProfileBinding.inflate(
            inflater, container, false
        )
        feedViewPager = binding!!.feedViewPager
        return binding!!.getRoot()
    }

    /**
     * Called by the pager when an item becomes current. For a real change it hides cards,
     * schedules ad link-outs, logs events for the item being left, starts the new item after this
     * callback, resets both neighbours, may show the repost tooltip and may page. Any exception is
     * printed and the rest of the callback is skipped.
     */
    override fun onCurrentItemChanged(viewHolder: RecyclerView.ViewHolder?, adapterPosition: Int) {
        try {
            if (adapterPosition == RecyclerView.NO_POSITION || profileFeeds.isEmpty()) return

            val viewModelFeed = profileFeeds[adapterPosition]

            // currentPosition still holds the old item here. Equal values mean the same item was
            // reported again, so card hiding and countdowns are left alone.
            if (currentPosition != adapterPosition) {
                hideViewsForPosition(adapterPosition)
            }

            if (!isRepostTutorialVisible()) {
                binding!!.llPlaybackSpeed.visibility = View.GONE
                // Uses the old position, which brings back the bottom bar that a long press may
                // have hidden on the item being left.
                getRtBottomLayout(currentPosition)?.visibility = View.VISIBLE
                binding!!.rlTop.visibility = View.VISIBLE

                findBottomLayout()?.visibility = View.VISIBLE
            }

            lastVideoChangeTime = System.currentTimeMillis()

            if (viewModelFeed.type == ExploreVideoType.LOOP || viewModelFeed.type == ExploreVideoType.CLICKABLE_POST) {
                val feedModal = (viewModelFeed.obj as LoopsModel)
                // The newest message, the last in the list, decides whether ad link-outs are
                // scheduled for the new item.
                val lastMessage =
                    feedModal.messages?.get(feedModal.messages?.size!! - 1)

                if (lastMessage != null
                    && currentPosition != adapterPosition
                ) {
                    if (getAdLinkOutPreviewCard() != null) {
                        if (lastMessage.adConfigModel?.adLinkOut != null) {
                            adLinkOutsTimer?.cancel()

                            // Timer that shows the ad link-outs
                            if (getAdLinkOutPreviewCard() != null) {
                                adLinkOutsTimer = FeedProfileFragmentShowAdLinkOutsClosure(this, lastMessage)
                                adLinkOutsTimer?.start()
                            }
                        } else {
                            getAdLinkOutPreviewCard()?.visibility = View.GONE
                        }
                    }
                }
            }

            // Reads the player of the item being left, not the new one, so the logged lengths
            // describe what was just watched.
            val textureView = getTextureVideoView(currentPosition)
            if (textureView != null && textureView.player != null) {
                try {
                    val playerD = textureView.player?.currentPosition
                    val endD = if (textureView.player != null) {
                        textureView.player?.duration?.toFloat()
                    } else {
                        null
                    }
                    // Skip when the player has no known duration yet
                    if (endD != -9.223372E18f) {
                        val properties: MutableMap<String?, Any?> =
                            HashMap<String?, Any?>()
                        if (endD != null) {
                            // Lengths are logged in seconds. A duration of 30000 ms gives
                            // video_length 30.0, and a position of 4500 ms gives video_view_length
                            // 4.5.
                            properties["video_length"] = endD / 1000
                        }
                        if (playerD != null) {
                            properties["video_view_length"] = playerD / 1000f
                        }
                        val segmentProperties = Properties()
                        segmentProperties.putAll(properties)

                        if (currentPosition != adapterPosition) {
                            // Moving to a lower position logs "Swipe Down" and moving to a higher
                            // one logs "Swipe Up". Both are tagged with the item that was left.
                            if (currentPosition > adapterPosition) {
                                sendFeedEvent(
                                    "Swipe Down",
                                    segmentProperties,
                                    currentPosition
                                )
                            } else {
                                sendFeedEvent(
                                    "Swipe Up",
                                    segmentProperties,
                                    currentPosition
                                )
                            }
                        }
                        if (playerD != null && endD != null) {
                            // Watch fraction is position divided by duration, and the thresholds
                            // add up. Watching 12 s of a 20 s video gives 0.6, which sends
                            // Impression, First Quartile and Watched, but not Third Quartile.
                            val playingDuration: Float = playerD / endD
                            if (playingDuration >= 0.02f) {
                                sendFeedEvent(
                                    "Video Impression",
                                    segmentProperties,
                                    currentPosition
                                )
                            }
                            if (playingDuration >= 0.25f) {
                                sendFeedEvent(
                                    "Video First Quartile",
                                    segmentProperties,
                                    currentPosition
                                )
                            }
                            if (playingDuration >= 0.5f) {
                                sendFeedEvent(
                                    "Video Watched",
                                    segmentProperties,
                                    currentPosition
                                )
                            }
                            if (playingDuration >= 0.75f) {
                                sendFeedEvent(
                                    "Video Third Quartile",
                                    segmentProperties,
                                    currentPosition
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    Utility.showLogException(e)
                }
            }

            // A feed that was muted by audio-focus loss is unmuted on every item change, and audio
            // focus is requested again. A mute the user chose, stored as MUTED, is kept.
            if (GenuinAudioManager.getCurrentAudioStatus() ==
                FeedAudioStatus.MUTED_BY_AUDIO_FOCUS
            ) {
                playCurrentItemByType()
                GenuinAudioManager.manageAudioFocus(true)
            }
            if (currentPosition != adapterPosition) {
                // Posted, so it runs after this callback has set currentPosition to the new item.
                feedViewPager.post { playVideoAt(adapterPosition) }
            }

            // Neighbours at -1 or past the end have no tagged player view, so resetVideoAt does
            // nothing for them.
            preloadAdjacentVideo(adapterPosition - 1)
            preloadAdjacentVideo(adapterPosition + 1)



            if (profileFeeds.size > 0 && getRepostView() != null) {
                if (itemChangeCount % 5 == 0) {
                    showRepostTooltip()
                }
                itemChangeCount++
            }

            // Position 0 asks for items before the first one. Within five of the end, the next
            // page is requested unless isEndOfFeed is set. Example: with 20 items, landing on 15
            // calls loadMoreFeeds(false). When offline, only the very last item adds the
            // no-internet placeholder.
            if (!isAutoPlayEnabled) {
                if (adapterPosition == 0) {
                    if (Utility.isNetworkAvailable(context)) {
                        loadMoreFeeds(true)
                    }
                } else if (!isEndOfFeed && adapterPosition >= profileFeeds.size - 5) {
                    if (Utility.isNetworkAvailable(context)) {
                        loadMoreFeeds(false)
                    } else if (adapterPosition == profileFeeds.size - 1) {
                        updateNoInternetState()
                    }
                }
            }

            currentPosition = adapterPosition
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unregisters here rather than in onDestroyView, matching a registration that can outlive a
     * view.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Releases what onViewCreated started: the 50 ms progress timer and the settings observer.
     * Each view lifetime therefore registers and releases them exactly once.
     */
    override fun onDestroyView() {
        _binding = null
        progressTimer?.cancel()
        progressTimer = null

        if (volumeObserver != null && context?.contentResolver != null) {
            context?.contentResolver?.unregisterContentObserver(volumeObserver!!)
        }
        super.onDestroyView()
    }

    /**
     * Stops and clears the players of up to eleven cells centred on the current item. The two
     * loops clamp the range to 0..size-1; for example, item 2 in a 5-item feed gives 0..4. Cells
     * that are not attached have no view and are skipped.
     */
    override fun onDetach() {
        try {
            val centerItemPosition = feedViewPager.getCurrentItem()
            var start = centerItemPosition - 5
            var end = centerItemPosition + 5

            // Clamp the range around the current item to the feed bounds
            while (start < 0) {
                start++
            }
            while (end >= profileFeeds.size) {
                end--
            }

            for (i in start..end) {
                val textureView = getTextureVideoView(i)
                if (textureView != null && textureView.player != null) {
                    textureView.player?.stop()
                    textureView.player?.clearMediaItems()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDetach()
    }

    /**
     * The message id from the arguments. onViewCreated asks for the first page around it.
     */
    internal val startVideoId: String get() = fromMessageId

    @Subscribe
    fun onEditPostEvent(event: EditPostEvent) {
        activity?.runOnUiThread {
            handleEditPostEvent(event)
        }
    }

    @Subscribe
    fun onMessageDelete(messageUpdateEvent: MessageUpdateEvent) {
        activity?.runOnUiThread {
            handleMessageDeleted(messageUpdateEvent)
        }
    }

    /**
     * Goes through setAudioMuted(true), which records MUTED_BY_AUDIO_FOCUS, so the next item
     * change will unmute again.
     */
    @Subscribe
    fun onMuteViaFocusLoss(event: MuteViaFocusLossEvent) {
        activity?.runOnUiThread {
            muteAudio()
        }
    }

    /**
     * Pauses without the fragment-switch flag and cancels any pending CUSTOM autoplay start, so
     * the timer cannot restart playback in the background.
     */
    override fun onPause() {
        pauseCurrentVideo(false)

        customStartTimer?.cancel()
        customStartTimer = null

        isFeedHidden = true
        super.onPause()
    }


    /**
     * Clears isFeedHidden. Playback resumes here only when the host is ViewProfileActivity, that
     * activity reports that video should play, and this fragment is visible.
     */
    override fun onResume() {
        super.onResume()
        isFeedHidden = false

        if (activity !is FeedActivity && context is ViewProfileActivity) {
            if (activity is FeedActivity) {
                if ((activity as FeedActivity).shouldVideoPlay() && isCurrentVisibleFragment()
                    && ((activity as FeedActivity).currentIndex == currentTab)) {
                    if(isVisible){

                        resumeCurrentVideo()

                    }
                }
            } else if (activity is ViewProfileActivity) {
                if ((activity as ViewProfileActivity).shouldVideoPlay() && isVisible) {

                    resumeCurrentVideo()
                }
            }
        }
    }

    @Subscribe
    fun onWalletRewardsUpdated(event: WalletPointsEvent) {
        activity?.runOnUiThread {
            updateWalletBalance(event)
        }
    }

    override fun onScroll(scrollPosition: Float, currentIndex: Int, newIndex: Int, currentHolder: RecyclerView.ViewHolder?, newCurrent: RecyclerView.ViewHolder?) {
        Utility.showLog("Scroll", scrollPosition.toString()+" "+currentIndex+" "+newIndex)
    }

    /**
     * Stops any running tap-icon animation as soon as a swipe begins.
     */
    override fun onScrollStart(currentItemHolder: RecyclerView.ViewHolder, adapterPosition: Int) {
        Utility.clearTapIconAnimation(binding.ivTapIcon)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each edge gets a 54 dp side zone. A hold that starts in one speeds playback up instead
        // of pausing it.
        sideZoneWidth =
            Utility.dpToPx(54f, context)
        // Observes the whole Settings.System content URI with descendants, so a change under any
        // system setting reaches the observer. onDestroyView unregisters it.
        volumeObserver = VolumeObserver(
            requireContext(),
            Handler(Looper.getMainLooper()),
            FeedProfileFragmentPrepareVolumeObserverClosure(this)
        )

        context?.contentResolver?.registerContentObserver(
            android.provider.Settings.System.CONTENT_URI,
            true,
            volumeObserver!!
        )

        // registerForActivityResult must be called before the fragment is started, and
        // onViewCreated runs before onStart.
        registerResultLaunchers()

        binding.llBack.setOnClickListener(this)
        binding.tutorialRepost.setOnClickListener(this)
        binding.cvWallet.setOnClickListener(this)
        binding.llClickablePostMuteUnMute.setOnClickListener(this)

        progressTimer?.cancel()
        // A Timer thread runs the progress task every 50 ms, starting at once. Any earlier timer
        // is cancelled first.
        progressTimer = Timer().also { it.schedule(FeedProfileFragmentSetProgressForVideoClosure(this), 0L, 50L) }

        // The wallet card appears only when wallets are enabled, the profile is not a brand and
        // locked actions are allowed. A missing wallet model shows a balance of 0.0.
        if (WalletManager.isWalletEnabled && !WalletManager.isBrandProfile && SDKSettings.canPerformLockedAction(requireContext())) {
            binding.cvWallet.visibility = View.VISIBLE
            binding.tvWalletAmount.text = Utility.formatBalance(WalletManager.getWalletModel()?.currentBalance ?: 0.0)
        }

        if (isOwnProfile) {
            binding.tvFeedHeader.text = activity?.resources?.getString(R.string.your_posts)
        } else {
            binding.tvFeedHeader.text = activity?.resources?.getString(R.string.other_user_posts)?.let { String.format(it, userName) }
        }
        // Loads the first page around the starting video. An empty id sends no position parameter
        // at all.
        callApiForProfileFeed(startVideoId)
    }

    /**
     * Builds the more-options sheet for the current item. Loops and clickable posts always get
     * details. When locked actions are allowed, owners get download and, unless the message is a
     * repost, edit, while everyone else gets report. Delete appears when the adapter allows it.
     * The listeners capture data, the item at open time, so actions apply to it even if the pager
     * moves.
     */
    fun openBottomSheetDialog() {
        try {
            bottomSheetView = layoutInflater.inflate(R.layout.alert_more_options, null)

            val txtReport = bottomSheetView?.findViewById<TextView>(R.id.txtReport)
            val tvRTDetails = bottomSheetView?.findViewById<TextView>(R.id.tvRTDetails)
            val viewDivider = bottomSheetView?.findViewById<View>(R.id.viewDivider)
            val tvDownloadVideo = bottomSheetView?.findViewById<TextView>(R.id.tvDownloadVideo)
            val viewDividerDownload = bottomSheetView?.findViewById<View>(R.id.viewDividerDownload)
            val txtDelete = bottomSheetView?.findViewById<TextView>(R.id.txtDelete)
            val viewDividerDelete = bottomSheetView?.findViewById<View>(R.id.viewDividerDelete)
            val tvEditPost = bottomSheetView?.findViewById<CustomTextView>(R.id.tvEditPost)
            val viewDividerEditPost = bottomSheetView?.findViewById<View>(R.id.viewDividerEditPost)
            val cardCancel = bottomSheetView?.findViewById<CardView>(R.id.cardCancel)
            val data: ExploreViewModel<*> = profileFeeds[feedViewPager.currentItem]

            if (data.type == ExploreVideoType.LOOP || data.type == ExploreVideoType.CLICKABLE_POST) {
                val loopsModel: LoopsModel = data.obj as LoopsModel

                // A null message list gives index 0, and the safe call then leaves messageModel
                // null.
                val indexToFind = if (loopsModel.messages != null) loopsModel.messages!!.size - 1 else 0
                val messageModel = loopsModel.messages?.get(indexToFind)

                tvRTDetails?.visibility = View.VISIBLE
                if (SDKSettings.canPerformLockedAction(requireContext())) {
                    viewDivider?.visibility = View.VISIBLE
                    if (loopsModel.ownerId != null && loopsModel.ownerId.equals(getLoggedInUserId(), true)) {
                        tvDownloadVideo?.visibility= View.VISIBLE
                        viewDividerDownload?.visibility = View.VISIBLE
                        txtReport?.visibility = View.GONE

                        if (messageModel?.repostModel != null) {
                            tvEditPost?.visibility = View.GONE
                            viewDividerEditPost?.visibility = View.GONE
                        } else {
                            tvEditPost?.visibility = View.VISIBLE
                            viewDividerEditPost?.visibility = View.VISIBLE
                        }
                    } else {
                        txtReport?.visibility = View.VISIBLE
                        tvDownloadVideo?.visibility= View.GONE
                        viewDividerDownload?.visibility = View.GONE

                        tvEditPost?.visibility = View.GONE
                        viewDividerEditPost?.visibility = View.GONE
                    }

                    feedAdapter?.let {
                        if (it.isDeleteVideoEnable(data)) {
                            txtDelete?.visibility = View.VISIBLE
                            // The delete divider is shown only when the report row is also
                            // visible.
                            if (txtReport?.visibility == View.VISIBLE) {
                                viewDividerDelete?.visibility = View.VISIBLE
                            }
                        }
                    }
                } else {
                    txtReport?.visibility = View.GONE
                }
            }

            tvEditPost?.setOnClickListener { v->
                onEditPostClick(data, v)
            }

            tvRTDetails?.setOnClickListener { v ->
                openLoopDetails(data, v)
            }

            cardCancel?.setOnClickListener {v ->
                onMoreOptionsCancelClick(v)
            }

            txtReport?.setOnClickListener {v->
                onReportVideoClicked(v)
            }

            tvDownloadVideo?.setOnClickListener {v->
                onDownloadClick(this, data, v)
            }

            txtDelete?.setOnClickListener {v->
                onDeleteClick(this, v)
            }

            moreOptionsSheet = BottomSheetDialog(activity as Context, R.style.BottomSheetDialogStyle)

            moreOptionsSheet?.setContentView(bottomSheetView as View)
            moreOptionsSheet?.setCancelable(true)
            // Cancelling the sheet resumes playback and logs the same cancel event as the cancel
            // card.
            moreOptionsSheet?.setOnCancelListener { dialog ->
                onMoreOptionsDismiss(dialog)
            }
            moreOptionsSheet?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Submit stays disabled until a reason is checked. Any check enables it, and nothing disables
     * it again. Only cancelling, not submitting, goes through onReportDialogClosed.
     */
    fun openBottomSheetDialogForReport() {
        bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_report_video, null)
        val radioGroup = bottomSheetView?.findViewById<RadioGroup>(R.id.radioGroup)
        val btnContinue = bottomSheetView?.findViewById<CustomMaterialButton>(R.id.btnContinue)
        btnContinue?.setEnableDisable(false)

        radioGroup?.setOnCheckedChangeListener { group, checkedId ->
            enableSubmitButton(
                btnContinue,
                group,
                checkedId
            )
        }

        btnContinue?.setOnClickListener {v->
            submitReport(radioGroup, v)
        }

        reportDialog = BottomSheetDialog(activity as Context, R.style.AppBottomSheetDialogTheme)
        reportDialog?.setContentView(bottomSheetView as View)
        reportDialog?.setCancelable(true)
        reportDialog?.setOnCancelListener { dialog ->
            onReportDialogClosed(dialog)
        }
        reportDialog?.show()
    }

    fun getLinkOutPreviewRecycler(): RecyclerView {
        return feedViewPager.findViewWithTag<RecyclerView>("rv_link_out_preview" +feedViewPager.currentItem)
    }

    /**
     * Only clears playWhenReady and leaves isVideoPlaying alone, so a later playCurrentVideo can
     * restart the same video. Audio focus is released only when a player was found.
     */
    fun pauseCurrentVideo(isFragmentSwitch: Boolean) {
        if (isFragmentSwitch)
            isFeedHidden = true
        Utility.showLog("Tag", "Video paused")
        val pvTarget = getTextureVideoView(feedViewPager.currentItem)
        if (pvTarget != null && pvTarget.player != null) {
            pvTarget.player?.playWhenReady = false
            GenuinAudioManager.manageAudioFocus(false)
        }
    }

    /**
     * Starts the player only when this fragment is the visible one, the user has not paused, no
     * profile-completion interruption is active and the cell has a player. The mute state is
     * applied to the current item in every case, without the tap icon.
     */
    fun playCurrentVideo(isFragmentSwitch: Boolean = false) {
        if (isFragmentSwitch)
            isFeedHidden = false
        val pvTarget = getTextureVideoView(feedViewPager.currentItem)
        if (isCurrentVisibleFragment() && isVideoPlaying &&
            !InterruptProfileCompletionManager.isInterruptionFlowActive
            && pvTarget != null && pvTarget.player != null
        ) {
            pvTarget.player?.playWhenReady = true
            GenuinAudioManager.manageAudioFocus(true)
        }

        try {
            if (profileFeeds.isNotEmpty()) {
                val data: ExploreViewModel<*> = profileFeeds[feedViewPager.currentItem]
                if (data.type == ExploreVideoType.LOOP) {
                    updateMuteState(false)
                } else if (data.type == ExploreVideoType.CLICKABLE_POST) {
                    applyMuteState(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getSparkView(): SparkView {
        return feedViewPager.findViewWithTag<SparkView>("ll_spark" +feedViewPager.currentItem)
    }

    // Set when a touch begins in a side zone of the feed
    private var isSideTouch = false
    /**
     * Registered in registerResultLaunchers; its result is handled by
     * handleStoragePermissionResult.
     */
    private var storagePermissionLauncher: ActivityResultLauncher<String>? = null

    /**
     * Time of the last single-tap release. Another release within tapDelay of it is treated as a
     * double tap.
     */
    private var lastTapTime: Long = 0
    /**
     * handleFeedTouch replaces this and tapHandler after every touch event. A double tap may
     * therefore not remove the runnable posted by its first tap, and it is the isSingleTapPending
     * check in handleSingleTap that keeps that runnable from acting.
     */
    private var singleTapRunnable: Runnable? = null

    // Tap actions on the current item are only handled while this is set
    private var isSingleTap = false

    private fun findSparkView(): TextView? {
        return feedViewPager.findViewWithTag("tv_spark" + feedViewPager.currentItem)
    }

    private fun findBottomLayout(): RelativeLayout? {
        return feedViewPager.findViewWithTag("ll_rt_bottom" + feedViewPager.currentItem)
    }

    private fun findCtaTextView(): TextView? {
        return feedViewPager.findViewWithTag("tv_cta_text" + feedViewPager.currentItem)
    }

    /**
     * Shares the item's own share URL, with source type "loop" for loops and clickable posts and
     * an empty type otherwise. Without a URL, only the user's own profile asks generate_share_url
     * for one with type "1", and the callback handles the reply.
     */
    @Suppress("UNCHECKED_CAST")
    fun shareClickManage() {
        if (profileFeeds.size == 0) return
        val shareURL =
            profileFeeds[feedViewPager.currentItem].shareURL
        if (!TextUtils.isEmpty(shareURL)) {
            var sourceType = ""
            val exploreViewModelType =
                profileFeeds[feedViewPager.currentItem].type
            if ((exploreViewModelType == ExploreVideoType.LOOP || exploreViewModelType == ExploreVideoType.CLICKABLE_POST)) sourceType =
                "loop"
            val conversationId =
                profileFeeds[feedViewPager.currentItem].convId
            Utility.shareVideoLink(
                context,
                shareURL, conversationId, sourceType,
                getProfileSourceType()
            )
        } else if (isOwnProfile) {
            try {
                val map = HashMap<String, String>()
                map["type"] = "1"
                BaseAPIService(
                    context,
                    "generate_share_url",
                    true,
                    map,
                    FeedProfileFragmentCallGenerateShareURLClosure(this@FeedProfileFragment),
                    "GET_DATA",
                    true
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Adds at most one NO_INTERNET placeholder at the end of the feed and rebinds. If one already
     * exists, the adapter is told to stop its retry loader instead.
     */
    internal fun updateNoInternetState() {
        if (profileFeeds.count({ it.type == ExploreVideoType.NO_INTERNET }) == 0) {
            binding.shimmerFeedProfile.visibility = View.GONE
            val exploreViewModel = ExploreViewModel<Any?>()
            exploreViewModel.type = ExploreVideoType.NO_INTERNET
            profileFeeds.add(exploreViewModel)
            setupFeedAdapter()
        } else if (feedAdapter != null) {
            feedAdapter!!.manageTryAgainLoader(feedViewPager, false)
        }
    }

    private fun isRepostTutorialVisible(): Boolean {
        return binding.tutorialRepost.visibility == View.VISIBLE
    }

    private fun registerResultLaunchers() {
        storagePermissionLauncher = registerForActivityResult<String, Boolean>(ActivityResultContracts.RequestPermission()) { granted ->
            handleStoragePermissionResult(
                granted
            )
        }
        editLauncher =
            registerForActivityResult<Intent, ActivityResult>(ActivityResultContracts.StartActivityForResult()) { result ->
                onEditPostResult(
                    result
                )
            }
    }

    /**
     * Scrolls to the first placeholder, posted so that it runs after pending work. Without a
     * placeholder nothing happens.
     */
    internal fun scrollToNoInternetItem() {
        var position = -1
        for (i in profileFeeds.indices) {
            if (profileFeeds[i].type == ExploreVideoType.NO_INTERNET) {
                position = i
                break
            }
        }
        if (position != -1) {
            val finalPosition = position
            feedViewPager.post { feedViewPager.scrollToPosition(finalPosition) }
        }
    }

    /**
     * The first repost tap, tracked by a shared preference, shows the tutorial overlay and pauses
     * instead of opening anything. Later taps are debounced and open RepostNewActivity with the
     * source ids and thumbnail; sourceContentType is 2 for loops and clickable posts and 1
     * otherwise.
     */
    internal fun onRepostClick() {
        if (!SharedPrefUtils.getBoolPreference(
                context,
                "is_shown_intro_repost"
            )
        ) {
            SharedPrefUtils.setBoolPreference(
                context,
                "is_shown_intro_repost", true
            )
            binding.tutorialRepost.visibility = View.VISIBLE
            pauseCurrentVideo(false)
        } else {
            if (SystemClock.elapsedRealtime() - this@FeedProfileFragment.lastClickTime < 1000) {
                return
            }
            this@FeedProfileFragment.lastClickTime = SystemClock.elapsedRealtime()
            val exploreViewModel = profileFeeds[feedViewPager.currentItem]
            val intent = Intent(context, RepostNewActivity::class.java)
            intent.putExtra("sourceVideoId", exploreViewModel.convId)
            intent.putExtra("sourceParentId", exploreViewModel.feedId)
            intent.putExtra("sourceThumbnail", exploreViewModel.feedThumbnail)
            val feedType =
                exploreViewModel.type
            val isLoopOrPost =
                feedType == ExploreVideoType.LOOP || feedType == ExploreVideoType.CLICKABLE_POST
            intent.putExtra(
                "sourceContentType",
                if (isLoopOrPost) 2 else 1
            )
            if (activity != null) requireActivity().startActivity(intent)
            if (activity != null) requireActivity().overridePendingTransition(
                R.anim.slide_in_up,
                R.anim.slide_out_up
            )
        }
    }

    /**
     * The first call creates the adapter over profileFeeds and wires the pager; later calls only
     * rebind everything. Removing each listener before adding it keeps this fragment registered
     * once. One offscreen item keeps both neighbour cells attached, which the position-tag lookups
     * for neighbours rely on.
     */
    internal fun setupFeedAdapter() {
        if (feedAdapter == null) {
            feedAdapter = FeedRTAdapter(
                activity,
                this@FeedProfileFragment,
                profileFeeds,
                isOwnProfile,
                true,
                "profile",
                ""
            )
            feedAdapter!!.setInterfaceListener(FeedProfileFragmentSetFeedAdapterListenerClosure(this))
            setFeedTouchListener()
            feedViewPager.setAdapter(feedAdapter)
            feedViewPager.setHasFixedSize(true)
            feedViewPager.removeScrollStateChangeListener(this)
            feedViewPager.addScrollStateChangeListener(this)
            feedViewPager.removeItemChangedListener(this)
            feedViewPager.addOnItemChangedListener(this)
            feedViewPager.setOffscreenItems(1)
            feedViewPager.setItemTransitionTimeMillis(150)
            feedViewPager.isNestedScrollingEnabled = false
        } else {
            feedAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Used for clickable posts. It sets the current player's volume to 0 or 1 from the shared
     * status and passes the mute flag to the adapter. In MUTE_UNMUTE mode it also updates the
     * clickable-post button. MUTED_BY_AUDIO_FOCUS silences the player but flashes no tap icon.
     */
    private fun applyMuteState(showToast: Boolean) {
        // Find the current video view and apply mute state
        val currentPosition = feedViewPager.currentItem
        val textureVideoView = getTextureVideoView(currentPosition)
        if (textureVideoView != null && textureVideoView.player != null) {
            textureVideoView.player?.volume =
                if (GenuinAudioManager.getCurrentAudioStatus() === FeedAudioStatus.MUTED ||
                    GenuinAudioManager.getCurrentAudioStatus() === FeedAudioStatus.MUTED_BY_AUDIO_FOCUS
                ) 0f else 1f
        }

        if (feedAdapter != null) feedAdapter!!.setMuted(
            GenuinAudioManager.getCurrentAudioStatus() === FeedAudioStatus.MUTED ||
                    GenuinAudioManager.getCurrentAudioStatus() === FeedAudioStatus.MUTED_BY_AUDIO_FOCUS
        )

        if (showToast) {
            if (GenuinAudioManager.getCurrentAudioStatus() === FeedAudioStatus.MUTED) {
                Utility.showTapIconToast(binding.ivTapIcon, R.drawable.ic_mute)
            } else if (GenuinAudioManager.getCurrentAudioStatus() === FeedAudioStatus.UNMUTED) {
                Utility.showTapIconToast(binding.ivTapIcon, R.drawable.ic_unmute)
            }
        }

        if (SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE) {
            if (GenuinAudioManager.getCurrentAudioStatus() === FeedAudioStatus.UNMUTED) {
                binding.ivClickableMuteUnMute.setImageResource(R.drawable.ic_unmute)
            } else {
                binding.ivClickableMuteUnMute.setImageResource(R.drawable.ic_mute)
            }
        }
    }

    /**
     * Restores the cell's overlay icon after a long press. In MUTE_UNMUTE mode a dimmed mute glyph
     * (alpha 0.4) shows while sound is off. Otherwise a full play glyph shows while paused, except
     * on clickable posts, which use their separate button.
     */
    internal fun updateTapIconState() {
        if (SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE) {
            if (GenuinAudioManager.getCurrentAudioStatus() !== FeedAudioStatus.UNMUTED) {
                getCurrentMuteIconView()?.alpha = 0.4f
                getCurrentMuteIconView()?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_mute,
                        null
                    )
                )
                getCurrentMuteIconView()?.visibility = View.VISIBLE
            }
        } else {
            val currentPosition = feedViewPager.currentItem
            if (!isVideoPlaying && profileFeeds[currentPosition].type != ExploreVideoType.CLICKABLE_POST) {
                getCurrentMuteIconView()?.alpha = 1f
                getCurrentMuteIconView()?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_play,
                        null
                    )
                )
                getCurrentMuteIconView()?.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        private fun onReportedDialogOk(fragment: FeedProfileFragment, view: View) {
            if (fragment.reportedDialog != null) {
                fragment.reportedDialog!!.dismiss()
            }
            fragment.playCurrentVideo()
        }

        private fun onDialogDismissed(fragment: FeedProfileFragment, di: DialogInterface) {
            fragment.playCurrentVideo()
        }

        /**
         * Matches the event against the first message of each loop item and updates the stored
         * count. If no item matches, the cast of null throws, so an unknown id changes nothing.
         * The text is updated only if that cell is currently attached.
         */
        fun updateCommentCount(fragment: FeedProfileFragment, event: FeedCommentCountEvent) {
            try {
                val loopsModel = fragment.profileFeeds.firstOrNull { it.obj is LoopsModel && (it.obj as LoopsModel).messages?.get(0)?.messageId == event.messageId }
                (loopsModel?.obj as LoopsModel).commentsCount = event.count.toString()
                val position = fragment.profileFeeds.indexOf(loopsModel!!)
                val commentCountView = fragment.feedViewPager.findViewWithTag<TextView>("tv_comment_count" + position)
                commentCountView?.text = com.lanmedor.sdk.common.Utility.formatNumber(event.count)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Only loops and clickable posts supply a download URL, taken from mp4Url. Other items
         * leave it empty and nothing is saved. Without storage permission, the launcher asks first
         * and the result handler saves the file.
         */
        fun onDownloadClick(fragment: FeedProfileFragment, exploreVideoModel: ExploreViewModel<*>, @Suppress("UNUSED_PARAMETER") v: View?) {
            if (com.lanmedor.sdk.common.Utility.isMultipleTimeClicked()) return

            fragment.moreOptionsSheet?.dismiss()
            // Stored on the fragment so that handleStoragePermissionResult can still read it after
            // the permission prompt.
            fragment.downloadUrl = ""
            if (exploreVideoModel.type == ExploreVideoType.LOOP || exploreVideoModel.type == ExploreVideoType.CLICKABLE_POST) {
                fragment.downloadUrl = (exploreVideoModel.obj as LoopsModel).mp4Url.toString()
            }
            fragment.downloadVideo = DownloadVideo(fragment.activity)
            fragment.downloadVideo?.setDownloadListener(FeedProfileFragmentOpenBottomSheetDialogClosure5x1(fragment))

            if (!TextUtils.isEmpty(fragment.downloadUrl)) {
                if (fragment.downloadVideo?.isPermissionGranted() == false) {
                    fragment.storagePermissionLauncher?.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else {
                    fragment.downloadVideo?.saveDownloadedLoopVideoToGallery(fragment.downloadUrl)
                }
            }
        }

        @Suppress("UNUSED_PARAMETER")
        fun onDeleteClick(fragment: FeedProfileFragment, v: View?) {
            if (com.lanmedor.sdk.common.Utility.isMultipleTimeClicked()) return

            fragment.moreOptionsSheet?.dismiss()
            // the loop's last video goes with its loop
            val loop = fragment.profileFeeds[fragment.feedViewPager.currentItem].obj as? LoopsModel
            // noOfVideos is compared as the string "1". Any other value, or an item that is not a
            // loop, gets the single-post delete dialog.
            if (loop?.group?.noOfVideos == "1") fragment.manageLastVideoDelete() else fragment.showDeletePostDialog()
        }

        /**
         * Deletes the whole loop by sending its chat_id in a DELETE request to conversation. The
         * callback receives the removed model.
         */
        fun confirmDeleteLoop(dialog: Dialog, fragment: FeedProfileFragment, @Suppress("UNUSED_PARAMETER") v: View?) {
            dialog.dismiss()
            try {
                val model = fragment.profileFeeds[fragment.feedViewPager.currentItem]
                val map = HashMap<String, Any?>().apply {
                    put("chat_id", model.feedId)
                }
                BaseAPIService(fragment.context, "conversation", true, map, FeedProfileFragmentCallDeleteLoopClosure(model, fragment), "DELETE_WITH_QUERY", true)
            } catch (e: Exception) {
                com.lanmedor.sdk.common.Utility.showLogException(e)
            }
        }

        @Suppress("UNUSED_PARAMETER")
        fun resumeVideoOnDismiss(f: FeedProfileFragment, di: DialogInterface?) {
            f.playCurrentVideo()
        }

        /**
         * Only the message id, user name, user id, comment flag and tab are required. The rest
         * default to a non-brand profile with no page session.
         */
        @JvmStatic
        fun newInstance(
            messageId: String,
            userName: String,
            userId: String,
            isCommentOpen: Boolean,
            currentTab: Int,
            isBrand: Boolean = false,
            brandId: Int = 0,
            pageSession: String = ""
        ): FeedProfileFragment {
            return FeedProfileFragment().apply {
                arguments = Bundle().apply {
                    putString("pageSession", pageSession)
                    putString("fromMessageId", messageId)
                    putString("userName", userName)
                    putString("userId", userId)
                    putBoolean("isCommentOpen", isCommentOpen)
                    putInt("currentTab", currentTab)
                    putBoolean("isBrand", isBrand)
                    putInt("brandId", brandId)
                }
            }
        }
    }

    /**
     * Runs 500 ms into a hold, and only acts while playing. It hides the overlays. A hold that
     * began in a side zone plays at 2x and vibrates when playback speed is enabled; any other hold
     * pauses. Release in handleFeedTouch restores speed and overlays.
     */
    private fun handleLongPress() {
        isLongPressActive = true
        if (isVideoPlaying) {
            findBottomLayout()?.visibility = View.GONE
            binding.rlTop.visibility = View.GONE
            getCurrentMuteIconView()?.visibility = View.GONE
            if (SDKSettings.mobileConfigs().playBackSpeedEnabled && isSideTouch) {
                val view: PlayerView? = getTextureVideoView(feedViewPager.currentItem)
                if (view != null) {
                    binding.llPlaybackSpeed.visibility = View.VISIBLE
                    Utility.vibrateDevice(requireActivity())
                    view.player?.setPlaybackSpeed(2f)
                }
            } else {
                pauseCurrentVideo(false)
            }
        }
    }

    private fun dismissTooltip() {
        if (isAdded && tooltip != null && tooltip!!.isShowing) {
            tooltip?.dismiss()
        }
    }

    private fun muteAudio() {
        setAudioMuted(true)
    }

    internal fun getProfileSourceType(): String {
        return if (isOwnProfile) {
            "profile"
        } else {
            "other_profile"
        }
    }

    private var downloadUrl: String? = null

    // Requests the page before the first item, or after the last item that is not a no-internet placeholder.
    fun loadMoreFeeds(isPrevious: Boolean) {
        if (isPrevious) {
            callApiForProfileFeed(firstVideoId = profileFeeds[0].convId)
        } else {
            // Skips the placeholder so paging continues from real content. Example: for [A, B, C,
            // NO_INTERNET] this sends last_video_id C.
            callApiForProfileFeed(lastVideoId = profileFeeds.last { it.type != ExploreVideoType.NO_INTERNET }.convId)
        }
    }

    /**
     * Double taps call this with true. Logged-out users of the SDK are sent to the login flow with
     * the feed paused, and the spark is left to its callback. Otherwise the last message flips:
     * already sparked with false unsparks, and anything else sparks, so a double tap on a sparked
     * item sends a spark again.
     */
    fun manageSparkUnSpark(sparked: Boolean) {
        val position = feedViewPager.currentItem
        val model = profileFeeds[position]

        if (SDKSettings.isFromSdk && !SDKSettings.isLoggedIn(context as Context)) {
            pauseCurrentVideo(false)
            customStartTimer?.cancel()
            customStartTimer = null
            KSLoginFlow(context as Activity, FeedProfileFragmentManageSparkUnSparkClosure(this, sparked), "feed", "SPARK", model)
            return
        }

        if ((model.type == ExploreVideoType.LOOP) || (model.type == ExploreVideoType.CLICKABLE_POST)) {
            if (sparked) {
                val textureView = getTextureVideoView(feedViewPager.currentItem)
                // toastY is the player's vertical centre on screen minus the status bar. A 1000 px
                // tall player at y 200 with a 60 px bar gives 500 + 200 - 60 = 640.
                val toastY = (textureView?.height ?: 0)/2 + (IntArray(2).also {
                    textureView?.getLocationOnScreen(it)
                })[1] - Utility.getStatusBarHeight(context)
                Utility.showReactionToast(requireActivity(), toastY)
            }
            val loopsModel = model.obj as LoopsModel
            if (loopsModel.messages != null && loopsModel.messages!!.size > 0) {
                val lastMessage = loopsModel.messages!![loopsModel.messages!!.size - 1]
                if (lastMessage.isSparked && !sparked) {
                    getSparkView()!!.setUnSpark(true)
                    lastMessage.sparkStatus = false
                    SparkManager.spark(activity as Activity, lastMessage, lastMessage.messageId!!, SparkContentType.CONVERSATION_VIDEO.value, false, "feed")
                } else {
                    getSparkView()!!.setSpark(true)
                    if (!lastMessage.isSparked) lastMessage.sparkStatus = true
                    SparkManager.spark(activity as Activity, lastMessage, lastMessage.messageId!!, SparkContentType.CONVERSATION_VIDEO.value, true, "feed")
                }
                // sparkCount is parsed as a Long for display, so it must contain only digits.
                if (!TextUtils.isEmpty(lastMessage.sparkCount)) {
                    findSparkView()!!.text = Utility.formatNumber(lastMessage.sparkCount.toLong())
                }
            }
        }
    }

    fun getMuteIconView(position: Int): ImageView? {
        return feedViewPager.findViewWithTag("iv_mute" + position)
    }

    fun getLinkOutPreviewView(): CardView? {
        return feedViewPager.findViewWithTag("card_link_out_preview" + feedViewPager.currentItem)
    }

    fun getRtBottomLayout(position: Int): RelativeLayout? {
        return feedViewPager.findViewWithTag("ll_rt_bottom" + position)
    }

    fun getCtaCardView(): CardView? {
        return feedViewPager.findViewWithTag("card_cta" + feedViewPager.currentItem)
    }

    fun getOverlayView(position: Int): RelativeLayout? {
        return feedViewPager.findViewWithTag("overlay" + position)
    }

    fun getDescriptionView(): TextView? {
        return feedViewPager.findViewWithTag("tv_desc" + feedViewPager.currentItem)
    }

    /**
     * true records MUTED_BY_AUDIO_FOCUS and false records MUTED. Both silence the player, but only
     * the audio-focus value is undone by onCurrentItemChanged. The current item is then refreshed
     * with the tap icon shown.
     */
    fun setAudioMuted(isMuted: Boolean) {
        GenuinAudioManager.currentAudioStatus = if (isMuted) FeedAudioStatus.MUTED_BY_AUDIO_FOCUS else FeedAudioStatus.MUTED
        val pos = feedViewPager.currentItem
        val model = profileFeeds[pos]
        if (model.type == ExploreVideoType.LOOP) {
            updateMuteState(true)
        } else if (model.type == ExploreVideoType.CLICKABLE_POST) {
            applyMuteState(true)
        }
    }

    /**
     * Used for loops. It flashes the mute or unmute icon when asked and sets the player's volume.
     * In MUTE_UNMUTE mode it also shows the mute icon on the current cell and on loop neighbours
     * while muted. With showTapIcon it logs "Muted" or "Unmuted".
     */
    fun updateMuteState(showTapIcon: Boolean) {
        if (showTapIcon) {
            when (GenuinAudioManager.currentAudioStatus) {
                FeedAudioStatus.MUTED -> {
                    Utility.showTapIconToast(binding!!.ivTapIcon, R.drawable.ic_mute)
                }
                FeedAudioStatus.UNMUTED -> {
                    Utility.showTapIconToast(binding!!.ivTapIcon, R.drawable.ic_unmute)
                }
                else -> {}
            }
        }

        val position = feedViewPager.currentItem

        val textureView = getTextureVideoView(position)
        textureView?.player?.let { player ->
            player.volume = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED ||
                               GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) 0.0f else 1.0f
        }

        if (SDKSettings.tapBehaviorType() != TapBehaviorType.MUTE_UNMUTE) {
            // In PLAY_PAUSE mode the cell icons show play state, so only the volume changes here.
            return
        }

        val viewCurrent = getMuteIconView(position)

        if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
            if (!isRepostTutorialVisible()) {
                // The delayed update reads the status again when it runs, so a change made within
                // those 300 ms wins.
                Handler(Looper.getMainLooper()).postDelayed({ updateMuteIcon(viewCurrent)}, 300)
            } else {
                viewCurrent?.visibility = View.GONE
            }
        } else {
            viewCurrent?.visibility = View.GONE
        }

        try {
            var viewPrevious = getMuteIconView(position - 1)
            if (viewPrevious != null && profileFeeds[position-1].type == ExploreVideoType.LOOP) viewPrevious.visibility = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) View.VISIBLE else View.GONE

            var viewNext = getMuteIconView(position + 1)
            if (viewNext != null && profileFeeds[position+1].type == ExploreVideoType.LOOP) viewNext.visibility = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }

        feedAdapter?.setMuted(GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS)

        if (showTapIcon) {
            val action = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) "Muted" else "Unmuted"
            val props = Properties()
            sendFeedEvent(action, props, feedViewPager.currentItem)
        }
    }

    fun getCurrentMuteIconView(): ImageView? {
        return feedViewPager.findViewWithTag("iv_mute${feedViewPager.currentItem}")
    }

    private fun findDescriptionTextView(position: Int): TextView? {
        return feedViewPager.findViewWithTag("tv_desc$position")
    }

    fun getAdLinkOutPreviewCard(): CardView?
        {
            return feedViewPager.findViewWithTag("card_ad_link_out_preview" + feedViewPager.getCurrentItem())
        }
    /**
     * Ids collected for callGetLinkOutDetails; null entries are sent as 0.
     */
    internal val linkOutsIds = ArrayList<Int?>()

    private fun onVideoDeleteDialogDismissed(dialog: DialogInterface?) {
        playCurrentVideo()
    }

    /**
     * Chooses the brand or the user feed endpoint, then at most one position parameter, checked in
     * this order: from_video_id, first_video_id, last_video_id. Example: loadMoreFeeds(false)
     * sends only last_video_id. The callback receives the parameters and all three ids.
     */
    fun callApiForProfileFeed(fromVideoId: String = "", firstVideoId: String = "", lastVideoId: String = "") {
        val params = HashMap<String, Any>()
        val url = if (isBrand) {
            params["brand_id"] = brandId
            "feed/brand"
        } else {
            params["user_id"] = userId
            "profile/feed"
        }

        if (!TextUtils.isEmpty(this.pageSession)) {
            params["page_session"] = this.pageSession
        }

        if (!TextUtils.isEmpty(fromVideoId)) {
            params["from_video_id"] = fromVideoId
        } else if (!TextUtils.isEmpty(firstVideoId)) {
            params["first_video_id"] = firstVideoId
        } else if (!TextUtils.isEmpty(lastVideoId)) {
            params["last_video_id"] = lastVideoId
        }

        isAutoPlayEnabled = true
        BaseAPIService(
            activity, url, true, params,
            FeedProfileFragmentCallApiForProfileFeedClosure(this, params, fromVideoId, firstVideoId, lastVideoId),
            "GO_GET_DATA", false
        )
    }

    /**
     * Stops at the first loop or clickable-post item whose last message id matches the edited
     * message. A description change redraws that cell's group info if its holder is attached.
     * Changed link-outs on the current item reset the card: it is shown again at once if it was
     * visible, otherwise the countdown starts again.
     */
    private fun handleEditPostEvent(event: EditPostEvent) {
        var loopsModel: LoopsModel? = null
        var messageModel: MessageModel? = null
        val messageJson = event.getMessageJsonObj()
        val messageId = if (messageJson != null) messageJson.optString("message_id", "") else null
        for (i in profileFeeds.indices) {
            val model = profileFeeds[i]
            if (model.type === ExploreVideoType.LOOP || model.type === ExploreVideoType.CLICKABLE_POST
            ) {
                loopsModel = model.obj as LoopsModel
                messageModel = if (loopsModel.getMessages() != null) loopsModel.getMessages()
                    ?.get(loopsModel.getMessages()!!.size - 1) else null
                if (messageId == if (messageModel != null) messageModel.getMessageId() else null) {
                    // Update the message model
                    Utility.updateMessageModelAfterEditPost(messageJson, messageModel)

                    // Show UI updates
                    if (messageJson != null && messageJson.has("description_text")) {
                        // Find the correct view holder based on position i
                        val holder = feedViewPager
                            .findViewHolderForAdapterPosition(i) as FeedRTAdapter.ViewHolder?
                        if (holder != null && feedAdapter != null) {
                            feedAdapter!!.showLoopGroupInfo(holder, loopsModel)
                        }
                    }
                    if (messageJson != null && messageJson.has("linkouts")
                            && messageId == profileFeeds[feedViewPager.currentItem].getConvId()
                            && getLinkOutPreviewView() != null) {
                        val isLinkoutVisible = getLinkOutPreviewView()?.visibility == View.VISIBLE
                        hideViewsForPosition(feedViewPager.currentItem)
                        messageModel?.setLinkoutTimerInitiated(false)
                        if (messageModel?.getLinkOuts() != null && messageModel.getLinkOuts()!!.size > 0) {
                            if (isLinkoutVisible) {
                                showLinkOutPreview(messageModel)
                            } else {
                                if (linkOutTimer != null) {
                                    linkOutTimer!!.cancel()
                                }
                                if (getLinkOutPreviewView() == null) {
                                    return
                                }
                                if (getLinkOutPreviewView()?.visibility != View.VISIBLE) {
                                    linkOutTimer = FeedProfileFragmentShowLinkOutsClosure(
                                        this, messageModel,
                                        SDKSettings.linkoutDelay(), SDKSettings.linkoutDelay()
                                    )
                                    linkOutTimer!!.start()
                                }
                            }
                        }
                    }
                    break
                }
            }
        }
    }

    /**
     * Handles only deletions that carry an id. Passing status true leaves the pager where it is
     * before the item is removed.
     */
    private fun handleMessageDeleted(event: MessageUpdateEvent) {
        if (!TextUtils.isEmpty(event.messageId) && event.isDeleted) {
            removeFeedByConvId(event.messageId!!, true)
        }
    }

    /**
     * On denial, the settings dialog appears only when the system would not show a rationale. That
     * is the case after a permanent denial.
     */
    private fun handleStoragePermissionResult(isGranted: Boolean) {
        if (isGranted) {
            if (downloadVideo != null && !TextUtils.isEmpty(downloadUrl)) {
                if (downloadVideo != null) downloadVideo!!.saveDownloadedLoopVideoToGallery(
                    downloadUrl
                )
            }
        } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    activity as Activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                val builder = AlertDialog.Builder(activity as Activity)
                builder.setTitle(R.string.storage_permission_dialog_title).setPositiveButton(
                    R.string.txt_toolbar_settings
                ) { dialog: DialogInterface?, which: Int ->
                    this.openAppSettings(
                        dialog,
                        which
                    )
                }.setNegativeButton(
                    R.string.cancel
                ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                    .setMessage(R.string.not_allowed_storage)
                    .setOnCancelListener { dialog: DialogInterface ->
                        this.dismissDialogOnly(
                            dialog
                        )
                    }
                builder.show()
            }
        }
    }


    /**
     * Opens this app's details page in system settings through a package: URI.
     */
    private fun openAppSettings(dialog: DialogInterface?, which: Int) {
        val intent: Intent
        intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", (activity as Activity).packageName, null)
        startActivity(intent)
    }

    private fun dismissDialogOnly(dialog: DialogInterface) {
        dialog.dismiss()
    }

    /**
     * Only RESULT_OK shows the snackbar; the feed content itself is updated by EditPostEvent.
     */
    private fun onEditPostResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            Utility.showPostEditedSnackBar(activity)
        }
    }

    /**
     * Sends every collected id as indexed keys: [5, null] gives linkouts_ids[0]=5 and
     * linkouts_ids[1]=0. An earlier request is cancelled first, and nothing is sent when the list
     * is empty.
     */
    internal fun callGetLinkOutDetails() {
        try {
            if (apiService != null) {
                apiService!!.cancelCall()
            }

            val params = HashMap<String, Any>()
            for (i in linkOutsIds.indices) {
                params["linkouts_ids[$i]"] = if (linkOutsIds[i] != null) linkOutsIds[i]!! else 0
            }

            if (params.isEmpty()) {
                return
            }

            apiService = BaseAPIService(
                context, "linkouts", true, params, FeedProfileFragmentCallGetLinkOutDetailsClosure(this), "GET_DATA", false
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the message's first link-out group on the current cell. The card fades in over 500 ms,
     * the horizontal recycler lists its links, and a CTA button appears when both CTA text and CTA
     * link exist. It logs "Link Viewed"; a CTA tap logs its own event and opens the link in the
     * in-app browser or outside it.
     */
    internal fun showLinkOutPreview(messageModel: MessageModel) {
        val linksModel = if (messageModel.getLinkOuts() != null) messageModel.getLinkOuts()
            ?.get(0) else null
        val isInAppBrowserEnabled = messageModel.isLinkOutsInAppBrowser()

        if (linksModel != null && !TextUtils.isEmpty(
                linksModel.getCtaText()
            ) && !TextUtils.isEmpty(linksModel.getCtaLink())
        ) {
            // Sets the flag on the model itself, so it stays set when the same group is shown
            // again.
            linksModel.isCTAEnabled = true
        }

        if (getLinkOutPreviewView() != null) {
            getLinkOutPreviewView()!!.visibility = View.VISIBLE
        }
        if (getLinkOutPreviewView() != null) {
            getLinkOutPreviewView()!!.setAlpha(0f)
        }
        if (getLinkOutPreviewRecycler() != null) {
            getLinkOutPreviewRecycler().setLayoutManager(LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false))
        }
        if (getLinkOutPreviewRecycler() != null) {
            getLinkOutPreviewRecycler().setAdapter(
                if (activity != null
                )
                    LinksPreviewAdapter(
                        activity!!, linksModel?.getLinks(), linksModel?.isCTAEnabled ?: false, true,
                        FeedProfileFragmentShowLinkOutPreviewClosure1x1(
                            this, isInAppBrowserEnabled, messageModel, linksModel
                        )
                    )
                else null
            )
        }

        if (linksModel != null && linksModel.isCTAEnabled) {
            if (getCtaCardView() != null) {
                getCtaCardView()!!.visibility = View.VISIBLE
            }
            if (getCtaCardView() != null) {
                getCtaCardView()!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val params = HashMap<String, Any>()
                        params["content_id"] = messageModel.getMessageId() ?: ""
                        params["content_category"] = "loop"
                        params["linkout_id"] = messageModel.getLinkOutsId() ?: 0
                        params["no_of_links"] =
                            if (linksModel.getLinks() != null) linksModel.getLinks()!!.size else 0
                        params["link"] = linksModel.getCtaLink() ?: ""
                        params["cta_button"] = "Yes"
                        // Thumbnail and text flags are logged only for a group that holds exactly
                        // one link.
                        if (linksModel.getLinks() != null && linksModel.getLinks()!!.size == 1) {
                            params["thumbnail"] =
                                if (!TextUtils.isEmpty(linksModel.getLinks()!!.get(0)?.getImage())
                                ) "Yes" else "No"
                            params["text"] =
                                if (!TextUtils.isEmpty(linksModel.getLinks()!!.get(0)?.getTitle())
                                ) "Yes" else "No"
                        }
                        params["event_record_screen"] = "feed_profile"
                        params["event_target_screen"] = "web"
                        GenuInApplication.instance
                            .sendEventLogs("Link CTA Button Clicked", params)
                        if (isInAppBrowserEnabled) {
                            Utility.openNormalLink(activity, linksModel.getCtaLink())
                        } else {
                            Utility.openSocialLink(activity, linksModel.getCtaLink())
                        }
                    }
                })
            }
            if (!TextUtils.isEmpty(linksModel.getCtaText())) {
                if (findCtaTextView() != null) {
                    findCtaTextView()!!.text = linksModel.getCtaText()
                }
            }
        } else {
            if (getCtaCardView() != null) {
                getCtaCardView()!!.visibility = View.GONE
            }
        }

        if (getLinkOutPreviewView() != null) {
            getLinkOutPreviewView()!!.animate()?.alpha(1f)?.setDuration(500)
                ?.setListener(FeedProfileFragmentShowLinkOutPreviewClosure3(this))
        }
        val linkoutParams = HashMap<String, Any>()
        linkoutParams["content_id"] = messageModel.getMessageId() ?: ""
        linkoutParams["content_category"] = "loop"
        linkoutParams["linkout_id"] = messageModel.getLinkOutsId() ?: 0
        linkoutParams["no_of_links"] =
            if (linksModel?.getLinks() != null) linksModel.getLinks()!!.size else 0
        linkoutParams["cta_button"] =
            if (linksModel != null && linksModel.isCTAEnabled) "Yes" else "No"
        if (linksModel?.getLinks() != null && linksModel.getLinks()!!.size == 1) {
            linkoutParams["thumbnail"] =
                if (!TextUtils.isEmpty(linksModel.getLinks()!!.get(0)?.getImage())
                ) "Yes" else "No"
            linkoutParams["text"] =
                if (!TextUtils.isEmpty(linksModel.getLinks()!!.get(0)?.getTitle())
                ) "Yes" else "No"
        }
        linkoutParams["event_record_screen"] = "feed_profile"
        linkoutParams["event_target_screen"] = "web"
        GenuInApplication.instance
            .sendEventLogs("Link Viewed", linkoutParams)
    }

    /**
     * Draws the sprite frame for a seek position into the preview image and shows the time; 75000
     * ms is formatted from 75 seconds. A sprite already in the cache directory, named after the
     * last path segment of spriteImagePath, is loaded from disk; otherwise the remote path is
     * loaded. Items without a sprite path are left unchanged.
     */
    fun showSeekPreview(progress: Long) {
        val previewImageView = getPreviewImageView()
        if (getPreviewImageView() == null) return
        val position = feedViewPager.currentItem
        val exploreVideoModel = profileFeeds[position]
        if(!TextUtils.isEmpty(exploreVideoModel.spriteImagePath)) {
            val durationTextView = getPreviewDurationView()
            durationTextView?.text = Utility.formatMinutesSeconds((progress / 1000).toInt())
            val spriteImage = exploreVideoModel.spriteImagePath.substring(exploreVideoModel.spriteImagePath.lastIndexOf('/') + 1)
            val file = (requireContext().cacheDir.absolutePath + File.separator + spriteImage)
            val spriteFile = File(file)
            if (spriteFile.exists()) {
                if (previewImageView != null) {
                    Glide.with(previewImageView)
                        .asBitmap()
                        .load(spriteFile.absolutePath)
                        .transform(GlideThumbnailTransformation(progress))
                        .into(FeedProfileFragmentShowSeekPreviewClosure1x1(previewImageView))
                }
            } else if (previewImageView != null) {
                Glide.with(previewImageView)
                    .asBitmap()
                    .load(exploreVideoModel.spriteImagePath)
                    .transform(GlideThumbnailTransformation(progress))
                    .into(FeedProfileFragmentShowSeekPreviewClosure2x1(previewImageView))
            }
        }
    }

    /**
     * Starts playback of the video at the given position and refreshes the
     * mute and play controls of the current item.
     */
    private fun playVideoAt(position: Int) {
        val textureVideoView = getTextureVideoView(position)
        if (textureVideoView != null && textureVideoView.player != null) {
            // Volume follows the shared mute status before autoplay decides whether to start.
            textureVideoView.player?.volume =
                if (GenuinAudioManager.getCurrentAudioStatus() != FeedAudioStatus.MUTED
                    && GenuinAudioManager.getCurrentAudioStatus() != FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) 1f else 0f
            // Inside FeedActivity, autoplay waits until the activity allows playback, this tab is
            // selected and the fragment is on top. Other hosts apply autoplay directly.
            if (context is FeedActivity) {
                if ((context as FeedActivity).shouldVideoPlay()) {
                    if (currentTab == (context as FeedActivity).currentIndex && isCurrentVisibleFragment()) {
                        applyAutoplay(textureVideoView, false)
                    }
                }
            } else {
                applyAutoplay(textureVideoView, false)
            }
        }
        if (profileFeeds.isNotEmpty()) {
            when (profileFeeds[feedViewPager.currentItem].type) {
                ExploreVideoType.LOOP -> {
                    if (SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE) {
                        if (isRepostTutorialVisible()) {
                            getCurrentMuteIconView()?.visibility = View.GONE
                        } else if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED) {
                            getCurrentMuteIconView()?.visibility = View.VISIBLE
                        } else if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.UNMUTED) {
                            getCurrentMuteIconView()?.visibility = View.GONE
                        }
                    } else if (isRepostTutorialVisible()) {
                        getCurrentMuteIconView()?.visibility = View.GONE
                    } else {
                        updateThumbnailVisibility()
                    }
                    binding!!.llClickablePostMuteUnMute.visibility = View.GONE
                }

                ExploreVideoType.CLICKABLE_POST -> {
                    binding!!.llClickablePostMuteUnMute.visibility = View.VISIBLE
                    getCurrentMuteIconView()?.visibility = View.GONE
                    if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                        updatePlayPauseIcon()
                    } else if (SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE) {
                        val currentBinding = binding!!
                        if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.UNMUTED) {
                            currentBinding.ivClickableMuteUnMute.setImageResource(R.drawable.ic_unmute)
                        } else {
                            currentBinding.ivClickableMuteUnMute.setImageResource(R.drawable.ic_mute)
                        }
                    }
                }

                else -> {
                    binding!!.llClickablePostMuteUnMute.visibility = View.GONE
                    getCurrentMuteIconView()?.visibility = View.GONE
                }
            }
        }
        // This call is posted from onCurrentItemChanged, which has already set currentPosition to
        // the new item by the time it runs. The reset therefore applies to the message about to
        // play.
        if (currentPosition != -1) {
            try {
                val exploreViewModel = profileFeeds[currentPosition]
                val type = exploreViewModel.type
                if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
                    val loopsModel = exploreViewModel.obj as LoopsModel
                    if (loopsModel.messages != null && (loopsModel.messages?.size ?: 0) > 0) {
                        // Reset the counters of the last message in the loop
                        val message = loopsModel.messages?.get((loopsModel.messages?.size ?: 0) - 1)
                        message?.videoPlayCount = 0
                        message?.isLinkoutTimerInitiated = false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * ALWAYS plays and NEVER pauses, setting isVideoPlaying to match. In CUSTOM mode on the
     * current surface, the player starts only while the top bar is visible, so not during a long
     * press. Otherwise CUSTOM pauses and starts a countdown of autoPlayAfter seconds; 3 gives 3000
     * ms. Other values change nothing.
     */
    fun applyAutoplay(playerView: PlayerView?, isCurrentVideoSurface: Boolean) {
        try {
            val autoplayType = SDKSettings.feedAutoplayConfig()
            when (autoplayType) {
                FeedAutoplayType.ALWAYS -> {
                    playerView?.player?.playWhenReady = true
                    isVideoPlaying = true
                }

                FeedAutoplayType.NEVER -> {
                    playerView?.player?.playWhenReady = false
                    isVideoPlaying = false
                }

                FeedAutoplayType.CUSTOM -> {
                    if (isCurrentVideoSurface) {
                        if(binding!!.rlTop.visibility == View.VISIBLE) playerView?.player?.playWhenReady = true
                        isVideoPlaying = true
                        if(SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE){
                            if(profileFeeds[feedViewPager.currentItem].type == ExploreVideoType.CLICKABLE_POST) {
                                updatePlayPauseIcon()
                            } else {
                                updateThumbnailVisibility()
                            }
                        }
                    } else {
                        if (customStartTimer != null) {
                            customStartTimer?.cancel()
                            customStartTimer = null
                        }
                        val totalDurationMs = (SDKSettings.mobileConfigs().videoAutoplay.autoPlayAfter * 1000).toLong()

                        customStartTimer = FeedProfileFragmentResetCustomStartTimerClosure(this, totalDurationMs, totalDurationMs)
                        customStartTimer?.start()

                        playerView?.player?.playWhenReady = false
                        isVideoPlaying = false
                    }
                }

                else -> {}
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Handles touches on the feed: taps, double taps, long presses and swipes.
     */
    private fun handleFeedTouch(view: View, event: MotionEvent): Boolean {
        val width = view.width
        val consumed = when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartY = event.y

                // Check if touch begins in the side zone
                val isLeftSide = event.x <= sideZoneWidth
                val isRightSide = event.x >= (width - sideZoneWidth)

                isLongPressActive = false
                isSideTouch = isLeftSide || isRightSide

                // A hold becomes a long press after 500 ms unless UP or CANCEL removes the
                // runnable first.
                mainHandler.postDelayed(holdRunnable, 500L)
                true // Consume event
            }

            MotionEvent.ACTION_UP -> {
                val touchEndY = event.y
                val deltaY = touchEndY - touchStartY
                // Vertical movement under 10 px counts as a tap and anything more as a swipe.
                // Horizontal movement is not measured.
                val swipeThreshold = 10

                mainHandler.removeCallbacks(holdRunnable)

                if (abs(deltaY) < swipeThreshold) {
                    // This is a tap, not a swipe
                    val currentTime = SystemClock.elapsedRealtime()

                    // Check for Double Tap
                    if (currentTime - lastTapTime < tapDelay) {
                        // --- DOUBLE TAP DETECTED ---
                        isSingleTapPending = false

                        singleTapRunnable?.let { tapHandler?.removeCallbacks(it) }
                        // A double tap sparks the current item, provided the feed is not empty.
                        if (profileFeeds.size > 0) manageSparkUnSpark(true)

                    } else {
                        if (isLongPressActive) {
                            // Release after a long press
                            isLongPressActive = false
                            if (isSideTouch) {
                                isSideTouch = false
                                getTextureVideoView(feedViewPager.currentItem)?.player?.setPlaybackSpeed(1f)
                                binding!!.llPlaybackSpeed.visibility = View.GONE
                            }
                            singleTapRunnable?.let { tapHandler?.removeCallbacks(it) }

                            findBottomLayout()?.visibility = View.VISIBLE
                            binding!!.rlTop.visibility = View.VISIBLE
                            updateTapIconState()
                            playCurrentVideo()

                        } else {
                            // Real Single Tap (wait for double tap window)
                            isSingleTapPending = true
                            // The tap acts after tapDelay through handleSingleTap. lastTapTime is
                            // stamped only here, so only a release that follows a plain single tap
                            // can count as a double tap.
                            singleTapRunnable?.let { tapHandler?.postDelayed(it, tapDelay) }
                            lastTapTime = SystemClock.elapsedRealtime()
                        }
                    }

                } else {
                    // A swipe ends any long press, restores normal speed and the overlays, and
                    // resumes the current video.
                    if (isLongPressActive) {
                        if (isSideTouch) {
                            isSideTouch = false
                            getTextureVideoView(feedViewPager.currentItem)?.player?.setPlaybackSpeed(1f)
                            binding.llPlaybackSpeed.visibility = View.GONE
                        }
                        findBottomLayout()?.visibility = View.VISIBLE
                        binding.rlTop.visibility = View.VISIBLE
                    }
                    isLongPressActive = false
                    if (profileFeeds.isNotEmpty()) {
                        playCurrentVideo()
                    }
                }
                false
            }

            MotionEvent.ACTION_CANCEL -> {
                isLongPressActive = false
                isSideTouch = false
                mainHandler.removeCallbacks(holdRunnable)
                playCurrentVideo()
                false
            }

            else -> {
                false
            }
        }
        tapHandler = Handler(Looper.getMainLooper())
        singleTapRunnable = Runnable {
            handleSingleTap()
        }
        return consumed
    }

    /**
     * Handles the edit action for a user's post in the feed.
     */
    private fun onEditPostClick(item: ExploreViewModel<*>, view: View) {
        if (Utility.isMultipleTimeClicked())
            return

        moreOptionsSheet?.dismiss()

        val loopsModel: LoopsModel = item.obj as LoopsModel
        val message = loopsModel.messages?.let { it[loopsModel.messages?.size!! - 1] }

        val intent = Intent(context, EditLoopPostActivity::class.java)
        intent.putExtra("loop", loopsModel)
        intent.putExtra("community_model", loopsModel.community)
        intent.putExtra("message", message)
        intent.putExtra("record_screen", "feed_profile")
        editLauncher?.launch(intent)

        activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    private fun onMoreOptionsCancelClick(view: View) {
        if (Utility.isMultipleTimeClicked())
            return
        playCurrentVideo()
        moreOptionsSheet?.dismiss()
        Utility.sendSegmentMoreOptionCancelClicked(getProfileSourceType())
    }

    private fun onMoreOptionsDismiss(di: DialogInterface?) {
        playCurrentVideo()
        Utility.sendSegmentMoreOptionCancelClicked(getProfileSourceType())
    }

    private fun onErrorDialogConfirm(errorDialog: Dialog, view: View) {
        errorDialog.dismiss()
        playCurrentVideo()
    }

    /**
     * Unknown ids return without any change. With status false, the pager moves away from the
     * current item before removal, and the move is based on the current position, not the removed
     * index. Example: with 5 items at position 4 it moves to 3. Only positions from the removed
     * index onward are rebound, and an empty feed closes the screen.
     */
    fun removeFeedByConvId(convId: String, status: Boolean) {
        try {
            //removes a particular feed and update the adapter
            var position = feedViewPager.currentItem
            val feed = profileFeeds.find { it.convId == convId } ?: return
            val index = profileFeeds.indexOf(feed)
            //if the current item is the last one, move to the previous post, otherwise to the next one
            if (!status) {
                if (position > 0) {
                    if (position == profileFeeds.size - 1)
                        feedViewPager.scrollToPosition(--position)
                    else
                        feedViewPager.scrollToPosition(++position)
                } else
                    feedViewPager.scrollToPosition(0)//if position == 0
            }
            profileFeeds.remove(feed)
            feedAdapter?.notifyItemRemoved(index)
            feedAdapter?.notifyItemRangeChanged(index, profileFeeds.size - index)
            if (profileFeeds.isEmpty()) {
                activity?.onBackPressed()
                activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Opens loop details by chat id. The welcome-loop flag is read only for loops and clickable
     * posts.
     */
    private fun openLoopDetails(exploreVideoModel: ExploreViewModel<*>, view: View) {
        if (Utility.isMultipleTimeClicked()) {
            return
        }
        moreOptionsSheet?.dismiss()

        val isWelcomeLoop =
            if (exploreVideoModel.type == ExploreVideoType.LOOP || exploreVideoModel.type == ExploreVideoType.CLICKABLE_POST) {
                (exploreVideoModel.obj as LoopsModel).isWelcomeLoop
            } else {
                false
            }
        val feedId = exploreVideoModel.feedId
        val intent = Intent(context, LoopDetailsActivity::class.java)
        intent.putExtra("chat_id", feedId)
        intent.putExtra("is_welcome_loop", isWelcomeLoop)
        activity?.startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    private fun onReportVideoClicked(view: View) {
        if (Utility.isMultipleTimeClicked())
            return

        moreOptionsSheet?.dismiss()
        val newEventData = Properties()
        sendFeedEvent("Report Video Clicked", newEventData, feedViewPager.currentItem)
        openBottomSheetDialogForReport()
    }


    private fun onErrorRetryClicked(errorDialog: Dialog, view: View) {
        errorDialog.dismiss()
        playCurrentVideo()
    }

    /**
     * Only cancelling the report sheet ends up here. Submitting dismisses the sheet instead, which
     * does not trigger this listener.
     */
    private fun onReportDialogClosed(dialogInterface: DialogInterface) {
        playCurrentVideo()
        val newEventData = Properties()
        sendFeedEvent("Report Video Closed", newEventData, feedViewPager.currentItem)
    }

    /**
     * Rewinds a neighbour's player to 0, pauses it and hides it with alpha 0; resumeCurrentVideo
     * later treats that state as needing applyAutoplay. It also switches the description back to
     * its single view, but only when all three description views exist.
     */
    private fun resetVideoAt(position:Int) {
        getTextureVideoView(position)?.let {
            if (it.player == null) return
            it.player?.seekTo(0)
            it.player?.playWhenReady = false
            it.alpha = 0f

            if (profileFeeds.size <= position) return
            val descText = findDescriptionTextView(position)
            val descLayout = getSingleDescView(position)
            val descBgLayout = getOverlayView(position)


            if (descText != null && descLayout != null && descBgLayout != null) {
                descBgLayout.visibility = View.GONE
                descText.visibility = View.GONE
                descLayout.visibility = View.VISIBLE
            }
        }
    }

    fun getLinkOutPreview(position: Int): CardView? {
        return feedViewPager.findViewWithTag("card_link_out_preview" + position)
    }

    fun getAdLinkOutPreview(position: Int): CardView? {
        return feedViewPager.findViewWithTag("card_ad_link_out_preview" + position)
    }

    private fun noOp() {

    }

    private fun enableSubmitButton(btnSubmit: CustomMaterialButton?, group: RadioGroup?, checkedId: Int) {
        btnSubmit?.setEnableDisable(true)
    }

    private fun submitReport(group: RadioGroup?, view: View) {
        try {
            reportDialog?.dismiss()
            if (profileFeeds.size == 0)
                return
            val selectedRadioButtonID: Int? = group?.checkedRadioButtonId
            var selectedRadioButton: RadioButton? = null

            if (selectedRadioButtonID != null) {
                // find the radiobutton by returned id
                selectedRadioButton = bottomSheetView?.findViewById(selectedRadioButtonID)
            }
            val text = selectedRadioButton?.text.toString()
            // The report type is the chosen button's tag parsed as an Int, so each reason button
            // must carry a numeric tag.
            val type = selectedRadioButton?.tag.toString().toInt()

            val feed = profileFeeds[feedViewPager.currentItem]
            val convId = feed.convId

            val newEventData = Properties()
            newEventData.put("reason", text)

            sendFeedEvent("Video Reported", newEventData, feedViewPager.currentItem)

            // Only loops and clickable posts are reported to the server. Other types just close
            // the options sheet.
            if (feed.type == ExploreVideoType.LOOP || feed.type == ExploreVideoType.CLICKABLE_POST) {
                sendReport(type, convId, text)
            } else {
                moreOptionsSheet!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts a JSON body with content_id, type 2 and a feedback object holding the reason type and
     * text. The time taken just before the request is handed to the callback.
     */
    fun sendReport(reportType: Int, convId: String?, feedback: String) {
        try {
            //Close the report dialog and call the api
            reportDialog?.dismiss()
            val startTimeMillis = System.currentTimeMillis()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("content_id", convId)
                jsonObject.put("type", 2)
                val feedbackJsonObject = JSONObject()
                feedbackJsonObject.put("type", reportType)
                feedbackJsonObject.put("text", feedback)
                jsonObject.put("feedback", feedbackJsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            BaseAPIService(
                context,
                "report",
                Utility.getRequestBody(jsonObject.toString()),
                true,
                FeedProfileFragmentSendReportClosure(this,startTimeMillis),
                "POST",
                true
            )
        } catch (ex: java.lang.Exception) {
            Utility.showLogException(ex)
        }
    }

    private fun updateMuteIcon(ivSound: ImageView?) {
        ivSound?.visibility =
            if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED || GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) View.VISIBLE else View.GONE
    }

    /**
     * Swaps the single description view for the full one with its overlay, and scrolls the full
     * text back to the top once it has been laid out. Nothing happens unless all three views of
     * the current cell exist.
     */
    internal fun toggleDescription(show: Boolean) {
        val desc = getDescriptionView()
        val singleDescLayout = this.getSingleDescLayout()
        val overlay = getOverlayLayout()

        if (desc == null || singleDescLayout == null || overlay == null) return
        if (show) {
            overlay.visibility = View.VISIBLE
            desc.visibility = View.VISIBLE
            desc.post {

                desc.resetScroll()
            }
            singleDescLayout.visibility = View.GONE
        } else {
            overlay.visibility = View.GONE
            desc.visibility = View.GONE
            singleDescLayout.visibility = View.VISIBLE
        }
    }

    private fun TextView.resetScroll() = this.scrollTo(0, 0)

    override fun onScrollEnd(currentItemHolder: RecyclerView.ViewHolder, adapterPosition: Int) {
    }

    /**
     * Positions past the end are ignored. Playback and swipe events carry the item's convId as
     * content_id, and all other events carry its feedId. Every event is tagged "loop" with the
     * source screen, and "Video Saved", in any letter case, is sent with LogType.EVENT.
     */
    private fun sendFeedEvent(
        s: String,
        newEventData: Properties,
        position: Int
    ) {
        if (profileFeeds.size <= position)
            return
        when (s) {
            "Video Started", "Swipe Down", "Swipe Up", "Video Third Quartile", "Video Watched", "Video First Quartile" -> newEventData.put(
                "content_id",
                profileFeeds[position].convId
            )
            else -> newEventData.put("content_id", profileFeeds[position].feedId)
        }
        newEventData.put("content_category", "loop")
        newEventData.put("event_record_screen", getProfileSourceType())
        newEventData.put("event_target_screen", "none")
        if (s.equals("Video Saved", true)) //video saved is logged with the event log type
            GenuInApplication.getInstance()
                .sendEventLogs(s, newEventData, LogType.EVENT)
        else
            GenuInApplication.getInstance().sendEventLogs(s, newEventData)
    }

}
