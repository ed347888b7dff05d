/*
 * Runs a full-screen, vertically paged video feed for one loop. It builds a FeedLoopAdapter on a
 * DiscreteScrollView. When the current item changes, it rewinds the neighbouring players, logs how
 * much of the video being left was watched and pages more message ids in from the server. Taps,
 * long presses and double taps become play/pause, mute, 2x playback or a spark. Per-item views are
 * found by tag strings made of a name plus the adapter position, so only attached items can be
 * reached. State is shared through fields such as messageList, selectedPosition and isPlaybackOn,
 * and through the global audio status. Dialogs and sheets pause playback when opened and resume it
 * through companion callbacks when closed, while EventBus events keep counts, edits, subscriptions
 * and deletions in step with other screens.
 */
package com.lanmedor.sdk.ui.fragment

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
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
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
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
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.media3.common.C
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import com.lanmedor.lanmedor.FeedActivity
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.lanmedor.TextFormatter
import com.lanmedor.lanmedor.WindowStyleHelper
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.CommentsManager
import com.lanmedor.sdk.common.DownloadVideo
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.GlideThumbnailTransformation
import com.lanmedor.sdk.common.InterruptProfileCompletionManager
import com.lanmedor.sdk.common.KSLoginFlow
import com.lanmedor.sdk.common.KSLoginResultInterface
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.SparkManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.common.VolumeObserver
import com.lanmedor.sdk.core.enums.CommunityMemberRole
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.FeedAutoplayType
import com.lanmedor.sdk.core.enums.SparkContentType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.enums.VideoConvType
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.ConversationDeleteEvent
import com.lanmedor.sdk.data.eventbus.ConversationSubscriptionChangeEvent
import com.lanmedor.sdk.data.eventbus.DeleteLastPostEvent
import com.lanmedor.sdk.data.eventbus.EditPostEvent
import com.lanmedor.sdk.data.eventbus.FeedCommentCountEvent
import com.lanmedor.sdk.data.eventbus.MessageScrollEvent
import com.lanmedor.sdk.data.eventbus.MessageUpdateEvent
import com.lanmedor.sdk.data.eventbus.RTUpdateEvent
import com.lanmedor.sdk.data.eventbus.WalletPointsEvent
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.GroupModel
import com.lanmedor.sdk.data.model.LinkOutModel
import com.lanmedor.sdk.data.model.LinksModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MemberInfoModel
import com.lanmedor.sdk.data.model.MembersModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.model.SettingsModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.remote.webservices.ResponseListener
import com.lanmedor.sdk.data.viewmodel.WalletManager
import com.lanmedor.sdk.ui.activity.CommentsNewActivity
import com.lanmedor.sdk.ui.activity.CommunityDetailsActivity
import com.lanmedor.sdk.ui.activity.EditLoopPostActivity
import com.lanmedor.sdk.ui.activity.FeedLoopActivity
import com.lanmedor.sdk.ui.activity.LoopDetailsActivity
import com.lanmedor.sdk.ui.activity.RepostNewActivity
import com.lanmedor.sdk.ui.activity.TranscriptionShareActivity
import com.lanmedor.sdk.ui.activity.ViewProfileActivity
import com.lanmedor.sdk.ui.activity.WalletActivity
import com.lanmedor.sdk.ui.adapter.FeedLoopAdapter
import com.lanmedor.sdk.ui.adapter.LinksPreviewAdapter
import com.lanmedor.sdk.ui.adapter.LoopVideoDescRecyclerAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.lanmedor.sdk.ui.customview.CustomImageView
import com.lanmedor.sdk.ui.customview.CustomLinearLayout
import com.lanmedor.sdk.ui.customview.CustomMaterialButton
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.SparkView
import com.lanmedor.sdk.ui.customview.liquidrefreshlayout.LiquidRefreshLayout
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.stream.Collectors
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

// This file holds one section of the FeedLoopFragment class: it opens the loop drawer,
// handles its click and dismiss callbacks, and controls mute, playback
// and the lookups of the overlay, card and text views in the feed.
// Members used here that are declared in other parts of the class:
// fun playCurrentVideo(z: Boolean = false)
// fun pauseCurrentVideo(isFragmentSwitch: Boolean)
// fun getTextureVideoView(position: Int): PlayerView?
// fun getBottomLayout(): View?
// fun getBottomBarLayout(): LinearLayout?
// fun getCtaTextView(position: Int): TextView?
// fun openLoopDetails()
// fun showDeletePostDialog()
// fun updateGroupInfo()
// fun updateGroupSettings(chatId: String?, settings: SettingsModel?)
// fun callGetMessageIds(map: Map<String, String>)
// fun applyMuteState(z: Boolean)
// fun updateMuteIcon(view: ImageView?)
// fun getMuteIcon(position: Int): ImageView?
// fun sendVideoEvent(name: String, properties: Properties, position: Int)
// fun dismissBottomSheetClick(dialog: BottomSheetDialog, view: View)
// fun onShareLoopClick(dialog: BottomSheetDialog, fragment: FeedLoopFragment, view: View)
// fun onLoopDrawerOptionClick(dialog: BottomSheetDialog, fragment: FeedLoopFragment, view: View)
// fun onLoopDrawerClosed(fragment: FeedLoopFragment, dialogInterface: DialogInterface)
// fun onTouchDisallowIntercept(view: View, event: MotionEvent): Boolean
/**
 * Displays a vertically-scrollable feed of loop posts inside a [DiscreteScrollView].
 */
@Suppress("PrivatePropertyName", "DEPRECATION")
class FeedLoopFragment : Fragment(), DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, View.OnClickListener, LiquidRefreshLayout.LiquidPullCallback {
    var progressBar: ProgressBar? = null
    private var isFragmentVisible = false
    private var closeImage: CustomImageView? = null
    private var feedScrollView: DiscreteScrollView? = null
    private var errorLayout: LinearLayout? = null
    private var refreshLayout: LiquidRefreshLayout? = null
    var feedAdapter: FeedLoopAdapter? = null
    private var isMuted = false
    private var optionsDialog: BottomSheetDialog? = null
    private var isFromDeepLink = false
    /**
     * Shared one-second debounce stamp in SystemClock.elapsedRealtime() milliseconds.
     * loopClickManage, postClickManage, openRepostActivity and openComments all read and update
     * it, so a tap on any one of them also blocks the others for the next second.
     */
    var lastClickTime = 0L
    private var isDescriptionExpanded = false
    private var startTime: Long = 0
    private var isLinkOutShown = false
    private var endTime: Long = 0
    private var descRecyclerView: RecyclerView? = null
    private var progressHandler: Handler? = null
    private var descAdapter: LoopVideoDescRecyclerAdapter? = null
    private var progressRunnable: Runnable? = null
    private var isScrolling = false
    private var isApiCalling = false
    private var isLoadingMore = false
    private var videoCount = 0
    private var isLastPage = false
    private var isAdShown = false
    private var isRefreshing = false
    private var isAdLinkOutShown = false
    private var touchDownX = 0f
    private var isJoinRequested = false
    private var touchDownY = 0f
    private var isDownloading = false
    private var isSwiping = false
    private var isVolumeChanged = false
    private var totalMessageCount = 0
    /**
     * While this is 0, callGetUnreadMessageId also asks the server for the unread count; once it
     * holds a count, only the oldest unread message id is requested.
     */
    internal var unreadMessageCount = 0
    private var moreOptionsDialog: BottomSheetDialog? = null
    private var profileClickListener: View.OnClickListener? = null
    private var privacyOptionsDialog: BottomSheetDialog? = null
    private var videoTimer: CountDownTimer? = null
    private var tooltip: SimpleTooltip? = null
    private var cameraLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Read-only alias of chatId, read on every access. It is the loop id in the message details,
     * unread info and read-all requests, and it changes whenever chatId changes.
     */
    private val loopId: String? get() = chatId
    private var unreadCountText: TextView? = null
    private var editLoopLauncher: ActivityResultLauncher<Intent>? = null
    private var fromScreen: String? = null
    private var videoStartTime: Long = 0
    /**
     * Created anew on every download tap in onDownloadClicked. onStoragePermissionResult reuses it
     * to save the video once storage permission is granted.
     */
    internal var downloadVideo: DownloadVideo? = null
    private var targetMessageId: String? = null
    private var videoWatchTime: Long = 0
    private var downloadPath: String? = null
    /**
     * Group info of the loop. It comes from the "group" argument, from loopsModel.group in comment
     * mode, or from an RTUpdateEvent. loopClickManage and the try-again button check its members
     * and noOfVideos, and removeVideoFromScreen decrements its video count.
     */
    internal var group: GroupModel? = null
    private var newPostsText: TextView? = null
    private var isDownloadCancelled = false
    private var viewType = 0
    private var repostLayout: LinearLayout? = null
    private var downloadProgress = 0
    private var shareLayout: LinearLayout? = null
    private var volumeObserver: VolumeObserver? = null
    private var previousPosition = 0
    private var likeCountText: TextView? = null
    /**
     * Set to the host activity in onCreate, just like hostActivity and fragmentActivity. The API
     * requests, preferences and link helpers in this class take it as their context.
     */
    internal var context: FragmentActivity? = null
    private var commentCountText: TextView? = null
    private var customStartTimer: CountDownTimer? = null
    private var rootView: View? = null
    private var repostCountText: TextView? = null
    private var isFirstLoad = false
    private var communityHeaderText: TextView? = null
    private var shareCountText: TextView? = null
    private var isDataLoaded = false
    private var loopNameText: TextView? = null
    private var viewCountText: TextView? = null
    private var repostIntroLayout: LinearLayout? = null
    private var linkOutLayout: LinearLayout? = null
    private var isCommunityLoop = false
    private var bottomLayout: LinearLayout? = null
    private var muteImage: ImageView? = null
    private var isPrivateLoop = false
    private var actionsLayout: LinearLayout? = null
    private var muteLayout: LinearLayout? = null
    /**
     * Derived from loopsModel.community on every read, so it follows whatever loop model is
     * currently assigned. Its loggedInUserRole decides leader and moderator rights in
     * manageLastVideoDelete and openBottomSheetDialog.
     */
    private val communityModel: CommunityModel? get() = loopsModel?.community
    private var replyLayout: LinearLayout? = null
    private var playPauseImage: ImageView? = null
    private var communityId: String? = null
    private var joinText: CustomTextView? = null
    var thumbnailImage: ImageView? = null
    private var followText: CustomTextView? = null
    private var linkOutHandler: Handler? = null
    private var joinCard: CustomCardView? = null
    /**
     * Delays showing the link-out preview of the current post. hidePreviewsAround cancels it on
     * every real item change, and showLinkOuts or handleEditPostEvent replace it with a new timer.
     */
    internal var linkOutTimer: CountDownTimer? = null
    private var descriptionTranslationY = 0f
    private var headerLayout: RelativeLayout? = null
    /**
     * Timer that brings in the ad link-out card of the current post. It is cancelled and replaced
     * in showAdLinkOuts and onCurrentItemChanged, and cancelled in hidePreviewsAround.
     */
    private var adLinkOutTimer: CountDownTimer? = null
    /**
     * Looks up the current item's overlay by the tag "overlay" plus the current position, e.g.
     * "overlay3" for item 3. It returns null when that item is not attached to the scroll view.
     */
    fun getOverlayLayout(): RelativeLayout? = feedScrollView?.findViewWithTag<RelativeLayout>("overlay${feedScrollView?.currentItem}")
    /**
     * Passed unchanged to the transcription share screen as the "entryTime" extra.
     */
    internal var entryTime = 0
    // Second of the current video at which it counts as viewed (half its length)
    var videoDurationLimit = 0
    private var subscribeCard: CustomCardView? = null
    private var scrollState = 0
    private var subscribeText: CustomTextView? = null
    private var loopDetailsApi: BaseAPIService? = null
    private var requestCard: CustomCardView? = null
    private var unreadMessagesApi: BaseAPIService? = null
    private var requestText: CustomTextView? = null
    private var messageDetailsApi: BaseAPIService? = null
    private var noDataView: View? = null
    private var actionApi: BaseAPIService? = null
    private var noDataText: TextView? = null
    /**
     * Position handled by the last onCurrentItemChanged, or -1 before the first one. It is only
     * updated at the end of that method, so until then it still names the item being left. That is
     * why watch events and the restored bottom bar use it.
     */
    private var selectedPosition = -1
    private val loopModel: LoopsModel? get() = loopsModel
    private val messages: ArrayList<MessageModel> get() = messageList
    /**
     * Window in milliseconds for a second tap. A second ACTION_UP within 500 ms of the first
     * counts as a double tap in onTouchFeed, and the single-tap action is delayed by the same 500
     * ms so a double tap can cancel it.
     */
    val doubleTapTimeoutMs: Long = 500
    private var pendingMessageId: String = ""
    // Number of message ids requested per message details call
    private var prefetchCount = 1
    /**
     * Emptied at the start of every callGetMessageIds request, so entries never outlive the id
     * list they were fetched for.
     */
    internal val messageCache = LinkedHashMap<String, MessageModel>()
    /**
     * Ids still waiting for details. prepareMapForMessageDetails takes the first prefetchCount of
     * them for the next details request.
     */
    internal val messageIdsToFetch = ArrayList<String?>()
    /**
     * Ids sent in the latest details request, rebuilt on every prepareMapForMessageDetails call.
     * Null ids are kept as null here, while the request list gets empty strings for them.
     */
    internal val requestedMessageIds = ArrayList<String?>()
    private val viewedMessageIds = ArrayList<String>()
    private val seenMessageIds = ArrayList<String>()
    private val videoProgressMap = LinkedHashMap<String, Long>()
    private var lastPlayedMessageId: String = ""
    private var isVideoPlaying = true
    private var lastLinkOutMessageId: String = ""
    /**
     * Main-thread handler that carries longPressRunnable. The runnable is posted on ACTION_DOWN
     * and removed on ACTION_UP, ACTION_CANCEL and onPullRelease, so it fires only when a finger
     * stays down for 500 ms.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // Posted on touch down; once it fires the touch counts as a long press
    private val longPressRunnable = Runnable {
        // onOverlayDismissed sets isLongPressActive. That flag makes the following ACTION_UP
        // restore the bars and normal speed instead of being treated as a tap.
        onOverlayDismissed(this)
    }

    private var repostTutorialLayout: LinearLayout? = null
    private var tapIconView: CustomImageView? = null
    private var playbackSpeedLayout: LinearLayout? = null
    /**
     * openBottomSheetDialog keeps the more-options sheet here so the option handlers and
     * sendReport can reach and dismiss it.
     */
    private var loopDrawerDialog: BottomSheetDialog? = null // Used for action sheets in loops
    /**
     * elapsedRealtime of the last single tap. The next tap's ACTION_UP compares against it to
     * decide whether it is a double tap.
     */
    private var lastTapTime: Long = 0
    /**
     * Comes from the "shouldShowClose" argument. Throughout this class it swaps the top bar for
     * the cross layout and the bottom mute layout for its alternative variant.
     */
    var isAltLayout: Boolean = false
    /**
     * Number of incoming posts from others. handleMessageUpdateEvent keeps it equal to
     * newMessageIds.size, and onMarkAllAsSeenClick resets it to 0.
     */
    var newPostsCount = 0
    var unseenPostsCount = 0
    private var permissionLauncher: ActivityResultLauncher<String>? = null
    private var endOfLoopView: TextView? = null
    private var activityResultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * When set, and the fragment came from outside the inbox or from FeedLoopActivity,
     * fetchNewMessages starts loading from this id. submitReport overwrites it with the id of the
     * reported post.
     */
    private var messageId: String? = null // Message ID of the currently visible loop/story
    private var extraValue: String? = null
    var isFromComment = false
    /**
     * Entry position taken from CommentsManager.videoEntryPosition in comment mode. onViewCreated
     * scrolls there 300 ms after the view is created, and bindViews loads its thumbnail.
     */
    private var initialPosition = 0
    private var ctaContainer: LinearLayout? = null
    private var currentPosition = 0
    var fragmentActivity: FragmentActivity? = null
    private var isPendingRefresh = false
    private var communityHandleView: TextView? = null
    private var noAccessMessageView: TextView? = null
    private var descriptionContainer: RelativeLayout? = null
    private var muteUnmuteIcon: ImageView? = null
    private var commentHeaderLayout: LinearLayout? = null
    private var bottomBarLayout: LinearLayout? = null
    private var commentBackLayout: LinearLayout? = null
    private var altSoundIconView: ImageView? = null
    private var communityHandleText: String? = null
    private var descriptionView: CustomTextView? = null
    private var subtitleText: CustomTextView? = null
    private var adCardView: CustomCardView? = null
    var topBarLayout: RelativeLayout? = null
    var topCrossLayout: RelativeLayout? = null
    private var balanceCard: CustomCardView? = null
    private var balanceText: CustomTextView? = null
    private var ctaCard: CustomCardView? = null
    private var ctaText: CustomTextView? = null
    private var overlayView: View? = null
    var loopsModel: LoopsModel? = LoopsModel()
    var messageList = ArrayList<MessageModel>()
    internal val newMessageIds = ArrayList<String?>()
    var lastPositionChangeTime: Long = 0
    /**
     * Both this handler and singleTapRunnable are recreated at the end of every onTouchFeed call,
     * so the pair a later event removes may not be the pair an earlier tap posted.
     */
    private var singleTapHandler: Handler? = null
    private var singleTapRunnable: Runnable? = null
    /**
     * Set by a first tap and cleared by a second tap within the window. onVideoTapped acts only
     * while it is true, so a single-tap runnable that still runs after a double tap does nothing.
     */
    var isSingleTapPending = false
    var isViewDetached: Boolean = false
    /**
     * True from the moment longPressRunnable fires until the touch ends. It decides whether
     * ACTION_UP is a tap or the end of a long press, and onOverlayDismissed sets it even while
     * playback is off.
     */
    private var isLongPressActive: Boolean = false
    var hasNewPosts = false
    /**
     * Width in pixels of the left and right touch strips, set to 54 dp in onViewCreated. At
     * density 3 it is 162 px, so on a 1080 px wide view a touch with x ≤ 162 or x ≥ 918 is an edge
     * touch.
     */
    private var edgeTouchWidth = 0f
    var isPaused = false
    val delayMillis: Long = 2000L
    private var reportReason: String? = null // Reason text selected in the report dialog
    private var reportReasonsDialog: BottomSheetDialog? = null // Report reasons dialog
    var chatId: String? = null
    /**
     * Counts item changes that happen while the current item has a repost icon. The repost tooltip
     * shows when the count is a multiple of 5, i.e. on the 1st, 6th and 11th such change.
     */
    private var pageIndex: Int = 0
    private var groupDescriptionView: TextView? = null
    /**
     * In PLAY_PAUSE tap mode this holds whether the user wants playback. playCurrentVideo starts
     * the player only while it is true, but applyAutoplayConfig sets playWhenReady without
     * checking it.
     */
    var isPlaybackOn: Boolean = false
    var hostActivity: FragmentActivity? = null
    var binding: View? = null
    private var likesCountText: TextView? = null
    private var isAutoPlayEnabled = false // Flag to control if video autoplay is currently active
    private var postsLabelView: TextView? = null
    private var collaboratorsCountView: TextView? = null
    private var collaboratorsLabelView: TextView? = null
    var tooltipHandler: Handler? = null
    private var isFromFeedLoopActivity: Boolean = false
    /**
     * isCommentOpen, isReportOpen and isRepostOpen are one-shot flags read from the arguments.
     * autoActionManagement consumes only the first true one, checking comment, then repost, then
     * report.
     */
    var isCommentOpen = false
    var isReportOpen = false
    private var isRepostOpen = false
    /**
     * Forwarded once to the comments screen by openComments and then cleared, so later comment
     * openings do not jump to the same comment again.
     */
    private var fromCommentId: String? = null
    private var currentTab: Int = 0
    var deviceId: String? = null
        private set
    var hasUnseenPosts = false
    /**
     * Comes from "isFromOtherThanInbox" and is false in comment mode. Together with
     * isFromFeedLoopActivity it lets fetchNewMessages start from messageId.
     */
    private var isFirstPageFetch: Boolean = false
    var isActiveFragment = false
    /**
     * Set by callGetMessageIds. While it is true, onCurrentItemChanged does not page, the refresh
     * layout is never told the last item is reached, and a swipe on item 0 does not refetch.
     */
    var isFetchingMessages = false
    var isPulling = false
    /**
     * Last progress reported by onPull. The fade-out in onPullRelease starts from this alpha, so
     * the end-of-loop text fades from where the pull left it.
     */
    var pullProgress = 0f
    var extraText: String? = null
    /**
     * Blocks openLoopDrawer from opening a second drawer. onDrawerDismissed clears it when the
     * drawer closes, whether it was closed by a button or by cancelling.
     */
    private var isDrawerOpening: Boolean = false
    private var isFragmentDetached: Boolean = false
    private var repostTooltipTimer: CountDownTimer? = null
    private var drawerRecyclerView: RecyclerView? = null
    private var isEdgeTouch: Boolean = false
    var referenceId: String? = null
    /**
     * Set, together with itemClickListener, when a new-posts banner is requested while the
     * unseen-posts banner is set; the listener is stored instead of shown.
     */
    private var hasPendingClickListener = false
    private var itemClickListener: View.OnClickListener? = null
    /**
     * handleMessageUpdateEvent shows or refreshes the new-posts banner only while this is true;
     * new ids are still counted either way.
     */
    private var isReplyEnabled = false
    private var currentVideoUrl: String? = null // Stores the URL of the current playing video for download
    /**
     * The message-ids request currently in flight. callGetMessageIds cancels it before starting
     * the next, so each new page request replaces the previous one.
     */
    private var loopService: BaseAPIService? = null
    private val loadedMessageIds = ArrayList<String>()
    /**
     * Link-out ids for callGetLinkOutDetails, sent as indexed parameters; a null entry is sent as
     * 0.
     */
    internal val linkOutIds = ArrayList<Int?>()
    internal var linkOutsApiService: BaseAPIService? = null
    private var customCardView: CustomCardView? = null
    // Time of the last report request
    private var lastLinkOutTime: Long = 0L
    /**
     * Runs FeedLoopFragmentSetProgressForVideoClosure every 50 ms from onViewCreated until
     * onDestroyView cancels it. java.util.Timer runs its tasks on its own background thread, not
     * the main thread.
     */
    private var progressTimer: Timer? = null
    /**
     * One-shot flag from the arguments. autoSubscribeManagement clears it and subscribes 300 ms
     * later.
     */
    private var shouldAutoSubscribe = false

    /**
     * Requests details for the given message ids from "feed/loop", tagged with the loop id. Any
     * earlier details request is cancelled first. Exceptions while building the request are
     * printed and not rethrown.
     */
    internal fun callGetMessageDetails(list: List<String>) {
        try {
            messageDetailsApi?.cancelCall()
            val map = HashMap<String, Any>()
            map["loop_id"] = loopId ?: ""
            messageDetailsApi = BaseAPIService(context, "feed/loop", true, map, list, FeedLoopFragmentCallGetMessageDetailsClosure(this), "GO_GET_DATA", false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun callGetUnreadMessageId() {
        try {
            val map = HashMap<String, Any>()
            map["chat_id"] = loopId ?: ""
            // The oldest unread message id is always requested; "unread_message_count" is added
            // only while no unread count is known.
            map["oldest_message_id"] = "true"
            if (unreadMessageCount == 0) {
                map["unread_message_count"] = "true"
            }
            unreadMessagesApi?.cancelCall()
            unreadMessagesApi = BaseAPIService(context, "conversation/unread_messages_info", true, map, FeedLoopFragmentCallGetUnreadMessageIdClosure(this), "GET_DATA", false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Marks every message of the loop as seen through the message-ids endpoint. The request object
     * is not stored anywhere, so unlike the other requests it cannot be cancelled later.
     */
    internal fun callReadAllMessages() {
        val map = HashMap<String, Any>()
        map["chat_id"] = loopId ?: ""
        map["is_mark_all_messages_as_seen"] = "true"
        BaseAPIService(context, "conversation/message_ids", true, map, FeedLoopFragmentCallReadAllMessagesClosure(this), "GET_DATA", false)
    }

    internal fun dismissRepostTooltipIfVisible() {
        if (tooltip != null && tooltip!!.isShowing) {
            tooltip!!.dismiss()
        }
    }

    /**
     * Linear search of messages by id, ignoring case; returns the first matching index or -1.
     * Kotlin's nullable equals treats two nulls as equal, so a null id matches the first message
     * whose id is also null.
     */
    internal fun getVideoPosition(messageId: String?): Int {
        val size = messages.size
        for (i in 0 until size) {
            if (messageId.equals(messages[i].messageId, true)) {
                return i
            }
        }
        return -1
    }

    /**
     * Opens the transcription share screen for the current item. The item is read from
     * loopModel.latestMessages rather than messageList, and the messageModel extra is null when
     * that list is null.
     */
    internal fun goToTranscriptionShare() {
        val intent = Intent(requireActivity(), TranscriptionShareActivity::class.java)
        val messageModel = loopModel?.latestMessages?.get(feedScrollView?.currentItem ?: 0)
        intent.putExtra("entryTime", entryTime)
        intent.putExtra("fromRecordScreen", "feed_loop")
        intent.putExtra("messageModel", messageModel)
        intent.putExtra("communityModel", communityModel)
        startActivity(intent)
    }

    /**
     * True only when the current item's link-out card is attached and VISIBLE; the card is looked
     * up again by tag for each check.
     */
    internal fun isLinkOutPreviewVisible(): Boolean {
        return getLinkOutPreviewCard() != null && getLinkOutPreviewCard()?.visibility == View.VISIBLE
    }

    /**
     * Membership is taken from the presence of memberInfo on the loop model; subscribers without
     * memberInfo count as non-members.
     */
    internal fun isLoopMember(): Boolean {
        return loopModel?.memberInfo != null
    }

    /**
     * Opens the loop drawer at the current item. Taps within a second of the last debounced click
     * are ignored. Nothing opens until the group is known, has at least one member and has a
     * non-empty video count.
     */
    internal fun loopClickManage() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        if (feedScrollView != null && group != null && group?.members != null) {
            if (group?.members?.size == 0) {
                return
            }
            if (!TextUtils.isEmpty(group?.noOfVideos)) {
                val currentItem = feedScrollView?.currentItem
                openLoopDrawer(currentItem!!)
            }
        }
    }

    /**
     * Only the loop owner, a community leader or a moderator may delete the whole loop with its
     * last post. Everyone else gets the "can't delete last post" dialog instead.
     */
    internal fun manageLastVideoDelete() {
        val isLeader = communityModel?.loggedInUserRole == CommunityMemberRole.LEADER.value
        val isModerator = communityModel?.loggedInUserRole == CommunityMemberRole.MODERATOR.value
        if (!isLoopOwner() && !isLeader && !isModerator) {
            showCantDeleteLastPostDialog()
        } else {
            showDeleteLoopDialog()
        }
    }

    /**
     * Nothing happens for a null or empty link. isNormalLink true uses openNormalLink; false uses
     * openSocialLink.
     */
    internal fun openLink(link: String?, isNormalLink: Boolean) {
        if (!TextUtils.isEmpty(link)) {
            if (isNormalLink) {
                Utility.openNormalLink(context, link)
            } else {
                Utility.openSocialLink(context, link)
            }
        }
    }

    /**
     * Toggles isVideoPlaying, not isPlaybackOn, which playCurrentVideo still checks. Resuming also
     * cancels any pending custom autoplay timer so it cannot start playback a second time. Either
     * way updatePlayOverlay then redraws the centre and neighbour play icons.
     */
    internal fun playPauseManagement() {
        if (isVideoPlaying) {
            isVideoPlaying = false
            pauseCurrentVideo(false)
        } else {
            customStartTimer?.let {
                it.cancel()
                customStartTimer = null
            }
            isVideoPlaying = true
            playCurrentVideo()
        }
        updatePlayOverlay()
    }

    /**
     * Same toggle for posts with a clickable URL. It leaves any custom start timer running and
     * refreshes the bottom play/pause icons instead of the centre overlay.
     */
    internal fun playPauseManagementForClickablePost() {
        if (isVideoPlaying) {
            isVideoPlaying = false
            pauseCurrentVideo(false)
        } else {
            isVideoPlaying = true
            playCurrentVideo()
        }
        updatePauseIcons()
    }

    /**
     * Opens the camera to reply in this loop, passing the loop model with its settings and
     * community. It is debounced through lastClickTime and does nothing while the feed has no
     * items, not even the placeholder.
     */
    internal fun postClickManage() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        if (messages.size != 0) {
            Utility.goToCameraForReply(context, loopModel, false, loopModel?.settings, loopModel?.community, false, "feed_loop")
        }
    }

    /**
     * Takes min(prefetchCount, pending ids) from the front of messageIdsToFetch. With
     * prefetchCount 1 and three pending ids, only the first is requested. With none pending, both
     * lists end up empty.
     */
    internal fun prepareMapForMessageDetails(): List<String> {
        requestedMessageIds.clear()
        var count = prefetchCount
        if (messageIdsToFetch.size < prefetchCount) {
            count = messageIdsToFetch.size
        }
        val list = ArrayList<String>()
        for (i in 0 until count) {
            list.add(messageIdsToFetch[i] ?: "")
            requestedMessageIds.add(messageIdsToFetch[i])
        }
        return list
    }

    /**
     * Always pauses first. In FeedActivity, a brand member opens the brand profile and other
     * members get a NewProfileFragment pushed on the parent's child container. Any other host
     * opens the profile through Utility.
     */
    internal fun redirectToProfile(member: MembersModel?) {
        pauseCurrentVideo(false)
        if (context is FeedActivity) {
            if (member?.brand != null) {
                Utility.openProfile(requireActivity(), member)
            } else if (member != null && parentFragment != null) {
                // setCustomAnimations takes enter, exit, pop-enter and pop-exit. Pressing back
                // reverses the slide, and the "profile" back-stack entry returns to this feed.
                val transaction = parentFragment?.childFragmentManager?.beginTransaction()
                transaction?.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                val profileFragment = NewProfileFragment.newInstance(false, member.userId, viewType, member.userName)
                transaction?.add(R.id.child_profile_fragment_container, profileFragment, "profile")
                transaction?.addToBackStack("profile")
                transaction?.commit()
            }
        } else {
            Utility.openProfile(requireActivity(), member)
        }
    }

    /**
     * Besides removing the placeholder it empties messages and drops feedAdapter. The next
     * updateAdapter call therefore builds a new adapter and wires the scroll view listeners again.
     */
    internal fun removeFillerCellIfExisting() {
        // A message with id "-102" is the placeholder cell shown before real data arrives
        if (messages.size > 0 && messages[0].messageId.equals("-102", true)) {
            messages.removeAt(0)
            feedAdapter = null
            messages.clear()
        }
    }

    /**
     * The first call ever sets the "is_shown_intro_repost" preference, shows the repost tutorial
     * and pauses the video. Every later call opens the repost screen directly.
     */
    internal fun repostVideoManagement() {
        if (!SharedPrefUtils.getBoolPreference(context, "is_shown_intro_repost")) {
            SharedPrefUtils.setBoolPreference(context, "is_shown_intro_repost", true)
            repostTutorialLayout?.visibility = View.VISIBLE
            pauseCurrentVideo(false)
        } else {
            openRepostActivity()
        }
    }

    /**
     * Logs "Link Clicked" with Yes/No flags. A link with an image but no title, on a post with CTA
     * off, gives thumbnail "Yes", text "No" and cta_button "No". A missing link-out id or position
     * is sent as 0.
     */
    internal fun sendLinkClickEvent(messageModel: MessageModel, linksModel: LinksModel, linkOutModel: LinkOutModel?) {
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
        map["event_record_screen"] = "feed_loop"
        map["event_target_screen"] = "web"
        GenuInApplication.getInstance().sendEventLogs("Link Clicked", map)
    }

    /**
     * Rebinds every item with the "group_detail" payload, letting the adapter refresh only the
     * group part of each holder rather than the whole item.
     */
    internal fun setGroupInfo() {
        try {
            feedAdapter?.notifyItemRangeChanged(0, messages.size, "group_detail")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the community name, but only when the community has a non-empty handle; otherwise the
     * header keeps its previous text.
     */
    internal fun setLoopCommunityHeader() {
        if (communityHeaderText != null && communityModel != null && !TextUtils.isEmpty(communityModel?.handle)) {
            communityHeaderText?.text = communityModel?.name
        }
    }

    /**
     * Links come from the post's ad config. The ad card of the current item is made visible at
     * alpha 0 and faded to 1 over 500 ms. Every view is found again by tag, so nothing happens
     * when the current item is not attached.
     */
    internal fun showAdLinkOutPreview(messageModel: MessageModel?) {
        val adLinkOut = messageModel?.adConfigModel?.adLinkOut
        getAdLinkOutPreviewCard()?.visibility = View.VISIBLE
        getAdLinkOutPreviewCard()?.alpha = 0f
        getAdLinkOutPreviewList()?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        getAdLinkOutPreviewList()?.adapter = activity?.let {
            LinksPreviewAdapter(it, adLinkOut?.links, false, true, FeedLoopFragmentShowAdLinkOutPreviewClosure1x1(this, messageModel))
        }
        getAdLinkOutPreviewCard()?.animate()?.alpha(1f)?.setDuration(500L)?.setListener(FeedLoopFragmentShowAdLinkOutPreviewClosure2(this))
    }

    /**
     * Replaces any running ad timer with a new FeedLoopFragmentShowAdLinkOutsClosure timer. The
     * new timer starts only when the current item has an ad link-out card attached.
     */
    internal fun showAdLinkOuts(messageModel: MessageModel?) {
        adLinkOutTimer?.cancel()
        if (getAdLinkOutPreviewCard() != null) {
            adLinkOutTimer = FeedLoopFragmentShowAdLinkOutsClosure(this, messageModel)
            (adLinkOutTimer as CountDownTimer).start()
        }
    }

    // Shows the link-out card for the given post after the SDK's link-out delay
    internal fun showLinkOuts(model: MessageModel) {
        // The earlier timer is cancelled even when no new one is started, for example when the
        // card is already visible.
        linkOutTimer?.cancel()
        if (getLinkOutPreviewCard() != null) {
            if (getLinkOutPreviewCard()?.visibility != View.VISIBLE) {
                // The tick interval equals the total time, so onTick does no work and onFinish
                // runs once after SDKSettings.linkoutDelay() milliseconds.
                linkOutTimer = object : CountDownTimer(SDKSettings.linkoutDelay(), SDKSettings.linkoutDelay()) {
                    override fun onTick(millisUntilFinished: Long) {}

                    override fun onFinish() {
                        showLinkOutPreview(model)
                    }
                }
                (linkOutTimer as CountDownTimer).start()
            }
        }
    }

    private fun onRepostSelected() {
        openRepostActivity()
    }

    /**
     * Pausing first keeps the video stopped while the report sheet is open; cancelling that sheet
     * resumes playback and logs "Report Video Closed".
     */
    private fun onReportSelected() {
        pauseCurrentVideo(false)
        openBottomSheetDialogForReport()
    }

    private fun onBackSelected() {
        backManage()
    }

    /**
     * Builds the adapter when none exists (updateAdapter with position 0), then jumps to
     * initialPosition. In comment mode it runs 300 ms after the view is created, before the
     * thumbnail is hidden at 500 ms.
     */
    private fun resetToInitialPosition() {
        updateAdapter(0, false, 0)
        feedScrollView?.scrollToPosition(initialPosition)
    }

    private fun hideThumbnail() {
        thumbnailImage?.visibility = View.GONE
    }

    /**
     * Banner action for new posts: resets both counters and the new id list, slides the banner
     * away, jumps to the newest item and tells the server that every message has been seen.
     */
    private fun onMarkAllAsSeenClick(view: View) {
        newPostsCount = 0
        newMessageIds.clear()
        unseenPostsCount = 0
        dismissUnwatchedVideosCount()
        feedScrollView?.scrollToPosition(0)
        callReadAllMessages()
    }

    /**
     * Slides the banner 24 dp down over 500 ms and hides it when the animation ends; overlayView
     * must already be bound.
     */
    private fun slideOutUnwatchedVideosView() {
        ViewCompat.animate(overlayView!!)
            .translationY(Utility.dpToPx(24f, fragmentActivity))
            .setDuration(500)
            .setInterpolator(FastOutSlowInInterpolator())
            .setListener(object : ViewPropertyAnimatorListenerAdapter() {
                override fun onAnimationEnd(view: View) {
                    overlayView?.visibility = View.GONE
                }
            })
            .start()
    }

    /**
     * Opens the loop details screen with the loop's chat id and welcome flag, using a
     * slide-from-right transition.
     */
    fun openLoopDetails() {
        val intent = Intent(fragmentActivity, LoopDetailsActivity::class.java)
        intent.putExtra("chat_id", loopsModel?.chatId)
        intent.putExtra("is_welcome_loop", loopsModel?.isWelcomeLoop)

        fragmentActivity?.startActivity(intent)
        fragmentActivity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Opens the repost screen with the current item's id and thumbnail and the loop id as the
     * source. feedScrollView must exist and its current item must be inside messageList.
     */
    fun openRepostActivity() {
        // Ignore taps within a second of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return
        lastClickTime = SystemClock.elapsedRealtime()
        val intent = Intent(fragmentActivity, RepostNewActivity::class.java)
        intent.putExtra("sourceVideoId", messageList[feedScrollView?.currentItem!!].messageId)
        intent.putExtra("sourceParentId", loopsModel?.chatId)
        intent.putExtra("sourceThumbnail", messageList[feedScrollView?.currentItem!!].thumbnailUrl)
        intent.putExtra("sourceContentType", 2)
        fragmentActivity?.startActivity(intent)
        fragmentActivity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    /**
     * Finds all top-level views in rootView, so it must run after onCreateView. With isAltLayout,
     * the top bar is swapped for the cross, whose click finishes the activity. Comment mode hides
     * the description, shows the comment header and collapse card, and loads the entry thumbnail.
     * Every clickable view is routed to onClick.
     */
    private fun bindViews() {
        val backView = rootView?.findViewById<CustomLinearLayout>(R.id.llBack)

        tapIconView = rootView?.findViewById(R.id.ivTapIcon)
        feedScrollView = rootView?.findViewById(R.id.feedViewPager)
        refreshLayout = rootView?.findViewById(R.id.liquidLayout)
        repostTutorialLayout = rootView?.findViewById(R.id.tutorialRepost)
        descriptionContainer = rootView?.findViewById(R.id.rlGroup)
        commentHeaderLayout = rootView?.findViewById(R.id.llCommentHeader)
        commentBackLayout = rootView?.findViewById(R.id.llCommentBack)
        descriptionView = rootView?.findViewById(R.id.tvLoopName)
        subtitleText = rootView?.findViewById(R.id.tvUsersPost)
        adCardView = rootView?.findViewById(R.id.cvCollapse)
        val collapseIcon = rootView?.findViewById<CustomImageView>(R.id.ivCollapse)
        topBarLayout = rootView?.findViewById(R.id.rlTop)
        overlayView = rootView?.findViewById(R.id.viewUnwatchedVideos)
        newPostsText = overlayView?.findViewById(R.id.tvUnwatchedVideoCounter)
        progressBar = rootView?.findViewById(R.id.progressTimer)
        endOfLoopView = rootView?.findViewById(R.id.tvEndOfLoop)
        errorLayout = rootView?.findViewById(R.id.llVideoSyncFailed)
        val tryAgainBtn = rootView?.findViewById<CustomMaterialButton>(R.id.btnTryAgain)
        communityHandleView = rootView?.findViewById(R.id.tvCommunityHandle)
        balanceCard = rootView?.findViewById(R.id.cvWallet)
        balanceText = rootView?.findViewById(R.id.tvWalletAmount)
        ctaCard = rootView?.findViewById(R.id.cvWalletNew)
        ctaText = rootView?.findViewById(R.id.tvWalletAmountNew)
        ctaContainer = rootView?.findViewById(R.id.llNoAccessToLoop)
        noAccessMessageView = rootView?.findViewById(R.id.tvNoAccessMessage)
        topCrossLayout = rootView?.findViewById(R.id.rlTopCross)
        bottomLayout = rootView?.findViewById(R.id.llClickablePostMuteUnMute)
        muteUnmuteIcon = rootView?.findViewById(R.id.ivClickableMuteUnMute)
        bottomBarLayout = rootView?.findViewById(R.id.llClickablePostMuteUnMuteNew)
        altSoundIconView = rootView?.findViewById(R.id.ivClickableMuteUnMuteNew)
        thumbnailImage = rootView?.findViewById(R.id.ivThumbnail)
        playbackSpeedLayout = rootView?.findViewById(R.id.llPlaybackSpeed)
        if (isAltLayout) {
            topBarLayout?.visibility = View.GONE
            topCrossLayout?.visibility = View.VISIBLE
            topCrossLayout?.setOnClickListener { onBackClick(this, it) }
        }
        if (isFromComment) {
            descriptionContainer?.visibility = View.INVISIBLE
            commentHeaderLayout?.visibility = View.VISIBLE
            adCardView?.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(communityHandleText)) {
            communityHandleView?.text = communityHandleText
        }
        if (isFromComment) {
            loadThumbnail(initialPosition)
        }
        repostTutorialLayout?.setOnClickListener(this)
        backView?.setOnClickListener(this)
        commentBackLayout?.setOnClickListener(this)
        adCardView?.setOnClickListener(this)
        tryAgainBtn?.setOnClickListener(this)
        balanceCard?.setOnClickListener(this)
        ctaCard?.setOnClickListener(this)
        bottomLayout?.setOnClickListener(this)
        bottomBarLayout?.setOnClickListener(this)
    }

    /**
     * Appends one loader cell with id "-1001" to loopsModel.latestMessages and refreshes the
     * adapter at its position; 8 real messages put the loader at position 8. If a loader is
     * already present, the adapter switches it back through manageTryAgainLoader(false) and no
     * second one is added.
     */
    private fun insertLoaderMessage() {
        if (loopsModel?.latestMessages != null) {
            // "-1001" marks the loader / try-again cell
            val failedLoaderCount =
                loopsModel?.latestMessages?.count { it.messageId == "-1001" } ?: 0
            if (failedLoaderCount > 0) {
                feedScrollView?.let { feedAdapter?.manageTryAgainLoader(it, false) }
                return
            }
        }
        // Same clean-up as removeFillerCellIfExisting: dropping feedAdapter makes updateAdapter
        // build a new one.
        if (messageList.isNotEmpty() && messageList[0].messageId.equals("-102", true)) {
            messageList.removeAt(0)
            feedAdapter = null
            messageList.clear()
        }
        if (loopsModel?.latestMessages == null) loopsModel?.latestMessages = ArrayList()
        val position = (loopsModel?.latestMessages?.size ?: 0)
        val loaderMessage = MessageModel().apply {
            messageId = "-1001"
        }
        loopsModel?.latestMessages?.add(loaderMessage)
        // Posted so the adapter update runs on a later turn of the main loop rather than inside
        // the current call.
        feedScrollView?.post { scrollToMessagePosition(this, position) }
    }

    /**
     * True only when the repost tutorial layout is bound and VISIBLE; while it is, play and mute
     * icons stay hidden and playback is not resumed.
     */
    private fun isRepostTutorialVisible(): Boolean =
        null != repostTutorialLayout && repostTutorialLayout?.visibility == View.VISIBLE

    /**
     * Compares the loop owner's user id with the logged-in user's id, ignoring case. It returns
     * false when there is no model or no owner.
     */
    private fun isLoopOwner(): Boolean
        {
            if (loopsModel != null && loopsModel?.owner != null) {
                return loopsModel?.owner?.userId.equals(
                    userId,
                    true,
                )
            }
            return false
        }

    /**
     * True only when the logged-in user's member info carries the role string "1"; users without
     * member info get false.
     */
    internal fun isLoopAdmin(): Boolean
        {
            if (loopsModel?.memberInfo != null) {
                return loopsModel?.memberInfo?.role.equals(
                    "1",
                    true,
                )
            }
            return false
        }

    /**
     * Read-only sheet describing the loop's privacy. Discoverable shows the globe icon and
     * "everyone" texts; anything else, including missing settings, shows the link icon and
     * unlisted texts. Playback is paused while the sheet is open and resumes when it is cancelled.
     */
    internal fun showPrivacyOptionsDialog() {
        pauseCurrentVideo(false)
        val view: View = layoutInflater.inflate(
            R.layout.bottom_sheet_direct_options,
            null,
        )
        val title: CustomTextView = view.findViewById(R.id.tvDirectOptionTitle)
        val message: CustomTextView = view.findViewById(R.id.tvDirectOptionMsg)
        val icon: CustomImageView = view.findViewById(R.id.ivPrivacyType)
        if (loopsModel?.settings?.discoverable == true) {
            icon.setImageResource(R.drawable.ic_globe)
            title.text = fragmentActivity?.resources?.getString(R.string.everyone)
            message.text = fragmentActivity?.resources?.getString(R.string.everyone_desc)
        } else {
            icon.setImageResource(R.drawable.ic_icon_link)
            title.text = fragmentActivity?.resources?.getString(R.string.unlisted)
            message.text = fragmentActivity?.resources?.getString(R.string.unlisted_desc_rt)
        }
        val privacyOptionsBS = BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme)
        privacyOptionsBS.setContentView(view)
        privacyOptionsBS.setCancelable(true)
        privacyOptionsBS.setOnCancelListener {
            onPostDialogDismissed(this, it)
        }
        privacyOptionsBS.show()
    }

    /**
     * Launcher used by onEditPostClick. A RESULT_OK from the edit screen shows the post-edited
     * snackbar; other results are ignored.
     */
    private fun registerActivityResultLauncher() {
        activityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onSettingsActivityResult(this, result)
        }
    }

    /**
     * Launcher for WRITE_EXTERNAL_STORAGE used by onDownloadClicked. The answer goes to
     * onStoragePermissionResult, which resumes the saved download or offers the app settings.
     */
    private fun registerPermissionLauncher() {
        permissionLauncher =
            registerForActivityResult(
                ActivityResultContracts.RequestPermission(),
            ) { isGranted: Boolean ->
                onStoragePermissionResult(
                    this,
                    isGranted,
                )
            }
    }

    /**
     * Finds the first loader cell ("-1001") in messageList. On the next frame removeItemAt removes
     * it, first moving to the following item when there is one.
     */
    private fun scrollToUnwatchedMarker() {
        val position = messageList.indexOfFirst { it.messageId == "-1001" }
        if (position != RecyclerView.NO_POSITION) {
            feedScrollView?.post { removeItemAt(this, position) }
        }
    }

    /**
     * Called after a long press ends. In MUTE_UNMUTE mode it shows the current mute icon at 40%
     * alpha while audio is not unmuted. In other modes it shows a full-alpha play icon when
     * playback is off and the post has no clickable URL. It never hides the icon.
     */
    fun updateTapIcon() {
        if (SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE) {
            if (GenuinAudioManager.currentAudioStatus != FeedAudioStatus.UNMUTED) {
                getCurrentMuteIcon()?.setAlpha(0.4f)
                getCurrentMuteIcon()?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_mute, null))
                getCurrentMuteIcon()?.setVisibility(View.VISIBLE)
            }
        } else {
            var currentPosition = if (feedScrollView != null) feedScrollView!!.getCurrentItem() else 0
            if (!isPlaybackOn && TextUtils.isEmpty(messageList[currentPosition].clickableURL)) {
                getCurrentMuteIcon()?.setAlpha(1.0f)
                getCurrentMuteIcon()?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_play, null))
                getCurrentMuteIcon()?.setVisibility(View.VISIBLE)
            }
        }
    }

    /** Sets the mute/unmute icon from the current audio status when tapping toggles mute. */
    fun updateMuteIcons() {
        if (SDKSettings.tapBehaviorType() != TapBehaviorType.MUTE_UNMUTE) return
        // The alternative layout updates altSoundIconView and the default layout updates
        // muteUnmuteIcon. Both muted statuses show the mute icon.
        if (isAltLayout) {
            if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.UNMUTED) {
                altSoundIconView?.setImageResource(R.drawable.ic_unmute)
            } else {
                altSoundIconView?.setImageResource(R.drawable.ic_mute)
            }
        } else {
            if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.UNMUTED) {
                muteUnmuteIcon?.setImageResource(R.drawable.ic_unmute)
            } else {
                muteUnmuteIcon?.setImageResource(R.drawable.ic_mute)
            }
        }
    }

    /** Updates the icon to show Play or Pause based on [isPlaybackOn]. */
    fun updatePauseIcons() {
        if (isAltLayout) {
            if (isPlaybackOn) {
                altSoundIconView?.setImageResource(R.drawable.ic_pause)
            } else {
                altSoundIconView?.setImageResource(R.drawable.ic_play)
            }
        } else {
            if (isPlaybackOn) {
                muteUnmuteIcon?.setImageResource(R.drawable.ic_pause)
            } else {
                muteUnmuteIcon?.setImageResource(R.drawable.ic_play)
            }
        }
    }

    /**
     * The centre icon of the current item shows play only while playback is off and the repost
     * tutorial is hidden. Neighbour icons are synced below.
     */
    fun updatePlayOverlay() {
        val position = feedScrollView?.currentItem ?: 0
        val centerIcon = getMuteIcon(position)

        // Show centre play indicator.
        if (!isPlaybackOn) {
            if (!isRepostTutorialVisible()) {
                centerIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_play, null))
                centerIcon?.setAlpha(1.0f)
                centerIcon?.setVisibility(View.VISIBLE)
            } else {
                centerIcon?.setVisibility(View.GONE)
            }
        } else {
            centerIcon?.setVisibility(View.GONE)
        }

        // Neighbour play icons are refreshed while playback is on or when autoplay is not ALWAYS.
        val shouldShowNeighbours = isPlaybackOn ||
            SDKSettings.feedAutoplayConfig() != FeedAutoplayType.ALWAYS
        if (shouldShowNeighbours) {
            val previousPosition = position - 1
            try {
                // At position 0 this looks up "iv_mute-1", which finds nothing, and the && only
                // indexes messageList when an icon exists. A next index past the end of the list
                // is caught below.
                val tvMute = getMuteIcon(previousPosition)
                // Only items without a clickable URL get the play icon.
                if (tvMute != null && TextUtils.isEmpty(
                        messageList[previousPosition].clickableURL
                    )
                ) {
                    tvMute.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_play, null))
                    tvMute.setAlpha(1.0f)
                    // Neighbours show play while paused and hide it while playing, so a swipe
                    // lands on an icon that matches the current playback state.
                    tvMute.setVisibility(if (isPlaybackOn) View.GONE else View.VISIBLE)
                }
                val nextPosition = position + 1
                val tvMuteNext = getMuteIcon(nextPosition)
                if (tvMuteNext != null && TextUtils.isEmpty(
                        messageList[nextPosition].clickableURL
                    )
                ) {
                    tvMuteNext.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_play, null))
                    tvMuteNext.setAlpha(1.0f)
                    tvMuteNext.setVisibility(if (isPlaybackOn) View.GONE else View.VISIBLE)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns `true` when the fragment is on top of the relevant back-stack.
     * Outside ViewProfileActivity this is always `true`; inside it, the child back-stack of the
     * profile/brand fragment is checked, one level deeper for a profile fragment.
     */
    fun isTopOfBackStack(): Boolean
        {
            // Starts true: any host other than ViewProfileActivity, including FeedActivity, keeps
            // this value.
            var isTopOfBackStack = true
            try {
                val currentActivity = hostActivity
                if (currentActivity !is FeedActivity && currentActivity is ViewProfileActivity) {
                    val profileFragment: Fragment? = if (currentActivity.isBrand()) {
                        currentActivity.brandFragment
                    } else {
                        currentActivity.profileFragment
                    }
                    // Traced cases: an empty child back stack falls through to false. This
                    // fragment on top gives true. A profile fragment on top whose own top entry is
                    // this fragment gives true. Any other top gives false. A null profile fragment
                    // leaves true.
                    if (profileFragment != null) {
                        try {
                            val childFragmentManager: FragmentManager =
                                profileFragment.childFragmentManager
                            val backStackEntryCount: Int = childFragmentManager.backStackEntryCount
                            if (backStackEntryCount > 0) {
                                val topEntry: FragmentManager.BackStackEntry =
                                    childFragmentManager.getBackStackEntryAt(backStackEntryCount - 1)
                                // Fragments are found by their back-stack entry name used as the
                                // tag, so this only matches fragments added with the same string
                                // for the tag and the back-stack name.
                                val topFragment: Fragment? =
                                    childFragmentManager.findFragmentByTag(topEntry.name)
                                if (topFragment is NewProfileFragment || topFragment is BrandProfileFragment) {
                                    // Profile fragment is top — check its inner stack.
                                    val innerFm: FragmentManager =
                                        topFragment!!.childFragmentManager
                                    val innerCount: Int = innerFm.backStackEntryCount
                                    if (innerCount > 0) {
                                        val innerEntry: FragmentManager.BackStackEntry =
                                            innerFm.getBackStackEntryAt(innerCount - 1)
                                        if (innerFm.findFragmentByTag(innerEntry.name) === this) {
                                            return true
                                        }
                                    }
                                } else if (topFragment === this) {
                                    return true
                                }
                                return false
                            }
                        } catch (e: Exception) {
                            Utility.showLogException(e)
                        }
                        isTopOfBackStack = false
                    }
                }
            } catch (ex: Exception) {
                Utility.showLogException(ex)
            }
            return isTopOfBackStack
        }

    /**
     * Information-only dialog: the cancel button is hidden, and OK dismisses and resumes playback.
     * Dismissing by back or by touching outside also resumes it.
     */
    fun showCantDeleteLastPostDialog() {
        val deleteLastItemDialog = Dialog(requireContext())
        deleteLastItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        deleteLastItemDialog.setContentView(R.layout.common_simple_dialog_new)
        if (deleteLastItemDialog.getWindow() != null) {
            var window: Window? = deleteLastItemDialog.getWindow()
            if (window != null) {
                // The background helper runs before the window is sized to full width and content
                // height; the three dialogs below repeat the same window setup.
                WindowStyleHelper.applyBackground(0, window)
            }
            window = deleteLastItemDialog.getWindow()
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        deleteLastItemDialog.show()

        val dialog_title = deleteLastItemDialog.findViewById<CustomTextView>(R.id.dialog_title)
        val dialog_message = deleteLastItemDialog.findViewById<CustomTextView>(R.id.dialog_message)
        val dialog_btn_cancel = deleteLastItemDialog.findViewById<CustomTextView>(R.id.dialog_btn_cancel)
        val dialog_btn_yes = deleteLastItemDialog.findViewById<CustomTextView>(R.id.dialog_btn_yes)
        deleteLastItemDialog.findViewById<View>(R.id.emptyView).visibility = View.VISIBLE

        dialog_btn_yes.setText(getString(R.string.txt_Ok))
        dialog_title.text = resources.getString(R.string.cant_delete_last_post_alert)
        dialog_message.text = resources.getString(R.string.cant_delete_last_desc)
        dialog_btn_cancel.visibility = View.GONE
        dialog_btn_yes.setOnClickListener { onErrorDialogOkClicked(deleteLastItemDialog, it) }
        deleteLastItemDialog.setOnCancelListener { resumeOnDismiss(this, it) }
    }

    /**
     * Confirms that a report was sent. OK and cancel both resume playback.
     */
    fun showReportedDialog() {
        val materialDialog = Dialog(requireContext())
        materialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        materialDialog.setContentView(R.layout.dialog_common_new)
        if (materialDialog.getWindow() != null) {
            var window: Window? = materialDialog.getWindow()
            if (window != null) {
                WindowStyleHelper.applyBackground(0, window)
            }
            window = materialDialog.getWindow()
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
        materialDialog.setOnCancelListener { onLoopDrawerDismissed(this, it) }
        materialDialog.show()

        val tvDialogTitle = materialDialog.findViewById<CustomTextView>(R.id.dialog_title)
        val tvDialogMessage = materialDialog.findViewById<CustomTextView>(R.id.dialog_message)
        val btnOK = materialDialog.findViewById<CustomMaterialButton>(R.id.btnOkay)
        tvDialogTitle.text = resources.getString(R.string.post_reported)
        tvDialogMessage.text = resources.getString(R.string.report_review)
        btnOK.text = resources.getString(R.string.txt_ok)
        btnOK.setOnClickListener { onPlayVideoDialogConfirm(materialDialog, this, it) }
    }

    /**
     * Confirmation for deleting the whole loop, reached through manageLastVideoDelete by owners,
     * leaders and moderators. Yes sends the DELETE request, while cancel or dismiss only resume
     * playback.
     */
    fun showDeleteLoopDialog() {
        val deleteLastItemDialog = Dialog(requireContext())
        deleteLastItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        deleteLastItemDialog.setContentView(R.layout.common_simple_dialog_new)
        if (deleteLastItemDialog.getWindow() != null) {
            var window: Window? = deleteLastItemDialog.getWindow()
            if (window != null) {
                WindowStyleHelper.applyBackground(0, window)
            }
            window = deleteLastItemDialog.getWindow()
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
        deleteLastItemDialog.show()

        val dialog_title = deleteLastItemDialog.findViewById<CustomTextView>(R.id.dialog_title)
        val dialog_message = deleteLastItemDialog.findViewById<CustomTextView>(R.id.dialog_message)
        val dialog_btn_cancel = deleteLastItemDialog.findViewById<CustomTextView>(R.id.dialog_btn_cancel)
        val dialog_btn_yes = deleteLastItemDialog.findViewById<CustomTextView>(R.id.dialog_btn_yes)

        dialog_btn_yes.setText(getString(R.string.delete_loop))
        dialog_title.text = resources.getString(R.string.last_post_delete_alert)
        dialog_message.text = resources.getString(R.string.last_post_delete_desc)
        dialog_btn_cancel.setOnClickListener { onErrorDialogCloseClick(deleteLastItemDialog, this, it) }
        dialog_btn_yes.setOnClickListener { onDeleteLoopConfirmClick(deleteLastItemDialog, this, it) }
        deleteLastItemDialog.setOnCancelListener { onDeleteDialogDismissed(this, it) }
    }

    /**
     * If a new-posts banner is already up, this jumps to the newest posts at once. Otherwise it
     * shows the banner with onMarkAllAsSeenClick as its tap action.
     */
    fun handleNewPosts() {
        if (hasNewPosts) {
            showNewPosts()
        } else {
            showNewPostsBanner(true) { onMarkAllAsSeenClick(it) }
        }
    }

    /** Goes to the newest posts at the top of the loop and takes the banner away. */
    fun showNewPosts() {
        feedScrollView?.scrollToPosition(0)
        dismissUnwatchedVideosCount()
    }

    /**
     * Skipped while the tutorial is up, the repost icon is missing or GONE, or the shimmer
     * placeholder or the unwatched banner is visible. An old tooltip and its pending dismissal are
     * cleared before the new one is anchored to the repost icon. dismissTooltip runs 2 s later.
     */
    fun showRepostTooltip() {

        if (isRepostTutorialVisible() || getRepostIcon() == null) return
        if (getRepostIcon()?.visibility == View.GONE) return
        if (getShimmerFiller() != null && getShimmerFiller()?.visibility == View.VISIBLE) return
        if (overlayView != null && overlayView?.visibility == View.VISIBLE) return
        if (tooltip != null && tooltip?.isShowing() == true) tooltip?.dismiss()
        if (tooltipHandler != null) {
            tooltipHandler?.removeCallbacksAndMessages(null)
        }
        tooltip =
            SimpleTooltip.Builder(hostActivity)
                .anchorView(getRepostIcon())
                .text(hostActivity?.resources?.getString(R.string.repost_tooltip))
                .gravity(Gravity.START)
                .animated(false)
                .dismissOnOutsideTouch(true).dismissOnInsideTouch(true)
                .arrowHeight(Utility.dpToPx(8f, hostActivity))
                .arrowWidth(Utility.dpToPx(10f, hostActivity))
                .margin(0f)
                .isCustomTextAppearance(true).ignoreOverlay(true).build()
        tooltip?.show()
        // A new handler every time. The old handler's callbacks were removed above, so only the
        // latest tooltip gets the timed dismissal.
        tooltipHandler = Handler(Looper.getMainLooper())
        tooltipHandler?.postDelayed({ dismissTooltip(this) }, 2000)
    }

    /**
     * Puts the banner above the screen by the top bar height plus its own height; 56 + 40 px gives
     * -96. On the next frame animateUnwatchedCount slides it down to 0. topBarLayout and
     * overlayView must be bound.
     */
    fun animateOverlayIn() {
        overlayView?.translationY = -(topBarLayout!!.getHeight() + overlayView!!.height).toFloat()
        overlayView?.visibility = View.VISIBLE
        overlayView?.post { animateUnwatchedCount(this) }
    }

    /**
     * Confirmation for deleting the current post. Yes sends the delete request for the item
     * current at that moment; cancel or dismiss resume playback.
     */
    fun showDeletePostDialog() {
        val deletePostDialog = Dialog(requireContext())
        deletePostDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        deletePostDialog.setContentView(R.layout.common_simple_dialog_new)
        if (deletePostDialog.getWindow() != null) {
            var window: Window? = deletePostDialog.getWindow()
            if (window != null) {
                WindowStyleHelper.applyBackground(0, window)
            }
            window = deletePostDialog.getWindow()
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
        deletePostDialog.show()

        val dialog_title = deletePostDialog.findViewById<CustomTextView>(R.id.dialog_title)
        val dialog_message = deletePostDialog.findViewById<CustomTextView>(R.id.dialog_message)
        val dialog_btn_cancel = deletePostDialog.findViewById<CustomTextView>(R.id.dialog_btn_cancel)
        val dialog_btn_yes = deletePostDialog.findViewById<CustomTextView>(R.id.dialog_btn_yes)

        dialog_btn_yes.setText(getString(R.string.btn_delete))
        dialog_title.text = resources.getString(R.string.txt_delete_post_header)
        dialog_message.text = resources.getString(R.string.txt_delete_post_sub)
        dialog_btn_cancel.setOnClickListener { onDeleteVideoCancelClick(deletePostDialog, this, it) }
        dialog_btn_yes.setOnClickListener { onDeleteVideoConfirmClick(deletePostDialog, this, it) }
        deletePostDialog.setOnCancelListener { resumeOnDialogDismiss(this, it) }
    }

    /**
     * Sets the global status to UNMUTED and applies it. A post without a clickable URL goes
     * through updateMuteState(true), which also shows the unmute toast and logs "Unmuted".
     * Clickable posts go through applyMuteState(true). Playback itself is not started here.
     */
    fun unmuteAndPlay() {
        GenuinAudioManager.currentAudioStatus = FeedAudioStatus.UNMUTED
        val currentPosition = if (feedScrollView != null) feedScrollView!!.getCurrentItem() else 0
        val item = messageList[currentPosition]
        val hasNoClickableUrl = TextUtils.isEmpty(item.clickableURL)
        if (hasNoClickableUrl) updateMuteState(true) else applyMuteState(true)
    }

    /**
     * Fills the drawer header views bound by openLoopDrawer. It returns early when there is no
     * group and changes nothing while commentCountText is null. Count labels switch to the
     * singular only for the exact string "1".
     */
    fun updateGroupInfo() {
        if (group == null) return
        if (commentCountText != null) {
            commentCountText?.setText(group?.name)
            if (!TextUtils.isEmpty(group?.description)) {
                if (groupDescriptionView != null) groupDescriptionView?.setVisibility(View.VISIBLE)
                if (groupDescriptionView != null) groupDescriptionView?.setText(group?.description)
            } else if (groupDescriptionView != null) {
                groupDescriptionView?.setVisibility(View.GONE)
            }
            if (!TextUtils.isEmpty(group?.noOfVideos)) {
                likesCountText?.setText(group?.noOfVideos)

                if ("1".equals(group?.noOfVideos, ignoreCase = true)) {
                    postsLabelView?.text = hostActivity?.resources?.getString(R.string.post)
                } else {
                    postsLabelView?.text = hostActivity?.resources?.getString(R.string.posts)
                }
            }

            if (!TextUtils.isEmpty(group?.noOfMembers)) {
                collaboratorsCountView?.text = group?.noOfMembers
                if ("1".equals(group?.noOfMembers, ignoreCase = true)) {
                    collaboratorsLabelView?.text = hostActivity?.resources?.getString(R.string.collaborator)
                } else {
                    collaboratorsLabelView?.text = hostActivity?.resources?.getString(R.string.collaborators)
                }
            }
            if (!TextUtils.isEmpty(group?.noOfSubscribers)) {
                if ("1".equals(group?.noOfSubscribers, ignoreCase = true)) {
                } else {
                }
            }
        }
    }

    /**
     * New posts take priority over unseen posts. newPostsCount 3 fills txt_n_new_posts with 3,
     * while 1 or 0 use the single-post text; unseen counts follow the same rule.
     */
    internal fun updateNewPostsText() {
        if (hasNewPosts) {
            if (newPostsCount > 1) {
                newPostsText?.text = String.format(resources.getString(R.string.txt_n_new_posts), newPostsCount)
            } else {
                newPostsText?.text = getString(R.string.txt_1_new_post)
            }
        } else if (hasUnseenPosts) {
            if (unseenPostsCount > 1) {
                newPostsText?.text = String.format(resources.getString(R.string.txt_n_unseen_posts), unseenPostsCount)
            } else {
                newPostsText?.text = getString(R.string.txt_1_unseen_post)
            }
        }
    }

    /**
     * Runs the action requested through the arguments 300 ms later: comments, otherwise repost,
     * otherwise report. The report also requires that locked actions are allowed. The flag is
     * cleared first, so each action runs at most once.
     */
    fun autoActionManagement() {
        if (isCommentOpen) {
            isCommentOpen = false
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                openComments()
            }, 300)
        } else if (isRepostOpen) {
            isRepostOpen = false
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                onRepostSelected()
            }, 300)
        } else if (isReportOpen) {
            isReportOpen = false
            if (SDKSettings.canPerformLockedAction(requireContext())) {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    onReportSelected()
                }, 300)
            }
        }
    }

    /**
     * The auto-subscribe request from the arguments runs once, 300 ms later, through
     * subscribeRTIfNeeded, which still skips existing subscribers and members.
     */
    fun autoSubscribeManagement() {
        if (shouldAutoSubscribe) {
            shouldAutoSubscribe = false
            Handler(Looper.getMainLooper()).postDelayed({
                subscribeRTIfNeeded(this@FeedLoopFragment)
            }, 300)
        }
    }

    /**
     * Outside comment mode it goes back in the host activity, sliding down for the alternative
     * layout and right otherwise. In comment mode it hands the loop, the full message list and the
     * current position to CommentsManager and shows the current thumbnail. It then publishes the
     * thumbnail path and position under "requestKey" and pops this fragment.
     */
    fun backManage() {
        if (!isFromComment) {
            hostActivity?.onBackPressed()
            if (isAltLayout) {
                hostActivity?.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down)
            } else {
                hostActivity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            }
        } else {
            val commentsManager = CommentsManager
            commentsManager.loopsModel = null
            commentsManager.loopsModel = loopsModel
            commentsManager.messageList.clear()
            commentsManager.messageList.addAll(messageList)
            loadThumbnail(feedScrollView?.currentItem ?: 0)
            thumbnailImage?.visibility = View.VISIBLE
            commentsManager.videoExitPosition = feedScrollView?.currentItem ?: 0
            val bundle = Bundle()
            bundle.putString("path", messageList[feedScrollView?.currentItem ?: 0].thumbnailUrl)
            bundle.putInt("position", feedScrollView?.currentItem ?: 0)
            parentFragmentManager.setFragmentResult("requestKey", bundle)
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Does nothing while the repost tutorial is showing. A player at alpha 0 was reset by
     * resetItemAt, so it goes back through applyAutoplayConfig with playNow false. Otherwise
     * playCurrentVideo resumes it.
     */
    private fun resumeOrShowVideo() {
        if (repostTutorialLayout?.visibility != View.VISIBLE) { // resume or show video
            val videoPlayerView = getTextureVideoView(feedScrollView?.currentItem ?: 0)
            if (videoPlayerView != null && videoPlayerView.alpha == 0f) {
                applyAutoplayConfig(playerView = videoPlayerView, playNow = false)
            } else {
                playCurrentVideo()
            }
        }
    }

    fun getRtBottomLayout(position: Int): RelativeLayout? {
        return feedScrollView?.findViewWithTag<RelativeLayout>("ll_rt_bottom$position")
    }

    fun getBottomLayout(): RelativeLayout? = getRtBottomLayout(feedScrollView?.currentItem ?: 0)

    fun getSingleDescLayout(): TextView? {
        return feedScrollView?.findViewWithTag<TextView>("tv_desc_single${feedScrollView?.currentItem}")
    }

    /**
     * Returns null for negative or detached positions, because no attached view carries such a
     * tag. Callers rely on that, e.g. when selectedPosition is -1.
     */
    fun getTextureVideoView(position: Int): PlayerView? {
        return feedScrollView?.findViewWithTag<PlayerView>("video$position")
    }

    val feedViewPager: DiscreteScrollView?
        get() = feedScrollView

    /**
     * Read through Utility with hostActivity on every access, so it only gives a real id after
     * onCreate has set hostActivity.
     */
    val userId: String
        get() = Utility.getLoggedInUserId(hostActivity)

    fun getPreviewImageView(): ImageView? = feedScrollView?.findViewWithTag<ImageView>("iv_preview_image${feedScrollView?.currentItem}")

    fun getPreviewDurationView(): TextView? = feedScrollView?.findViewWithTag<TextView>("tv_preview_duration${feedScrollView?.currentItem}")

    fun getLinkOutPreviewCard(): CardView? = feedScrollView?.findViewWithTag<CardView>("card_link_out_preview${feedScrollView?.currentItem}")

    /**
     * Loads only when position lies inside latestMessages. It shows a colour placeholder while
     * loading and the no-preview drawable on error, and needs an attached fragment for
     * requireContext.
     */
    private fun loadThumbnail(position: Int) {
        if ((loopsModel?.latestMessages?.size ?: 0) > position) {
            val thumnbnailUrl = loopsModel?.latestMessages?.get(position)?.thumbnailUrl
            thumbnailImage?.let {
                Glide.with(requireContext()).asDrawable().load(thumnbnailUrl)
                    .placeholder(R.color.tertiary200)
                    .error(R.drawable.ic_no_preivew).into(it)
            }
        }
    }

    /**
     * Single click handler for every view that bindViews registers; views are told apart by id.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.cvWallet || view.id == R.id.cvWalletNew) {
            val intent = Intent(hostActivity, WalletActivity::class.java)
            hostActivity?.startActivity(intent)
            hostActivity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else if (view.id == R.id.tutorialRepost) {
            repostTutorialLayout?.visibility = View.GONE
            // If the preference is still unset, it is set and the tutorial is shown again with the
            // video paused. Otherwise the tap opens the repost screen.
            if (!SharedPrefUtils.getBoolPreference(hostActivity, "is_shown_intro_repost")) {
                SharedPrefUtils.setBoolPreference(hostActivity, "is_shown_intro_repost", true)
                repostTutorialLayout?.visibility = View.VISIBLE
                pauseCurrentVideo(false)
            } else {
                openRepostActivity()
            }
        } else if (view.id == R.id.llBack || view.id == R.id.cvCollapse) {
            backManage()
        } else if (view.id == R.id.llCommentBack) {
            activity?.finish()
            activity?.overridePendingTransition(
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
        } else if (view.id == R.id.btnTryAgain) {
            // Hides the error and fetches the message ids again. Loop details are reloaded only
            // while members or the video count are missing.
            errorLayout?.visibility = View.GONE
            fetchNewMessages()

            if (group?.members == null || group?.members?.size == 0 || TextUtils.isEmpty(
                    group?.noOfVideos
                )) {
                callLoopDetails()
            }
        } else if (view.id == R.id.llClickablePostMuteUnMute || view.id == R.id.llClickablePostMuteUnMuteNew) {
            // PLAY_PAUSE mode toggles isPlaybackOn and the bottom icons. Any other mode toggles
            // sound: either muted status unmutes, and unmuted becomes a user mute.
            if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                if (isPlaybackOn) {
                    isPlaybackOn = false
                    pauseCurrentVideo(false)
                } else {
                    isPlaybackOn = true
                    playCurrentVideo()
                }
                updatePauseIcons()

            } else {
                val status = GenuinAudioManager.currentAudioStatus

                // If currently muted or muted by audio focus, unmute and play
                if (status == FeedAudioStatus.MUTED || status == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
                    unmuteAndPlay()
                } else {
                    applyAudioFocusMute(false)
                }
            }
        }
    }

    @Subscribe
    fun onCommentCount(event: FeedCommentCountEvent) {
        activity?.runOnUiThread {
            handleCommentCountEvent(this, event)
        }
    }

    @Subscribe
    fun onConversationDelete(conversationDeleteEvent: ConversationDeleteEvent) {
        hostActivity?.runOnUiThread {
            handleConversationDeleteEvent(conversationDeleteEvent, this)
        }
    }

    /**
     * Stores the activity in three fields and registers with EventBus, which onDestroy undoes.
     * Comment mode copies the loop and messages from CommentsManager. Any other mode builds the
     * loop model from the arguments. Comment mode also sets a shared-element image transition for
     * entering and returning.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostActivity = activity
        context = activity
        fragmentActivity = activity
        val currentActivity = hostActivity
        if (currentActivity != null) {
            Utility.changeWindowStatusBarColor(currentActivity, R.color.secondaryMain)
            deviceId = Settings.Secure.getString(currentActivity.contentResolver, Settings.Secure.ANDROID_ID)
            if (currentActivity is FeedLoopActivity) {
                isFromFeedLoopActivity = true
            }
        }
        EventBus.getDefault().register(this)
        if (arguments != null) {
            isFromComment = arguments?.getBoolean("isFromComment", false) ?: false
            if (isFromComment) {
                CommentsManager.apply {
                    // Inside apply, unqualified loopsModel and messageList refer to
                    // CommentsManager's members, which is why this fragment's fields are written
                    // with this@FeedLoopFragment.
                    initialPosition = videoEntryPosition
                    this@FeedLoopFragment.loopsModel = loopsModel
                    this@FeedLoopFragment.messageList.addAll(messageList)
                    // ✅ CLEAR previous messages
                    this@FeedLoopFragment.loopsModel?.latestMessages?.clear()
                    // ✅ ADD all new comment chat messages
                    this@FeedLoopFragment.loopsModel?.latestMessages = this@FeedLoopFragment.messageList
                }
                chatId = loopsModel?.chatId
                group = loopsModel?.group
                communityHandleText = loopsModel?.community?.name
                isFirstPageFetch = false

            } else {
                // Normal entry: every missing flag falls back to false and every missing string to
                // empty, so a bare chat id is enough to open the feed.
                chatId = arguments?.getString("chatId")
                messageId = arguments?.getString("messageId")
                currentTab = arguments?.getInt("currentTab", 0) ?: 0
                val shareURL = arguments?.getString("shareURL", "")
                communityHandleText = arguments?.getString("communityName", "")
                isFirstPageFetch = arguments?.getBoolean("isFromOtherThanInbox", false) ?: false
                val isFromSubscribe = arguments?.getBoolean("isSubscriber", false) ?: false
                shouldAutoSubscribe = arguments?.getBoolean("shouldAutoSubscribe", false) ?: false
                isCommentOpen = arguments?.getBoolean("isCommentOpen", false) ?: false
                fromCommentId = arguments?.getString("fromCommentId", "") ?: ""
                isRepostOpen = arguments?.getBoolean("isRepostOpen", false) ?: false
                isReportOpen = arguments?.getBoolean("isReport", false) ?: false
                isAltLayout = arguments?.getBoolean("shouldShowClose", false) ?: false
                loopsModel?.welcomeLoop = arguments?.getBoolean("isWelcomeLoop", false) ?: false
                loopsModel?.chatId = chatId
                loopsModel?.shareUrl = shareURL
                loopsModel?.convType = VideoConvType.LOOP.value
                loopsModel?.subscriber = isFromSubscribe
                // Optional models are applied only when their keys exist, so missing ones keep
                // whatever the new LoopsModel already holds.
                if (arguments?.containsKey("group") == true) {
                    group = arguments?.getSerializable("group") as GroupModel?
                    loopsModel?.group = group
                }
                if (arguments?.containsKey("settings") == true) {
                    val setting = arguments?.getSerializable("settings") as SettingsModel?
                    loopsModel?.settings = setting
                }
                if (arguments?.containsKey("memberInfo") == true) {
                    val memberInfo = arguments?.getSerializable("memberInfo") as MemberInfoModel?
                    loopsModel?.memberInfo = memberInfo
                }
            }
        }
        // Setup shared element transition only if from comment
        if (isFromComment) {
            sharedElementEnterTransition = TransitionInflater.from(requireContext())
                .inflateTransition(R.transition.change_image_transform)
            sharedElementReturnTransition = TransitionInflater.from(requireContext())
                .inflateTransition(R.transition.change_image_transform)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_feed_loop, container, false)
        return rootView
    }

    override fun onCurrentItemChanged(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        if (position == -1) return
        Utility.showLog("Position", position.toString())
        // The pull layout learns the end is reached only on the last item of an active fragment
        // that is not fetching; with 10 items that is position 9.
        refreshLayout?.setLastItemReached(position == messageList.size - 1 && isActiveFragment && !isFetchingMessages)
        val model = messageList[position]
        subtitleText?.text =
            String.format("@%s's post", model.owner?.userName)

        // A real change hides the link-out and ad cards on and around the new item and cancels
        // their timers.
        if (selectedPosition != position) {
            hidePreviewsAround(position)
        }

        if (!isRepostTutorialVisible()) {
            playbackSpeedLayout?.visibility = View.GONE
            // Shows the bottom bar of the item being left again, if it is still in the list and
            // has playable media.
            if (selectedPosition != -1 && selectedPosition < messageList.size) {
                val previousModel = messageList[selectedPosition]
                if (!previousModel.isVideoDeleted && !TextUtils.isEmpty(previousModel.mediaUrl)) {
                    getRtBottomLayout(selectedPosition)?.visibility = View.VISIBLE
                }
            }
            if (!model.isVideoDeleted && !TextUtils.isEmpty(model.mediaUrl)) {
                getBottomLayout()?.visibility = View.VISIBLE
            }

            if (isAltLayout) {
                topCrossLayout?.visibility = View.VISIBLE
            } else {
                topBarLayout?.visibility = View.VISIBLE
            }
        }
        lastPositionChangeTime = System.currentTimeMillis()

        if (this.getWhoCanSeeLayout() != null && loopsModel?.settings != null && (this.loopsModel?.settings?.discoverable == true)) {
            this.getWhoCanSeeLayout()?.visibility =
                View.GONE
        }
        // selectedPosition still names the previous item here, so the watch numbers below belong
        // to the video being left. With -1 no view is found and nothing is logged.
        val holder = this.getTextureVideoView(selectedPosition)

        if (holder?.player != null) {
            try {
                val videoCurrentTime =
                    holder.player?.currentPosition
                        ?: 0L
                val videoDuration =
                    holder.player?.duration?.toFloat()
                        ?: 0f

                // Skipped while the player does not yet know the duration (C.TIME_UNSET).
                if (videoDuration != C.TIME_UNSET.toFloat()) {
                    val properties = Properties().apply {
                        putAll(
                            hashMapOf(
                                "video_length" to (videoDuration / 1000.0f),
                                "video_view_length" to (videoCurrentTime.toFloat() / 1000.0f)
                            )
                        )
                    }

                    if (selectedPosition != position) {
                        // Moving to a lower position logs "Swipe Down" and a higher one "Swipe
                        // Up"; both are logged against the video being left.
                        if (selectedPosition > position) {
                            sendVideoEvent(
                                "Swipe Down",
                                properties,
                                selectedPosition
                            )
                        } else {
                            sendVideoEvent(
                                "Swipe Up",
                                properties,
                                selectedPosition
                            )
                        }
                    }

                    // Thresholds add up. A 20000 ms video left at 11000 ms has a ratio of 0.55. It
                    // sends Impression, First Quartile and Watched but not Third Quartile, each
                    // with video_length 20.0 and video_view_length 11.0.
                    val watchRatio = videoCurrentTime.toFloat() / videoDuration

                    if (watchRatio >= 0.02f) {
                        sendVideoEvent(
                            "Video Impression",
                            properties,
                            selectedPosition
                        )
                    }

                    if (watchRatio >= 0.25f) {
                        sendVideoEvent(
                            "Video First Quartile",
                            properties,
                            selectedPosition
                        )
                    }

                    if (watchRatio >= 0.5f) {
                        sendVideoEvent(
                            "Video Watched",
                            properties,
                            selectedPosition
                        )
                    }

                    if (watchRatio >= 0.75f) {
                        sendVideoEvent(
                            "Video Third Quartile",
                            properties,
                            selectedPosition
                        )
                    }
                }
            } catch (e: Exception) {
                Utility.showLogException(e)
            }
        }
        val audioManager = GenuinAudioManager
        // A mute caused by lost audio focus is undone on every item change: the feed unmutes and
        // requests focus again.
        if (audioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
            unmuteAndPlay()
            audioManager.manageAudioFocus(true)
        }
        if (this.selectedPosition != position) {
            // If this is a genuinely different item, update UI

            feedScrollView?.post {
                updatePlaybackUi(this, position, model)
            }
        }
        // Neighbours are rewound and paused on the next frame, so swiping back to one starts it
        // from 0.
        this.scheduleItemReset(position - 1)
        this.scheduleItemReset(position + 1)

        if (getRepostIcon() != null) {

            // Counted only while the current item has a repost icon, so the tooltip rhythm follows
            // items that can be reposted.
            if (pageIndex % 5 == 0) {
                showRepostTooltip()
            }
            pageIndex++
        }

        // Ad link-outs restart their timer for the new item; items without an ad link-out hide the
        // card.
        if (this.selectedPosition != position && getCurrentAdLinkOutCard() != null) {
            if (model.adConfigModel?.adLinkOut != null) {
                adLinkOutTimer?.cancel()
                if (getCurrentAdLinkOutCard() != null) {
                    adLinkOutTimer = FeedLoopFragmentShowAdLinkOutsClosure(this, model)
                    adLinkOutTimer?.start()
                }

            } else {
                getCurrentAdLinkOutCard()?.visibility = View.GONE
            }
        }
        // Paging rules: reaching item 0 from elsewhere asks for newer messages. The last 5 items
        // of an inactive fragment ask for older ones, e.g. position 15 of 20. Offline on the very
        // last item, a loader cell is added instead.
        if (!isFetchingMessages) {

            if (position == 0 && selectedPosition != 0) {
                if (Utility.isNetworkAvailable(hostActivity)) {
                    fetchMessagePage(true)
                }
            } else if (!isActiveFragment && position >= messageList.size - 5) {
                if (Utility.isNetworkAvailable(hostActivity)) {
                    fetchMessagePage(false)
                } else if (feedScrollView != null && feedScrollView?.currentItem == messageList.size - 1) {
                    insertLoaderMessage()
                }
            }
        }
        // Updated last so every check above still compares against the previous item.
        selectedPosition = position
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Stops the 50 ms progress timer and unregisters the volume observer registered in
     * onViewCreated; both are created again if the view is recreated.
     */
    override fun onDestroyView() {
        progressTimer?.cancel()
        progressTimer = null
        if (volumeObserver != null && hostActivity?.contentResolver != null) {
            hostActivity?.contentResolver?.unregisterContentObserver(volumeObserver!!)
        }
        super.onDestroyView()
    }

    /**
     * Stops and clears the players within five items on each side of the current one, clamped to
     * the list. At position 2 of 4 items the range is 0..3. With an empty list, end becomes -1 and
     * the range is empty.
     */
    override fun onDetach() {
        try {
            val current = feedScrollView?.currentItem ?: 0
            var start = current - 5
            var end = current + 5
            if (start < 0) {
                start = 0
            }
            if (end >= messageList.size) {
                end = messageList.size - 1
            }
            for (i in start..end) {
                val holder = getTextureVideoView(i)
                if (holder?.player != null) {
                    holder.player?.stop()
                    holder.player?.clearMediaItems()
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // when loop user is not allow to post then clear the message data from database.
        if (loopsModel?.isPostAllowed == false && Utility.getDBHelper() != null) {
            Utility.getDBHelper().deleteMessagesForLoop(chatId)
        }
        super.onDetach()
    }

    //on edit event update
    @Subscribe
    fun onEditPostEvent(event: EditPostEvent) {
        hostActivity?.runOnUiThread {
            handleEditPostEvent(event, this)
        }
    }

    //On update event update
    @Subscribe
    fun onMessageAddDelete(messageUpdateEvent: MessageUpdateEvent?) {
        hostActivity?.runOnUiThread {
            handleMessageUpdateEvent(messageUpdateEvent, this)
        }
    }

    @Subscribe
    fun onMessageScrollEvent(messageScrollEvent: MessageScrollEvent?) {
        hostActivity?.runOnUiThread {
            handleMessageScrollEvent(messageScrollEvent, this)
        }
    }

    /**
     * Also cancels the custom autoplay timer so it cannot start playback while the fragment is
     * paused.
     */
    override fun onPause() {
        pauseCurrentVideo(false)

        customStartTimer?.cancel()
        customStartTimer = null
        isPaused = true

        super.onPause()
    }

    //Endof Loop listeners
    override fun onPull(progress: Float) {
        // The end-of-loop text fades in along with the pull, from 0 at rest to fully opaque at
        // full pull.
        endOfLoopView?.alpha = progress
        pullProgress = progress
    }

    /**
     * Cancels the pending long press first, since the pull began with an ACTION_DOWN that posted
     * one.
     */
    override fun onPullRelease() {
        mainHandler.removeCallbacks(longPressRunnable)

        isPulling = false
        // Show bottom layout when user releases pull
        if (!isRepostTutorialVisible()) {
            playbackSpeedLayout?.visibility = View.GONE
            getBottomLayout()?.visibility = View.VISIBLE
            if (isAltLayout) {
                topCrossLayout?.visibility = View.VISIBLE
            } else {
                topBarLayout?.visibility = View.VISIBLE
            }
        }
        // Fade out the end of loop message
        val fadeOut: Animation = AlphaAnimation(pullProgress, 0f)
        fadeOut.duration = 150

        endOfLoopView?.startAnimation(fadeOut)
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Hide the view
                endOfLoopView?.visibility = View.GONE
                // Playback resumes only after the 150 ms fade-out ends, once the text is gone.
                playCurrentVideo()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    override fun onPullStart() {
        endOfLoopView?.visibility = View.VISIBLE
        isPulling = true
    }

    // RT Update event
    @Subscribe
    fun onRTUpdate(rtUpdate: RTUpdateEvent) {
        val isDelete = rtUpdate.isDelete
        val updateChatId = rtUpdate.chatId
        if (!isDelete && feedAdapter != null && updateChatId.equals(
                chatId,
                true
            )
        ) {
            val updatedGroup = rtUpdate.groupModel
            val updatedSettings = rtUpdate.settingsModel
            if (updatedGroup != null) {
                loopsModel?.group = updatedGroup
                group = loopsModel?.group
            }
            if (updatedSettings != null) {
                loopsModel?.settings = updatedSettings
            }
            //Update Adapter for currently loaded holder
            for (i in messageList.indices) {
                // findViewHolderForAdapterPosition returns null for positions that are not laid
                // out, so only attached holders are redrawn here.
                val holder =
                    feedScrollView?.findViewHolderForAdapterPosition(i) as FeedLoopAdapter.ViewLoopHolder?
                if (holder != null) {
                    feedAdapter?.showGroupInfo(
                        holder,
                        messageList[i]
                    )
                }
            }
        }
    }

    /**
     * Resumes only when this feed is the one on screen. In FeedActivity, the activity must allow
     * video, this fragment must be on top of the back stack and its tab must be current.
     * FeedLoopActivity, CommunityDetailsActivity and CommentsNewActivity need the fragment
     * visible, and ViewProfileActivity always resumes. Other hosts do nothing.
     */
    override fun onResume() {
        super.onResume()
        isPaused = false
        val parent = hostActivity // Get the parent Activity

        if (parent is FeedActivity) {
            if (parent.shouldVideoPlay()
                && isTopOfBackStack()
            ) {
                if ((parent).currentIndex == currentTab) {
                    resumeOrShowVideo()
                }
            }
        } else if (parent is ViewProfileActivity) {
            resumeOrShowVideo()
        } else if (parent is FeedLoopActivity) {
            if (this.isVisible) {
                resumeOrShowVideo()
            }
        } else if (parent is CommunityDetailsActivity) {
            if (this.isVisible) {
                resumeOrShowVideo()
            }
        } else if (parent is CommentsNewActivity) {
            if (this.isVisible) {
                resumeOrShowVideo()
            }
        }
    }

    /**
     * Hides both clickable-post bottom bars once the drag passes half an item, e.g. 0.6 or -0.6.
     * updatePlaybackUi shows them again for posts with a clickable URL.
     */
    override fun onScroll(
        scrollPosition: Float,
        currentPosition: Int,
        newPosition: Int,
        currentHolder: RecyclerView.ViewHolder?,
        newCurrent: RecyclerView.ViewHolder?
    ) {
        // Check if scroll has passed the halfway threshold
        if (abs(scrollPosition) > 0.5) {
            bottomLayout?.visibility = View.GONE
            bottomBarLayout?.visibility = View.GONE
        }
    }

    /**
     * Clears any running tap-icon animation as soon as a scroll starts, so a mute or play toast
     * does not carry over to the next item.
     */
    override fun onScrollStart(currentItemHolder: RecyclerView.ViewHolder, adapterPosition: Int) {
        tapIconView?.let { Utility.clearTapIconAnimation(it) }
    }

    //Subscribe/Unsubscribe Events
    @Subscribe
    fun onSubscribeUnSubscribeEvent(event: ConversationSubscriptionChangeEvent) {
        hostActivity?.runOnUiThread {
            handleSubscriptionChangeEvent(this, event)
        }
    }

    // Function to bind all the views and initialize listeners and adapters
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Strip width for the edge long press that plays at double speed; see onTouchFeed and
        // onOverlayDismissed.
        edgeTouchWidth = Utility.dpToPx(54f, hostActivity).toFloat()
        volumeObserver =
            VolumeObserver(requireContext(), Handler(Looper.getMainLooper()), FeedLoopFragmentPrepareVolumeObserverClosure(this))
        // Observes Settings.System including its descendants; the observer is unregistered in
        // onDestroyView.
        hostActivity?.contentResolver?.registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver!!)
        bindViews()
        refreshLayout?.setCallback(this)
        callLoopDetails()
        // Normal mode starts with one "-102" placeholder, builds the adapter around it and fetches
        // the ids; handleMessageUpdateEvent later replaces the placeholder. Comment mode already
        // has its messages and only scrolls to the entry position after 300 ms.
        if (!isFromComment) {
            val model = MessageModel()
            model.messageId = "-102"
            messageList.add(model)
            if (loopsModel?.latestMessages == null) {
                loopsModel?.latestMessages = ArrayList()
            }
            loopsModel?.latestMessages = messageList
            updateAdapter(0, false, 0)
            fetchNewMessages()
            thumbnailImage?.visibility = View.GONE
        } else if (initialPosition != -1) {

            Handler(Looper.getMainLooper()).postDelayed({
                resetToInitialPosition()
            }, 300)

            // Hide thumbnail after layout shows
            Handler(Looper.getMainLooper()).postDelayed({
                hideThumbnail()
            }, 500)

            descriptionView?.text = loopsModel?.group?.name ?: ""
            // initialPosition must be inside messageList here, or this line throws.
            subtitleText?.text =
                String.format("@%s's post", messageList[initialPosition].owner?.userName)
        }

        progressTimer?.cancel()
        progressTimer = Timer()
        // Progress ticks start at once and repeat every 50 ms on the Timer thread.
        progressTimer?.schedule(FeedLoopFragmentSetProgressForVideoClosure(this), 0, 50)
        // The wallet balance shows only when wallets are enabled, the profile is not a brand and
        // the user may perform locked actions.
        if (WalletManager.isWalletEnabled && !WalletManager.isBrandProfile && SDKSettings.canPerformLockedAction(requireContext())) {
            balanceCard?.visibility = View.VISIBLE
            ctaCard?.visibility = View.VISIBLE
            val walletBalance = Utility.formatBalance(WalletManager.walletModel?.currentBalance ?: 0.0)
            balanceText?.text = walletBalance
            ctaText?.text = walletBalance
        }
        registerPermissionLauncher()
        registerActivityResultLauncher()
    }

    @Subscribe
    fun onWalletRewardsUpdated(event: WalletPointsEvent) {
        hostActivity?.runOnUiThread {
            handleWalletPointsEvent(this, event)
        }
    }

    /**
     * More-options sheet for the current post. Nothing is shown when the post has no owner or
     * there is no group. Users who may not perform locked actions see only details. Owners get
     * download, and edit for posts that are not reposts, but no report. Delete appears for the
     * post owner, the loop owner, leaders and moderators.
     */
    fun openBottomSheetDialog() {
        try {
            val view: View = layoutInflater.inflate(R.layout.alert_more_options, null)
            val txtReport = view.findViewById<CustomTextView>(R.id.txtReport)
            val txtDelete = view.findViewById<CustomTextView>(R.id.txtDelete)
            val tvRTDetails = view.findViewById<CustomTextView>(R.id.tvRTDetails)
            val tvEditPost = view.findViewById<CustomTextView>(R.id.tvEditPost)
            val viewDividerEditPost = view.findViewById<View>(R.id.viewDividerEditPost)
            val viewDivider = view.findViewById<View>(R.id.viewDivider)
            val viewDividerDelete = view.findViewById<View>(R.id.viewDividerDelete)
            val tvDownloadVideo = view.findViewById<CustomTextView>(R.id.tvDownloadVideo)
            val viewDividerDownload = view.findViewById<View>(R.id.viewDividerDownload)
            val cardCancel = view.findViewById<CardView>(R.id.cardCancel)
            tvRTDetails.visibility = View.VISIBLE
            val selectedModel = messageList[feedViewPager?.getCurrentItem()!!]
            if (selectedModel.owner == null || group == null) {
                return
            }
            if (SDKSettings.canPerformLockedAction(requireContext())) {
                viewDivider.visibility = View.VISIBLE
                val isOwner = selectedModel.owner?.userId.equals(userId, ignoreCase = true)
                if (isOwner) {
                    txtReport.visibility = View.GONE
                    tvDownloadVideo.visibility = View.VISIBLE
                    if (selectedModel.repostModel == null) {
                        tvEditPost.visibility = View.VISIBLE
                        viewDividerEditPost.visibility = View.VISIBLE
                    } else {
                        tvEditPost.visibility = View.GONE
                        viewDividerEditPost.visibility = View.GONE
                    }
                    viewDividerDownload.visibility = View.VISIBLE
                } else {
                    tvDownloadVideo.visibility = View.GONE
                    tvEditPost.visibility = View.GONE
                    viewDividerDownload.visibility = View.GONE
                    viewDividerEditPost.visibility = View.GONE
                }
                val isLeader = communityModel?.loggedInUserRole == CommunityMemberRole.LEADER.value
                val isModerator = communityModel?.loggedInUserRole == CommunityMemberRole.MODERATOR.value
                if (isOwner || isLoopOwner() || isLeader || isModerator) {
                    txtDelete.visibility = View.VISIBLE
                    // The delete divider only separates delete from a visible report entry, e.g. a
                    // moderator looking at someone else's post.
                    if (txtReport.getVisibility() == View.VISIBLE) {
                        viewDividerDelete.visibility = View.VISIBLE
                    }
                }
            } else {
                txtReport.visibility = View.GONE
            }
            cardCancel.setOnClickListener { view1: View? ->
                onMoreOptionsCancelClick(
                    this,
                    view1
                )
            }
            txtReport.setOnClickListener { view1: View? ->
                onReportVideoClick(
                    this,
                    view1
                )
            }
            tvEditPost.setOnClickListener { view1: View? ->
                onEditPostClick(
                    this,
                    view1
                )
            }
            tvRTDetails.setOnClickListener { view1: View? ->
                onLoopDetailsOptionClick(
                    this,
                    view1
                )
            }
            tvDownloadVideo.setOnClickListener { view1: View? ->
                onDownloadClicked(
                    selectedModel,
                    view1
                )
            }
            txtDelete.setOnClickListener { view1: View? ->
                performDeletePostClick(
                    this,
                    view1
                )
            }
            loopDrawerDialog = BottomSheetDialog(
                requireContext(),
                R.style.BottomSheetDialogStyle
            )
            loopDrawerDialog!!.setContentView(view)
            loopDrawerDialog!!.setCancelable(true)
            // Cancelling resumes playback and logs the cancel; the cancel button does the same
            // before dismissing.
            loopDrawerDialog!!.setOnCancelListener { di: DialogInterface ->
                onMoreOptionsCancelled(
                    di
                )
            }
            loopDrawerDialog!!.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * "everyone" is ticked unless settings exist with discoverable false. Choosing everyone makes
     * the loop discoverable, while the unlisted row only closes the sheet and resumes playback.
     * The layout is inflated from hostActivity, so with no activity nothing is shown.
     */
    fun openBottomSheetDialogForPrivacyOptions() {
        pauseCurrentVideo(false)
        val viewLayouts = hostActivity?.layoutInflater?.inflate(R.layout.bottom_sheet_privacy_options, null)
        val rlEveryOne = viewLayouts?.findViewById<RelativeLayout>(R.id.rlEveryOne)
        val rlUnListed = viewLayouts?.findViewById<RelativeLayout>(R.id.rlUnlisted)
        val ivEverOne = viewLayouts?.findViewById<CustomImageView>(R.id.ivEveryOne)
        val ivUnlisted = viewLayouts?.findViewById<CustomImageView>(R.id.ivUnlisted)
        val tvUnListed = viewLayouts?.findViewById<CustomTextView>(R.id.tvUnlisted)
        val tvWhoCanSee = viewLayouts?.findViewById<CustomTextView>(R.id.tvWhoCanSee)
        tvWhoCanSee?.text = resources.getString(R.string.who_can_see_this_loop)
        tvUnListed?.text = resources.getString(R.string.unlisted_desc_rt)
        val settings = loopsModel?.settings
        if (settings != null && settings.discoverable == false) {
            ivEverOne?.setImageResource(R.drawable.ic_untick)
            ivUnlisted?.setImageResource(R.drawable.ic_tick)
        } else {
            ivEverOne?.setImageResource(R.drawable.ic_tick)
            ivUnlisted?.setImageResource(R.drawable.ic_untick)
        }
        rlEveryOne?.setOnClickListener { view -> onDiscoverableToggled(this, view) }
        rlUnListed?.setOnClickListener { view -> onReportSheetCloseClick(this, view) }
        privacyOptionsDialog = BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme)
        if (viewLayouts!=null) {
            privacyOptionsDialog!!.setContentView(viewLayouts)
            privacyOptionsDialog!!.setCancelable(true)
            privacyOptionsDialog!!.setOnCancelListener { di -> resumeOnSheetDismiss(this, di) }
            privacyOptionsDialog!!.show()
        }
    }

    /**
     * The continue button stays disabled until a reason is checked, so submitReport always finds a
     * checked button. Cancelling resumes playback and logs the close.
     */
    fun openBottomSheetDialogForReport() {
        val view: View = layoutInflater.inflate(R.layout.bottom_sheet_report_video, null)
        val radioGroup = view.findViewById<RadioGroup>(R.id.radioGroup)
        val btnContinue = view.findViewById<CustomMaterialButton>(R.id.btnContinue)
        btnContinue.setEnableDisable(false)
        radioGroup.setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
            enableReportButton(
                btnContinue,
                group,
                checkedId
            )
        }
        btnContinue.setOnClickListener { view1: View? ->
            submitReport(
                radioGroup,
                view,
                view1
            )
        }
        reportReasonsDialog = BottomSheetDialog(
            requireContext(),
            R.style.AppBottomSheetDialogTheme
        )
        reportReasonsDialog!!.setContentView(view)
        reportReasonsDialog!!.setCancelable(true)
        reportReasonsDialog!!.setOnCancelListener { di: DialogInterface ->
            onReportDialogDismiss(
                this,
                di
            )
        }
        reportReasonsDialog!!.show()
    }

    fun getRepostIcon(): ImageView? {
        return feedViewPager?.findViewWithTag("ll_repost" + feedViewPager?.getCurrentItem())
    }

    /**
     * Only clears playWhenReady, keeping the position and media, and releases audio focus.
     * isFragmentSwitch also marks the fragment paused. feedViewPager must be bound for the !!.
     */
    fun pauseCurrentVideo(isFragmentSwitch: Boolean) {
        if (isFragmentSwitch) isPaused = true
        val position = feedViewPager?.getCurrentItem()
        val textureVideoView = getTextureVideoView(position!!)
        if (textureVideoView != null && textureVideoView.getPlayer() != null) {
            val player = textureVideoView.getPlayer()
            player?.setPlayWhenReady(false)
            GenuinAudioManager.manageAudioFocus(false)
        }
    }

    /**
     * The current player starts only when this fragment is on top of its back stack, isPlaybackOn
     * is set and no profile-completion interruption is active. The mute state is applied in every
     * case, so sound and icons stay in step even when playback does not start.
     */
    fun playCurrentVideo(isFragmentSwitch: Boolean = false) {
        if ((feedViewPager?.getCurrentItem()?:0) == -1) return
        if (isFragmentSwitch) isPaused = false
        val position = feedViewPager?.getCurrentItem()
        val textureVideoView = getTextureVideoView(position!!)
        if (isTopOfBackStack() && isPlaybackOn && !InterruptProfileCompletionManager.isInterruptionFlowActive()) {
            if (textureVideoView != null && textureVideoView.getPlayer() != null) {
                val player = textureVideoView.getPlayer()
                player?.setPlayWhenReady(true)
                GenuinAudioManager.manageAudioFocus(true)
            }
        }
        if (TextUtils.isEmpty(messageList[feedViewPager?.getCurrentItem()?:0].clickableURL)) {
            updateMuteState(false)
        } else {
            applyMuteState(false)
        }
    }

    /**
     * This getter and those below return the current item's view whose tag is a fixed name
     * followed by the current position, or null when that item is not attached.
     */
    fun getAdLinkOutsLayout(): RelativeLayout? {
        return feedViewPager?.findViewWithTag("rl_ad_linkOuts" + feedViewPager?.getCurrentItem())
    }

    fun getAdLinkOutPreviewList(): RecyclerView? {
        return feedViewPager?.findViewWithTag("rv_ad_link_out_preview" + feedViewPager?.getCurrentItem())
    }

    fun getLinkOutPreviewList(): RecyclerView? {
        return feedViewPager?.findViewWithTag("rv_link_out_preview" + feedViewPager?.getCurrentItem())
    }

    /**
     * Shares the current post's link with its message id. Nothing happens for an empty feed or a
     * post without a share URL.
     */
    fun shareClickManage() {
        if (messageList.size == 0) {
            return
        }
        val shareURL = messageList[feedViewPager?.getCurrentItem()?:0].shareURL
        if (!TextUtils.isEmpty(shareURL)) {
            Utility.shareVideoLink(
                hostActivity,
                shareURL,
                messageList[feedViewPager?.getCurrentItem()?:0].messageId,
                "loop",
                "feed_loop"
            )
        }
    }

    fun getShimmerFiller(): ShimmerFrameLayout? {
        return feedViewPager?.findViewWithTag("shimmer_filler" + feedViewPager?.getCurrentItem())
    }

    fun getSparkView(): SparkView? {
        return feedViewPager?.findViewWithTag("ll_spark" + feedViewPager?.getCurrentItem())
    }

    fun getSparkCountView(): TextView? {
        return feedViewPager?.findViewWithTag("tv_spark" + feedViewPager?.getCurrentItem())
    }

    fun getCtaTextView(): TextView? {
        return feedViewPager?.findViewWithTag("tv_cta_text" + feedViewPager?.getCurrentItem())
    }

    fun getCtaTextView(position: Int): TextView? = feedViewPager?.findViewWithTag("tv_cta_text$position")

    fun getVideoUnavailableLayout(): LinearLayout? {
        return feedViewPager?.findViewWithTag(
            "ll_video_unavailable" + feedViewPager?.getCurrentItem(),
        )
    }

    // On-screen vertical center of the current video, measured below the status bar.
    fun getPlaybackCenterY(): Int {
        // Example: a player whose top is at y 300 on screen with height 1000, under a 60 px status
        // bar, gives 300 + 500 - 60 = 740. The reaction toast is placed there.
        val textureVideoView = getTextureVideoView(feedViewPager?.getCurrentItem()?:0)
        val viewHeight = textureVideoView?.getHeight() ?: 0
        val location = IntArray(2)
        textureVideoView?.getLocationOnScreen(location)
        return location[1] + viewHeight / 2 - Utility.getStatusBarHeight(hostActivity)
    }

    fun getWhoCanSeeLayout(): LinearLayout? {
        return feedViewPager?.findViewWithTag("who_can_see_ll" + feedViewPager?.getCurrentItem())
    }

    /**
     * Does nothing unless a banner was shown. It cancels repostTooltipTimer and slides the banner
     * up off screen over 500 ms, the reverse of animateOverlayIn.
     * DismissUnwatchedVideosCountListener handles the end of the animation.
     */
    fun dismissUnwatchedVideosCount() {
        if (!hasNewPosts && !hasUnseenPosts) return
        repostTooltipTimer?.cancel()
        // Slides the banner up by its own height plus the top bar's height.
        ViewCompat.animate(overlayView!!)
            .translationY(-(topBarLayout!!.height + overlayView!!.height).toFloat())
            .setDuration(500)
            .setInterpolator(FastOutSlowInInterpolator())
            .setListener(DismissUnwatchedVideosCountListener(this))
            .start()
    }

    fun getSingleDescView(position: Int): TextView? {
        return feedViewPager?.findViewWithTag("tv_desc_single$position")
    }

    /**
     * Stores the new count on the first message with that id and writes it, formatted, to the
     * comment counter at that position when the item is attached. Errors are printed.
     */
    fun handleCommentCountEvent(fragment: FeedLoopFragment, event: FeedCommentCountEvent) {
        try {
            val model = fragment.messageList.firstOrNull { it.messageId == event.messageId }
            model?.noOfComments = event.count.toString()
            val position = fragment.messageList.indexOf(model)
            val tvCommentCount = fragment.feedViewPager?.findViewWithTag<TextView>("tv_comment_count$position")
            tvCommentCount?.text = Utility.formatNumber(event.count.toLong())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun scrollFeedTo(fragment: FeedLoopFragment, position: Int) {
        fragment.feedViewPager?.smoothScrollToPosition(position)
    }

    /**
     * Drawer dismiss listener; clearing the flag lets loopClickManage open a drawer again.
     */
    fun onDrawerDismissed(fragment: FeedLoopFragment, di: DialogInterface) {
        fragment.isDrawerOpening = false
    }

    /** Opens the loop drawer bottom sheet scrolled to [pos]. */
    @SuppressLint("ClickableViewAccessibility")
    fun openLoopDrawer(pos: Int) {
        // Blocks a second drawer until onDrawerDismissed clears the flag.
        if (isDrawerOpening) return
        isDrawerOpening = true
        val bottomSheetDialog = BottomSheetDialog(
            requireContext(),
            R.style.AppBottomSheetDialogTheme
        )
        // Cap at 70% of the screen height, e.g. 2400 px gives 1680 px. The show listener shrinks
        // the sheet to this only when it is taller.
        val maxHeight = Utility.getScreenWidthHeight(this.activity)[1] * 7 / 10
        // BottomSheetBehavior.maxHeight needs Material 1.6; with 1.4 the sheet is capped when shown
        bottomSheetDialog.setOnShowListener {
            bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let { sheet ->
                if (sheet.height > maxHeight) sheet.layoutParams.height = maxHeight
                sheet.requestLayout()
            }
        }
        val bottomSheetLoopDrawer =
            layoutInflater.inflate(R.layout.bottom_sheet_loop_drawer, null)
        val llShare =
            bottomSheetLoopDrawer.findViewById<CustomLinearLayout>(R.id.llShare)
        val llClose =
            bottomSheetLoopDrawer.findViewById<CustomLinearLayout>(R.id.llClose)
        val llLoopInfo =
            bottomSheetLoopDrawer.findViewById<CustomLinearLayout>(R.id.llLoopInfo)
        // These fields point into the new drawer's layout so updateGroupInfo can fill them; each
        // opened drawer replaces them.
        commentCountText = bottomSheetLoopDrawer.findViewById(R.id.tvLoopName)
        drawerRecyclerView = bottomSheetLoopDrawer.findViewById(R.id.rvLoopDrawer)
        groupDescriptionView = bottomSheetLoopDrawer.findViewById(R.id.tvLoopDesc)
        likesCountText = bottomSheetLoopDrawer.findViewById(R.id.tvNoOfPosts)
        postsLabelView = bottomSheetLoopDrawer.findViewById(R.id.tvPosts)
        collaboratorsCountView = bottomSheetLoopDrawer.findViewById(R.id.tvNoOfCollaborators)
        collaboratorsLabelView = bottomSheetLoopDrawer.findViewById(R.id.tvCollaborators)

        val layoutManager = LinearLayoutManager(this.activity)
        drawerRecyclerView?.layoutManager = layoutManager
        descAdapter = LoopVideoDescRecyclerAdapter(requireContext(), loopsModel,pos, FeedLoopFragmentOpenLoopDrawerClosure(this, bottomSheetDialog))
        drawerRecyclerView?.adapter = descAdapter
        // The description list opens at the post that was current when the drawer was requested.
        drawerRecyclerView?.scrollToPosition(pos)

        updateGroupInfo()

        llClose.setOnClickListener { v: View -> dismissBottomSheetClick(bottomSheetDialog, v) }
        llShare.setOnClickListener { v: View -> onShareLoopClick(bottomSheetDialog, this, v) }
        llLoopInfo.setOnClickListener { v: View -> onLoopInfoClick(bottomSheetDialog, this, v) }
        commentCountText?.setOnClickListener { v: View -> onLoopDrawerDetailsClick(bottomSheetDialog, this, v) }
        // Keeps the bottom sheet from taking the list's vertical drags, so the list can scroll
        // inside the sheet.
        drawerRecyclerView?.setOnTouchListener { v: View, event: MotionEvent -> onTouchDisallowIntercept(v, event) }
        bottomSheetDialog.setContentView(bottomSheetLoopDrawer)
        bottomSheetDialog.setCancelable(true)
        bottomSheetDialog.setOnDismissListener { onDrawerDismissed(this, it) }

        drawerRecyclerView?.addOnScrollListener(FeedLoopFragmentOpenLoopDrawerClosure8(bottomSheetDialog, layoutManager, this))
        bottomSheetDialog.show()
    }

    /** Calls group fetch get no of messages api.*/
    internal fun fetchNewMessages() {
        val params: MutableMap<String, Any?> = HashMap()
        params["chat_id"] = chatId ?: ""
        params["is_mark_all_messages_as_seen"] = "false"
        params["get_no_of_messages"] = "true"
        // from_message_id is sent only when a message id was given and the fragment came from
        // outside the inbox or from FeedLoopActivity.
        if ((isFirstPageFetch || isFromFeedLoopActivity) && !TextUtils.isEmpty(messageId))
            params["from_message_id"] = messageId ?: ""

        callGetMessageIds(params)
    }

    /**
     * Calls the conversation/details API to fetch loop data.
     */
    internal fun callLoopDetails() {
        val params: MutableMap<String, String> = HashMap()
        params["chat_id"] = chatId ?: ""
        params["get_mini_members_list"] = "true"
        BaseAPIService(this.activity, "conversation/details", true,
            params, FeedLoopFragmentCallLoopDetailsClosure(this), "GET_DATA", false)
    }

    private fun getOverlayView(position: Int): RelativeLayout? {
        val overlayView = feedScrollView?.findViewWithTag("overlay$position") as? RelativeLayout
        return overlayView
    }

    private fun getCurrentCtaCard(): CardView? {
        val cardView = feedScrollView?.findViewWithTag("card_cta${feedScrollView?.currentItem}") as? CardView
        return cardView
    }

    internal fun getCurrentAdLinkOutCard(): CardView? {
        val cardView = feedScrollView?.findViewWithTag("card_ad_link_out_preview${feedScrollView?.currentItem}") as? CardView
        return cardView
    }

    fun getAdLinkOutPreviewCard(): CardView? = getCurrentAdLinkOutCard()

    internal fun getCurrentMuteIcon(): ImageView? {
        val currentItem = feedScrollView?.currentItem
        val imageView = feedScrollView?.findViewWithTag("iv_mute${currentItem}") as? ImageView
        return imageView
    }

    private fun getDescView(position: Int): TextView? {
        val descView = feedScrollView?.findViewWithTag("tv_desc$position") as? TextView
        return descView
    }

    private fun getCurrentDescView(): TextView? {
        val descView = feedScrollView?.findViewWithTag("tv_desc${feedScrollView?.currentItem}") as? TextView
        return descView
    }

    private fun getAdLinkOutCard(position: Int): CardView? {
        val cardView = feedScrollView?.findViewWithTag("card_ad_link_out_preview$position") as? CardView
        return cardView
    }

    /**
     * Mutes the feed, marking whether the loss of audio focus caused it.
     */
    fun applyAudioFocusMute(muted: Boolean) {
        // Both statuses silence the player. Only MUTED_BY_AUDIO_FOCUS makes onCurrentItemChanged
        // unmute again on the next item change.
        GenuinAudioManager.currentAudioStatus = if (muted) FeedAudioStatus.MUTED_BY_AUDIO_FOCUS else FeedAudioStatus.MUTED
        val index = if (feedScrollView != null) feedScrollView?.currentItem ?: 0 else 0
        if (TextUtils.isEmpty(messageList[index].clickableURL)) {
            updateMuteState(true)
        } else {
            applyMuteState(true)
        }
    }

    /** Resets the video at [videoIndex] on the next frame unless there is no current item.  */
    fun scheduleItemReset(videoIndex: Int) {
        if ((if (feedScrollView != null) feedScrollView?.currentItem ?: 0 else 0) == -1) return
        feedScrollView?.post { resetItemAt(this, videoIndex) }
    }

    /**
     * Fetches messages for the given page. [isFirstPage] = true for the messages before the
     * first one, false for the messages after the last real one.
     */
    internal fun fetchMessagePage(isFirstPage: Boolean) {
        val params: MutableMap<String, Any?> = HashMap()
        params["chat_id"] = chatId ?: ""
        params["is_mark_all_messages_as_seen"] = "false"
        if (isFirstPage) {
            // Item 0 must exist; the request for newer messages is anchored on its id.
            params["first_message_id"] = messageList[0].messageId ?: ""
        } else {
            // Loader cells are skipped, so a trailing "-1001" never becomes the anchor for older
            // messages.
            val lastRealMsg = messageList.last { it.messageId != "-1001" }
            params["last_message_id"] = lastRealMsg.messageId ?: ""
        }
        callGetMessageIds(params)
    }

    /**
     * With isInitialLoad it also shows a mute or unmute toast and logs "Muted" or "Unmuted".
     * Player volume becomes 0 for either muted status and 1 otherwise, in every tap mode. The icon
     * work below runs only in MUTE_UNMUTE mode.
     */
    fun updateMuteState(isInitialLoad: Boolean = false) {
        if (isInitialLoad) {
            if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED) {
                Utility.showTapIconToast(tapIconView, R.drawable.ic_mute)
            } else if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.UNMUTED) {
                Utility.showTapIconToast(tapIconView, R.drawable.ic_unmute)
            }
        }

        val currentIndex = if (feedScrollView != null) feedScrollView?.currentItem ?: 0 else 0
        val textureVideoView = getTextureVideoView(currentIndex)
        if (textureVideoView != null && textureVideoView.player != null) {
            textureVideoView.player?.volume = if ((GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS)) 0F else 1F
        }
        if (SDKSettings.tapBehaviorType() != TapBehaviorType.MUTE_UNMUTE) return

        val ivMute = getMuteIcon(currentIndex)

        if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
            // updateMuteIcon reads the audio status again when it runs, so a status change within
            // these 300 ms is what gets shown.
            Handler(Looper.getMainLooper()).postDelayed({
                updateMuteIcon(ivMute)
            }, 300)
        } else {
            ivMute?.setVisibility(View.GONE)
        }

        // Neighbour icons follow the same muted rule, but only for neighbours with an attached
        // player and no clickable URL; index errors are printed.
        val prevIndex = currentIndex - 1
        val prevTextureView = getTextureVideoView(prevIndex)
        if (prevTextureView != null && prevTextureView.player != null) {
            try {
                val prevMute = getMuteIcon(prevIndex)
                if (TextUtils.isEmpty(messageList[prevIndex].clickableURL) && prevMute != null) {
                    prevMute.visibility = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) View.VISIBLE else View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val nextIndex = currentIndex + 1
        val nextTextureView = getTextureVideoView(nextIndex)
        if (nextTextureView != null && nextTextureView.player != null) {
            try {
                val nextMute = getMuteIcon(nextIndex)
                if (TextUtils.isEmpty(messageList[nextIndex].clickableURL) && nextMute != null) {
                    nextMute.visibility = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) View.VISIBLE else View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (feedAdapter != null) {
            feedAdapter?.setMuted(GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS)
        }

        if (isInitialLoad) {
            val muted = (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS)
            sendVideoEvent(if (muted) "Muted" else "Unmuted", Properties(), if (feedScrollView != null) feedScrollView?.currentItem ?: 0 else 0)
        }
    }

    /**
     * Hides the link-out and ad cards of the current item and both neighbours and cancels both
     * timers. It runs on every real item change and after a link-out edit.
     */
    fun hidePreviewsAround(position: Int) {
        getLinkOutPreviewCard()?.apply { visibility = View.GONE }
        getLinkOutPreview(position - 1)?.visibility = View.GONE
        getLinkOutPreview(position + 1)?.visibility = View.GONE
        linkOutTimer?.cancel()

        getCurrentAdLinkOutCard()?.apply { visibility = View.GONE }
        getAdLinkOutCard(position - 1)?.visibility = View.GONE
        getAdLinkOutCard(position + 1)?.visibility = View.GONE
        adLinkOutTimer?.cancel()
    }

    fun getLinkOutPreview(position: Int): CardView? {
        if (feedScrollView != null) {
            return feedScrollView!!.findViewWithTag("card_link_out_preview$position")
        }
        return null
    }

    fun getMuteIcon(position: Int): ImageView? {
        if (feedScrollView != null) {
            return feedScrollView!!.findViewWithTag("iv_mute$position")
        }
        return null
    }

    /**
     * Used for posts with a clickable URL. It sets the volume, tells the adapter, optionally shows
     * the toast and refreshes the bottom icons. feedScrollView must be bound.
     */
    fun applyMuteState(showToast: Boolean) {
        // 1. Apply to the player
        val tv = getTextureVideoView(feedScrollView!!.currentItem)
        if (tv != null && tv.player != null) {
            tv.player?.volume = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) 0f else 1f
        }

        // 2. Apply to Adapter (for RecyclerView items)
        if (feedAdapter != null) {
            feedAdapter!!.setMuted(GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS)
        }

        // 3. Feedback tap icon
        if (showToast) {
            if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED) {
                if (tapIconView != null) {
                    Utility.showTapIconToast(tapIconView!!, R.drawable.ic_mute)
                }
            } else if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.UNMUTED) {
                if (tapIconView != null) {
                    Utility.showTapIconToast(tapIconView!!, R.drawable.ic_unmute)
                }
            }
        }

        // 4. Update the mute icons
        updateMuteIcons()
    }

    /**
     * In the SDK flow, guests are sent to login with playback paused; sparkLoginCallback resumes
     * and calls this again afterwards. Otherwise a spark request or an unsparked post sparks, and
     * only a sparked post with spark false unsparks. Double taps always pass true, so they never
     * unspark.
     */
    fun toggleSpark(spark: Boolean) {
        val currentPage = if (feedScrollView != null) feedScrollView!!.currentItem else 0
        val progressMessageModel = messageList[currentPage]
        if (SDKSettings.isFromSdk && !SDKSettings.isLoggedIn(hostActivity!!)) {
            // SDK flow - handle login
            pauseCurrentVideo(false)
            if (customStartTimer != null) {
                customStartTimer?.cancel()
                customStartTimer = null
            }
            KSLoginFlow(
                hostActivity!!,
                sparkLoginCallback(this, spark),
                "feed_loop",
                "SPARK",
                progressMessageModel
            )
            return
        }

        if (progressMessageModel.messageId == null) {
            return
        }

        if (spark) {
            Utility.showReactionToast(hostActivity, getPlaybackCenterY())
        }

        if (progressMessageModel.isSparked && !spark) {
            getSparkView()?.setUnSpark(true)
            progressMessageModel.setSparkStatus(false)
            SparkManager.spark(
                requireActivity(),
                progressMessageModel,
                progressMessageModel.messageId!!,
                SparkContentType.CONVERSATION_VIDEO.value,
                false,
                "feed_loop"
            )
        } else {
            getSparkView()?.setSpark(true)
            if (!progressMessageModel.isSparked) {
                progressMessageModel.setSparkStatus(true)
            }
            SparkManager.spark(
                requireActivity(),
                progressMessageModel,
                progressMessageModel.messageId!!,
                SparkContentType.CONVERSATION_VIDEO.value,
                true,
                "feed_loop"
            )
        }

        // The shown count is the model's after the toggle; sparkCount must be numeric for toLong.
        if (!TextUtils.isEmpty(progressMessageModel.sparkCount)) {
            getSparkCountView()?.text = Utility.formatNumber(
                progressMessageModel.sparkCount!!.toLong()
            )
        }
    }

    /**
     * Debounced with the shared lastClickTime. In comment mode it just goes back to the comments.
     * Otherwise it opens the comments screen for latestMessages at the current position, passing
     * fromCommentId once.
     */
    fun openComments() {
        // Prevent multiple rapid clicks for 1 second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()

        if (isFromComment) {
            backManage()
        } else {
            if (loopsModel?.latestMessages != null && (loopsModel?.latestMessages?.size ?: 0) > feedScrollView?.currentItem!!) {
                val latestMessages = loopsModel?.latestMessages!!
                val latestMessage = latestMessages[feedScrollView?.currentItem!!]
                val intent = Intent(hostActivity, CommentsNewActivity::class.java)
                intent.putExtra("loop_model", loopsModel)
                intent.putExtra("chat_id", loopsModel?.chatId)
                intent.putExtra("video_id", latestMessage.messageId)
                intent.putExtra("message_model", latestMessage)
                if (!TextUtils.isEmpty(fromCommentId)) {
                    intent.putExtra("fromCommentId", fromCommentId)
                    fromCommentId = ""
                }
                intent.putExtra("loop_name", if (loopsModel?.group != null) loopsModel?.group?.name else "")
                intent.putExtra("isOwner", isLoopAdmin())
                hostActivity?.startActivity(intent)
                hostActivity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }

    /**
     * The unseen-posts banner keeps priority: a new-posts request while it is set only stores the
     * listener. Otherwise it sets the arrow and text, wires the banner tap to listener and the
     * dismiss area to showNewPosts, and slides the banner in.
     */
    fun showNewPostsBanner(isNewPost: Boolean, listener: View.OnClickListener?) {
        if (hasUnseenPosts && isNewPost) {
            hasPendingClickListener = true
            itemClickListener = listener
            return
        }
        val ivArrow = overlayView?.findViewById<CustomImageView>(R.id.ivArrow)
        val llDismiss = overlayView?.findViewById<CustomLinearLayout>(R.id.llDismiss)

        if (isNewPost) {
            ivArrow?.setImageResource(R.drawable.icon_arrow_up)
            hasNewPosts = true
            if (newPostsCount > 1) {
                // With more than one post the plural string is filled with the count; 0 or 1 use
                // the single-post text.
                newPostsText?.let { tv -> TextFormatter.setFormattedText(arrayOf<Any?>(newPostsCount), 1, resources.getString(R.string.txt_n_new_posts), "format(...)", tv) }
            } else {
                newPostsText?.text = getString(R.string.txt_1_new_post)
            }
        } else {
            ivArrow?.setImageResource(R.drawable.icon_arrow_down)
            hasUnseenPosts = true
            if (unseenPostsCount > 1) {
                newPostsText?.let { tv -> TextFormatter.setFormattedText(arrayOf<Any?>(unseenPostsCount), 1, resources.getString(R.string.txt_n_unseen_posts), "format(...)", tv) }
            } else {
                newPostsText?.text = getString(R.string.txt_1_unseen_post)
            }
        }

        overlayView?.setOnClickListener(listener)
        llDismiss?.setOnClickListener {
            showNewPosts()
        }
        animateOverlayIn()
    }

    /**
     * Sets isFetchingMessages, cancels the previous ids request and clears messageCache before
     * sending. The last argument is true only when the params contain
     * "from_top_to_specific_message_id". Exceptions are printed.
     */
    fun callGetMessageIds(params: MutableMap<String, Any?>) {
        try {
            isFetchingMessages = true
            loopService?.cancelCall()
            messageCache.clear()

            loopService = BaseAPIService(
                activity,
                "conversation/message_ids",
                true,
                params,
                FeedLoopFragmentCallGetMessageIdsClosure(params, this),
                "GET_DATA",
                params.containsKey("from_top_to_specific_message_id")
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Ids are sent as indexed parameters. [12, null] gives linkouts_ids[0] = 12 and
     * linkouts_ids[1] = 0. Any previous link-out request is cancelled first.
     */
    fun callGetLinkOutDetails() {
        try {
            linkOutsApiService?.cancelCall()
            val params = hashMapOf<String, Any?>()
            for (i in linkOutIds.indices) {
                params["linkouts_ids[$i]"] = linkOutIds[i] ?: 0
            }
            linkOutsApiService = BaseAPIService(
                activity,
                "linkouts",
                true,
                params,
                FeedLoopFragmentCallGetLinkOutDetailsClosure(this),
                "GET_DATA",
                false
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * All three views of the current item must be attached, otherwise nothing changes. isHide true
     * shows the full description with the overlay and scrolls it to the top on the next frame.
     * false shows only the single-line description.
     */
    fun toggleDescriptionView(isHide: Boolean) {
        val descLayout = getCurrentDescView()
        val singleDescLayout = getSingleDescLayout()
        val overlayLayout = getOverlayLayout()
        if (descLayout == null || singleDescLayout == null || overlayLayout == null) return

        if (isHide) {
            overlayLayout.visibility = View.VISIBLE
            descLayout.visibility = View.VISIBLE
            descLayout.post { scrollTextToTop(descLayout) }
            singleDescLayout.visibility = View.GONE
        } else {
            overlayLayout.visibility = View.GONE
            descLayout.visibility = View.GONE
            singleDescLayout.visibility = View.VISIBLE
        }
    }

    /**
     * The first call creates the adapter, attaches it and wires the scroll, item-change and touch
     * listeners, then jumps to 0. Later calls only pass the new data to the adapter and may jump
     * to fromMessagePosition.
     */
    fun updateAdapter(position: Int, showGroup: Boolean, fromMessagePosition: Int) {
        if (feedAdapter == null) {
            feedAdapter = loopsModel?.let {
                FeedLoopAdapter(requireActivity(), this, it)
            }
            feedAdapter?.setInterfaceListener(FeedLoopFragmentSetAdapterClosure2(this))
            feedScrollView?.adapter = feedAdapter
            feedScrollView?.setHasFixedSize(true)

            // Removing before adding leaves exactly one registration, even when a new adapter is
            // built after feedAdapter was set to null.
            feedScrollView?.removeScrollStateChangeListener(this)
            feedScrollView?.addScrollStateChangeListener(this)
            feedScrollView?.removeItemChangedListener(this)
            feedScrollView?.addOnItemChangedListener(this)
            feedScrollView?.setOffscreenItems(1)
            feedScrollView?.setItemTransitionTimeMillis(150)
            feedScrollView?.scrollToPosition(0)
            feedScrollView?.setOnTouchListener{ view, motionEvent ->
                onTouchFeed(this, view, motionEvent)}
        } else {
            feedAdapter?.updateData(messageList, position, showGroup, loadedMessageIds, fromMessagePosition)

            // Jumps only for a positive position inside the list; fromMessagePosition 3 with 10
            // messages scrolls to 3, and 0 never scrolls.
            if (fromMessagePosition > 0 && messageList.size > fromMessagePosition) {
                feedScrollView?.scrollToPosition(fromMessagePosition)
            }
        }
    }

    /**
     * Uses only the first link-out of the post. CTA is turned on when both its text and link are
     * non-empty and is never turned off here. The card fades in from 0 over 500 ms and is forced
     * fully visible 100 ms after. Logs "Link Viewed"; the thumbnail and text flags are sent only
     * for a single link.
     */
    fun showLinkOutPreview(messageModel: MessageModel) {
        val linkOutModel = messageModel.linkOuts?.get(0)
        val isInAppBrowser = messageModel.isLinkOutsInAppBrowser
        if (!TextUtils.isEmpty(linkOutModel?.ctaText) && !TextUtils.isEmpty(linkOutModel?.ctaLink)) {
            linkOutModel?.isCTAEnabled = true
        }
        getLinkOutPreviewCard()?.visibility = View.VISIBLE
        getLinkOutPreviewCard()?.alpha = 0f
        getLinkOutPreviewList()?.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        getLinkOutPreviewList()?.adapter = activity?.let {
            LinksPreviewAdapter(
                it,
                linkOutModel?.links,
                linkOutModel?.isCTAEnabled == true,
                true,
                LinkOutPreviewListener(
                    this,
                    isInAppBrowser == true,
                    messageModel,
                    linkOutModel
                )
            )
        }
        if (linkOutModel?.isCTAEnabled == true) {
            getCurrentCtaCard()?.visibility = View.VISIBLE
            getCurrentCtaCard()?.setOnClickListener(View.OnClickListener {
                onLinkCtaClicked(this, messageModel, linkOutModel, isInAppBrowser == true, it)
            })
            if(!TextUtils.isEmpty(linkOutModel.ctaText)) {
                getCtaTextView()?.text = linkOutModel.ctaText
            }
        } else {
            getCurrentCtaCard()?.visibility = View.GONE
        }
        getLinkOutPreviewCard()?.animate()?.alpha(1f)?.setDuration(500)
            ?.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Handler() binds to the calling thread's looper; animator callbacks arrive on
                    // the main thread here.
                    Handler().postDelayed(Runnable {
                        getLinkOutPreviewCard()?.alpha = 1f
                        getLinkOutPreviewCard()?.visibility = View.VISIBLE
                    }, 100)
                }
            })
        val map = HashMap<String, Any>()
        map["content_id"] = messageModel.messageId ?: ""
        map["content_category"] = "loop"
        map["linkout_id"] = messageModel.linkOutsId?.toInt()?:0
        map["no_of_links"] = linkOutModel?.links?.size?:0
        if (linkOutModel?.isCTAEnabled == true) {
            map["cta_button"] = "Yes"
        }
        else{
            map["cta_button"] = "No"
        }
        if (linkOutModel?.links?.size == 1) {
            val linkModel = linkOutModel.links?.get(0)
            if (!TextUtils.isEmpty(linkModel?.image)) {
                map["thumbnail"] = "Yes"
            } else {
                map["thumbnail"] = "No"
            }
            if (!TextUtils.isEmpty(linkModel?.title)){
                map["text"] = "Yes"
            } else{
                map["text"] = "No"
            }
        }
        map["event_record_screen"] = "feed_loop"
        map["event_target_screen"] = "web"
        GenuInApplication.getInstance().sendEventLogs("Link Viewed", map)
    }

    /**
     * Shows the seek thumbnail and time for the current post. The sprite is loaded from the cache
     * file named after the last path segment when it exists, otherwise from its path. 75000 ms
     * shows 75 seconds formatted as minutes and seconds.
     */
    fun showSeekPreview(seekPosition: Long) {
        val imageView = getPreviewImageView()
        if (getPreviewImageView() == null) return
        val currentMessage = messageList[feedScrollView?.currentItem ?: 0]
        if(!TextUtils.isEmpty(currentMessage.spriteImagePath)) {
            getPreviewDurationView()?.text = Utility.formatMinutesSeconds((seekPosition / 1000).toInt())
            val spriteName = currentMessage.spriteImagePath!!.substring(currentMessage.spriteImagePath!!.lastIndexOf('/') + 1)
            val cachePath = requireContext().cacheDir.absolutePath + File.separator + spriteName
            val imageFile = File(cachePath)

            if (imageFile.exists()) {
                if (imageView != null) {
                    Glide.with(imageView)
                        .asBitmap()
                        .load(imageFile.absolutePath)
                        .transform(GlideThumbnailTransformation(seekPosition))
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                imageView.setImageBitmap(resource)
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {}
                        })
                }
            } else if (imageView != null) {
                Glide.with(imageView)
                    .asBitmap()
                    .load(currentMessage.spriteImagePath)
                    .transform(GlideThumbnailTransformation(seekPosition))
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            imageView.setImageBitmap(resource)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            }
        }
    }

    override fun onScrollEnd(currentItemHolder: RecyclerView.ViewHolder, adapterPosition: Int) {
        // No action needed when scrolling ends.
    }

    /**
     * Applies the configured feed autoplay mode to the given player.
     * In custom mode, playback either starts now or is delayed by a timer.
     */
    fun applyAutoplayConfig(playerView: PlayerView?, playNow: Boolean) {
        try {
            // ALWAYS and NEVER set playWhenReady without checking isPlaybackOn. CUSTOM with
            // playNow starts the player only while the top bar or cross is visible. Without
            // playNow it pauses and starts customStartTimer after autoPlayAfter seconds, so 3
            // gives 3000 ms. Any other mode changes nothing.
            when (SDKSettings.feedAutoplayConfig()) {
                FeedAutoplayType.ALWAYS -> {
                    playerView?.player?.playWhenReady = true
                    isAutoPlayEnabled = true
                }

                FeedAutoplayType.NEVER -> {
                    playerView?.player?.playWhenReady = false
                    isAutoPlayEnabled = false
                }

                FeedAutoplayType.CUSTOM -> {
                    if (playNow) {
                        if ((if (isAltLayout) topCrossLayout else topBarLayout)?.visibility == View.VISIBLE) {
                            playerView?.alpha = 1.0f
                            playerView?.player?.playWhenReady = true
                        }
                        isAutoPlayEnabled = true
                        if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                            val position = feedScrollView?.currentItem ?: 0
                            if (!TextUtils.isEmpty(messageList[position].clickableURL)) {
                                updatePauseIcons()
                            } else {
                                updatePlayOverlay()
                            }
                        }
                    } else {
                        if (customStartTimer != null) {
                            customStartTimer?.cancel()
                            customStartTimer = null
                        }
                        val delayMs = (SDKSettings.mobileConfigs().videoAutoplay.autoPlayAfter * 1000).toLong()
                        customStartTimer = FeedLoopFragmentResetCustomStartTimerClosure(this, delayMs, delayMs)
                        customStartTimer?.start()
                        playerView?.player?.playWhenReady = false
                        isAutoPlayEnabled = false
                    }
                }

                else -> {}
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * PATCHes "update_conversation/<chatId>". The settings are serialized with Gson and sent as a
     * JSON string inside the body, e.g. {"settings":"{...}"}, not as a nested object. Errors are
     * logged.
     */
    private fun updateGroupSettings(chatId: String?, groupSettings: SettingsModel?) {
        try {
            val methodName = "update_conversation/$chatId"
            val jsonObject = JSONObject()
            val gson = Gson()
            val settingsJSONString = gson.toJson(groupSettings, SettingsModel::class.java)
            jsonObject.put("settings", settingsJSONString)
            BaseAPIService(
                activity,
                methodName,
                Utility.getRequestBody(jsonObject.toString()),
                true,
                FeedLoopFragmentCallForEditGroupDetailsClosure(),
                "PATCH",
                false
            )
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }

    /**
     * POSTs a report for the current post. The body carries content_id, a type of 2 and a feedback
     * object holding the reason type from the radio tag and the reason text. JSON errors are
     * printed and the request is still sent.
     */
    private fun sendReport(type: Int) {
        try {
            if (loopDrawerDialog != null) reportReasonsDialog?.dismiss()
            val messageModel: MessageModel = messageList.get(feedScrollView?.getCurrentItem()!!)
            lastLinkOutTime = System.currentTimeMillis()

            val dataObject = JSONObject()
            try {
                dataObject.put("content_id", messageModel.getMessageId())
                dataObject.put("type", 2)
                val feedback = JSONObject()
                feedback.put("type", type)
                feedback.put("text", reportReason)
                dataObject.put("feedback", feedback)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            BaseAPIService(
                getContext(),
                "report",
                Utility.getRequestBody(dataObject.toString()),
                true,
                FeedLoopFragmentCallSendReportClosure(this),
                "POST",
                true
            )
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }

    /**
     * The first message picked by the filter built from videoUrl is removed. On a local delete the
     * feed first moves away from it, and the loop's video count drops by one. When the list
     * becomes empty, DeleteLastPostEvent is posted and the screen closes.
     */
    private fun removeVideoFromScreen(videoUrl: String, isDeleteCallFromServer: Boolean) {
        try {
            if (feedAdapter != null) {
                val index = feedScrollView?.getCurrentItem() ?: 0

                val delListFilter: (MessageModel) -> Boolean =
                    FeedLoopFragmentRemoveVideoFromScreenDelListClosure(videoUrl)
                val result: MutableList<MessageModel> = messageList.stream()
                    .filter(delListFilter)
                    .collect(Collectors.toList<MessageModel>())
                if (!result.isEmpty()) {
                    val deletedMsgObj = result[0]
                    val position = messageList.indexOf(deletedMsgObj)
                    if (!isDeleteCallFromServer) {
                        // Scroll choice for a local delete: index 0 stays at 0, the last index
                        // moves to index - 1, and any other index moves to index + 1.
                        if (index > 0) {
                            if (index == (messageList.size - 1)) {
                                // Scroll down to the end or index-1
                                feedScrollView?.scrollToPosition(index - 1)
                            } else {
                                // Scroll down to the item at index+1
                                feedScrollView?.scrollToPosition(index + 1)
                            }
                        } else {
                            // Scroll down to index-0
                            feedScrollView?.scrollToPosition(0)
                        }
                    }
                    feedAdapter?.removeAt(position)
                    // Worked case: "5" becomes "4"; noOfVideos must be a number here.
                    if (group != null) group!!.setNoOfVideos((group!!.getNoOfVideos()!!.toInt() - 1).toString())
                    if (messageList.isEmpty() == true) {
                        val event = DeleteLastPostEvent()
                        event.setChatId(chatId ?: "")
                        EventBus.getDefault().post(event)
                        backManage()
                    }
                }
            }
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }

    /**
     * Logs only when index is inside messageList. For the listed events, content_id is the message
     * id; for any other name, such as "Video Impression" or "Muted", it is the loop's chat id.
     */
    private fun sendVideoEvent(eventName: String, videoEventParams: Properties, index: Int) {
        if (messageList.size > index) {
            when (eventName) {
                "Video Started", "Swipe Up", "Video Watched", "Video Third Quartile", "Video First Quartile", "Swipe Down" -> {
                    videoEventParams.put("content_id", messageList[index].messageId)
                }

                else -> {
                    videoEventParams.put("content_id", loopsModel?.chatId)
                }
            }
            videoEventParams.put("content_category", "loop")
            videoEventParams.put("event_record_screen", "feed_loop")
            videoEventParams.put("event_target_screen", "none")
            GenuInApplication.getInstance().sendEventLogs(eventName, videoEventParams)
        }
    }

    /**
     * Any checked reason enables the submit button; the chosen id and group are not used.
     */
    private fun enableReportButton(reportBtn: CustomMaterialButton, radioGroup: RadioGroup?, id: Int) {
        reportBtn.setEnableDisable(true) // Enable submit button on selection
    }

    /**
     * The sheet is dismissed first. The reason text comes from the checked radio button and the
     * report type from its tag, which must parse as an integer. It logs "Video Reported" with the
     * reason and then sends the report; failures are printed.
     */
    private fun submitReport(radioGroup: RadioGroup, dialogView: View, clickedView: View?) {
        try {
            reportReasonsDialog?.dismiss()
            if (messageList.size==0) return
            val selectedRadioButton = dialogView.findViewById<RadioButton>(
                radioGroup.checkedRadioButtonId
            )
            reportReason = selectedRadioButton.text.toString()
            val type = selectedRadioButton.tag.toString().toInt()
            messageId = messageList[feedScrollView?.getCurrentItem()!!].messageId // Get message ID from current item
            val videoEventParams = Properties()
            videoEventParams.put("reason", reportReason)
            sendVideoEvent("Video Reported", videoEventParams, feedScrollView?.currentItem!!)
            sendReport(type) // Send report data to server
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cancelling the options sheet resumes playback and logs the cancel.
     */
    private fun onMoreOptionsCancelled(drawerInterface: DialogInterface) {
        playCurrentVideo()
        Utility.sendSegmentMoreOptionCancelClicked("feed_loop")
    }

    private fun onErrorDialogOkClicked(errorMessageDialog: Dialog, view: View) {
        errorMessageDialog.dismiss()
        playCurrentVideo()
    }

    /**
     * Handles the click event for the download button in the loop options drawer.
     * Initiates the video download process.
     */
    private fun onDownloadClicked(messageModel: MessageModel, view: View?) {
        if (Utility.isMultipleTimeClicked()) return // Prevent multiple clicks
        loopDrawerDialog?.dismiss() // Dismiss the drawer
        currentVideoUrl = messageModel.getMediaUrl() // Get video URL from the message model
        downloadVideo = DownloadVideo(activity) // Initialize DownloadVideo helper
        downloadVideo!!.setDownloadListener(FeedLoopFragmentOpenBottomSheetDialogClosure5x1(this)) // Set download listener for feedback
        if (!TextUtils.isEmpty(currentVideoUrl)) {
            // Check if permission is already granted for downloading videos
            if (downloadVideo != null && !downloadVideo!!.isPermissionGranted) {
                // Request permission if not granted
                permissionLauncher?.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else {
                // If permission granted, start saving the video to gallery
                downloadVideo?.saveDownloadedLoopVideoToGallery(currentVideoUrl)
            }
        }
    }

    /**
     * Helpers that take the fragment explicitly. Being inside the class, they can read and set its
     * private fields.
     */
    companion object {
        /** Closes the hosting activity with a slide-down animation.  */
        fun onBackClick(fragment: FeedLoopFragment, v: View) {
            fragment.activity?.finish()
            fragment.activity?.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down)
        }

        /**
         * Debounced. It closes the options sheet before showing the delete confirmation.
         */
        private fun performDeletePostClick(fragment: FeedLoopFragment, v: View?) {
            if (Utility.isMultipleTimeClicked()) return
            fragment.loopDrawerDialog?.dismiss()

            fragment.showDeletePostDialog()
        }

        /** Resumes playback when the dialog is dismissed. */
        fun onLoopDrawerDismissed(fragment: FeedLoopFragment, dialogInterface: DialogInterface) {
            fragment.playCurrentVideo()
        }

        /** Resumes playback when the dialog is dismissed. */
        fun onPostDialogDismissed(fragment: FeedLoopFragment, dialogInterface: DialogInterface) {
            fragment.playCurrentVideo()
        }

        /** Removes the item at pos, scrolling to the next item first if there is one.  */
        fun removeItemAt(fragment: FeedLoopFragment, pos: Int) {
            if (fragment.messageList.count() > pos + 1)
                fragment.feedScrollView?.scrollToPosition(pos + 1)
            fragment.messageList.removeAt(pos)
            fragment.feedAdapter?.notifyItemRemoved(pos)
            // All remaining positions are rebound because the items after pos moved down by one;
            // removing item 2 of 5 rebinds the 4 that are left.
            fragment.feedAdapter?.notifyItemRangeChanged(0, fragment.messageList.count())
        }

        /** Resumes playback when the dialog is dismissed. */
        fun onDeleteDialogDismissed(fragment: FeedLoopFragment, dialogInterface: DialogInterface) {
            fragment.playCurrentVideo()
        }

        /**
         * Rewinds the player at pos to 0, stops it and hides it with alpha 0, which
         * resumeOrShowVideo later reads as a reset player. When the item is in latestMessages and
         * its description, CTA and overlay views are attached, it also collapses the description
         * and shows the CTA text.
         */
        fun resetItemAt(fragment: FeedLoopFragment, pos: Int) {
            val textureVideoView = fragment.getTextureVideoView(pos)
            if (textureVideoView != null && textureVideoView.player != null) {
                textureVideoView.player?.seekTo(0) // Reset video to start
                textureVideoView.player?.setPlayWhenReady(false)
                textureVideoView.setAlpha(0F)
                if (fragment.loopsModel?.latestMessages != null && fragment.loopsModel?.latestMessages!!.size > pos) {
                    val descView = fragment.getDescView(pos)
                    val ctaTextView = fragment.getCtaTextView(pos)
                    val overlayView = fragment.getOverlayView(pos)
                    if (descView == null || ctaTextView == null || overlayView == null) return
                    overlayView.visibility = View.GONE
                    descView.visibility = View.GONE
                    ctaTextView.visibility = View.VISIBLE
                }
            }
        }

        /** Closes the loop drawer and opens the loop details.  */
        internal fun onLoopInfoClick(loopDrawer: BottomSheetDialog, fragment: FeedLoopFragment, view: View) {
            loopDrawer.dismiss()
            fragment.openLoopDetails()
        }

        /** Marks the loop discoverable, posts the update and saves the new settings. */
        fun onDiscoverableToggled(fragment: FeedLoopFragment, view: View) {
            // The sheet closes and playback resumes before the change is sent. The posted
            // RTUpdateEvent also reaches this fragment's onRTUpdate, which redraws the attached
            // items. The PATCH is sent even when settings are null.
            fragment.privacyOptionsDialog?.dismiss()
            fragment.playCurrentVideo()

            if (fragment.getWhoCanSeeLayout() != null) {
                fragment.getWhoCanSeeLayout()?.visibility = View.GONE
            }
            val eventObj = RTUpdateEvent()
            eventObj.chatId = fragment.loopsModel?.chatId
            if (fragment.loopsModel?.settings != null) {
                fragment.loopsModel?.settings?.discoverable = true
                eventObj.settingsModel = fragment.loopsModel?.settings
            }
            eventObj.setDelete(false)
            EventBus.getDefault().post(eventObj)
            fragment.updateGroupSettings(fragment.loopsModel?.chatId, fragment.loopsModel?.settings?: null)
        }

        /**
         * Dismisses the tooltip popup window if it is currently showing.
         */
        private fun dismissTooltip(fragment: FeedLoopFragment) {
            // Skipped once the fragment is no longer added to an activity.
            if (!fragment.isAdded) {
                return
            }
            if (fragment.tooltip != null && fragment.tooltip?.isShowing == true) {
                fragment.tooltip?.dismiss()
            }
        }

        /** Hides the overlays and either plays at double speed or pauses the current video  */
        fun onOverlayDismissed(fragment: FeedLoopFragment) {
            if (fragment.isDetached) return
            // Set even while playback is off, so the next ACTION_UP is still handled as the end of
            // a long press.
            fragment.isLongPressActive = true
            if (fragment.isPlaybackOn) {
                // Hide the overlays
                fragment.getBottomLayout()?.visibility = View.GONE
                fragment.topBarLayout?.visibility = View.GONE
                fragment.topCrossLayout?.visibility = View.GONE
                fragment.getCurrentMuteIcon()?.visibility = View.GONE
                // Play at double speed when speed playback is enabled, else pause
                if (SDKSettings.mobileConfigs().playBackSpeedEnabled && fragment.isEdgeTouch) {
                    val textureVideoView =
                        fragment.getTextureVideoView(if (fragment.feedScrollView != null) fragment.feedScrollView?.currentItem ?: 0 else 0)
                    if (textureVideoView != null) {
                        fragment.playbackSpeedLayout?.visibility = View.VISIBLE
                        Utility.vibrateDevice(fragment.activity)
                        textureVideoView.player?.setPlaybackSpeed(2f)
                    }
                } else {
                    fragment.pauseCurrentVideo(false)
                }
            }
        }

        @JvmStatic
        fun onLoopDrawerDetailsClick(bottomSheetLoopDrawer: BottomSheetDialog, fragment: FeedLoopFragment, view: View?) {
            bottomSheetLoopDrawer.dismiss()
            fragment.openLoopDetails()
        }

        @JvmStatic
        fun onReportVideoClick(fragment: FeedLoopFragment, view: View?) {
            if (Utility.isMultipleTimeClicked()) {
                return
            }
            fragment.loopDrawerDialog?.dismiss()
            fragment.sendVideoEvent("Report Video Clicked", Properties(), fragment.feedScrollView?.currentItem ?: 0)
            fragment.openBottomSheetDialogForReport()
        }

        @JvmStatic
        fun onDeleteLoopConfirmClick(errorDialog: Dialog, fragment: FeedLoopFragment, view: View?) {
            errorDialog.dismiss()
            try {
                val map = HashMap<String, Any>()
                map["chat_id"] = fragment.chatId ?: ""
                BaseAPIService(
                    fragment.hostActivity,
                    "conversation",
                    true,
                    map,
                    deleteLoopCallback(fragment),
                    "DELETE_WITH_QUERY",
                    true
                )
            } catch (e: Exception) {
                Utility.showLogException(e)
            }
        }

        @JvmStatic
        fun onLoopDetailsOptionClick(fragment: FeedLoopFragment, view: View?) {
            if (Utility.isMultipleTimeClicked()) {
                return
            }
            fragment.loopDrawerDialog?.dismiss()
            fragment.openLoopDetails()
        }

        @JvmStatic
        fun onDeleteVideoConfirmClick(videoDeleteDialog: Dialog, fragment: FeedLoopFragment, view: View?) {
            videoDeleteDialog.dismiss()
            try {
                val map = HashMap<String, Any>()
                val messageId = fragment.messageList[fragment.feedScrollView?.currentItem!!].messageId
                map["conversation_id"] = messageId ?: ""
                map["chat_id"] = fragment.chatId ?: ""
                BaseAPIService(
                    fragment.hostActivity,
                    "conversation/video",
                    true,
                    map,
                    deleteVideoCallback(messageId, fragment),
                    "DELETE_WITH_QUERY",
                    true
                )
            } catch (e: Exception) {
                Utility.showLogException(e)
            }
        }

        @JvmStatic
        fun subscribeRTIfNeeded(fragment: FeedLoopFragment) {
            if (fragment.messageList.size != 0) {
                try {
                    // Only users who are neither subscribers nor members can subscribe
                    if (fragment.loopsModel == null || !fragment.loopsModel!!.isSubscriber) {
                        if (fragment.loopsModel?.memberInfo == null) {
                            Utility.showCustomSubscribeToast(fragment.hostActivity)
                            fragment.sendVideoEvent("RT Subscribe Clicked", Properties(), fragment.feedScrollView?.currentItem!!)
                            // Marked subscribed before the request. subscribeRTCallback resets
                            // this on failure, and success posts
                            // ConversationSubscriptionChangeEvent, which also clears memberInfo
                            // here.
                            fragment.loopsModel?.isSubscriber = true
                            val jsonObject = JSONObject()
                            jsonObject.put("subscribe", true)
                            jsonObject.put("chat_id", fragment.chatId)
                            BaseAPIService(
                                fragment.hostActivity,
                                "conversation/subscription",
                                Utility.getRequestBody(jsonObject.toString()),
                                true,
                                subscribeRTCallback(fragment),
                                "POST",
                                false
                            )
                        }
                    }
                } catch (e: Exception) {
                    Utility.showLogException(e)
                }
            }
        }

        @JvmStatic
        fun onMoreOptionsCancelClick(fragment: FeedLoopFragment, view: View?) {
            if (Utility.isMultipleTimeClicked()) {
                return
            }
            fragment.playCurrentVideo()
            fragment.loopDrawerDialog?.dismiss()
            Utility.sendSegmentMoreOptionCancelClicked("feed_loop")
        }

        @JvmStatic
        fun onReportDialogDismiss(fragment: FeedLoopFragment, dialogInterface: DialogInterface?) {
            fragment.playCurrentVideo()
            fragment.sendVideoEvent("Report Video Closed", Properties(), fragment.feedScrollView?.currentItem!!)
        }

        @JvmStatic
        fun onErrorDialogCloseClick(errorDialog: Dialog, fragment: FeedLoopFragment, view: View?) {
            errorDialog.dismiss()
            fragment.playCurrentVideo()
        }

        @JvmStatic
        fun resumeOnDismiss(fragment: FeedLoopFragment, dialogInterface: DialogInterface?) {
            fragment.playCurrentVideo()
        }

        @JvmStatic
        fun onVideoTapped(fragment: FeedLoopFragment) {
            if (fragment.isSingleTapPending) {
                val currentItem = fragment.feedScrollView?.currentItem ?: 0
                val textureVideoView = fragment.getTextureVideoView(currentItem)
                if (textureVideoView != null && textureVideoView.player != null) {
                    if (TextUtils.isEmpty(fragment.messageList[currentItem].clickableURL)) {
                        if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                            if (fragment.isPlaybackOn) {
                                fragment.isPlaybackOn = false
                                fragment.pauseCurrentVideo(false)
                            } else {
                                // Resuming by tap cancels a pending custom autoplay start.
                                if (fragment.customStartTimer != null) {
                                    fragment.customStartTimer?.cancel()
                                    fragment.customStartTimer = null
                                }
                                fragment.isPlaybackOn = true
                                fragment.playCurrentVideo()
                            }
                            fragment.updatePlayOverlay()
                        } else {
                            if (GenuinAudioManager.currentAudioStatus != FeedAudioStatus.MUTED && GenuinAudioManager.currentAudioStatus != FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
                                fragment.applyAudioFocusMute(false)
                            } else {
                                fragment.unmuteAndPlay()
                            }
                        }
                    } else {
                        Utility.showLinkOpenDialog(fragment.activity, fragment.messageList[currentItem])
                    }
                }
            }
        }

        @JvmStatic
        fun onEditPostClick(fragment: FeedLoopFragment, view: View?) {
            if (Utility.isMultipleTimeClicked()) {
                return
            }
            fragment.loopDrawerDialog?.dismiss()
            val intent = Intent(fragment.hostActivity, EditLoopPostActivity::class.java)
            intent.putExtra("loop", fragment.loopsModel)
            intent.putExtra("community_model", fragment.loopsModel?.community)
            intent.putExtra("message", fragment.messageList[fragment.feedScrollView?.currentItem ?: 0] as Serializable)
            intent.putExtra("record_screen", "feed_loop")
            fragment.activityResultLauncher?.launch(intent)
            fragment.hostActivity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        @JvmStatic
        fun onReportSheetCloseClick(fragment: FeedLoopFragment, view: View?) {
            fragment.privacyOptionsDialog?.dismiss()
            fragment.playCurrentVideo()
        }

        @JvmStatic
        fun resumeOnSheetDismiss(fragment: FeedLoopFragment, dialogInterface: DialogInterface?) {
            fragment.playCurrentVideo()
        }

        @JvmStatic
        fun onDeleteVideoCancelClick(videoDeleteDialog: Dialog, fragment: FeedLoopFragment, view: View?) {
            videoDeleteDialog.dismiss()
            fragment.playCurrentVideo()
        }

        @JvmStatic
        fun resumeOnDialogDismiss(fragment: FeedLoopFragment, dialogInterface: DialogInterface?) {
            fragment.playCurrentVideo()
        }

        private fun onPlayVideoDialogConfirm(dialog: Dialog, fragment: FeedLoopFragment, view: View) {
            dialog.dismiss()
            fragment.playCurrentVideo()
        }

        /**
         * Finds the edited post by "message_id", applies the JSON and stops at the first match. A
         * new description redraws the holder when it is attached. New link-outs on the current
         * post restart the link-out flow: a visible card is shown again at once, a hidden one gets
         * a timer with the configured delay.
         */
        private fun handleEditPostEvent(event: EditPostEvent, fragment: FeedLoopFragment) {
            val jsonObject = event.getMessageJsonObj()
            val editedMessageId = jsonObject?.optString("message_id", "")

            for (idx in 0 until fragment.messageList.size) {
                val model = fragment.messageList[idx]
                if (model.getMessageId() == editedMessageId) {
                    Utility.updateMessageModelAfterEditPost(jsonObject, model)
                    if (jsonObject != null && jsonObject.has("description_text")) {
                        val holder = fragment.feedScrollView?.findViewHolderForAdapterPosition(idx) as FeedLoopAdapter.ViewLoopHolder?
                        if (holder != null) {
                            fragment.feedAdapter?.showGroupInfo(holder, fragment.messageList[idx])
                        }
                    }
                    if (jsonObject != null && jsonObject.has("linkouts") && editedMessageId == fragment.messageList[fragment.feedScrollView?.currentItem ?: 0].getMessageId() && fragment.getLinkOutPreviewCard() != null) {
                        val isCardVisible = fragment.getLinkOutPreviewCard()?.visibility == View.VISIBLE

                        fragment.hidePreviewsAround(fragment.feedScrollView?.currentItem ?: 0)

                        model.setLinkoutTimerInitiated(false)
                        if (model.getLinkOuts() != null && model.getLinkOuts()?.size ?: 0 > 0) {
                            if (isCardVisible) {
                                fragment.showLinkOutPreview(model)
                            } else {
                                fragment.linkOutTimer?.cancel()
                                if (fragment.getLinkOutPreviewCard() != null && fragment.getLinkOutPreviewCard()?.visibility != View.VISIBLE) {
                                    fragment.linkOutTimer = FeedLoopFragmentShowLinkOutsClosure(
                                        fragment, model,
                                        SDKSettings.linkoutDelay(), SDKSettings.linkoutDelay()
                                    )
                                    fragment.linkOutTimer?.start()
                                }
                            }
                        }
                    }
                    break
                }
            }
        }

        /**
         * Shows both wallet cards and writes the new balance into each.
         */
        private fun handleWalletPointsEvent(fragment: FeedLoopFragment, event: WalletPointsEvent) {
            fragment.balanceCard?.visibility = View.VISIBLE
            fragment.ctaCard?.visibility = View.VISIBLE
            fragment.balanceText?.text = event.getCurrentBalance()
            fragment.ctaText?.text = event.getCurrentBalance()
        }

        /**
         * Ignored until the adapter exists and for other chats. A change clears memberInfo, so
         * isLoopMember becomes false afterwards.
         */
        private fun handleSubscriptionChangeEvent(fragment: FeedLoopFragment,
            event: ConversationSubscriptionChangeEvent) {
            if (fragment.feedAdapter != null) {
                val eventChatId = event.getChatId()
                val isSubscribed = event.isSubscribed()
                if (eventChatId == null || !eventChatId.equals(fragment.chatId, ignoreCase = true)) return
                fragment.loopsModel?.setSubscriber(isSubscribed)
                fragment.loopsModel?.setMemberInfo(null)
            }
        }

        /**
         * Scrolls smoothly to the first message whose id matches, ignoring case, for this chat
         * only. The scroll is posted to the scroll view; unknown ids do nothing.
         */
        private fun handleMessageScrollEvent(event: MessageScrollEvent?, fragment: FeedLoopFragment) {
            if (event == null) return
            val eventChatId = event.getChatId()
            val eventMessageId = event.getMessageId()
            if (TextUtils.isEmpty(eventChatId) || !eventChatId.equals(fragment.chatId, ignoreCase = true)) return

            var scrollToPosition = -1
            for (idx in 0 until fragment.messageList.size) {
                if (eventMessageId.equals(fragment.messageList[idx].getMessageId(), ignoreCase = true)) {
                    scrollToPosition = idx
                    break
                }
            }

            if (scrollToPosition != -1) {
                fragment.feedScrollView?.post { fragment.scrollFeedTo(fragment, scrollToPosition) }
            }
        }

        /**
         * When this loop is deleted, from here or elsewhere, the screen goes back 300 ms later.
         */
        private fun handleConversationDeleteEvent(event: ConversationDeleteEvent?, fragment: FeedLoopFragment) {
            if (event == null || TextUtils.isEmpty(event.getChatId())) return
            val deletedChatId = event.getChatId()
            if (fragment.chatId.equals(deletedChatId, ignoreCase = true)) {
                Handler(Looper.getMainLooper()).postDelayed({
                    fragment.onBackSelected()
                }, 300)
            }
        }

        /**
         * Only events for this chat are used. Deletions go to removeVideoFromScreen without
         * scrolling. New messages are inserted at the top once the adapter exists. Posts from
         * other users are counted as new, and the banner shows only while replies are enabled.
         */
        private fun handleMessageUpdateEvent(event: MessageUpdateEvent?, fragment: FeedLoopFragment) {
            event ?: return
            val eventChatId = event.getChatId()
            if (!fragment.chatId.equals(eventChatId, ignoreCase = true)) return

            if (event.isDeleted()) {
                fragment.removeVideoFromScreen(event.getMessageId(), true)
            } else {
                val newMessageId = event.getMessageId()
                val messageModel = event.getMessageModel()

                if (messageModel != null && fragment.feedAdapter != null) {
                    // The "-102" placeholder is replaced by the first real post, with the adapter
                    // told about both changes.
                    if (fragment.messageList.size > 0 && fragment.messageList[0].getMessageId().equals("-102", ignoreCase = true)) {
                        fragment.messageList.removeAt(0)
                        fragment.feedAdapter?.notifyItemRemoved(0)
                    }
                    fragment.messageList.add(0, messageModel)
                    fragment.feedAdapter?.notifyItemInserted(0)
                    fragment.feedAdapter?.notifyItemRangeChanged(0, fragment.messageList.size)
                }
                // Own posts are not counted, so newPostsCount only reflects other users' posts.
                if (!event.isSentByMySelf()) {
                    fragment.newMessageIds.add(newMessageId)
                    fragment.newPostsCount = fragment.newMessageIds.size

                    if (fragment.isReplyEnabled) {
                        fragment.handleNewPosts()
                    }
                }
            }
        }

        /**
         * If permission is granted, the download saved by onDownloadClicked resumes. A denial with
         * no rationale to show, as after "don't ask again", offers a dialog that opens this app's
         * settings page.
         */
        private fun onStoragePermissionResult(fragment: FeedLoopFragment, isGranted: Boolean) {
            if (isGranted) {
                if (fragment.downloadVideo != null && !TextUtils.isEmpty(fragment.currentVideoUrl)) {
                    fragment.downloadVideo?.saveDownloadedLoopVideoToGallery(fragment.currentVideoUrl)
                }
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    fragment.requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                val builder = AlertDialog.Builder(fragment.requireContext())
                builder.setTitle(R.string.storage_permission_dialog_title)
                builder.setPositiveButton(R.string.txt_toolbar_settings
                ) { dialog: DialogInterface?, which: Int ->
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", fragment.activity?.packageName, null)
                    intent.data = uri
                    fragment.startActivity(intent)
                }
                builder.setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int -> dialog.dismiss() })
                builder.setMessage(R.string.not_allowed_storage)
                builder.setOnCancelListener(DialogInterface.OnCancelListener { dialog: DialogInterface -> dialog.dismiss() })
                builder.show()
            }
        }

        private fun onSettingsActivityResult(fragment : FeedLoopFragment, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                Utility.showPostEditedSnackBar(fragment.activity)
            }
        }

        /**
         * Refreshes the adapter with position and no jump (fromMessagePosition 0).
         */
        private fun scrollToMessagePosition(fragment: FeedLoopFragment, position: Int) {
            fragment.updateAdapter(position, false, 0)
        }

        private fun scrollTextToTop(textView: TextView) {
            textView.scrollTo(0, 0)
        }

        private fun dismissBottomSheetClick(bottomSheetLoopDrawer: BottomSheetDialog, view: View?) {
            bottomSheetLoopDrawer.dismiss()
        }

        private fun onShareLoopClick(bottomSheetLoopDrawer: BottomSheetDialog,fragment : FeedLoopFragment, view: View?) {
            bottomSheetLoopDrawer.dismiss()
            if (!TextUtils.isEmpty(fragment.loopsModel?.getShareUrl())) {
                Utility.shareLoopLink(
                    fragment.activity, fragment.loopsModel?.getShareUrl(), fragment.chatId, "loop"
                )
            }
        }

        /**
         * Stops parents such as the bottom sheet from intercepting, passes the event to the view
         * itself and reports it consumed.
         */
        private fun onTouchDisallowIntercept(view: View, event: MotionEvent): Boolean {
            view.parent.requestDisallowInterceptTouchEvent(true)
            view.onTouchEvent(event)
            return true
        }

        /**
         * Runs on the next frame after a real item change. It syncs the new player's volume,
         * resets its event flags and applies autoplay. It then shows either the mute/play icon,
         * for posts without a clickable URL, or the bottom bar, for clickable posts. Without a
         * player, all three controls are hidden.
         */
        fun updatePlaybackUi(fragment: FeedLoopFragment, i: Int, messageModel: MessageModel) {
            val videoView = fragment.getTextureVideoView(i)

            if (videoView == null || videoView.player == null) {
                fragment.getCurrentMuteIcon()?.visibility = View.GONE
                fragment.bottomBarLayout?.visibility = View.GONE
                fragment.bottomLayout?.visibility = View.GONE
            } else {
                // Sync Volume
                if (videoView.player != null) {
                    videoView.player!!.volume =
                        if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) 0f else 1f
                }

                // Apply Autoplay Logic based on Activity context
                if (fragment.activity is FeedActivity) {
                    // In FeedActivity the flags and autoplay are reset only when this fragment is
                    // on top of the back stack; in other hosts they are always reset.
                    if (fragment.isTopOfBackStack()) {
                        messageModel.isEventLogged = false
                        messageModel.isViewCountUpdated = false
                        fragment.applyAutoplayConfig(videoView, false)
                    }
                } else {
                    messageModel.isEventLogged = false
                    messageModel.isViewCountUpdated = false
                    fragment.applyAutoplayConfig(videoView, false)
                }

                // UI Visibility Logic
                if (TextUtils.isEmpty(messageModel.clickableURL)) {
                    // Posts without a clickable URL use the centre icon and hide both bottom bars.
                    fragment.bottomBarLayout?.visibility = View.GONE
                    fragment.bottomLayout?.visibility = View.GONE

                    if (fragment.getCurrentMuteIcon() != null) {
                        if (SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE) {

                            if (fragment.isRepostTutorialVisible()) {
                                fragment.getCurrentMuteIcon()?.visibility = View.GONE
                            } else {
                                // MUTED_BY_AUDIO_FOCUS leaves the icon as it was.
                                when (GenuinAudioManager.currentAudioStatus) {
                                    FeedAudioStatus.MUTED -> fragment.getCurrentMuteIcon()?.visibility =
                                        View.VISIBLE

                                    FeedAudioStatus.UNMUTED -> fragment.getCurrentMuteIcon()?.visibility =
                                        View.GONE

                                    else -> {}
                                }
                            }

                        } else {
                            if (fragment.isRepostTutorialVisible()) {
                                fragment.getCurrentMuteIcon()?.visibility = View.GONE
                            } else {
                                fragment.updatePlayOverlay()
                            }
                        }
                    }

                } else {
                    // If there's a clickable URL, hide the standard mute icons
                    fragment.getCurrentMuteIcon()?.visibility = View.GONE

                    if (fragment.isAltLayout) {
                        fragment.bottomBarLayout?.visibility = View.VISIBLE
                    } else {
                        fragment.bottomLayout?.visibility = View.VISIBLE
                    }

                    // Sync Play/Pause State
                    if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                        fragment.updatePauseIcons()
                    } else {
                        fragment.updateMuteIcons()
                    }
                }
            }

            // Reset the play state of the current item
            if (fragment.selectedPosition != -1) {
                try {
                    // Resets the play count and link-out timer flag of the item that is current
                    // now, read from latestMessages; errors are printed.
                    val prevItem = fragment.loopsModel?.latestMessages?.get(fragment.feedScrollView?.currentItem ?: 0)
                    prevItem?.videoPlayCount = 0
                    prevItem?.isLinkoutTimerInitiated = false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Turns raw touches into actions. ACTION_DOWN arms a 500 ms long press. ACTION_UP with
         * little vertical movement is a tap, a second tap within 500 ms or the end of a long
         * press. A larger movement is a swipe that resumes playback and, on item 0, refetches ids.
         * ACTION_CANCEL resets everything and resumes.
         */
        fun onTouchFeed(fragment: FeedLoopFragment, v: View, event: MotionEvent): Boolean {
            val viewWidth = v.width.toFloat()

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    fragment.touchDownY = event.y
                    val touchX = event.x
                    val isLeftEdge = touchX <= fragment.edgeTouchWidth
                    val isRightEdge = touchX >= viewWidth - fragment.edgeTouchWidth

                    fragment.isLongPressActive  = false

                    if (isLeftEdge || isRightEdge) {
                        fragment.isEdgeTouch = true
                    } else {
                        fragment.isEdgeTouch = false
                    }
                    // The long press fires after 500 ms unless UP, CANCEL or a pull release
                    // removes it first.
                    fragment.mainHandler.postDelayed(fragment.longPressRunnable, 500L)
                }

                MotionEvent.ACTION_UP -> {
                    val deltaY = event.y - fragment.touchDownY
                    fragment.mainHandler.removeCallbacks(fragment.longPressRunnable)
                    // Vertical movement under 10 px counts as a tap; a move of 10 px or more is a
                    // swipe.
                    if (abs(deltaY) < 10) {
                        val currentTime = SystemClock.elapsedRealtime()
                        // Second tap within the delay: show a reaction instead of the single-tap action
                        if (currentTime - fragment.lastTapTime < fragment.doubleTapTimeoutMs) {
                            fragment.isSingleTapPending = false
                            // The runnable removed here is the one made after the preceding DOWN.
                            // The single-tap runnable posted by the first tap may still run, and
                            // clearing isSingleTapPending above makes it do nothing.
                            fragment.singleTapHandler?.removeCallbacks(fragment.singleTapRunnable!!)

                            // No spark on the placeholder or on a post without an id.
                            if (fragment.messageList.isNotEmpty() && !TextUtils.isEmpty(
                                    fragment.messageList[fragment.feedScrollView?.currentItem
                                        ?: 0].messageId
                                ) && fragment.messageList[fragment.feedScrollView?.currentItem
                                    ?: 0].messageId != "-102"
                            ) {
                                fragment.toggleSpark(true)
                            }
                        } else {
                            // End of a long press: restore normal speed after an edge press, show
                            // the bars and icon again and resume; no tap action runs.
                            if (fragment.isLongPressActive) {
                                fragment.isLongPressActive = false
                                if (fragment.isEdgeTouch) {
                                    fragment.isEdgeTouch = false
                                    fragment.getTextureVideoView(fragment.feedScrollView?.currentItem ?: 0)?.player?.setPlaybackSpeed(1f)
                                    fragment.playbackSpeedLayout?.visibility = View.GONE
                                }

                                if (fragment.singleTapRunnable != null) fragment.singleTapHandler?.removeCallbacks(fragment.singleTapRunnable!!)
                                fragment.getBottomLayout()?.visibility = View.VISIBLE
                                if(fragment.isAltLayout) fragment.topCrossLayout?.visibility = View.VISIBLE
                                else fragment.topBarLayout?.visibility = View.VISIBLE
                                fragment.updateTapIcon()

                                fragment.playCurrentVideo()
                            } else {
                                // First tap: the tap action runs unless a second tap follows in time
                                fragment.isSingleTapPending = true
                                fragment.singleTapHandler?.postDelayed(fragment.singleTapRunnable!!, fragment.doubleTapTimeoutMs)
                                fragment.lastTapTime = SystemClock.elapsedRealtime()
                            }
                        }
                    } else {
                        // A swipe also ends any long press and resumes playback when the feed has
                        // items.
                        if (fragment.isLongPressActive) {
                            if (fragment.isEdgeTouch) {
                                fragment.isEdgeTouch = false
                                fragment.getTextureVideoView(fragment.feedScrollView?.currentItem ?: 0)?.player?.setPlaybackSpeed(1f)
                                fragment.playbackSpeedLayout?.visibility = View.GONE
                            }
                            fragment.getBottomLayout()?.visibility = View.VISIBLE
                            if(fragment.isAltLayout) fragment.topCrossLayout?.visibility = View.VISIBLE
                            else fragment.topBarLayout?.visibility = View.VISIBLE
                            fragment.updateTapIcon()
                        }
                        fragment.isLongPressActive  = false
                        if (fragment.messageList.size > 0) {
                            fragment.playCurrentVideo()
                        }
                        // Swipe on the first item: fetch the message ids again
                        if (fragment.feedScrollView != null && fragment.feedScrollView!!.currentItem == 0 && !fragment.isFetchingMessages &&
                            Utility.isNetworkAvailable(fragment.activity)
                        ) {
                            val map = HashMap<String, Any?>()
                            map["chat_id"] = fragment.chatId ?: ""
                            map["is_mark_all_messages_as_seen"] = "false"
                            map["first_message_id"] = fragment.messageList[0].messageId ?: ""
                            fragment.callGetMessageIds(map)
                        }
                    }
                }

                // Cancellation resets the long-press and edge flags and resumes, so an interrupted
                // gesture never leaves the video paused or at 2x.
                MotionEvent.ACTION_CANCEL -> {
                    fragment.isLongPressActive = false
                    fragment.isEdgeTouch = false
                    fragment.mainHandler.removeCallbacks(fragment.longPressRunnable)
                    fragment.playCurrentVideo()
                }
            }
            // A fresh handler and runnable are made after every event, including the DOWN before
            // the first UP, so the !! uses above always find them set.
            fragment.singleTapHandler = Handler(Looper.getMainLooper())
            fragment.singleTapRunnable = Runnable {
                onVideoTapped(fragment)
            }
            // Only the down event is consumed
            return event.action == MotionEvent.ACTION_DOWN
        }

        /**
         * Logs "Link CTA Button Clicked" with the CTA link, then opens it in the app or as a
         * social link. model must be non-null here; showLinkOutPreview wires this only when CTA is
         * enabled.
         */
        fun onLinkCtaClicked(fragment: FeedLoopFragment, messageModel: MessageModel, model: LinkOutModel?, isInAppBrowser: Boolean, view: View){
            val map = HashMap<String, Any>()
            map["content_id"] = messageModel.messageId?:""
            map["content_category"] = "loop"
            map["linkout_id"] = messageModel.linkOutsId?.toInt()?:0
            map["no_of_links"] = model?.links?.size ?: 0
            map["link"] = model?.ctaLink?:""
            map["cta_button"] = "Yes"
            if (model?.links?.size == 1 ){
                val linkModel = model?.links?.get(0)
                if (!TextUtils.isEmpty(linkModel?.image)){
                    map["thumbnail"] = "Yes"
                }
                else{
                    map["thumbnail"] = "No"
                }
                if (!TextUtils.isEmpty(linkModel?.title)){
                    map["text"] = "Yes"
                } else{
                    map["text"] = "No"
                }
            }
            map["event_record_screen"] = "feed_loop"
            map["event_target_screen"] = "web"
            GenuInApplication.getInstance().sendEventLogs("Link CTA Button Clicked", map)

            if (isInAppBrowser) {
                Utility.openNormalLink(fragment.activity, model!!.ctaLink)
            } else {
                Utility.openSocialLink(fragment.activity, model!!.ctaLink)
            }
        }

        @JvmStatic
        fun newInstance(isFromComment: Boolean): FeedLoopFragment {
            val fragment = FeedLoopFragment()
            val args = Bundle()
            args.putBoolean("isFromComment", isFromComment)
            fragment.arguments = args
            return fragment
        }

        /**
         * Fixes currentTab to 1 and isFromOtherThanInbox to false. The one-shot flags are later
         * consumed by autoActionManagement and autoSubscribeManagement.
         */
        @JvmStatic
        fun newInstance(
            chatId: String?,
            messageId: String?,
            shouldAutoSubscribe: Boolean,
            isCommentOpen: Boolean,
            fromCommentId: String,
            isRepostOpen: Boolean,
            isReport: Boolean,
            isWelcomeLoop: Boolean,
            shouldShowClose: Boolean
        ): FeedLoopFragment {
            val fragment = FeedLoopFragment()
            val args = Bundle()
            args.putString("chatId", chatId)
            args.putString("messageId", messageId)
            args.putInt("currentTab", 1)
            args.putBoolean("isFromOtherThanInbox", false)
            args.putBoolean("shouldAutoSubscribe", shouldAutoSubscribe)
            args.putBoolean("isCommentOpen", isCommentOpen)
            args.putString("fromCommentId", fromCommentId)
            args.putBoolean("isRepostOpen", isRepostOpen)
            args.putBoolean("isReport", isReport)
            args.putBoolean("shouldShowClose", shouldShowClose)
            args.putBoolean("isWelcomeLoop", isWelcomeLoop)
            fragment.arguments = args
            return fragment
        }

        /**
         * Optional models are put only when non-null, and onCreate reads them back only when their
         * keys exist.
         */
        @JvmStatic
        fun newInstance(
            chatId: String?,
            messageId: String?,
            currentTab: Int,
            group: GroupModel?,
            settings: SettingsModel?,
            shareURL: String?,
            isSubscriber: Boolean,
            memberInfo: MemberInfoModel?,
            communityName: String?,
            isFromOtherThanInbox: Boolean,
            isWelcomeLoop: Boolean
        ): FeedLoopFragment {
            val fragment = FeedLoopFragment()
            val args = Bundle()
            args.putString("chatId", chatId)
            args.putString("messageId", messageId)
            args.putInt("currentTab", currentTab)
            if (group != null) {
                args.putSerializable("group", group)
            }
            if (settings != null) {
                args.putSerializable("settings", settings)
            }
            if (memberInfo != null) {
                args.putSerializable("memberInfo", memberInfo)
            }
            args.putBoolean("isSubscriber", isSubscriber)
            args.putString("shareURL", shareURL)
            args.putString("communityName", communityName)
            args.putBoolean("isFromOtherThanInbox", isFromOtherThanInbox)
            args.putBoolean("isWelcomeLoop", isWelcomeLoop)
            fragment.arguments = args
            return fragment
        }

        /**
         * Minimal instance: only the chat, message, tab and the two flags; everything else takes
         * the onCreate defaults.
         */
        @JvmStatic
        fun newInstance(
            chatId: String?,
            messageId: String?,
            currentTab: Int,
            isFromOtherThanInbox: Boolean,
            isWelcomeLoop: Boolean
        ): FeedLoopFragment {
            val fragment = FeedLoopFragment()
            val args = Bundle()
            args.putString("chatId", chatId)
            args.putString("messageId", messageId)
            args.putInt("currentTab", currentTab)
            args.putBoolean("isFromOtherThanInbox", isFromOtherThanInbox)
            args.putBoolean("isWelcomeLoop", isWelcomeLoop)
            fragment.arguments = args
            return fragment
        }

        // Shows the mute icon only while audio is muted
        @JvmStatic
        fun updateMuteIcon(muteIcon: ImageView?) {
            muteIcon?.let { icon ->
                val audioManager = GenuinAudioManager
                icon.visibility = if (audioManager.currentAudioStatus != FeedAudioStatus.MUTED &&
                    audioManager.currentAudioStatus != FeedAudioStatus.MUTED_BY_AUDIO_FOCUS
                ) View.GONE else View.VISIBLE
            }
        }

        /** Slides the "unwatched videos" banner from above the screen into place. */
        private fun animateUnwatchedCount(fragment: FeedLoopFragment) {
            // Returns quietly if the banner view is not bound.
            val banner = fragment.overlayView ?: return
            ViewCompat.animate(banner).translationY(0f).setDuration(500)
                .setInterpolator(FastOutSlowInInterpolator()).start()
        }

        /** Login result of a guest's spark: resumes the video and sparks once logged in. */
        private fun sparkLoginCallback(fragment: FeedLoopFragment, spark: Boolean) = object : KSLoginResultInterface {
            override fun onComplete() {
                fragment.playCurrentVideo()
                // Calls toggleSpark again with the same flag; after a successful login it passes
                // the guest check.
                fragment.toggleSpark(spark)
            }

            override fun onCancel() {
                fragment.playCurrentVideo()
            }
        }

        /** DELETE "conversation": the loop is gone; the event closes this screen and updates the others. */
        private fun deleteLoopCallback(fragment: FeedLoopFragment) = object : ResponseListener {
            override fun onSuccess(response: String) {
                val event = ConversationDeleteEvent()
                event.chatId = fragment.chatId
                EventBus.getDefault().post(event)
            }

            override fun onFailure(error: String) {
                Utility.showToast(fragment.hostActivity, error)
                fragment.playCurrentVideo()
            }
        }

        /** DELETE "conversation/video": the video leaves the loop here and in the other screens. */
        private fun deleteVideoCallback(messageId: String?, fragment: FeedLoopFragment) = object : ResponseListener {
            override fun onSuccess(response: String) {
                val message = fragment.messageList.firstOrNull { it.messageId == messageId }
                fragment.removeVideoFromScreen(message?.mediaUrl ?: "", false)
                val event = MessageUpdateEvent()
                event.chatId = fragment.chatId
                event.messageId = messageId
                event.isDeleted = true
                EventBus.getDefault().post(event)
            }

            override fun onFailure(error: String) {
                Utility.showToast(fragment.hostActivity, error)
                fragment.playCurrentVideo()
            }
        }

        /** POST "conversation/subscription": tells the screens; on failure the loop is not subscribed. */
        private fun subscribeRTCallback(fragment: FeedLoopFragment) = object : ResponseListener {
            override fun onSuccess(response: String) {
                val event = ConversationSubscriptionChangeEvent()
                event.chatId = fragment.chatId
                event.isSubscribed = true
                EventBus.getDefault().post(event)
            }

            override fun onFailure(error: String) {
                fragment.loopsModel?.isSubscriber = false
            }
        }

        private fun doNothing() {}
    }
}
