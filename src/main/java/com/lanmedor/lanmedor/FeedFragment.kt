/*
 * Runs a vertically paged video feed. feedItems is filled from the shared FeedViewModel for the
 * selected menu, where position 1000 is the community feed, and shown through a FeedRTAdapter
 * inside a DiscreteScrollView. Each page's views are found again by string tags such as
 * "video<position>" or "iv_mute<position>". handleFeedTouch sorts touches into swipes, single taps
 * delayed by 200 ms, double taps that spark a post, and holds that play at 2x or pause.
 * onCurrentItemChanged logs watch progress, resets neighbouring players and triggers paging,
 * link-out timers and profile-completion interruptions. Dialogs and sheets pause the current video
 * and resume it through playCurrentVideo, while EventBus events are moved to the UI thread before
 * they touch the list.
 */
package com.lanmedor.lanmedor

import android.app.Activity
import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.TypefaceSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.CommunityMembershipManager
import com.lanmedor.sdk.common.Constants
import com.lanmedor.sdk.common.DisplayPictureView
import com.lanmedor.sdk.common.DownloadVideo
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.GlideThumbnailTransformation
import com.lanmedor.sdk.common.InterruptProfileCompletionManager
import com.lanmedor.sdk.common.KSLoginFlow
import com.lanmedor.sdk.common.MiniViewManager
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.SparkManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.common.VolumeObserver
import com.lanmedor.sdk.core.enums.BEColorType
import com.lanmedor.sdk.core.enums.CBRequestStatus
import com.lanmedor.sdk.core.enums.EndOfFeedType
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.FeedAutoplayType
import com.lanmedor.sdk.core.enums.GestureType
import com.lanmedor.sdk.core.enums.LogType
import com.lanmedor.sdk.core.enums.SparkContentType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.enums.VideoActionType
import com.lanmedor.sdk.core.interfaces.AudioMuteUnMuteInterface
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.OnVideoDownload
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.customscrollview.DSVScrollConfig
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.CommunityCreateEvent
import com.lanmedor.sdk.data.eventbus.CommunityDeleteEvent
import com.lanmedor.sdk.data.eventbus.CommunityJoinUnJoinEvent
import com.lanmedor.sdk.data.eventbus.CommunityMembershipEvent
import com.lanmedor.sdk.data.eventbus.EditPostEvent
import com.lanmedor.sdk.data.eventbus.FeedCommentCountEvent
import com.lanmedor.sdk.data.eventbus.KSLoginFlowEvent
import com.lanmedor.sdk.data.eventbus.KSLogoutEvent
import com.lanmedor.sdk.data.eventbus.MuteViaFocusLossEvent
import com.lanmedor.sdk.data.eventbus.ProfileUpdateEvent
import com.lanmedor.sdk.data.eventbus.RTUpdateEvent
import com.lanmedor.sdk.data.eventbus.WalletPointsEvent
import com.lanmedor.sdk.data.model.BrandModel
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LinkOutModel
import com.lanmedor.sdk.data.model.LinksModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MembersModel
import com.lanmedor.sdk.data.model.MenuViewModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.model.SettingsModel
import com.lanmedor.sdk.data.model.UserModel
import com.lanmedor.sdk.data.model.VideoActionModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.CompressionUpdateManager
import com.lanmedor.sdk.data.viewmodel.ContentSuggestionsViewModel
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.data.viewmodel.SocketManager
import com.lanmedor.sdk.data.viewmodel.SwitchProfileManager
import com.lanmedor.sdk.data.viewmodel.WalletManager
import com.lanmedor.sdk.ui.activity.CameraNewActivity
import com.lanmedor.sdk.ui.activity.CategorySelectionActivity
import com.lanmedor.sdk.ui.activity.CommunityDetailsActivity
import com.lanmedor.sdk.ui.activity.CreateCommunityActivity
import com.lanmedor.sdk.ui.activity.EditLoopPostActivity
import com.lanmedor.sdk.ui.activity.FeedEmbedActivity
import com.lanmedor.sdk.ui.activity.FeedLoopActivity
import com.lanmedor.sdk.ui.activity.LoopDetailsActivity
import com.lanmedor.sdk.ui.activity.NotificationActivity
import com.lanmedor.sdk.ui.activity.RepostNewActivity
import com.lanmedor.sdk.ui.activity.SearchNewActivity
import com.lanmedor.sdk.ui.activity.TranscriptionShareActivity
import com.lanmedor.sdk.ui.activity.WalletActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.adapter.LinksPreviewAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.lanmedor.sdk.ui.customview.CustomImageView
import com.lanmedor.sdk.ui.customview.CustomLinearLayout
import com.lanmedor.sdk.ui.customview.CustomMaterialButton
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.ProfilePopupManager
import com.lanmedor.sdk.ui.customview.SparkView
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.lanmedor.sdk.ui.fragment.FeedLoopFragment
import com.lanmedor.sdk.ui.fragment.FeedProfileFragment
import com.lanmedor.sdk.ui.fragment.NewProfileFragment
import java.io.File
import java.util.ArrayList
import java.util.Timer
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment implements the scroll, item-change, feed-data, download, audio, suggestion-pager,
 * brand and menu callbacks, so FeedViewModel, the adapter and the scroller all call back into this
 * one object. Most state lives in public mutable fields that helper closures and the adapter read
 * and write directly. A change to one of these fields can therefore alter behaviour well away from
 * the method that sets it.
 */
class FeedFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, FeedViewModelListener, OnVideoDownload,
    AudioMuteUnMuteInterface, EndOfFeedSuggestionPagerEventListener, BrandListInterface, FeedMenuListInterface {
    /**
     * The scroller that pages the feed. Almost every view lookup in this class goes through it
     * with findViewWithTag, so it must be set by initViews before any page logic runs.
     */
    var feedScrollView: DiscreteScrollView? = null
    var feedAdapter: FeedRTAdapter? = null
    /**
     * Backing list, shared by reference with the adapter built in bindFeedAdapter. Any code that
     * changes it must either notify feedAdapter with the matching range, or set feedAdapter to
     * null and call bindFeedAdapter. Otherwise the scroller shows stale pages and the tag indices
     * stop matching the items.
     */
    var feedItems: MutableList<ExploreViewModel<*>> =
        ArrayList<ExploreViewModel<*>>()
    /**
     * Posts the 2 s auto-dismiss of the repost tooltip. showRepostTooltip clears its pending
     * messages before it shows a new tooltip.
     */
    var repostTooltipHandler: Handler? = null
    /**
     * Adapter position of the page last handled by onCurrentItemChanged. -1 means no page has been
     * handled yet, and switchFeedMenu and resetFeed restore that value so the next page change
     * counts as a new page. Inside onCurrentItemChanged it still names the page being left until
     * it is overwritten near the end.
     */
    var selectedPosition: Int = -1
    var feedPosition: Int = 0
    var lastPosition: Int = 0
    /**
     * Replaced on every touch by onFeedTouch. handleFeedTouch posts it 200 ms after a tap, and the
     * tap it stands for only acts while isSingleTapPending is still set.
     */
    var singleTapRunnable: Runnable? = null
    private var progressTimer: Timer? = null
    /**
     * Y of the last ACTION_DOWN. ACTION_UP subtracts it from its own Y to tell a swipe, which
     * moves more than 10 px, from a tap.
     */
    var touchDownY = 0f
    /**
     * Width of the left and right edge zones, set to 54 dp in onCreateView. A hold that starts
     * inside one of them plays at 2x speed; a hold elsewhere only pauses.
     */
    var fastForwardEdgePx = 0f
    /**
     * Shared debounce stamp for goToCommunity, goToLoop, avoidDoubleClicks (openRepost) and the
     * notifications button. A tap on any one of them blocks all of them for one second.
     */
    var lastActionMillis: Long = 0L
    var loadingAnimation: LottieAnimationView? = null
    private val update: Animation by lazy {
        RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    }
    /**
     * Wallet balance text, filled by onWalletPointsEvent from the event's current balance.
     */
    var titleText: TextView? = null
    /**
     * Title and description of the empty-community message. onEmptyFeedData picks their strings
     * according to whether loop creation is allowed.
     */
    var subtitleText: TextView? = null
    var detailText: TextView? = null

    /**
     * Text of the report reason last checked in the report sheet. onMenuOptionSelected sets it and
     * sendReport sends it as the feedback text.
     */
    var reportReason: String = ""
    /**
     * Onboarding flags loaded from preferences by applyGestureSettings and set by
     * markGestureShown. The guide runs swipe, then double tap, then play/pause or mute, then home
     * menu, and each step needs every earlier step done.
     */
    var isSwipeGestureDone = false
    var isPlayPauseGestureDone = false
    /**
     * Set only by the mini-profile request in verifyTokenAndStartFetchFeed. resumeFeed2 checks it
     * for null before it runs that check again.
     */
    var apiService: BaseAPIService? = null
    /**
     * Holds the link-out details request, so callGetLinkOutDetails can cancel the previous one
     * before it starts a new request.
     */
    var commentApiService: BaseAPIService? = null

    var contentView: View? = null
    /**
     * Copied from the current page by onMenuOptionSelected right before sendReport, which reads
     * them to build the report and its event.
     */
    var contentId: String = ""
    var currentVideoType: ExploreVideoType? = null
    /**
     * Downloader and URL kept between the download click and the storage permission result, so
     * handleStoragePermissionResult can finish the save after the user answers.
     */
    var downloadVideo: DownloadVideo? = null
    var downloadUrl : String? = null
    /**
     * Swipe count at which the profile-completion interruption is tried. It stays -1 until
     * InterruptProfileCompletionManager.nextInterruptionCounter supplies a value, and while it is
     * -1 swipeCounter, which counts upward from 0, can never equal it.
     */
    var interruptionCounter = -1
    var entryTime: Int = 0
    /**
     * Unread notification count passed to NotificationActivity under the "count" extra.
     */
    var notificationCount: Long = 0
    var videoStartTime: Long = 0
    var gestureAnimation: LottieAnimationView? = null
    var gestureText: TextView? = null
    /**
     * The onboarding step last shown by gestureManagement. onCurrentItemChanged uses it to mark
     * the swipe step done, and to hide the overlay on clickable posts during the play/pause or
     * mute step.
     */
    var currentGesture: GestureType = GestureType.SWIPE_GESTURE
    /**
     * Set when a gesture is recorded for the first time and cleared on every real page change.
     */
    var anyGestureShown = false
    /**
     * Mirrors whether the scroller is locked. The end-of-feed join and subscribe flows set the
     * scroll config to DISABLED and this to false, and handleFeedTouch reads it to allow the
     * pull-to-refresh on that page.
     */
    var isScrollEnabled = true
    /**
     * ANDROID_ID read by discoverVideos each time it runs.
     */
    var deviceId: String = ""
    var handler1: Handler? = null
    /**
     * Holds the "post reported" dialog, so onReportedDialogOkClicked can dismiss it later.
     */
    var dialog: Dialog? = null
    var feedSelectorCard: CardView? = null
    var tapIconView: CustomImageView? = null
    /**
     * Set when a single tap is posted and cleared by a second tap within 200 ms. handleTapGesture
     * acts only while it is set, which keeps a double tap from also counting as a single tap.
     */
    var isSingleTapPending = false
    /**
     * The play state the user intends, not the player's own state. playCurrentVideo returns at
     * once while it is false, so a paused video stays paused through dialogs and page changes
     * until a tap, the bottom button or the autoplay rules set it to true.
     */
    var isPlaying = true
    /**
     * Set when a page arrives after the menu has reached its end of results. The items then wait
     * in pendingFeedItems until the user asks for a new feed.
     */
    var feedLoadPending = false
    /**
     * True while the user has joined a community or subscribed to a loop on the end-of-feed page.
     * During that time onItemScroll restarts the countdown timer.
     */
    var isJoinedCommunity = false
    var joinedCommunityId: String? = null
    var descriptionView: TextView? = null
    var captionText: CustomTextView? = null
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * The three sheets checked by isAnySheetVisible, together with discoverDialog.
     * bottomSheetDialog is the report sheet and moreOptionsBottomSheetDialog is the options sheet;
     * optionsBottomSheetDialog is not read anywhere in this class.
     */
    var moreOptionsBottomSheetDialog: BottomSheetDialog? = null
    var optionsBottomSheetDialog: BottomSheetDialog? = null
    /**
     * Posts the 6.5 s timeout of the home-menu tooltip, which also records that onboarding step as
     * done.
     */
    var gestureTooltipHandler: Handler? = null
    var gestureTooltip: SimpleTooltip? = null
    /**
     * Created in onMenuLoaded and after login, and set to null on logout and in resetFeed.
     * showProfilePopup does nothing while it is null.
     */
    var profilePopupManager: ProfilePopupManager? = null
    /**
     * Reports system volume changes. It is registered in onViewCreated and unregistered in
     * onDestroyView.
     */
    var volumeObserver: VolumeObserver? = null
    // Timer that delays the start of playback in custom autoplay mode
    var customStartTimer: CountDownTimer? = null
    /**
     * Started by startFiveSecondTimer while an end-of-feed join or subscribe has locked scrolling.
     * Leaving, customising interests or pulling to refresh cancels it.
     */
    var countDownTimer: CountDownTimer? = null
    /**
     * Set to true by onEmptyFeedData when the community feed comes back empty, and reset by
     * refreshFeed and switchFeedMenu. While it is true, loadMoreVideosIfNeeded stops paging the
     * community feed.
     */
    var isCommentsOpen: Boolean = false
    /**
     * Set by refreshFeed2 so that resumePlayback, posted after the next page is appended, seeks
     * back to lastLinkOutTime. It is cleared again there, and it is also passed to
     * feedForMenuItem.
     */
    var isSocialLinkOpen: Boolean = false
    var communityDisplayPicture: DisplayPictureView? = null
    var displayPictureView: DisplayPictureView? = null
    /**
     * Screenshot of the spark button used by the double-tap guide, and the 2x playback badge shown
     * during a fast-forward hold.
     */
    var reactionImageView: ImageView? = null
    var reactionLayout: LinearLayout? = null

    var repostTooltip: SimpleTooltip? = null

    /**
     * Repost tutorial overlay. While it is visible, resumeCurrentVideo does not resume playback.
     */
    var tutorialRepostLayout: LinearLayout? = null
    /**
     * Icon of the bottom button of clickable posts and reposts. It shows play/pause or mute/unmute
     * depending on the tap behaviour.
     */
    var playPauseIcon: ImageView? = null

    var rootView: View? = null
    // Tracks if the current video can support 2x fast-forwarding
    var canFastForward = false
    /**
     * Time of the last page change in epoch milliseconds.
     */
    var lastSwipeTime: Long = 0
    /**
     * Launchers registered in initResultLaunchers and registerLaunchers: category selection,
     * storage permission and loop editing.
     */
    var customiseInterestsLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * The "no loops in this community" message that onEmptyFeedData shows.
     */
    var emptyStateLayout: CustomLinearLayout? = null
    var rootLayout: ConstraintLayout? = null
    /**
     * Top container of the feed. A fast-forward hold hides it, and the CUSTOM autoplay return path
     * only plays while it is visible.
     */
    var bottomContainer: RelativeLayout? = null
    /**
     * Wallet card, shown by onWalletPointsEvent only for logged-in users.
     */
    var walletCard: CustomCardView? = null
    /**
     * Holds the notifications entry found under R.id.llNotifications. It is hidden for guests and
     * shown once a logged-in user's count is fetched.
     */
    private var adCard: CustomCardView? = null
    /**
     * Set once the end-of-feed page has been reached or built, so onEmptyFeedData does not build
     * it again. It is cleared whenever a new feed is loaded.
     */
    var endOfFeedResultCalled = false
    var feedOptionsManager: FeedOptionsManager? = null
    /**
     * Items received after the end of results, held until the user asks for a new feed.
     * switchFeedMenu and onFeedDataLoaded load them as a new feed.
     */
    var pendingFeedItems: ArrayList<ExploreViewModel<*>> =
        ArrayList<ExploreViewModel<*>>()
    var notificationCountLayout: LinearLayout? = null
    /**
     * Bottom mute or play/pause bar of clickable posts and reposts. updateOverlayVisibility shows
     * it only for reposts.
     */
    var bottomLayout: LinearLayout? = null

    /**
     * Time of the last single tap. A second ACTION_UP within 200 ms of it counts as a double tap.
     */
    private var lastTapTime: Long = 0L

    /**
     * Timer that shows the ad link-out preview. hideViewsAroundPosition cancels it, and it is
     * replaced on every page change that has an ad.
     */
    private var adLinkOutTask: CountDownTimer? = null

    /**
     * Link-out ids still to be fetched. collectLinkOutIds appends to it, callGetLinkOutDetails
     * sends the whole list, and only switchFeedMenu clears it.
     */
    val linkOutIds: ArrayList<Int?> = ArrayList()
    /**
     * Recorded pause time. No method in this class reads it.
     */
    private var lastPauseTime: Long = 0L

    private var brandApiService: BaseAPIService? = null

    /**
     * Asks for WRITE_EXTERNAL_STORAGE. The answer arrives in handleStoragePermissionResult.
     */
    var permissionLauncher: ActivityResultLauncher<String>? = null
    /**
     * Set when the user pulls down on the end-of-feed page or taps "watch again". onFeedDataLoaded
     * then swaps the held pending items in instead of keeping them back.
     */
    var isWaitingForNewFeed: Boolean = false
    /**
     * Time at which the last report was sent, set in sendReport.
     */
    var reportStartTime: Long = 0
    private var createLoopCard: CustomCardView? = null
    /**
     * Launches EditLoopPostActivity. A RESULT_OK result shows the "post edited" snackbar through
     * onEditResult.
     */
    var editLoopLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Counts page changes for the repost tooltip, which is tried on the 1st, 6th, 11th and later
     * counted changes, every fifth one.
     */
    private var currentPosition = 0
    /**
     * Set by pauseFeed and cleared by resumeFeed2. While it is set, page changes are ignored,
     * playCurrentVideo does not start the player and the volume observer does nothing.
     */
    var isFeedRefreshing = false
    /**
     * Idle countdown, restarted by resetIdleTimeCounter on play, page change and click, and
     * cancelled by pauseCurrentVideo.
     */
    var idleTimer: FeedFragmentResetIdleTimeCounterClosure? = null
    /**
     * Delayed link-out preview for the current message. showLinkOuts and applyEditPostEvent
     * restart it, and hideViewsAroundPosition cancels it.
     */
    var linkOutTimer: FeedFragmentShowLinkOutsClosure? = null

    // Main-thread handler for the hold gesture
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * True from the moment the hold runnable fires until the finger lifts or the touch is
     * cancelled. gestureManagement shows no guide while it is set.
     */
    var isHoldActive = false
    /**
     * Posted HOLD_DELAY (500 ms) after each ACTION_DOWN and removed on ACTION_UP or ACTION_CANCEL,
     * so only a press held that long reaches onHoldFastForward.
     */
    private val holdRunnable: Runnable = Runnable { onHoldFastForward(this@FeedFragment) }
    /**
     * Gives the host activity under the name context. It is null whenever the fragment is not
     * attached.
     */
    internal val context: FragmentActivity? get() = activity

    companion object {
        /**
         * Receives the result of the WRITE_EXTERNAL_STORAGE request started in onDownloadClicked.
         * A grant saves the pending downloadUrl. A denial offers the app's settings screen only
         * when the system says no rationale should be shown, which after a refusal means the
         * system will not ask again by itself.
         */
        private fun handleStoragePermissionResult(feedFragment: FeedFragment, isGranted: Boolean) {
            if (isGranted) {
                // The downloader and a non-empty URL must both still be set from the click;
                // otherwise the grant does nothing.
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
                    ) { dialogInterface: DialogInterface, i: Int -> feedFragment.openAppSettings(dialogInterface, i) }
                    builder.setNegativeButton(
                        R.string.cancel
                    ) { dialogInterface: DialogInterface, i: Int -> feedFragment.dismissDialog(dialogInterface, i) }
                    builder.setMessage(R.string.not_allowed_storage)
                    builder.setOnCancelListener { dialogInterface: DialogInterface -> feedFragment.dismissDialog(dialogInterface) }
                    builder.show()
                }
            }
        }

        /**
         * Moves the spark screenshot so it sits exactly over the current page's spark button. Both
         * screen positions are read, and their difference becomes the image's x and y inside its
         * parent. Example: a spark at (900, 1500) on screen and a parent at (0, 100) give x = 900
         * and y = 1400.
         */
        private fun alignSparkScreenshot(fragment: FeedFragment) {
            val sparkLocation = IntArray(2)
            fragment.getSparkParentLayout()?.getLocationOnScreen(sparkLocation)
            val sparkScreenX = sparkLocation[0]
            val sparkScreenY = sparkLocation[1]

            val reactionParentLocation = IntArray(2)
            (fragment.reactionImageView?.parent as View).getLocationOnScreen(reactionParentLocation)
            val targetXInParent = (sparkScreenX - reactionParentLocation[0]).toFloat()
            val targetYInParent = (sparkScreenY - reactionParentLocation[1]).toFloat()

            fragment.reactionImageView?.x = targetXInParent
            fragment.reactionImageView?.y = targetYInParent
        }

        /**
         * apply the edited post
         *
         * @param editPostEvent EditPostEvent which provide edited message json object
         */
        @JvmStatic
        fun applyEditPostEvent(editPostEvent: EditPostEvent, fragment: FeedFragment) {
            // Looks for the loop or clickable post whose newest message has the edited message_id,
            // updates that message model, and stops at the first match. Other item types are
            // skipped.
            val editPostTextJSON: JSONObject? = editPostEvent.messageJsonObj
            val messageId = editPostTextJSON?.optString("message_id", "")
            for (i in 0 until fragment.feedItems!!.size) {
                val exploreVO: ExploreViewModel<*> = fragment.feedItems!!.get(i)
                if (exploreVO.type == ExploreVideoType.LOOP || exploreVO.type == ExploreVideoType.CLICKABLE_POST) {
                    val loopsModel = exploreVO.obj as LoopsModel
                    val messageArr = loopsModel.messages
                    // The last message is the one a loop shows in the feed, so its id is compared.
                    val messageModel = if (messageArr != null) messageArr[loopsModel.messages?.size!! - 1] else null
                    if (messageModel?.messageId == messageId) {
                        Utility.updateMessageModelAfterEditPost(editPostTextJSON, messageModel)
                        // A new description is drawn at once only when the page's holder is
                        // currently bound. A page that is not bound keeps the updated model and is
                        // drawn from it when it is bound again.
                        if (editPostTextJSON != null && editPostTextJSON.has("description_text")) {

                            val currentHolder = fragment.feedScrollView!!.findViewHolderForAdapterPosition(i) as FeedRTAdapter.ViewHolder?
                            if (currentHolder != null) {
                                if (fragment.feedAdapter != null) {
                                    fragment.feedAdapter!!.showLoopGroupInfo(currentHolder, loopsModel)
                                }
                            }
                        }
                        // Edited link-outs are reapplied only when the edited post is the page on
                        // screen and that page has a preview card.
                        if (editPostTextJSON != null && editPostTextJSON.has("linkouts")) {
                            if (messageId == fragment.feedItems!!.get(fragment.feedScrollView?.currentItem ?: 0).getConvId() && fragment.findLinkOutPreview() != null) {
                                // Read before hideViewsAroundPosition hides the card, so a preview
                                // the user could already see is shown again at once rather than
                                // after the delay.
                                val linkPreviewAlreadyVisible: Boolean = (fragment.findLinkOutPreview()?.visibility) == View.VISIBLE
                                fragment.hideViewsAroundPosition(fragment.feedScrollView?.currentItem ?: 0)

                               // Allows the link-out timer to start again for this message.
                               messageModel?.linkoutTimerInitiated =false

                                if (messageModel?.linkOuts != null && (messageModel.linkOuts?.size ?: 0) > 0) {
                                    if (linkPreviewAlreadyVisible) {
                                        fragment.showLinkOutPreview(messageModel)
                                    } else {
                                        // When the preview was not yet visible, the delayed
                                        // preview is restarted with the configured link-out delay,
                                        // unless the card vanished or is already showing.
                                        fragment.linkOutTimer?.cancel()
                                        if (fragment.findLinkOutPreview() == null) {
                                            break
                                        }
                                        if (fragment.findLinkOutPreview()?.visibility == View.VISIBLE) {
                                            break
                                        }
                                        fragment.linkOutTimer = fragment.let {
                                            FeedFragmentShowLinkOutsClosure(it, messageModel, SDKSettings.linkoutDelay(), SDKSettings.linkoutDelay())
                                        }
                                        fragment.linkOutTimer!!.start()
                                    }
                                    break
                                }
                                break
                            }
                        }
                        break
                    }
                }
            }
        }

        /**
         * Shows the profile popup when the user is logged in.
         */
        @JvmStatic
        fun showProfilePopup(fragment: FeedFragment, view: View) {
            // Guests get no popup. The popup manager itself is created only in onMenuLoaded or
            // after login.
            if (SDKSettings.isLoggedIn(fragment.requireContext())) {
                fragment.profilePopupManager?.show()
            }
        }

        fun handleLinkCtaClick(
            feedFragment: FeedFragment,
            messageModel: MessageModel,
            linkOutModel: LinkOutModel?,
            isNormalLink: Boolean,
            view: View?
        ) {
            // Logs the CTA tap with the link-out's details, then opens ctaLink as a normal or a
            // social link. linkOutModel must be non-null for the open step.
            val params =
                HashMap<String, Any>()
            params["content_id"] = messageModel.messageId ?: ""
            params["content_category"] = "loop"
            params["linkout_id"] = messageModel.linkOutsId ?: 0
            params["no_of_links"] =  linkOutModel?.links?.size ?: 0

            params["link"] = linkOutModel?.ctaLink ?: ""
            params["cta_button"] = "Yes"
            val totalLinkout = linkOutModel?.links?.size ?: 0
            // The thumbnail and text flags describe a single link only. With zero or several links
            // they are left out of the event.
            if (totalLinkout == 1) {
                val link = linkOutModel?.links?.get(0)
                if (!TextUtils.isEmpty(link?.image)) {
                    params["thumbnail"] = "Yes"
                } else {
                    params["thumbnail"] = "No"
                }
                if (!TextUtils.isEmpty(link?.title)) {
                    params["text"] = "Yes"
                } else {
                    params["text"] = "No"
                }
            }
            params["event_record_screen"] = "feed"
            params["event_target_screen"] = "web"
            GenuInApplication.getInstance()
                .sendEventLogs("Link CTA Button Clicked", params)

            if (isNormalLink) {
                Utility.openNormalLink(feedFragment.fragmentActivity, linkOutModel!!.ctaLink)
            } else {
                Utility.openSocialLink(feedFragment.fragmentActivity, linkOutModel!!.ctaLink)
            }
        }

        fun removeFeedItem(feedFragment: FeedFragment, position: Int) {
            // If a following page exists, the scroller moves to it first so the page on screen is
            // not the one removed. The item is then removed and every position re-notified,
            // because tags and indices shift. Example: with 6 items and position 2, it scrolls to
            // 3, removes 2 and refreshes 0..4.
            if ((feedFragment.feedItems?.size ?: 0) > position + 1) {
                feedFragment.feedScrollView?.scrollToPosition(position + 1)
            }
            feedFragment.feedItems?.removeAt(position)
            feedFragment.feedAdapter?.notifyItemRemoved(position)
            feedFragment.feedAdapter?.notifyItemRangeChanged(0, feedFragment.feedItems?.size ?: 0)
        }


        /**
         * intercept touch to detect gestures for precise suggestion of gestures
         */
        fun onFeedTouch(feedFragment: FeedFragment, view: View, event: MotionEvent): Boolean {
            // The event is classified before the tap handler and runnable are replaced for the
            // next event. Returning false leaves the event with the scroller, so swipes still
            // page.
            feedFragment.handleFeedTouch(view, event)
            feedFragment.singleTapHandler = Handler(Looper.getMainLooper())
            feedFragment.singleTapRunnable = Runnable { onTap(feedFragment) }
            return false // let the event continue to the child views
        }

        /** A single tap (no second tap within 200 ms, see handleFeedTouch): play/pause or mute/unmute. */
        private fun onTap(feedFragment: FeedFragment) = feedFragment.handleTapGesture()

        /**
         * Fast Forward
         */
        fun onHoldFastForward(feedFragment: FeedFragment) {
            // ---- in all cases we will block any gesture interruption ----
            feedFragment.isHoldActive = true

            // Only the flag changes while paused. The hold still counts, so lifting the finger
            // runs the post-hold branch of handleFeedTouch.
            if (!feedFragment.isPlaying) return

            // ---- Hide UI ----
            feedFragment.getRtBottomLayout()?.visibility = View.GONE
            // The info layers are hidden for the whole hold. The post-hold branch of
            // handleFeedTouch and the next page change show them again.
            feedFragment.bottomContainer?.visibility = View.GONE
            feedFragment.getMuteButton()?.visibility = View.GONE

            // 2x needs both the remote playback-speed switch and a press that started inside an
            // edge zone. Any other hold only pauses.
            if (SDKSettings.mobileConfigs().playBackSpeedEnabled && feedFragment.canFastForward) {

                // ---- If the gesture guide is shown, block fast-forward and pause video ----
                // ---- If tooltip is showing, block fast-forward ----
                if (feedFragment.gestureLayout?.visibility == View.VISIBLE ||
                    feedFragment.gestureTooltip?.isShowing == true
                ) {

                    // Pausing here keeps the guide or tooltip readable. isPlaying stays true, so
                    // releasing the finger resumes through playCurrentVideo.
                    feedFragment.pauseCurrentVideo(false)
                    return
                }

                val position = feedFragment.feedScrollView?.currentItem ?: 0

                // The player is found by its "video<position>" tag in the scroller. If that page
                // is not bound, nothing changes.
                val playerView = feedFragment.getTextureVideoView(position)

                if (playerView != null) {

                    // Show 2x fast forward icon
                    feedFragment.reactionLayout?.visibility = View.VISIBLE

                    // A short vibration marks the switch to 2x. handleFeedTouch sets the speed
                    // back to 1.0 and hides the badge on release.
                    Utility.vibrateDevice(feedFragment.requireActivity())

                    // Apply 2x playback speed
                    playerView.player?.setPlaybackSpeed(2f)
                }
            } else {

                // ---- If 2x not enabled, pause video on hold ----
                feedFragment.pauseCurrentVideo(false)
            }
        }

        /**
         * Shows the expanded description from its first line.
         */
        private fun scrollToTop(binding: TextView) {
            (binding ?: return).scrollTo(0, 0)
        }

        /**
         * Shows the icon while audio is muted, either by the user or by focus loss, and hides it
         * when unmuted. A null view is ignored.
         */
        private fun updateAudioIcon(imageView: ImageView?) {
            imageView?.visibility =
                if ((GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED ||
                            GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) ) View.VISIBLE else View.GONE
        }

        /**
         * Closes the dialog, then resumes the current video. This close-then-play step follows
         * almost every dialog in this class.
         */
        private fun onErrorDismiss(
            dialog: Dialog,
            fragment: FeedFragment,
            view: View,
        ) {
            dialog.dismiss()
            fragment.playCurrentVideo()
        }

        /**
         * Runs when the options sheet is dismissed by back or an outside touch: playback resumes
         * and the cancel is logged.
         */
        private fun onMoreOptionsCancel(fragment: FeedFragment, dialogInterface: DialogInterface) {
            fragment.playCurrentVideo()
            Utility.sendSegmentMoreOptionCancelClicked("feed")
        }

        // Undoes a not-interested mark, or opens the not-interested flow
        private fun onNotInterestedOptionClick(
            fragment: FeedFragment,
            isNotInterested: Boolean,
            contentId: String,
            type: Int,
            view: View
        ) {
            fragment.moreOptionsBottomSheetDialog?.dismiss()
            // An item already in the stored "not_interested_list" gets an undo here. The API is
            // called with false and reason 0, and the id is removed from the stored list.
            // Otherwise the reason sheet opens.
            if (isNotInterested) {
                fragment.playCurrentVideo()
                fragment.callApiForNotInterested(
                    contentId,
                    type,
                    false,
                    0,
                    "",
                    ""
                )
                val notInterestedList =
                    SharedPrefUtils.getArrayPrefs(fragment.activity, "not_interested_list")
                notInterestedList.remove(contentId)
                SharedPrefUtils.setArrayPrefs(
                    fragment.activity,
                    "not_interested_list",
                    notInterestedList
                )
            } else {
                fragment.openNotInterestedFeedback()
            }
        }

        /**
         * Reason 1, "this user". The text of the tapped row becomes the feedback text and userId
         * goes into feedback.data.id. The snackbar's undo reverts the choice with a false call.
         */
        private fun onNotInterestedWithUser(
            dialog: BottomSheetDialog,
            fragment: FeedFragment,
            contentId: String,
            type: Int,
            reasonView: TextView,
            userId: String,
            model: ExploreViewModel<*>,
            view: View
        ) {
            dialog.dismiss()
            fragment.playCurrentVideo()
            fragment.callApiForNotInterested(
                contentId,
                type,
                true,
                1,
                reasonView.text.toString(),
                userId
            )
            Utility.showNotInterestedSnackBar(fragment.activity, model.feedThumbnail) { undoView ->
                undoNotInterested(fragment, contentId, type, undoView)
            }
        }

        /**
         * Reason 3, "topic", sent without a profile id. Its undo goes through undoNotInterested2.
         */
        private fun onNotInterestedWithReason(
            dialog: BottomSheetDialog,
            fragment: FeedFragment,
            contentId: String,
            type: Int,
            reasonView: TextView,
            model: ExploreViewModel<*>,
            view: View
        ) {
            dialog.dismiss()
            fragment.playCurrentVideo()
            fragment.callApiForNotInterested(
                contentId,
                type,
                true,
                3,
                reasonView.text.toString(),
                ""
            )
            Utility.showNotInterestedSnackBar(fragment.activity, model.feedThumbnail) { undoView ->
                fragment.undoNotInterested2(fragment, contentId, type, undoView)
            }
        }

        /**
         * Closes the sheet and resumes playback.
         */
        private fun onSheetDismiss(
            dialog: BottomSheetDialog,
            fragment: FeedFragment,
            view: View,
        ) {
            dialog.dismiss()
            fragment.playCurrentVideo()
        }

        /**
         * Reverts a not-interested choice: the API call with false and reason 0, then the id is
         * taken out of the stored list, so the options sheet stops offering the undo.
         */
        private fun undoNotInterested(
            fragment: FeedFragment,
            dataId: String,
            type: Int, view: View
        ) {
            fragment.callApiForNotInterested(
                dataId,
                type,
                false,
                0,
                "",
                ""
            )
            val notInterestedList =
                SharedPrefUtils.getArrayPrefs(fragment.activity, "not_interested_list")
            notInterestedList.remove(dataId)
            SharedPrefUtils.setArrayPrefs(
                fragment.activity,
                "not_interested_list",
                notInterestedList
            )
        }

        /**
         * Any checked radio enables Continue. openBottomSheetDialogForReport creates the button
         * disabled.
         */
        private fun enableSubmitButton(button: CustomMaterialButton, group: RadioGroup, checkedId: Int) {
            button.setEnableDisable(true)
        }

        // Callbacks invoked from the listeners and dialogs set up elsewhere in the fragment.
        fun onEmptyClick() {
        }

        fun onEmptyAction() {
        }

        /**
         * Handles Continue on the report sheet. The checked radio's text becomes reportReason and
         * its tag, parsed as an integer, becomes the feedback type. The current page's ids are
         * copied into contentId and currentVideoType before sendReport reads them. A tag that is
         * not a number throws, and the catch swallows it.
         */
        fun onMenuOptionSelected(fragment: FeedFragment, radioGroup: RadioGroup, dialogView: View, menuView: View) {
            try {
                // Repeated taps are dropped by the shared click throttle.
                if (Utility.isMultipleTimeClicked()) {
                    return
                }
                fragment.bottomSheetDialog!!.dismiss()
                if (fragment.feedItems == null || fragment.feedItems!!.size == 0) {
                    return
                }
                val selectedId = radioGroup.checkedRadioButtonId
                val radioButton = dialogView.findViewById<RadioButton>(selectedId)
                fragment.reportReason = radioButton.text.toString()
                val feedId = radioButton.tag.toString().toInt()
                val exploreViewModel = fragment.feedItems!![fragment.feedScrollView!!.currentItem]
                fragment.contentId = exploreViewModel.convId
                fragment.currentVideoType = exploreViewModel.type
                fragment.sendReport(feedId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * true records the mute as caused by audio focus (MUTED_BY_AUDIO_FOCUS). The next page
         * change or a non-zero volume change undoes it.
         */
        fun muteFeedAudio(fragment: FeedFragment){
            fragment.muteAudio(true)
        }

        /**
         * Any of these closes resumes the current video.
         */
        fun onDismissResumePlayback(fragment: FeedFragment, dismissedDialog: DialogInterface) {
            fragment.playCurrentVideo()
        }

        fun onDismissDialogAndPlay(fragment: FeedFragment, dialogView: View) {
            fragment.dialog?.dismiss()
            fragment.playCurrentVideo()
        }
    }

    /**
     * Closes the repost tooltip only if one exists and is showing.
     */
    internal fun dismissRepostTooltipIfVisible() {
        if (repostTooltip != null) {
            if (repostTooltip!!.isShowing) {
                repostTooltip!!.dismiss()
            }
        }
    }

    internal fun gestureManagement(type: GestureType) {
        // Shows at most one onboarding overlay per call, and only for the next step not yet done.
        // Later steps also require the overlay to be hidden at the moment; the swipe step does not
        // check that. Nothing is shown during a hold, or when the brand's mobile configs turn
        // guidance off.
        if (!isHoldActive) {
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
                    // The double-tap step shows the spark screenshot beside the animation, so the
                    // user sees the button the gesture acts on.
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
                    // Mute/unmute shares the isPlayPauseGestureDone flag with play/pause. Which of
                    // the two is offered depends on the tap behaviour that handleTapGesture
                    // follows.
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
                    // The home menu step is a tooltip anchored to the top bar rather than the
                    // bottom overlay.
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

    internal fun goToCommunity() {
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

    internal fun goToLoop() {
        // Ignore repeated taps within a second
        if (SystemClock.elapsedRealtime() - lastActionMillis >= 1000L) {
            lastActionMillis = SystemClock.elapsedRealtime()
            // Pauses the feed and opens the loop screen with its chat and message ids. Group,
            // settings and member info go along only when they are not null.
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

    internal fun goToProfileActivity(model: MembersModel) {
        pauseCurrentVideo(false)
        Utility.openProfile(requireActivity(), model)
    }

    /**
     * Uses the loop's first message (index 0) where most code here uses the last. The cast
     * requires the current item to be a loop or clickable post.
     */
    internal fun goToTranscriptionShare() {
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

    /**
     * Only loops and clickable posts can have an owner. Ownership means memberInfo.role equals
     * "1", compared ignoring case.
     */
    internal fun isOwner(model: ExploreViewModel<*>): Boolean {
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

    /**
     * Chosen when the loop has exactly one video. If the adapter allows deleting the whole loop,
     * the loop-delete confirmation opens; otherwise the ordinary post-delete confirmation opens.
     */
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
        // Null or empty links are ignored.
        if (!link.isNullOrEmpty()) {
            if (isNormalLink) {
                Utility.openNormalLink(context, link)
            } else {
                Utility.openSocialLink(context, link)
            }
        }
    }

    internal fun playPauseManagement() {
        // Toggles isPlaying. Resuming also cancels and drops a pending CUSTOM autoplay timer
        // before playing, and the icons are refreshed through updateItemIcons.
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

    /**
     * The same toggle for clickable posts. The icon changed is the bottom button, and no autoplay
     * timer is cancelled.
     */
    internal fun playPauseManagementForClickablePost() {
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

    /**
     * Host activity captured in onCreateView. Inside this class it hides Fragment.getActivity, so
     * it stays null until the view is created.
     */
    private var activity: FragmentActivity? = null
    /**
     * Page changes since the last interruption check, compared with interruptionCounter in
     * onCurrentItemChanged.
     */
    var swipeCounter = 0
    private var headerTitleView: TextView? = null
    private var headerLayout: LinearLayout? = null
    private var headerImage: ImageView? = null
    private var infoTextView: TextView? = null

    internal fun resetInterruptionCounters() {
        // Runs after the interruption flow finishes: counting restarts at 1 and a new target is
        // drawn.
        swipeCounter = 1
        interruptionCounter = InterruptProfileCompletionManager.nextInterruptionCounter(
            requireActivity()
        )
    }

    /**
     * Builds the "Link Clicked" event for one link inside a link-out. A missing link-out id or
     * position is sent as 0.
     */
    internal fun sendLinkClickEvent(messageModel: MessageModel, linksModel: LinksModel, linkOutModel: LinkOutModel?) {
        val map = HashMap<String, Any>()
        map["content_id"] = messageModel.messageId ?: ""
        map["content_category"] = "loop"
        map["linkout_id"] = messageModel.linkOutsId ?: 0
        map["position"] = linksModel.position ?: 0
        map["no_of_links"] = linkOutModel?.links?.size ?: 0
        map["link"] = linksModel.link
        if (linkOutModel != null && linkOutModel.isCTAEnabled) {
            map["cta_button"] = "Yes"
        } else {
            map["cta_button"] = "No"
        }
        if (!TextUtils.isEmpty(linksModel.image)) {
            map["thumbnail"] = "Yes"
        } else {
            map["thumbnail"] = "No"
        }
        if (!TextUtils.isEmpty(linksModel.title)) {
            map["text"] = "Yes"
        } else {
            map["text"] = "No"
        }
        map["event_record_screen"] = "feed"
        map["event_target_screen"] = "web"
        GenuInApplication.getInstance().sendEventLogs("Link Clicked", map)
    }

    /**
     * Logged once the SDK has loaded, with the record screen "feed" and no target screen.
     */
    internal fun sendSDKLoadedEvent() {
        val map = HashMap<String, Any>()
        map["event_record_screen"] = "feed"
        map["event_target_screen"] = "none"
        GenuInApplication.getInstance().sendEventLogs("SDK Loaded", map)
    }

    /**
     * Shows the ad link preview card with a fade-in animation.
     */
    internal fun showAdLinkOutPreview(messageModel: MessageModel?) {
        // Shows the ad card at alpha 0, gives its list a horizontal layout and an adapter over the
        // ad's links, then fades the card in over 500 ms. Without an activity the list gets no
        // adapter.
        val adLinkOut = messageModel?.adConfigModel?.adLinkOut
        getAdLinkOutPreviewCard()?.visibility = View.VISIBLE
        getAdLinkOutPreviewCard()?.alpha = 0f
        getAdLinkOutPreviewList()?.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        getAdLinkOutPreviewList()?.let { list ->
            val currentActivity = activity
            list.adapter = if (currentActivity != null) {
                LinksPreviewAdapter(
                    currentActivity,
                    adLinkOut?.links,
                    false,
                    true,
                    FeedFragmentShowAdLinkOutPreviewClosure1x1(this, messageModel)
                )
            } else {
                null
            }
        }
        getAdLinkOutPreviewCard()?.animate()?.alpha(1f)?.setDuration(500L)
            ?.setListener(FeedFragmentShowAdLinkOutPreviewClosure2(this))
    }

    internal fun showAdLinkOuts(messageModel: MessageModel?) {
        // An earlier ad timer is cancelled first, so only one can fire. Nothing starts when the
        // current page has no ad card.
        adLinkOutTask?.cancel()
        if (getAdLinkOutPreviewCard() != null) {
            val timer = FeedFragmentShowAdLinkOutsClosure(this, messageModel)
            adLinkOutTask = timer
            timer.start()
        }
    }

    internal fun showLinkOuts(messageModel: MessageModel) {
        // Restarts the delayed link-out preview for this message, unless the card is missing or
        // already visible. Both delay arguments take the configured link-out delay.
        linkOutTimer?.cancel()
        if (getLinkOutCard() != null) {
            val card = getLinkOutCard()
            if (card == null || card.visibility != View.VISIBLE) {
                val timer = FeedFragmentShowLinkOutsClosure(
                    this,
                    messageModel,
                    SDKSettings.linkoutDelay(),
                    SDKSettings.linkoutDelay()
                )
                linkOutTimer = timer
                timer.start()
            }
        }
    }

    internal fun switchCommunitySuggestionPager(isVertical: Boolean, position: Int) {
        // Rewrites the item's type and rebinds that one position, so the adapter builds the other
        // layout of the community suggestions.
        val model = feedItems!![position]
        if (isVertical) {
            model.type = ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL
        } else {
            model.type = ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL
        }
        if (feedAdapter != null) {
            feedAdapter!!.notifyItemChanged(position)
        }
    }

    /**
     * Checks whether an overlay (like ad LinkOut layout) is currently visible.
     *
     * @return True if overlay is visible, false otherwise.
     */
    val isOverlayVisible: Boolean
        get() = getAdLinkOutLayout() != null && getAdLinkOutLayout()!!.visibility == View.VISIBLE

    /**
     * Returns whether the currently scrolled item in the feed is an "end of feed" suggestion item
     * (like loops, horizontal or vertical community suggestions).
     *
     * @return true if the current item is an end-of-feed type, false otherwise
     */
    val isEndOfFeedShowing: Boolean
        get() {
            // With no adapter or an empty list this reports true, so muteAudio and
            // unmuteCurrentItem do nothing before the feed is shown.
            if (feedAdapter != null && feedItems!!.size > 0) {
                val type = feedItems!![feedScrollView!!.currentItem].type
                return type == ExploreVideoType.END_OF_FEED_LOOPS || type == ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL || type == ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL
            }
            return true
        }

    /**
     * Initiates loading of brand configurations from the server via API.
     * Displays a toast if API key is missing and fetches brand details.
     * If brand configs are already loaded, it directly continues to feed fetching process.
     */
    fun loadBrandConfigs() {
        // Configs are kept in SDKSettings. An earlier brand request is cancelled first so only one
        // is in flight, and its closure continues the start-up once the configs arrive.
        val apiKey = SDKSettings.brandApiKey

        if (TextUtils.isEmpty(apiKey)) {
            Utility.showToast(activity, "API Key is missing")
            return
        }

        // If brand configs are empty, fetch from server
        val brandConfigs = SDKSettings.brandConfigs
        if (brandConfigs == null) {
            val params = HashMap<String, Any>()
            params["api_key"] = apiKey
            try {
                brandApiService?.cancelCall()
                brandApiService = BaseAPIService(
                    requireContext(),
                    "brand/detail",
                    false,
                    params,
                    FeedFragmentLoadBrandConfigsClosure(this),
                    "GET_DATA",
                    false
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            verifyTokenAndStartFetchFeed(false)
        }
    }

    // Shows the "not interested" options for the current feed item.
    fun showNotInterestedSheet() {
        // Builds the reason sheet for the current item. Each label is the localised prefix
        // followed by the user's @nickname or the community name, set in the brand's demi-bold
        // font.
        val brandAppFont = Typeface.create(
            ResourcesCompat.getFont(
                requireContext(), R.font.avenir_next_demi_bold
            ), Typeface.NORMAL
        )
        val sheetView = layoutInflater.inflate(R.layout.bottom_sheet_not_interested, null)
        val dialog = BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme)
        val tvUserIssue = sheetView.findViewById<TextView>(R.id.tvUserIssue)
        val tvCommunityIssue = sheetView.findViewById<TextView>(R.id.tvCommunityIssue)
        val viewDividerCommunity = sheetView.findViewById<View>(R.id.viewDividerCommunity)
        val tvTopicIssue = sheetView.findViewById<TextView>(R.id.tvTopicIssue)
        val tvOtherIssue = sheetView.findViewById<TextView>(R.id.tvOtherIssue)
        val close = sheetView.findViewById<ImageView>(R.id.ivClose)
        val exploreViewModel = feedItems!![feedScrollView!!.currentItem]
        val labelMessage = SpannableStringBuilder()
        labelMessage.append(activity?.resources?.getString(R.string.do_not_suggest_posts_from))
        labelMessage.append(" ")
        Utility.spansAppend(
            labelMessage,
            "@" + exploreViewModel.nickName,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            TypefaceSpan(
                brandAppFont
            )
        )
        tvUserIssue.text = labelMessage
        val userId = exploreViewModel.userId
        // For items that are not loops, the ids stay empty and the type stays 0. Loops set the
        // last message's id and the conversation-video type.
        var messageId: String = ""
        var sparkType: Int? = 0
        var communityId: String? = ""
        if (exploreViewModel.type === ExploreVideoType.LOOP || exploreViewModel.type === ExploreVideoType.CLICKABLE_POST) {
            val loopModel = exploreViewModel.obj as LoopsModel
            if (loopModel.messages != null && loopModel.messages!!.size > 0) {
                messageId =
                    (loopModel.messages!!.get(loopModel.messages!!.size - 1) as MessageModel).messageId ?: ""
            }
            sparkType = SparkContentType.CONVERSATION_VIDEO.value
            if (loopModel.community != null) {
                tvCommunityIssue.visibility = View.VISIBLE
                viewDividerCommunity.visibility = View.VISIBLE
                val communityLabelMessage = SpannableStringBuilder()
                communityLabelMessage.append(activity?.resources?.getString(R.string.do_not_suggest_posts_from))
                communityLabelMessage.append(" ")
                Utility.spansAppend(
                    communityLabelMessage, loopModel.community!!.name,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, TypefaceSpan(
                        brandAppFont
                    )
                )
                tvCommunityIssue.text = communityLabelMessage
                communityId = loopModel.community!!.communityId
            } else {
                tvCommunityIssue.visibility = View.GONE
                viewDividerCommunity.visibility = View.GONE
            }
        }
        // Copied into vals so the click lambdas capture fixed values.
        val finalMessageId = messageId
        val finalSparkType = sparkType
        val finalCommunityId = communityId
        // The user row's handler also receives the user id.
        tvUserIssue.setOnClickListener(
            FeedFragmentLambda67(
                dialog, this, finalMessageId, finalSparkType!!,
                tvUserIssue, userId, exploreViewModel
            )
        )
        // Reason 2, "community": onNotInterestedCommunityClick sends the community id as the
        // profile id.
        tvCommunityIssue.setOnClickListener { clicked: View? ->
            onNotInterestedCommunityClick(
                dialog, this, finalMessageId, finalSparkType!!,
                tvCommunityIssue, finalCommunityId, exploreViewModel, clicked
            )
        }
        // Reason 3 ("topic") here and reason 4 ("other") below. Neither sends an id.
        tvTopicIssue.setOnClickListener { clicked: View? ->
            onNotInterestedClick(
                dialog,
                this,
                finalMessageId,
                finalSparkType!!,
                tvTopicIssue,
                exploreViewModel,
                clicked
            )
        }
        tvOtherIssue.setOnClickListener { clicked: View? ->
            onNotInterestedClick2(
                dialog,
                this,
                finalMessageId,
                finalSparkType!!,
                tvOtherIssue,
                exploreViewModel,
                clicked
            )
        }
        close.setOnClickListener { clicked -> onSheetDismiss(dialog, this, clicked) }
        dialog.setContentView(sheetView)
        dialog.setCancelable(true)
        // Cancelling the sheet resumes playback, and so does the close icon.
        dialog.setOnCancelListener { d -> onDialogDismissResume(this, d) }
        dialog.show()
    }

    fun onEditResult(result: ActivityResult) {
        // Only RESULT_OK shows the snackbar; other results change nothing.
        if (result.resultCode == Activity.RESULT_OK) {
            Utility.showPostEditedSnackBar(getActivity())
        }
    }

    fun reloadFeed() {
        // Opens a report that was saved before login, if it targets the page on screen.
        handlePendingVideoAction()
    }

    fun resetFeed() {
        // Clears everything user-specific: the popup, the notifications entry, the avatar, the
        // wallet, the brands, the list and the adapter. It shows the loader and reloads the brand
        // configs 500 ms later. The swipe counter ends at 0, with a new interruption target drawn.
        profilePopupManager = null
        adCard?.visibility = View.GONE
        displayPictureView?.visibility = View.GONE
        feedOptionsManager?.prepareStickyOption()
        feedItems?.clear()
        feedAdapter = null
        selectedPosition = -1
        loadingAnimation?.visibility = View.VISIBLE
        // With feedAdapter null, this builds a new, empty adapter, so the scroller stops showing
        // the old pages.
        bindFeedAdapter(0)
        onBrandsLoaded(ArrayList())
        walletCard?.visibility = View.GONE
        swipeCounter = 1
        interruptionCounter = InterruptProfileCompletionManager.nextInterruptionCounter(
            requireActivity()
        )
        swipeCounter = 0

        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(
            ({ this.loadBrandConfigs() }),
            500
        )
    }

    fun refreshProfilePopup() {
        // Re-reads the stored user and updates the avatar, then the popup if it exists.
        loadProfilePicture()
        if (profilePopupManager != null) {
            profilePopupManager!!.updateUser()
        }
    }

    private fun handleTapGesture() {
        // Runs 200 ms after a tap unless a second tap cleared isSingleTapPending. Loops follow the
        // configured tap behaviour, play/pause or mute/unmute. Clickable posts open the link
        // dialog for their last message instead.
        if (isSingleTapPending) {
            if (!feedItems.isNullOrEmpty()) {
                val curItem = feedItems!![feedScrollView?.currentItem ?: 0]

                when(curItem.type) {
                    ExploreVideoType.LOOP -> {
                        if(SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE){
                            markGestureShown(GestureType.PLAY_PAUSE_GESTURE)
                            if (isPlaying) {
                                isPlaying = false
                                pauseCurrentVideo(false)
                            } else {

                                //Reset custom start timer when handling tap gestures
                                if(customStartTimer !=null){
                                    customStartTimer!!.cancel()
                                    customStartTimer = null
                                }

                                isPlaying = true
                                playCurrentVideo()
                            }
                            updateItemIcons()
                        } else {
                            markGestureShown(GestureType.MUTE_UN_MUTE_GESTURE)
                            if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED || GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
                                unmuteCurrentItem()
                            } else {
                                muteAudio(false)
                            }
                        }
                    }
                    ExploreVideoType.CLICKABLE_POST -> {
                        val loopModel = curItem.obj as LoopsModel
                        if (loopModel.messages != null && loopModel.messages!!.size > 0) {
                            val lastMsg = loopModel.messages!!.get(loopModel.messages!!.size - 1) as MessageModel
                            Utility.showLinkOpenDialog(activity, lastMsg)
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    private inline fun avoidDoubleClicks(action: () -> Unit) {
        // The same one-second window and stamp as goToCommunity and the notifications button.
        if (SystemClock.elapsedRealtime() - lastActionMillis < 1000) return
        lastActionMillis = SystemClock.elapsedRealtime()
        action()
    }
    fun initResultLaunchers() {
        // Called from onCreateView. registerForActivityResult has to be called before the fragment
        // moves past its created state, so these calls must not move to a later callback.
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
        // After pages are appended, finds the no-internet placeholder and, on the next frame,
        // removes it through onItemChanged. Without a placeholder nothing happens.
        val noInternetIndex = feedItems?.indexOfFirst { it.type == ExploreVideoType.NO_INTERNET } ?: -1

        if (noInternetIndex == -1) return
        feedScrollView?.let { scrollView ->
            scrollView.post {
                onItemChanged(null, noInternetIndex)
            }
        }
    }

    fun openRepost() {
        // The first tap ever shows the repost tutorial and pauses instead of opening the repost
        // screen. The tutorial's own click (tutorialRepost in onClick) hides it and calls this
        // again, which then opens the screen. The source content type is 2 for loops and clickable
        // posts and 1 for anything else.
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

    fun resetIdleTimeCounter() {
        // Called on every play, page change and click, so the countdown measures time since the
        // last of them. pauseCurrentVideo cancels it. Nothing restarts when idle interruption is
        // off or the time is 0.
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
        // In mute mode, a dimmed (0.4) mute icon appears whenever audio is not unmuted. In
        // play/pause mode, a full play icon appears while paused, except on clickable posts, which
        // use the bottom button. This method never hides the icon.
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

    fun loadFeedData() {
        // Before any adapter exists, a response cached by FeedViewModel for this menu is turned
        // into the list and then emptied, so it is used once. Once an adapter exists, the current
        // page is just resumed and its icons refreshed.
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
        // Replaces the list with the menu's master array. The first successful load also sends the
        // launch latency log, once per FeedViewModel flag. An empty result goes to the empty-feed
        // path.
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
                // Link-out ids are gathered from index 0 because the whole list is new.
                collectLinkOutIds(0)
                callGetLinkOutDetails()
            } else {
                onEmptyFeedData(false, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    fun updateOverlayVisibility() {
        // Sets the mute icon and the bottom bar for the page on screen. Loops use the icon inside
        // the page and hide the bar, reposts show the bar with a play/pause or mute icon, and
        // other types hide both. In mute mode a loop muted by focus loss keeps the icon as it was.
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
        // Shows a play icon on the current page while paused, unless an ad overlay covers it. Loop
        // pages one step either side get the same state, so a page scrolled in already shows the
        // right icon. The neighbours are skipped only while paused under ALWAYS autoplay.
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
        // Deferred so the width constraint is applied after the current layout pass.
        getTopBarLayout()?.post { updateTopBarLayout() }
    }

    fun showCantDeleteLastPostDialog() {
        // An information-only dialog: the cancel button is hidden, and both OK and cancel resume
        // playback.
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
        // Stored in the dialog field so onReportedDialogOkClicked can dismiss it.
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
        // Continue starts the login with the report kept pending; cancel resumes playback.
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
        // The home-menu tooltip under the top bar. It shows only when no ad overlay, sheet,
        // refresh or child screen is in the way and the list is not empty. It closes itself after
        // 6.5 s, and that timeout records the home-menu step as done.
        val gestureGuidanceDisabled = SDKSettings.brandConfigs?.mobileConfigs?.gestureGuidance == false
        if (gestureGuidanceDisabled) return
        if (!isOverlayVisible() && !isAnySheetVisible()) {
            if (feedItems?.size != 0 && !isFeedRefreshing
                && childFragmentManager.backStackEntryCount <= 0
            ) {
                if (gestureTooltip?.isShowing == true) {
                    gestureTooltip?.dismiss()
                }
                gestureTooltipHandler?.removeCallbacks { }
                val tooltip = SimpleTooltip.Builder(mActivity).anchorView(rootLayout)
                    .contentView(R.layout.tooltip_home_gesture).gravity(Gravity.BOTTOM).animated(false)
                    .dismissOnOutsideTouch(true).dismissOnInsideTouch(true).showArrow(false).margin(0.0f)
                    .ignoreOverlay(true).build()
                gestureTooltip = tooltip
                tooltip?.show()
                val handler = Handler(Looper.getMainLooper())
                gestureTooltipHandler = handler
                handler.postDelayed({ onGestureTooltipTimeout() }, 6500L)
            }
        }
    }
    val mActivity: FragmentActivity? get() = activity
    var notificationCountText: TextView? = null

    /**
     * Same-object aliases of the fields above, under the names the adapter and the helper closures
     * use.
     */
    val feedProgressBar: LottieAnimationView? get() = loadingAnimation
    val fragmentActivity: FragmentActivity? get() = activity
    val feedViewPager: DiscreteScrollView? get() = feedScrollView
    var isDoubleTapGestureDone = false
    var isHomeMenuGestureDone = false
    var feedViewAdapter: FeedRTAdapter? get() = feedAdapter
        @JvmName("assignFeedViewAdapter") set(value) { feedAdapter = value }
    var iconView: ImageView? = null
    var containerLayout: RelativeLayout? = null
    var gestureLayout: RelativeLayout? = null
    /**
     * Not read by any method in this class.
     */
    var lastTimestamp = 0L
    var counter = 0

    /**
     * Same list as feedItems; it is never null.
     */
    val discoverList: MutableList<ExploreViewModel<*>>? get() = feedItems

    val tempDiscoverVOArrayList: ArrayList<ExploreViewModel<*>> get() = pendingFeedItems

    val userId: String
        get() = Utility.getLoggedInUserId(fragmentActivity)

    /*
     * the below method is called to start feed and perform other operations
     */
    fun verifyTokenAndStartFetchFeed(isNewDiscover: Boolean) {
        // Logged-in users are checked against the stored user object. The feed starts at once only
        // when no username still has to be generated, the guidelines and topics are accepted and
        // the community request is approved. Otherwise the mini profile is fetched first and its
        // closure carries on. Guests start at once.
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
                // A list holding only the no-internet placeholder counts as empty, so the feed is
                // reset and fetched rather than just shown again.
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
        // Delete removes the whole loop through onDeleteLoopClick. Cancel and the back button only
        // close the dialog and resume playback.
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
        // Shown only on a normal post with a visible repost icon, with no overlay, refresh or
        // child screen in the way and the list not empty. It replaces any visible tooltip and
        // closes itself after 2 s.
        val canShowTooltip = !isOverlayVisible() && !isEndOfFeedShowing() &&
                (discoverList == null || (discoverList != null && discoverList!!.size != 0)) &&
                !isFeedRefreshing && getRepostIcon() != null &&
                getRepostIcon()!!.visibility != View.GONE && childFragmentManager.backStackEntryCount <= 0

        if (!canShowTooltip) return

        // Dismiss existing tooltip
        repostTooltip?.takeIf { it.isShowing }?.dismiss()
        // Drops a pending dismissal left by an earlier tooltip, so it cannot close the new one
        // early.
        repostTooltipHandler?.removeCallbacksAndMessages(null)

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

        repostTooltipHandler = Handler(Looper.getMainLooper()).apply {
            postDelayed({ dismissTooltipIfShowing(this@FeedFragment) }, 2000L)
        }
    }

    /**
     * Shows a confirmation dialog for deleting a post.
     */
    fun showDeletePostDialog() {
        // Delete sends DELETE conversation/video for the current item. Cancel or back resume
        // playback.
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

        // No timer starts before an adapter exists.
        if (feedViewAdapter == null) return

        // Create and start the timer
        countDownTimer = FeedFragmentStart5SecTimerClosure(this)
            .also { it.start() }
    }

    fun resetAndFetchFeed() {
        // Clears the shared feed state, restarts the launch clock used by the latency log, and
        // asks FeedViewModel to load again. Results come back through the listener callbacks.
        FeedViewModel.instance?.reset()
        FeedViewModel.instance?.startLaunchMillis = System.currentTimeMillis()
        FeedViewModel.instance?.initializeFeedData(fragmentActivity)
    }

    fun applyGestureSettings() {
        // Reloads onboarding progress from preferences. The play/pause step reads the key of the
        // configured tap behaviour, so switching behaviour can bring that step back. The overlay
        // is hidden once the first three steps are done.
        isSwipeGestureDone = SharedPrefUtils.getBoolPreference(requireContext(), "swipe_gesture")
        isDoubleTapGestureDone = SharedPrefUtils.getBoolPreference(requireContext(), "double_tap_gesture")
        isHomeMenuGestureDone = SharedPrefUtils.getBoolPreference(requireContext(), "home_menu_gesture")
        isPlayPauseGestureDone = if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
            SharedPrefUtils.getBoolPreference(requireContext(), "play_pause_gesture")
        } else {
            SharedPrefUtils.getBoolPreference(requireContext(), "mute_un_mute_gesture")
        }
        if (isSwipeGestureDone && isDoubleTapGestureDone && isPlayPauseGestureDone) {
            gestureLayout?.visibility = View.GONE
        }
    }

    fun unmuteCurrentItem() {
        // Sets the global status to UNMUTED and applies it to the current page. End-of-feed pages
        // have no audio and are skipped.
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
        // A player at alpha 0 was reset by resetVideoPlayer and has not started, so the autoplay
        // rules decide what happens. Otherwise playback simply resumes. Nothing plays while the
        // repost tutorial is visible.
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
        // Finishes an action saved before login. It runs only outside the embed activity, when the
        // action has no embed or unique id and targets the page on screen. A REPORT action opens
        // the report sheet.
        if (activity !is FeedEmbedActivity && SDKSettings.pendingVideoAction != null) {
            val feedVideoId = discoverList?.get(feedViewPager?.currentItem ?: 0)?.convId ?: ""
            val videoAction = SDKSettings.pendingVideoAction
            if (TextUtils.isEmpty(videoAction?.embedId) && TextUtils.isEmpty(videoAction?.uniqueId) && videoAction?.videoId == feedVideoId) {
                when (videoAction?.type) {
                    VideoActionType.REPORT -> {
                        openBottomSheetDialogForReport()
                    }
                    null -> resumeCurrentVideo()
                    else -> {}
                }
            }
        }
    }

    fun discoverVideos(isNewDiscover: Boolean, allowLoader: Boolean) {
        // Chooses between waiting, reusing and fetching by the menu's API status. IN_PROGRESS only
        // shows the loader and returns. COMPLETED with a cached response builds the list from it.
        // NONE, or COMPLETED with nothing cached, starts a request. Offline, the no-internet page
        // is added instead.
        if (fragmentActivity == null) return

        deviceId = Settings.Secure.getString(fragmentActivity!!.contentResolver, Settings.Secure.ANDROID_ID)

        if (!Utility.isNetworkAvailable(fragmentActivity)) {
            updateNoInternetState()
            feedProgressBar?.visibility = View.GONE
            return
        }

        // Position 1000 marks the community feed, whose status is tracked apart from the menu view
        // models.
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
                // No loader is shown over the empty-community message.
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
            // An unknown menu position does nothing.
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
        // Player views are found by the "video<position>" tag. Only bound pages, the current one
        // plus one offscreen page on each side, return a view.
        return feedViewPager?.findViewWithTag("video$position")
    }

    val isEndOfFeedResultCalled: Boolean get() = endOfFeedResultCalled

    private fun bindFeedAdapter(addedItemCount: Int) {
        // Without an adapter, this creates and wires one and restores the menu's last position;
        // the community feed always starts at 0. With an adapter, it reports the appended range
        // and posts resumePlayback. Example: 10 items with 8 appended give
        // notifyItemRangeInserted(10, 8).
        if (feedAdapter == null) {
            Utility.showLog("Adapter", "FeedAdapter")
            val menuViewModel: MenuViewModel? =
                FeedViewModel.getInstance()?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
            feedAdapter = FeedRTAdapter(activity, this, feedItems, menuViewModel)
            feedAdapter!!.setInterfaceListener(FeedFragmentSetAdapterClosure(this))
            feedScrollView!!.setAdapter(feedAdapter)
            feedScrollView!!.setHasFixedSize(true)
            // Removing before adding keeps the fragment registered only once when the adapter is
            // rebuilt.
            feedScrollView!!.removeScrollStateChangeListener(this)
            feedScrollView!!.addScrollStateChangeListener(this)
            feedScrollView!!.removeItemChangedListener(this)
            feedScrollView!!.addOnItemChangedListener(this)
            // Binding one page on each side is what lets the neighbour lookups by tag find views.
            feedScrollView!!.setOffscreenItems(1)
            feedScrollView!!.setItemTransitionTimeMillis(150)
            feedScrollView!!.setNestedScrollingEnabled(false)
            feedScrollView!!.setOnTouchListener { view, motionEvent -> this.onFeedTouch(view, motionEvent) }
            if (feedOptionsManager?.feedMenuPosition != 1000) {
                feedScrollView?.scrollToPosition(menuViewModel?.lastPos ?: 0)
            } else {
                feedScrollView?.scrollToPosition(0)
            }
        } else {
            feedAdapter!!.notifyItemRangeInserted(addedItemCount, feedItems.size - addedItemCount)
            feedScrollView!!.post { this.resumePlayback() }
        }
    }

    fun manageBackPress() {
        // Pops the innermost child screen: inside a profile, its own stack first, then the outer
        // stack. The screen revealed resumes its video unless it is a profile. When the feed
        // itself is revealed, it plays, or fetches if its list is empty.
        val count = childFragmentManager.backStackEntryCount
        val index = count - 1
        if (index < 0) return
        val tag = childFragmentManager.getBackStackEntryAt(index).name
        val fragment = childFragmentManager.findFragmentByTag(tag)
        if (fragment is NewProfileFragment) {
            val profileFragment = fragment
            val fm = profileFragment.childFragmentManager
            val profileStackCount = fm.backStackEntryCount
            if (profileStackCount > 0) {
                if (profileStackCount > 1) {
                    val prevEntry: FragmentManager.BackStackEntry? = fm.getBackStackEntryAt(profileStackCount - 2)
                    val prevFragment = fm.findFragmentByTag(prevEntry?.name)

                    // Pop the current fragment
                    fm.popBackStackImmediate()

                    // Play video in previous fragment if applicable
                    if (prevFragment is FeedProfileFragment) {
                        prevFragment.playCurrentVideo()
                    } else if (prevFragment is NewProfileFragment) {
                        // Previous tab was profile, do nothing
                    } else if (prevFragment is FeedLoopFragment) {
                        prevFragment.playCurrentVideo()
                    }
                } else {
                    // Only one profile fragment is in the stack, pop it to return to the outer profile
                    fm.popBackStackImmediate()
                }
            } else {
                // If no inner profile fragment exists, pop the outer profile fragment
                if (index > 0) {
                    // If more than one fragment exists in the outer stack, get the previous fragment
                    val prevEntry: FragmentManager.BackStackEntry? = childFragmentManager.getBackStackEntryAt(count - 2)
                    val prevFragment = childFragmentManager.findFragmentByTag(prevEntry?.name)

                    // Pop the outer fragment (profile)
                    childFragmentManager.popBackStackImmediate()

                    // Play video in previous fragment if applicable
                    if (prevFragment is FeedProfileFragment) {
                        prevFragment.playCurrentVideo()
                    } else if (prevFragment is NewProfileFragment) {
                        // Previous tab was profile, avoid playing any video
                    } else if (prevFragment is FeedLoopFragment) {
                        prevFragment.playCurrentVideo()
                    }
                } else {
                    // Only profile fragment exists, pop it and navigate to default screen
                    childFragmentManager.popBackStackImmediate()
                    if (feedItems.size == 0) {
                        discoverVideos(true)
                    } else {
                        playCurrentVideo()
                    }
                }
            }
        } else if (fragment is FeedLoopFragment) {

            // Pop the current fragment
            childFragmentManager.popBackStackImmediate()

            if (feedItems.isEmpty()) {
                discoverVideos(true)
            } else {
                playCurrentVideo()
            }

        }
    }

    private fun updateNotificationCount() {
        try {
            // Guests get the notifications entry hidden and no request is made. Logged-in users
            // get it shown and the count requested.
            if (!SDKSettings.isLoggedIn(
                    requireContext()
                )
            ) {
                adCard?.visibility = View.GONE
                return
            } else adCard?.visibility = View.VISIBLE

            BaseAPIService(
                activity, "notification_count", null,
                true, FeedFragmentGetNotificationCountClosure(this), "GET", false
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun loadMoreVideosIfNeeded(feedItemPosition: Int) {
        // Fetches the next page when the user is within five items of the end. Example: 20 items
        // at position 15 give 15 >= 15, so a fetch starts. Offline, the no-internet page is added
        // only on the last item.
        val viewModel: MenuViewModel?
        if(feedOptionsManager?.feedMenuPosition == 1000){
            // This unbraced if governs the whole block below, so nothing happens while a community
            // request runs.
            if(FeedViewModel.getInstance()?.statusForCommunityVideos != FeedViewModel.APIStatus.IN_PROGRESS)
            if(feedItemPosition >= feedItems.size - 5 && !isCommentsOpen){ // Check if near the end
                if (Utility.isNetworkAvailable(activity)) {
                    discoverVideos(false)
                } else {
                    if (feedItemPosition == feedItems.size - 1) updateNoInternetState()
                }
            }
        }else {
            viewModel = FeedViewModel.getInstance()
                ?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
            if (viewModel != null) {
                // expireMillis is multiplied by 1000 before the comparison, so it holds seconds.
                // An expired menu other than position 4 is refreshed through refreshFeed2 instead
                // of paged. When offline, that refresh is skipped, and so is paging for that call.
                if (viewModel.expireMillis != 0L && viewModel.expireMillis * 1000 < System.currentTimeMillis()) {
                    if (feedOptionsManager?.feedMenuPosition != 4) {
                        if (Utility.isNetworkAvailable(activity)) refreshFeed2(
                            feedOptionsManager?.feedMenuPosition ?: 0
                        )
                        return
                    }
                }
                // Load more content if near the end
                if(!viewModel.isEndOfResults && (viewModel.apiStatus != FeedViewModel.APIStatus.IN_PROGRESS)){
                    if (feedItemPosition >= feedItems.size - 5) { // Check if near the end
                        if (Utility.isNetworkAvailable(activity)) {
                            discoverVideos(false)
                        } else {
                            if (feedItemPosition == feedItems.size - 1) updateNoInternetState()
                        }
                    }
                }
            }
        }
    }

    /**
     * EventBus delivers on the thread that posts, so view work is moved to the UI thread. A
     * fragment with no activity drops the event.
     */
    @Subscribe
    fun onCommunityCreate(event: CommunityCreateEvent) {
        val activity = getActivity()
        activity?.runOnUiThread {
            onCommunityCreated(event)
        }
    }

    @Subscribe
    fun onCommunityDelete(event: CommunityDeleteEvent) {
        val activity = getActivity()
        activity?.runOnUiThread {
            onCommunityDeleted(event)
        }
    }

    override fun muteViaFocusLoss() {
        // Records the mute as caused by focus loss.
        muteAudio(true)
    }

    override fun onApiComplete(isSuccess: Boolean) {
        // Call refreshFeedForMenu() with a delay of 1000ms using a Handler
        Handler(Looper.getMainLooper()).postDelayed({ refreshFeedForMenu() }, 1000)
    }

    /**
     * Hides the link-out and ad previews on the page and both neighbours and cancels both timers,
     * so a preview from the page just left cannot appear on the new one.
     */
    private fun hideViewsAroundPosition(position: Int) {
        // Hide views for current position
        findLinkOutPreview()?.visibility = View.GONE

        // Hide views for previous position
        getLinkOutPreviewCard(position - 1)?.visibility = View.GONE
        // Hide views for next position
        getLinkOutPreviewCard(position + 1)?.visibility = View.GONE

        // Cancel the timer
        linkOutTimer?.cancel()


        getAdLinkOutPreview()?.visibility = View.GONE
        getAdLinkOutPreviewAt(position - 1)?.visibility = View.GONE
        getAdLinkOutPreviewAt(position + 1)?.visibility = View.GONE
        adLinkOutTask?.cancel()
    }

    override fun onClick(view: View) {
        // Throttled with the shared click guard. Every click also restarts the idle timer.
        if (Utility.isMultipleTimeClicked()) return
        restartIdleTimer()

        when (view.id) {
            R.id.llNewLoop -> {
                val intent: Intent = Intent(activity, CameraNewActivity::class.java)
                intent.putExtra("from", "loop")
                intent.putExtra("community_id", feedOptionsManager?.getSelectedCommunityId() ?: "")
                intent.putExtra("community_model", feedOptionsManager?.getSelectedCommunity())
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
            }

            // Opens the menu selector anchored to the selector card.
            R.id.cvFeedSelector -> feedSelectorCard?.let { feedOptionsManager?.showFeedSelectOptions(it) }
            R.id.cvWallet -> {
                val intentWallet = Intent(activity, WalletActivity::class.java)
                activity?.startActivity(intentWallet)
                activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }

            // Closes the tutorial, then runs openRepost again, which now opens the repost screen
            // because the intro flag was already saved.
            R.id.tutorialRepost -> {
                tutorialRepostLayout?.visibility = View.GONE
                openRepost()
            }

            R.id.cvSearch -> {
                // Search needs a network connection; the tap is ignored offline.
                if (!Utility.isNetworkAvailable(activity)) return
                val intent = Intent(activity, SearchNewActivity::class.java)
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }

            R.id.llNotifications -> {
                // handle double click
                if (SystemClock.elapsedRealtime() - lastActionMillis < 1000) return
                lastActionMillis = SystemClock.elapsedRealtime()
                val notificationIntent =
                    Intent(getActivity(), NotificationActivity::class.java)
                notificationIntent.putExtra("count", notificationCount)
                startActivity(notificationIntent)
                activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                val properties = EventPropertiesBuilder.buildProperties(
                    "event_record_screen",
                    "feed",
                    "event_target_screen",
                    "notification"
                )
                GenuInApplication.getInstance().sendEventLogs("Notification Centre Clicked", properties)
            }

            // The bottom button of clickable posts follows the tap behaviour: in play/pause mode
            // it toggles isPlaying and the icon, otherwise it toggles mute.
            R.id.llClickablePostMuteUnMute -> when (SDKSettings.tapBehaviorType()) {
                TapBehaviorType.PLAY_PAUSE -> {
                    if (isPlaying) {
                        isPlaying = false
                        pauseCurrentVideo(false)
                    } else {
                        isPlaying = true
                        playCurrentVideo()
                    }

                    // Update play icon accordingly
                    if (isPlaying) playPauseIcon?.setImageResource(R.drawable.ic_pause)
                    else playPauseIcon?.setImageResource(R.drawable.ic_play)
                }

                else -> {
                    if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED || GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
                        unmuteCurrentItem()
                    } else {
                        muteAudio(false)
                    }
                }
            }
        }
    }
    override fun onBrandsLoaded(brandList: ArrayList<BrandModel>) {
        // Call the onBrandsLoaded() method on the instance of FeedOptionsManager
        feedOptionsManager?.onBrandsLoaded(brandList)
    }

    @Subscribe
    fun onCommentCount(event: FeedCommentCountEvent) {
        val activity = activity
        activity?.runOnUiThread {
            onCommentCountUpdated(event)
        }
    }

    fun isVerticalScrollEnabled(): Boolean {
        // Reports the scroll-lock mirror, not the scroller's own config.
        return isScrollEnabled
    }

    var sparkIcon: View? = null
    /**
     * While this is false, each page change captures the spark button as the guide's screenshot.
     */
    private var reactionPreviewDisabled = false


    /**
     * Handles community join/leave events posted via EventBus on the UI thread.
     */
    @Subscribe
    fun onCommunityJoinUnJoin(communityJoinUnJoinEvent: CommunityJoinUnJoinEvent) {
        // Moved to the UI thread like the other EventBus handlers.
        activity?.runOnUiThread {
            onCommunityJoinUnJoinEvent(communityJoinUnJoinEvent, this)
        }
    }

    /**
     * Handles community membership changes posted via EventBus on the UI thread.
     */
    @Subscribe
    fun onCommunityMembershipChange(event: CommunityMembershipEvent) {
        getActivity()?.runOnUiThread {
            onCommunityMembershipChanged(event, this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registration here is balanced by unregister in onDestroy.
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }
    override fun onCommunityJoinClick(model: CommunityModel, isJoin: Boolean) {
        // Joining from the end-of-feed page locks scrolling and starts the timer. Leaving the last
        // joined community unlocks scrolling, hides the loader and cancels the pending feed
        // request so it can start again later. Leaving one of several only restarts the timer.
        if (isJoin) {
            CommunityMembershipManager.joinCommunity(requireActivity(), model, "", false)
            joinedCommunityId = model.communityId
            if (!isJoinedCommunity) {
                isJoinedCommunity = true
            }
            feedScrollView!!.setScrollConfig(DSVScrollConfig.DISABLED)
            isScrollEnabled = false
            startFiveSecondTimer()
        } else {
            CommunityMembershipManager.leaveCommunity(requireActivity(), model, "", false, false)
            if (feedAdapter != null && feedAdapter!!.eofJoinedCommunities.isEmpty()) {
                if (countDownTimer != null) countDownTimer!!.cancel()
                feedScrollView!!.setScrollConfig(DSVScrollConfig.ENABLED)
                isScrollEnabled = true
                if (feedScrollView!!.findViewWithTag<View>("ll_loader" + feedScrollView!!.currentItem) != null) {
                    feedScrollView!!.findViewWithTag<View>("ll_loader" + feedScrollView!!.currentItem).visibility = GONE
                }
                isWaitingForNewFeed = false
                isJoinedCommunity = false
                val menuViewModel = FeedViewModel.instance?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
                if (menuViewModel != null) {
                    if (menuViewModel.apiService != null) menuViewModel.apiService!!.cancelCall()
                    menuViewModel.apiStatus = FeedViewModel.APIStatus.NONE
                }
            } else {
                startFiveSecondTimer()
            }
        }
    }
    override fun onCreateCommunityClicked() {
        val intent: Intent
        intent = Intent(activity, CreateCommunityActivity::class.java)
        activity?.startActivity(intent)
        activity?.overridePendingTransition(
            R.anim.slide_in_up,
            R.anim.slide_out_up
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates and binds the views, registers for brands, menus and feed data, registers the
        // result launchers, then loads the brand configs. The 50 ms progress timer is scheduled
        // only on a fresh start, not on restore.
        rootView = inflater.inflate(R.layout.fragment_feed_sdk, container, false)
        activity = getActivity()
        // Example: at density 3, 54 dp is 162 px, so on a 1080 px wide view touches at x ≤ 162 or
        // x ≥ 918 may fast-forward.
        fastForwardEdgePx = Utility.dpToPx(54f, activity).toFloat()
        initViews()

        // Add listener to FeedViewModel
        FeedViewModel.instance?.setFeedBrandListInterface(this)

        // Add listener to FeedViewModel
        FeedViewModel.instance?.setFeedMenuListInterface(this)

        // Add listener to FeedViewModel
        FeedViewModel.instance?.setFeedForYouListener(this)

        initResultLaunchers()
        if (savedInstanceState == null) {
            progressTimer?.cancel()
            progressTimer = Timer().also { it.schedule(
                FeedFragmentSetProgressForVideoClosure(this), 0L, 50L
            ) }
            CompressionUpdateManager.init()
            loadBrandConfigs()
        } else {
            loadBrandConfigs()
        }
        return rootView
    }

    override fun onCurrentItemChanged(viewHolder: RecyclerView.ViewHolder?, adapterPosition: Int) {
        // The central page-change handler. selectedPosition still names the page being left until
        // it is overwritten near the end, and the logging and reset steps rely on that. Position
        // -1 and any change during a refresh are ignored.
        if (adapterPosition == -1 || isFeedRefreshing) return
        try {
            val model = feedItems[adapterPosition]

            // Pages without a video have no gestures to teach.
            if (arrayOf(
                    ExploreVideoType.NO_INTERNET,
                    ExploreVideoType.END_OF_FEED_LOOPS,
                    ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL,
                    ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL
                ).contains(model.type)
            ) {
                gestureLayout?.visibility = GONE
            }

            // Reaching any page other than the first counts as the swipe step done.
            if (selectedPosition != adapterPosition) {
                hideViewsAroundPosition(adapterPosition)
                if (adapterPosition != 0 && currentGesture == GestureType.SWIPE_GESTURE) {
                    markGestureShown(GestureType.SWIPE_GESTURE)
                }
                anyGestureShown = false
            }

            if (!isOverlayVisible()) {
                bottomContainer?.visibility = VISIBLE
                reactionLayout?.visibility = GONE
                // selectedPosition is still the page just left at this point.
                getBottomLayout(selectedPosition)?.visibility = VISIBLE
                getRtBottomLayout()?.visibility = VISIBLE
            }

            // "End Of A Feed Reached" is logged for menu feeds only, not for the community feed.
            if ((feedOptionsManager?.feedMenuPosition ?: 0) != 1000 && (viewHolder is FeedRTAdapter.EndOfFeedLoopsViewHolder || viewHolder is FeedRTAdapter.EndOfFeedCommunitiesViewHolder)) {
                endOfFeedResultCalled = true

                val eventLogs: HashMap<String, Any> = HashMap()
                eventLogs["event_record_screen"] = "feed"
                eventLogs["event_target_screen"] = "none"
                GenuInApplication.getInstance().sendEventLogs("End Of A Feed Reached", eventLogs)
            }
            lastSwipeTime = System.currentTimeMillis()

            if (model.type == ExploreVideoType.LOOP || model.type == ExploreVideoType.CLICKABLE_POST) {
                // Clickable posts hide the overlay while the play/pause or mute gesture is active
                if (model.type == ExploreVideoType.CLICKABLE_POST) {
                    if (currentGesture == GestureType.PLAY_PAUSE_GESTURE || currentGesture == GestureType.MUTE_UN_MUTE_GESTURE) {
                        gestureLayout?.visibility = GONE
                    }
                }
                val loopsModel = model.getObj() as LoopsModel
                if (loopsModel.messages != null && loopsModel.messages != null && loopsModel.messages!!.size > 0) {
                    val messageModel = if (loopsModel.messages != null) loopsModel.messages!![loopsModel.messages!!.size - 1] else null
                    if (messageModel != null) {
                        // Clearing these lets the page log its view and update its view count
                        // again when it is watched anew.
                        messageModel.isEventLogged = false
                        messageModel.isViewCountUpdated = false
                        // The ad link-out timer starts only on a real page change, and only for
                        // pages whose message carries an ad link-out. Other pages get the ad
                        // preview hidden.
                        if (selectedPosition != adapterPosition && getAdLinkOutPreview() != null) {
                            if (messageModel.adConfigModel != null && messageModel.adConfigModel?.adLinkOut != null) {
                                if (adLinkOutTask != null) adLinkOutTask!!.cancel()
                                if (getAdLinkOutPreview() != null) {
                                    adLinkOutTask = FeedFragmentShowAdLinkOutsClosure(this, messageModel)
                                    adLinkOutTask!!.start()
                                }
                            } else {
                                getAdLinkOutPreview()?.visibility = GONE
                            }
                        }
                    }
                }
            }

            // The watch metrics belong to the page being left. Positions are in ms and reported in
            // seconds, and nothing is logged while the duration is unknown.
            val textureVideoView = getTextureVideoView(selectedPosition)
            if (textureVideoView != null && textureVideoView.player != null) {
                try {
                    val currentDuration = textureVideoView.player?.currentPosition ?: 0L
                    val totalDuration = (textureVideoView.player?.duration ?: 0L).toFloat()
                    if (totalDuration != C.TIME_UNSET.toFloat()) {
                        val properties: MutableMap<String, Any> = HashMap()
                        properties["video_length"] = totalDuration / 1000f
                        properties["video_view_length"] = currentDuration.toFloat() / 1000f
                        val eventProps = Properties()
                        eventProps.putAll(properties)
                        if (selectedPosition != adapterPosition) {
                            // A higher old position means the user moved back to an earlier item,
                            // which is logged as "Swipe Down".
                            if (selectedPosition > adapterPosition) {
                                logFeedEvent("Swipe Down", eventProps, selectedPosition)
                            } else {
                                logFeedEvent("Swipe Up", eventProps, selectedPosition)
                            }
                        }
                        // The thresholds add up. Example: 9 s of a 30 s video gives 0.3, so "Video
                        // Impression" (≥ 0.02) and "Video First Quartile" (≥ 0.25) are logged, but
                        // not "Video Watched" (≥ 0.5).
                        val watchedFraction = currentDuration.toFloat() / totalDuration
                        if (watchedFraction >= 0.02f) {
                            logFeedEvent("Video Impression", eventProps, selectedPosition)
                        }
                        if (watchedFraction >= 0.25f) {
                            logFeedEvent("Video First Quartile", eventProps, selectedPosition)
                        }
                        if (watchedFraction >= 0.5f) {
                            logFeedEvent("Video Watched", eventProps, selectedPosition)
                        }
                        if (watchedFraction >= 0.75f) {
                            logFeedEvent("Video Third Quartile", eventProps, selectedPosition)
                        }
                    }
                } catch (e: Exception) {
                    Utility.showLogException(e)
                }
            }

            // Audio taken by focus loss is given back when the user moves on to another page.
            if (GenuinAudioManager.getCurrentAudioStatus() === FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
                unmuteCurrentItem()
            }
            if (selectedPosition != adapterPosition) {
                val nextVideoView = getTextureVideoView(adapterPosition)
                if (nextVideoView != null && nextVideoView.player != null) {
                    // Volume is set before autoplay, so the new page starts in the current mute
                    // state.
                    nextVideoView.player?.volume = if (GenuinAudioManager.getCurrentAudioStatus() === FeedAudioStatus.MUTED) 0f else 1f
                    applyAutoplay(nextVideoView, false)
                }
                updateOverlayVisibility()
                resetLoopMessageCounts(selectedPosition)
            }
            // Neighbours are rewound, paused and hidden, so a page scrolled back to starts from
            // the beginning.
            resetVideoPlayer(adapterPosition - 1)
            resetVideoPlayer(adapterPosition + 1)
            if (feedItems.size > 0 && getRepostIcon() != null) {
                // The counter starts at 0, so the tooltip is tried 300 ms after the 1st, 6th, 11th
                // and later counted changes.
                if (currentPosition % 5 == 0) {
                    Handler(Looper.getMainLooper()).postDelayed(Runnable { refreshDiscover(this) }, 300)
                }
                currentPosition++
            }

            // A vertical community page coming up next is switched to the horizontal layout before
            // it scrolls in.
            if (feedItems.size > adapterPosition + 1 && feedItems[adapterPosition + 1].type == ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL) {
                feedItems[adapterPosition + 1].type = ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL
                if (feedAdapter != null) feedAdapter!!.notifyItemChanged(adapterPosition + 1)
            }
            selectedPosition = adapterPosition
            loadMoreVideosIfNeeded(adapterPosition)
            restartIdleTimer()

            // When the count reaches the target, the interruption is tried; if it is shown,
            // playback stops and its callback resumes it. Either way counting restarts: 0 here,
            // then 1 after the increment below.
            if (swipeCounter == interruptionCounter) {
                val isInterruptionShown = InterruptProfileCompletionManager.interruptIfNecessary(
                    requireActivity(),
                    childFragmentManager
                ) {
                    // Called once the interruption flow is done
                    InterruptProfileCompletionManager.setInterruptionFlowActive(false)
                    resetInterruptionCounters()
                    resumeCurrentVideo()
                }

                if (isInterruptionShown)
                {
                    cancelCustomStartTimer()
                    pauseCurrentVideo(false)
                }
                swipeCounter = 0
            }
            swipeCounter++
            try {
                // The screenshot is taken for the double-tap guide and placed over the spark
                // button after layout.
                if (!reactionPreviewDisabled) {
                    getSparkParentLayout()?.let { v ->
                        val bitmap = Utility.loadReactionBitmap(v)
                        reactionImageView?.setImageBitmap(bitmap)
                        refreshOverlayLater()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCustomiseInterestsClicked() {
        // Opens category selection for a result, and abandons the end-of-feed wait: the timer is
        // cancelled, the loader hidden and every FeedViewModel request cancelled.
        // handleActivityResult continues on RESULT_OK.
        val intent = Intent(activity, CategorySelectionActivity::class.java)
        intent.putExtra("isFromCustomise", true)
        customiseInterestsLauncher!!.launch(intent)
        activity?.overridePendingTransition(
            R.anim.slide_in_up,
            R.anim.slide_out_up
        )

        if (countDownTimer != null) countDownTimer!!.cancel()
        if (feedScrollView != null && feedScrollView!!.findViewWithTag<View>("ll_loader" + feedScrollView!!.currentItem) != null) {
            feedScrollView!!.findViewWithTag<View>("ll_loader" + feedScrollView!!.currentItem).visibility = GONE
        }
        FeedViewModel.instance?.allAPICancelCall()
    }
    override fun onDestroy() {
        // Matches the register in onCreate and stops the progress timer started in onCreateView.
        EventBus.getDefault().unregister(this)
        progressTimer?.cancel()
        progressTimer = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The volume observer belongs to the view, so it is unregistered before the view is
        // destroyed.
        if (volumeObserver != null) {
            val contentResolver: ContentResolver? = requireContext().contentResolver
            contentResolver?.unregisterContentObserver(volumeObserver!!)
            volumeObserver?.cancel()
            volumeObserver = null
        }
        super.onDestroyView()
    }

    override fun onFeedCacheDataLoaded(discoverVOArrayList: ArrayList<ExploreViewModel<*>>?) {
        // Cached data replaces the list and a new adapter is built from it. The argument must not
        // be null.
        applyGestureSettings()
        loadingAnimation?.visibility = View.GONE
        feedItems!!.clear()
        feedAdapter = null
        feedItems!!.addAll(discoverVOArrayList!!)

        bindFeedAdapter(0)
        collectLinkOutIds(0)
        callGetLinkOutDetails()

        interruptionCounter = InterruptProfileCompletionManager.nextInterruptionCounter(requireActivity())
    }

    override fun onFeedDataLoaded(discoverVOArrayList: ArrayList<ExploreViewModel<*>>?, isNewDiscover: Boolean) {
        // While the menu is at its end of results, arriving items are held in pendingFeedItems.
        // They replace the list only once isWaitingForNewFeed is set, at which point the scroll
        // lock and the end-of-feed flags are cleared. Otherwise items are appended, or start a new
        // feed, as isNewDiscover says.
        applyGestureSettings()
        loadingAnimation?.visibility = View.GONE
        emptyStateLayout?.visibility = View.GONE
        try {
            val exploreViewModel = FeedViewModel.getInstance()
                    ?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)

            if (exploreViewModel != null) {
                if (exploreViewModel.isEndOfResults) {
                    feedLoadPending = true
                    pendingFeedItems.clear()
                    pendingFeedItems.addAll(discoverVOArrayList!!)

                    if (isWaitingForNewFeed) {
                        feedScrollView?.let {
                            val loadingLayout = it.findViewWithTag<View>("ll_loader" + it.currentItem)
                            if (loadingLayout != null) {
                                feedScrollView!!.findViewWithTag<View>("ll_loader" + feedScrollView!!.currentItem)?.visibility = View.GONE
                            }
                        }
                        feedAdapter = null
                        feedItems!!.clear()
                        // The list ends up rebuilt from pendingFeedItems as a new feed, because
                        // the second call clears it again.
                        setLoadedFeedData(discoverVOArrayList, isNewDiscover)
                        feedScrollView!!.setScrollConfig(DSVScrollConfig.ENABLED)
                        isScrollEnabled = true
                        setLoadedFeedData(pendingFeedItems, true)
                        endOfFeedResultCalled = false
                        exploreViewModel.isEndOfResults = false
                        isJoinedCommunity = false
                        feedLoadPending = false
                        isWaitingForNewFeed = false
                    }
                } else {
                    setLoadedFeedData(discoverVOArrayList, isNewDiscover)
                }
            } else {
                setLoadedFeedData(discoverVOArrayList, isNewDiscover)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onEmptyFeedData(isNewDiscover: Boolean, isLoopCreationAllowed: Boolean?) {
        // Handles an empty result. A new feed first clears all end-of-feed state. The community
        // feed shows its empty message, with or without the create-loop card. Menu feeds mark the
        // end of results and, for the JOIN_COMMUNITY end type, ask the adapter for the
        // community-suggestions page.
        loadingAnimation?.visibility = View.GONE

        if (isNewDiscover) {
            endOfFeedResultCalled = false
            feedScrollView!!.setScrollConfig(DSVScrollConfig.ENABLED)
            isScrollEnabled = true
            FeedViewModel.getInstance()?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)?.isEndOfResults = false
            isJoinedCommunity = false
            feedLoadPending = false
            isWaitingForNewFeed = false
            feedItems?.clear()
            feedAdapter = null
        }
        if (feedOptionsManager?.feedMenuPosition ?: 0 == 1000) {
            isCommentsOpen = true
            if (feedItems!!.size == 0) {
                feedAdapter?.notifyDataSetChanged()
                // null is treated like true: loop creation is offered.
                if (isLoopCreationAllowed == null) {
                    subtitleText!!.text = resources.getString(R.string.ready_to_start_loop)
                    descriptionView!!.text = resources.getString(R.string.no_loops_feed_msg)
                    createLoopCard!!.visibility = View.VISIBLE
                } else if (isLoopCreationAllowed) {
                    subtitleText!!.text = resources.getString(R.string.ready_to_start_loop)
                    descriptionView!!.text = resources.getString(R.string.no_loops_feed_msg)
                    createLoopCard!!.visibility = View.VISIBLE
                } else {
                    subtitleText!!.text = resources.getString(R.string.no_loops_yet)
                    descriptionView!!.text = resources.getString(R.string.no_loops_feed_msg_without_create)
                    createLoopCard!!.visibility = View.GONE
                }
                emptyStateLayout?.visibility = View.VISIBLE
                FeedViewModel.getInstance()?.setStatusForCommunityVideos(FeedViewModel.APIStatus.NONE)
            }
        } else {
            if (feedAdapter == null) {
                bindFeedAdapter(0)
            }

            if (!endOfFeedResultCalled) {
                if (feedItems!!.size == 0) {
                    loadingAnimation?.visibility = View.VISIBLE
                }

                val exploreViewModel = FeedViewModel.getInstance()
                        ?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)

                exploreViewModel?.let {
                    it.isEndOfResults = true
                    it.pageSession = ""
                    if (it.apiStatus != FeedViewModel.APIStatus.IN_PROGRESS) {
                        val isEndOfResultType = it.menuModel?.feedEndType

                        if (isEndOfResultType == EndOfFeedType.JOIN_COMMUNITY.value) {
                            // Only when no request is running. endOfFeedResultCalled keeps this
                            // from being repeated.
                            feedAdapter!!.setEndOfFeedCommunitiesData(ArrayList(), this)
                            loadingAnimation?.visibility = View.GONE
                            endOfFeedResultCalled = true
                        }
                    }
                }
            }
        }
    }

    override fun onMenuLoaded() {
        // When at least one menu exists, logged-in users get the popup, avatar and notification
        // count, and the options manager is created. With no menus the selector stays invisible
        // but keeps its space. loadFeedMenu runs only once a manager exists.
        if (FeedViewModel.getInstance()?.masterMenuArr?.size ?: 0 > 0) {
            if (SDKSettings.isLoggedIn(requireContext())) {
                profilePopupManager = null
                displayPictureView?.let {
                    profilePopupManager = ProfilePopupManager(requireActivity(), it)
                }
                loadProfilePicture()
                updateNotificationCount()
            } else {
                displayPictureView?.visibility = View.GONE
                adCard?.visibility = View.GONE
            }
            feedOptionsManager = FeedOptionsManager(requireActivity(), requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater, FeedDisplayOptions(this))
            createLoopCard?.setBgTintList(BEColorType.PRIMARY_MAIN.value)
            feedSelectorCard?.visibility = View.VISIBLE
        } else {
            feedSelectorCard?.visibility = View.INVISIBLE
        }
        feedOptionsManager?.loadFeedMenu()
    }

    override fun onItemScroll() {
        // While a join or subscribe is active, any scroll on the end-of-feed page restarts the
        // countdown.
        if (isJoinedCommunity) {
            startFiveSecondTimer()
        }
    }

    override fun onLoopSubscribeClick(isSubscribe: Boolean) {
        // The subscribe counterpart of onCommunityJoinClick, keyed on the adapter's count of
        // subscribed loops on the end-of-feed page.
        if (isSubscribe) {
            if (!isJoinedCommunity) {
                isJoinedCommunity = true
            }
            feedScrollView!!.setScrollConfig(DSVScrollConfig.DISABLED)
            isScrollEnabled = false

            startFiveSecondTimer()
        } else {
            if (feedAdapter?.getEofSubscribedLoopCount() == 0) {
                countDownTimer?.cancel()
                feedScrollView!!.setScrollConfig(DSVScrollConfig.ENABLED)
                isScrollEnabled = true
                feedScrollView?.let {
                    val loadingLayout = it.findViewWithTag<View>("ll_loader" + it.currentItem)
                    if (loadingLayout != null) {
                        feedScrollView!!.findViewWithTag<View>("ll_loader" + feedScrollView!!.currentItem)?.visibility = View.GONE
                    }
                }
                isWaitingForNewFeed = false
                isJoinedCommunity = false
                val exploreViewModel = FeedViewModel.getInstance()
                        ?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
                exploreViewModel?.apiService?.cancelCall()
                exploreViewModel?.apiStatus = FeedViewModel.APIStatus.NONE
            } else {
                startFiveSecondTimer()
            }
        }
    }

    @Subscribe
    fun onLogout(event: KSLogoutEvent) {
        // Logging out rebuilds the feed for a guest through resetFeed.
        activity?.runOnUiThread {
            resetFeed(this@FeedFragment)
        }
    }

    @Subscribe
    fun onKSLogin(event: KSLoginFlowEvent) {
        activity?.runOnUiThread {
            onLoginFlowEvent(event, this@FeedFragment)
        }
    }

    @Subscribe
    fun onProfileUpdate(profileUpdateEvent: ProfileUpdateEvent) {
        activity?.runOnUiThread {
            refreshProfilePopup(this@FeedFragment)
        }
    }

    override fun onScrollStart(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Drops the previous page's screenshot and tap animation while the page moves.
        Utility.showLog("scroll", "start $position")
        reactionImageView?.setImageBitmap(null)
        tapIconView?.let { Utility.clearTapIconAnimation(it) }
    }

    override fun onScroll(scrollPosition: Float, currentIndex: Int, newIndex: Int, currentHolder: RecyclerView.ViewHolder?, newCurrentHolder: RecyclerView.ViewHolder?) {
        // Only logs the scroll progress.
        Utility.showLog("Scroll", "$scrollPosition $currentIndex $newIndex")
    }

    @Subscribe
    fun onMuteViaFocusLoss(event: MuteViaFocusLossEvent) {
        activity?.runOnUiThread {
            handleMuteViaFocusLoss(this@FeedFragment)
        }
    }

    @Subscribe
    fun onRTUpdate(rtUpdate: RTUpdateEvent) {
        // Applies a real-time group or settings change to every loaded loop of that chat, with ids
        // compared ignoring case, and redraws its info. The holder is null for pages that are not
        // bound. Delete events are not handled here.
        val isDeleteContent = rtUpdate.isDelete
        val chatId = rtUpdate.chatId
        if (!isDeleteContent && feedAdapter != null) {
            val groupModel = rtUpdate.groupModel
            val settingsModel = rtUpdate.settingsModel
            var pos = 0
            val size = feedItems!!.size
            while (pos < size) {
                val exploreVideoModel = feedItems!![pos]
                if (exploreVideoModel.type == ExploreVideoType.LOOP || exploreVideoModel.type == ExploreVideoType.CLICKABLE_POST) {
                    val isSameChat = (exploreVideoModel.obj as LoopsModel).chatId.equals(chatId, true)
                    if (isSameChat) {
                        val holder = feedScrollView!!.findViewHolderForAdapterPosition(pos) as FeedRTAdapter.ViewHolder?
                        if (groupModel != null) {
                            (exploreVideoModel.obj as LoopsModel).setGroup(groupModel)
                        }
                        if (settingsModel != null) {
                            (exploreVideoModel.obj as LoopsModel).setSettings(settingsModel)
                        }
                        feedAdapter!!.showLoopGroupInfo(holder, exploreVideoModel.obj as LoopsModel)
                    }
                }
                pos++
            }
        }
    }

    @Subscribe
    fun onEditPostEvent(event: EditPostEvent) {
        activity?.runOnUiThread {
            applyEditPostEvent(event, this@FeedFragment)
        }
    }

    override fun onPause() {
        // pauseFeed also sets isFeedRefreshing, which blocks playback until resumeFeed2 clears it.
        pauseFeed()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // With false, resumeFeed2 acts only while the fragment is visible.
        resumeFeed(false)
    }

    override fun onFeedDataFailure(code: String, isSearch: Boolean) {
        // Offline shows the no-internet page, and a 429 reloads the current menu. Other failure
        // codes are ignored.
        if (!Utility.isNetworkAvailable(activity)) {
            updateNoInternetState()
        } else if (code.equals("429", ignoreCase = true)) {
            // Too many requests: load the current feed again
            retryFeedAfterRateLimit(feedOptionsManager?.feedMenuPosition ?: 0)
        }
    }

    override fun onDownloadVideoFailure(code: Int) {
        // Code -101 gets the no-internet message; any other code gets the generic save failure.
        when (code) {
            -101 -> {
                Utility.showToast(activity, activity?.resources?.getString(R.string.no_internet_try_again))
            }

            else -> {
                Utility.showToast(activity, activity?.resources?.getString(R.string.video_save_failed))
            }
        }
    }

    /**
     * The fields from here to subtitleTextView are not read by any method in this class.
     */
    var headerView: View? = null

    private var discoverDialog: BottomSheetDialog? = null

    private var headerImageView: ImageView? = null
    private var actionImageView: ImageView? = null
    private var titleTextView: TextView? = null
    private var subtitleTextView: TextView? = null

    override fun onSuccessfullyDownloadVideo() {
        // Confirms with a toast that the video is in the gallery.
        Utility.printErrorLog("download successfully")
        Utility.showToast(activity?.applicationContext, resources.getString(R.string.video_save_to_gallery))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Watches system settings for volume changes. A volume of 0 mutes as a user mute when
        // audio is on, and any other volume unmutes when audio is muted for either reason. Changes
        // are ignored while pauseFeed is in effect.
        volumeObserver =
            VolumeObserver(
                requireContext(),
                Handler(Looper.getMainLooper())
            ) {
                activity?.runOnUiThread {
                    if (!isFeedRefreshing && volumeObserver != null) {
                        if (it == 0) {
                            if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.UNMUTED) {
                                muteAudio(false)
                            }
                        }
                        else {
                            if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED
                                || GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
                                unmuteCurrentItem()
                            }
                        }
                    }
                }
            }
        requireContext().contentResolver?.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            volumeObserver!!
        )
    }

    @Subscribe
    fun onWalletRewardsUpdated(event: WalletPointsEvent) {
        activity?.runOnUiThread { onWalletPointsEvent(this, event) }
    }

    override fun onWatchAgainClicked() {
        // Restarts a menu feed from its first page. The menu's items and paging cursor are
        // cleared, an empty adapter with the loader is shown, and isWaitingForNewFeed makes the
        // results replace the list. It is skipped while a request runs, and the community feed is
        // excluded.
        if (feedOptionsManager?.feedMenuPosition ?: 0 != 1000) {
            val dataObj = FeedViewModel.getInstance()?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
            if (dataObj != null) {
                if (dataObj.apiStatus != FeedViewModel.APIStatus.IN_PROGRESS) {
                    dataObj.feedItems.clear()
                    dataObj.pageSession = ""
                    isWaitingForNewFeed = true
                    FeedViewModel.getInstance()
                        ?.feedForMenuItem(activity, feedOptionsManager?.feedMenuPosition ?: 0, true, true)
                    feedItems?.clear()
                    feedAdapter = null
                    bindFeedAdapter(0)
                    loadingAnimation?.visibility = View.VISIBLE
                }
            }
            GenuInApplication.instance.sendEventLogs("Watch Again Clicked", hashMapOf("event_record_screen" to "feed", "event_target_screen" to "none"))
        }
    }

    fun openBottomSheetDialog() {
        // The options sheet for the current item. Logged-in users see Delete when the adapter
        // allows it, else Not interested. Loops show Details, and owners get Download and Edit
        // (Edit not for reposts), while others get Report.
        try {
            val viewSheet =
                layoutInflater.inflate(R.layout.alert_more_options, null)

            val txtReport = viewSheet?.findViewById<TextView>(R.id.txtReport)
            val txtNotInterested = viewSheet?.findViewById<TextView>(R.id.txtNotInterested)
            val viewDividerNotInterested = viewSheet?.findViewById<View>(R.id.viewDividerNotInterested)
            val tvRTDetails = viewSheet?.findViewById<TextView>(R.id.tvRTDetails)
            val viewDivider = viewSheet?.findViewById<View>(R.id.viewDivider)

            val tvDownload = viewSheet?.findViewById<TextView>(R.id.tvDownloadVideo)
            val viewDividerDownload = viewSheet?.findViewById<View>(R.id.viewDividerDownload)
            val txtDelete = viewSheet?.findViewById<TextView>(R.id.txtDelete)
            val viewDividerDelete = viewSheet?.findViewById<View>(R.id.viewDividerDelete)

            val tvEditPost = viewSheet.findViewById<CustomTextView>(R.id.tvEditPost)
            val viewDividerEditPost = viewSheet.findViewById<View>(R.id.viewDividerEditPost)

            val cardCancel = viewSheet.findViewById<CardView>(R.id.cardCancel)

            // Handle visibility of respective options based on users
            val data: ExploreViewModel<*> = feedItems?.get(feedScrollView?.currentItem!!)!!
            if (SDKSettings.isLoggedIn(requireContext())) {
                if (feedAdapter != null && feedAdapter!!.isDeleteVideoEnable(data)) {
                    txtDelete?.visibility = View.VISIBLE
                    viewDividerDelete?.visibility = View.VISIBLE
                } else {
                    txtNotInterested?.visibility = View.VISIBLE
                    viewDividerNotInterested?.visibility = View.VISIBLE
                }
            }
            if (data.type == ExploreVideoType.LOOP || data.type == ExploreVideoType.CLICKABLE_POST){
                tvRTDetails?.visibility = View.VISIBLE
                viewDivider?.visibility = View.VISIBLE
                val obj: LoopsModel = data.obj as LoopsModel
                var messageModel: MessageModel? = null
                if (obj.messages != null){
                    messageModel = obj.messages?.get(obj.messages?.size!! - 1)
                }
                if (obj.ownerId != null && obj.ownerId.equals(getUserId(), true)){
                    tvDownload?.visibility = View.VISIBLE
                    if (messageModel?.repostModel == null) {
                        tvEditPost.visibility = View.VISIBLE
                        viewDividerEditPost.visibility = View.VISIBLE
                    }else {
                        tvEditPost.visibility= View.GONE
                        viewDividerEditPost.visibility = View.GONE
                    }
                    viewDividerDownload?.visibility = View.VISIBLE
                    txtReport?.visibility = View.GONE
                }else{
                    txtReport?.visibility = View.VISIBLE
                    tvDownload?.visibility = View.GONE
                    viewDividerDownload?.visibility = View.GONE
                    tvEditPost.visibility= View.GONE
                    viewDividerEditPost.visibility = View.GONE
                }
            }
            cardCancel?.setOnClickListener { view ->
                onMoreOptionCancelClicked(this, view) }
            txtReport?.setOnClickListener { view ->
                onReportClicked(this, view) }
            tvRTDetails?.setOnClickListener { view ->
                openLoopDetails(this, data, view) }
            tvDownload?.setOnClickListener { view ->
                onDownloadClicked(this, data, view) }
            txtDelete?.setOnClickListener { view ->
                onMoreOptionsActionClick(this, view) }
            tvEditPost?.setOnClickListener { view ->
                onEditLoopClicked(this, data, view) }
            val item: ExploreViewModel<*> = feedItems?.get(feedScrollView?.currentItem!!)!!
            var type = 0
            var text_id = ""
            if (item.type == ExploreVideoType.LOOP || item.type == ExploreVideoType.CLICKABLE_POST) {
                val objectLoops: LoopsModel = item.obj as LoopsModel
                if (objectLoops.messages != null && objectLoops.messages!!.size > 0) {
                    text_id = objectLoops.messages!!.get(objectLoops.messages!!.size - 1).messageId ?: ""
                }
                type = SparkContentType.CONVERSATION_VIDEO.value
            }
            // An item already in the stored list shows Undo, and its click handler receives the
            // flag so it undoes instead of opening the reason sheet.
            var isNotInterested = false
            val listNotInterested = SharedPrefUtils.getArrayPrefs(activity, "not_interested_list")
            if (listNotInterested.contains(text_id)) {
                // Already marked as not interested, so offer undo
                isNotInterested = true
                txtNotInterested?.text = activity?.resources?.getString(R.string.undo_not_interested)
            }
            txtNotInterested?.setOnClickListener { view ->
                onNotInterestedConfirm(this, isNotInterested, text_id, type, view
                ) }
            moreOptionsBottomSheetDialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogStyle)
            moreOptionsBottomSheetDialog?.setContentView(viewSheet)

            moreOptionsBottomSheetDialog?.setCancelable(true)
            moreOptionsBottomSheetDialog?.setOnCancelListener { dialogInterface ->
                onMoreOptionsCancel(this, dialogInterface)
            }
            moreOptionsBottomSheetDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openBottomSheetDialogForPrivacyOptions(pos: Int) {
        // Pauses and marks Everyone or Unlisted from the loop's discoverable setting; missing
        // settings count as Everyone. Everyone makes the loop discoverable, while Unlisted only
        // closes the sheet and resumes.
        pauseCurrentVideo(false)
        val view = activity?.layoutInflater?.inflate(R.layout.bottom_sheet_privacy_options, null)
        var rlEveryOne: RelativeLayout? = null
        var rlUnlisted: RelativeLayout? = null
        var ivEveryOne: ImageView? = null
        var ivUnlisted: ImageView? = null
        var tvUnlisted: TextView? = null
        var tvWhoCanSee: TextView? = null
        rlEveryOne = view?.findViewById(R.id.rlEveryOne)
        rlUnlisted = view?.findViewById(R.id.rlUnlisted)
        ivEveryOne = view?.findViewById(R.id.ivEveryOne)
        ivUnlisted = view?.findViewById(R.id.ivUnlisted)
        tvUnlisted = view?.findViewById(R.id.tvUnlisted)
        tvWhoCanSee = view?.findViewById(R.id.tvWhoCanSee)
        val data: ExploreViewModel<*> = feedItems?.get(pos)!!
        if (data.type == ExploreVideoType.LOOP || data.type == ExploreVideoType.CLICKABLE_POST) {
            val obj: LoopsModel = data.obj as LoopsModel
            tvWhoCanSee?.setText(resources.getString(R.string.who_can_see_this_loop))
            tvUnlisted?.setText(resources.getString(R.string.unlisted_desc_rt))
            if (obj.settings != null && obj.settings?.discoverable == false) {
                ivEveryOne?.setImageResource(R.drawable.ic_untick)
                ivUnlisted?.setImageResource(R.drawable.ic_tick)
            } else {
                ivEveryOne?.setImageResource(R.drawable.ic_tick)
                ivUnlisted?.setImageResource(R.drawable.ic_untick)
            }
        }
        rlEveryOne?.setOnClickListener { view ->
            onMakeDiscoverableClicked(this, data, view) }
        rlUnlisted?.setOnClickListener { view ->
            onDialogOkClicked(this, view) }

        discoverDialog = BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme)
        if (view != null) {
            discoverDialog?.setContentView(view)
            discoverDialog?.setCancelable(true)
            discoverDialog?.setOnCancelListener { dialogInterface -> resumeAfterDialogClose(this, dialogInterface) }
            discoverDialog?.show()
        }
    }

    fun openBottomSheetDialogForReport() {
        // Continue starts disabled until a reason is checked, then goes to onMenuOptionSelected.
        // The close icon resumes playback. Cancelling resumes playback too and also logs "Report
        // Video Closed".
        val viewSheet: View = layoutInflater.inflate(R.layout.bottom_sheet_report_video, null)
        val reportUserIvClose = viewSheet.findViewById<ImageView>(R.id.report_user_iv_close)
        val radioGroup = viewSheet.findViewById<RadioGroup>(R.id.radioGroup)
        val btnContinue = viewSheet.findViewById<CustomMaterialButton>(R.id.btnContinue)
        btnContinue.setEnableDisable(false)
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            updateButtonState(
                btnContinue,
                group,
                checkedId
            )
        }
        btnContinue.setOnClickListener { view ->
            onBottomSheetResumeClick(this, radioGroup, viewSheet, view) }
        reportUserIvClose.setOnClickListener { view ->
            onReportCloseClicked(this, view) }


        bottomSheetDialog = BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme)
        bottomSheetDialog?.setContentView(viewSheet)
        bottomSheetDialog?.setCancelable(true)
        bottomSheetDialog?.setOnCancelListener { dialogInterface ->
            onReportDialogClosed(this, dialogInterface)
        }
        bottomSheetDialog?.show()
    }

    fun getRepostIcon(): ImageView? {
        // The repost icon of the current page. The scroller must be set before this is called.
        return feedScrollView!!.findViewWithTag<ImageView>("ll_repost" + feedScrollView!!.currentItem)
    }


    fun pauseCurrentVideo(isFragmentSwitch: Boolean) {
        // Stops the current page's player without touching isPlaying, so a later playCurrentVideo
        // resumes it. The idle timer is cancelled.
        if (feedScrollView != null) {
            if (idleTimer != null) {
                idleTimer?.cancel()
            }
            Utility.showLog("Tag","Video paused")

            val textureVideoView = getTextureVideoView(feedScrollView!!.currentItem)
            if (textureVideoView != null) {
                if (textureVideoView.player != null) {
                    textureVideoView.player?.playWhenReady = false
                    Utility.showLog("Tag","Video paused $feedOptionsManager?.feedMenuPosition ?: 0")
                }
            }
        }
    }


    fun pauseFeed() {
        // Used on onPause: the video stops, the CUSTOM autoplay timer is dropped, and
        // isFeedRefreshing blocks playback until resumeFeed2.
        pauseCurrentVideo(false)
        cancelCustomStartTimer()
        isFeedRefreshing = true
    }

    fun playCurrentVideo() {
        // Starts the current page only when isPlaying is set, no interruption flow runs, the feed
        // is not refreshing and no child screen is open. The audio state is reapplied for loops
        // and clickable posts without a toast, even when the player is not started.
        if (!isPlaying || InterruptProfileCompletionManager.isInterruptionFlowActive() || feedScrollView == null || feedItems.isNullOrEmpty())
            return

        restartIdleTimer()

        val textureVideoView = getTextureVideoView(feedScrollView!!.currentItem)
        if (textureVideoView != null && textureVideoView.player != null) {
            if (childFragmentManager.backStackEntryCount == 0 && !isFeedRefreshing && feedItems!!.size > feedScrollView!!.currentItem)
                textureVideoView.player?.playWhenReady = true
        }

        val item = feedItems?.get(feedScrollView?.currentItem ?: 0)
        if (item?.type == ExploreVideoType.LOOP) {
            applyAudioMuteState(false)
        } else if (item?.type == ExploreVideoType.CLICKABLE_POST) {
            updateMuteState(false)
        }
    }

    fun getAdLinkOutLayout(): RelativeLayout? {
        // The ad link-out layout of the current page; isOverlayVisible reads it.
        return feedScrollView?.findViewWithTag("rl_ad_linkOuts" + feedScrollView?.currentItem)
    }

    fun getAdLinkOutPreview2(): RecyclerView? {
        return feedScrollView?.findViewWithTag("rv_ad_link_out_preview" + feedScrollView?.currentItem)
    }

    fun refreshFeed() {
        // Community feed: skip while its videos are still loading
        if ((feedOptionsManager?.feedMenuPosition ?: 0) == 1000 && FeedViewModel.getInstance()?.getStatusForCommunityVideos() === FeedViewModel.APIStatus.IN_PROGRESS) {
            return
        }

        val menuViewModel = FeedViewModel.getInstance()?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
        if (menuViewModel?.apiStatus === FeedViewModel.APIStatus.IN_PROGRESS) {
            return
        }

        menuViewModel?.isEndOfResults = false
        FeedViewModel.getInstance()?.resetCurrentFeed(feedOptionsManager?.feedMenuPosition ?: 0)
        discoverVideos(true)
        endOfFeedResultCalled = false
        isCommentsOpen = false
        loadingAnimation?.visibility = View.GONE
    }

    fun resumeFeed(isTabSwitch: Boolean) {
        // Only passes the flag on to resumeFeed2.
        resumeFeed2(isTabSwitch)
    }

    fun getLinkOutPreview(): RecyclerView? {
        return feedScrollView?.findViewWithTag("rv_link_out_preview" + feedScrollView?.currentItem)
    }

    fun setDiscoverList(list: MutableList<ExploreViewModel<*>>?) {
        // A null list is replaced by an empty one, so feedItems is never null.
        feedItems = list ?: ArrayList()
    }

    fun setFeedProgressBar(progressBar: LottieAnimationView?) {
        loadingAnimation = progressBar
    }

    fun setFeedViewAdapter(adapter: FeedRTAdapter?) {
        feedAdapter = adapter
    }

    fun setFeedViewPager(view: DiscreteScrollView?) {
        feedScrollView = view
    }

    fun setLoadedFeedData(discoverVOArrayList: ArrayList<ExploreViewModel<*>>?, isNewDiscover: Boolean) {
        // A new feed clears the list and the adapter, sends the launch latency log once, and draws
        // a new interruption target. Otherwise items are appended after the current size. It then
        // binds, removes a trailing no-internet page when appending, and requests link-out details
        // for the new items.
        var curPosition = 0

        if (isNewDiscover) {
            if (FeedViewModel.getInstance() != null && FeedViewModel.getInstance()?.isDataDogLogged == false) {
                FeedViewModel.getInstance()?.isDataDogLogged = true
                Utility.sendDataDogLatencyLogs(
                    "Home Screen Loaded", FeedViewModel.getInstance()?.getStartLaunchMillis() ?: 0L
                )
            }
            feedAdapter = null
            feedItems!!.clear()

            // Compute the next interruption counter
            interruptionCounter = InterruptProfileCompletionManager.nextInterruptionCounter(requireActivity())
        } else {
            curPosition = feedItems!!.size
        }

        feedItems!!.addAll(discoverVOArrayList!!)


        bindFeedAdapter(curPosition)

        if (!isNewDiscover) {
            scrollToNoInternetItem()
        }
        collectLinkOutIds(curPosition)
        callGetLinkOutDetails()
    }

    fun setSwipeCounterToOne() {
        // Lets other screens restart the interruption count at 1.
        swipeCounter = 1
    }

    fun setTempDiscoverVOArrayList(list: ArrayList<ExploreViewModel<*>>) {
        pendingFeedItems = list
    }

    fun setVerticalScrollEnabled(enabled: Boolean) {
        isScrollEnabled = enabled
    }

    fun shareClickManage() {
        // Shares the current item's URL, typed "loop" for loops and clickable posts and empty
        // otherwise. An empty URL does nothing.
        if (feedItems == null || feedItems?.size == 0) return
        val shareURL = feedItems?.get(feedScrollView!!.currentItem)?.shareURL ?: ""
        if (!TextUtils.isEmpty(shareURL)) {
            val type = feedItems?.get(feedScrollView!!.currentItem)?.type
            val videoType = if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) "loop" else ""
            Utility.shareVideoLink(activity, shareURL, feedItems!![feedScrollView!!.currentItem].feedId, videoType, "feed")
        }
    }

    fun smoothScrollToTop() {
        feedScrollView!!.smoothScrollToPosition(0)
    }

    fun getSparkView(): SparkView? {
        return feedScrollView!!.findViewWithTag("ll_spark" + feedScrollView!!.currentItem)
    }

    fun getSparkTextView(): TextView? {
        return feedScrollView!!.findViewWithTag("tv_spark" + feedScrollView!!.currentItem)
    }

    override fun unMuteSound() {
        unmuteCurrentItem()
    }

    fun getSparkParentLayout(): LinearLayout? {
        return feedScrollView?.findViewWithTag("ll_parent_spark" + feedScrollView?.currentItem)
    }

    fun getCtaTextView(): TextView? {
        return feedScrollView?.findViewWithTag("tv_cta_text" + feedScrollView?.currentItem)
    }

    fun getWhoCanSeeLayout(): LinearLayout? {
        return feedScrollView!!.findViewWithTag("who_can_see_ll" + feedScrollView!!.currentItem)
    }

    /**
     * Finds the fixed views of the layout and routes their clicks to onClick. The views of each
     * page are not found here; they are looked up later by tag.
     */
    fun initViews() {
        tutorialRepostLayout = rootView?.findViewById(R.id.tutorialRepost)
        loadingAnimation = rootView?.findViewById(R.id.feedProgressBar)
        tutorialRepostLayout?.setOnClickListener(this)

        feedSelectorCard = rootView?.findViewById(R.id.cvFeedSelector)
        feedSelectorCard?.setOnClickListener(this@FeedFragment)

        adCard = rootView?.findViewById(R.id.llNotifications)
        notificationCountLayout = rootView?.findViewById(R.id.llNotificationCount)
        notificationCountText = rootView?.findViewById(R.id.tvNotificationCount)
        adCard?.setOnClickListener(this)

        captionText = rootView?.findViewById(R.id.tvFeedType)
        communityDisplayPicture = rootView?.findViewById(R.id.llFeedSelectCommunityDp)

        emptyStateLayout = rootView?.findViewById(R.id.llNoCommunityLoops)
        subtitleText = rootView?.findViewById(R.id.tvNoCommLoopsTitle)
        descriptionView = rootView?.findViewById(R.id.tvNoCommLoopsDesc)

        bottomContainer = rootView?.findViewById(R.id.rlTop)
        bottomLayout = rootView?.findViewById(R.id.llClickablePostMuteUnMute)
        playPauseIcon = rootView?.findViewById(R.id.ivClickableMuteUnMute)
        bottomLayout?.setOnClickListener(this)

        createLoopCard = rootView?.findViewById(R.id.llNewLoop)
        createLoopCard?.setOnClickListener(this)

        walletCard = rootView?.findViewById(R.id.cvWallet)
        titleText = rootView?.findViewById(R.id.tvWalletAmount)
        walletCard?.setOnClickListener(this)

        val searchCard: LinearLayout? = rootView?.findViewById(R.id.cvSearch)
        searchCard?.setOnClickListener(this@FeedFragment)

        displayPictureView = rootView?.findViewById(R.id.llUserDp)
        displayPictureView?.setOnClickListener { v -> showProfilePopup(this@FeedFragment, v) }

        tapIconView = rootView?.findViewById(R.id.ivTapIcon)
        feedScrollView = rootView?.findViewById(R.id.feedViewPager)
        gestureLayout = rootView?.findViewById(R.id.rlGestures)
        gestureAnimation = rootView?.findViewById(R.id.ivGestureLottie)
        gestureText = rootView?.findViewById(R.id.tvGestureText)
        reactionImageView = rootView?.findViewById(R.id.ivSparkScreenshot)
        reactionLayout = rootView?.findViewById(R.id.llPlaybackSpeed)
        contentView = rootView?.findViewById(R.id.fragment_feed_no_internet)
        val relativeNoNetwork: RelativeLayout? = rootView?.findViewById(R.id.relative_nonetowrk)
        relativeNoNetwork?.visibility = View.GONE

        val btnTryAgain: CustomCardView? = contentView?.findViewById(R.id.btntryAgain)
        val noNetworkImage: ImageView? = contentView?.findViewById(R.id.ivNoNetwork)
        noNetworkImage?.setImageResource(R.drawable.no_network_black)
        contentView?.visibility = View.GONE
        btnTryAgain?.setOnClickListener { v -> retryLoadFeed(this@FeedFragment, v) }

        rootLayout = rootView?.findViewById(R.id.clFeedOptionsContainer)

        val screenWidth = Utility.getScreenWidthHeight(activity)[0]
        // Example: a 1080 px screen at density 3 gives 540 − 48 = 492 px as the selector's maximum
        // width.
        val halfWidth = (screenWidth / 2) - (Utility.dpToPx(16f, activity)).toInt()
        val constraintSet = ConstraintSet()
        constraintSet.clone(rootLayout)
        constraintSet.constrainMaxWidth(R.id.cvFeedSelector, halfWidth)
        constraintSet.applyTo(rootLayout)
    }

    fun updateNoInternetState() {
        // Add a no-internet item only when the list has none yet
        val needsNoInternetItem = feedItems?.count { it.type == ExploreVideoType.NO_INTERNET } == 0
        if (needsNoInternetItem) {
            val noInternetVO = ExploreViewModel<Any>()
            noInternetVO.type = ExploreVideoType.NO_INTERNET
            val startingPosition = feedItems?.size ?: 0
            feedItems?.add(noInternetVO)
            bindFeedAdapter(startingPosition)
        } else {
            feedScrollView?.let { feedAdapter?.manageTryAgainLoader(it, false) }
        }
    }

    fun loadProfilePicture() {
        // Shows the avatar from the stored user object, as an image or avatar as that object says.
        val userObj = JsonHelper.fromJson<UserModel>(SharedPrefUtils.getStringPreference(activity, "user_object"), UserModel::class.java)
        displayPictureView?.visibility = View.VISIBLE
        displayPictureView?.setDpWithImage(activity, userObj.isAvatar == true, userObj.profileImage, userObj.profileImage,false)
    }

    fun loadFeedContent(showLoader: Boolean) {
        // The try-again and menu-switch path. It fetches brands if none are loaded, brand configs
        // if they are missing, then menus if those are missing. When all exist, it fetches the
        // feed if the list holds only the placeholder, else resumes playback when no child screen
        // is open.
        if (!Utility.isNetworkAvailable(activity)) {
            updateNoInternetState()
            loadingAnimation?.visibility = View.GONE
            return
        }

        if (FeedViewModel.getInstance()!=null && FeedViewModel.getInstance()?.masterBrandsList!=null && FeedViewModel.getInstance()?.masterBrandsList?.isEmpty()==true) {
            FeedViewModel.getInstance()?.feedBrandsList(activity)
        }
        if (SDKSettings.brandConfigs == null) {
            loadBrandConfigs()
        } else if (FeedViewModel.getInstance()!=null && FeedViewModel.getInstance()?.masterMenuArr!=null && FeedViewModel.getInstance()?.masterMenuArr?.isEmpty()==true) {
                if (showLoader) {
                    loadingAnimation?.visibility = View.VISIBLE
                }
                FeedViewModel.getInstance()?.feedMenuList(activity)
        } else {
            val hasValidContent = feedItems?.any { it.type != ExploreVideoType.NO_INTERNET } ?: true
            if (!hasValidContent) {
                discoverVideos(true, showLoader)
            } else if (childFragmentManager.backStackEntryCount == 0) {
                playCurrentVideo()
            }
        }
    }

    fun dismissTooltipIfShowing(fragment: FeedFragment) {
        // A tooltip timeout can fire after the fragment has been removed, so that case is skipped.
        if (!fragment.isAdded) return
        if (fragment.repostTooltip != null && fragment.repostTooltip?.isShowing == true) {
            fragment.repostTooltip?.dismiss()
        }
    }

    fun cancelCustomStartTimer() {
        // Cancels and drops the CUSTOM autoplay countdown, if one is running.
        customStartTimer?.cancel()
        customStartTimer = null
    }

    fun retryLoadFeed(fragment: FeedFragment, view: View) {
        // Try-again button: reloads with the loader shown.
        fragment.loadFeedContent(true)
    }

    fun onDialogOkClicked(fragment: FeedFragment, view: View) {
        fragment.discoverDialog!!.dismiss()
        fragment.playCurrentVideo()
    }

    fun refreshDiscover(fragment: FeedFragment) {
        fragment.showRepostTooltip()
    }

    fun onMakeDiscoverableClicked(fragment: FeedFragment, exploreViewModel: ExploreViewModel<*>, view: View) {
        // Sets the loop's settings to discoverable and posts an RTUpdateEvent, which onRTUpdate
        // applies to every page of this chat. It then sends the settings to the server.
        fragment.discoverDialog?.dismiss()
        fragment.playCurrentVideo()

        if (fragment.whoCanSeeLayout != null) {
            fragment.whoCanSeeLayout?.visibility = View.GONE
        }
        if (exploreViewModel.type == ExploreVideoType.LOOP || exploreViewModel.type == ExploreVideoType.CLICKABLE_POST) {
            val loopsModel = exploreViewModel.obj as LoopsModel
            val rtUpdateEvent = RTUpdateEvent()
            rtUpdateEvent.chatId = loopsModel.chatId
            if (loopsModel.settings != null) {
                loopsModel.settings?.discoverable = true
                rtUpdateEvent.settingsModel = loopsModel.settings
            }
            rtUpdateEvent.isDelete = false
            EventBus.getDefault().post(rtUpdateEvent)
            fragment.callForEditGroupDetails(loopsModel.chatId, loopsModel.settings)
        }
    }

    fun resumeVideoOnDismiss(fragment: FeedFragment, di: DialogInterface) {
        fragment.playCurrentVideo()
    }

    fun updateReactionImage(fragment: FeedFragment) {
        // Refreshes the screenshot after the spark button has changed, only while the double-tap
        // guide may still need it.
        if (!fragment.isDoubleTapGestureDone) {
            val sparkLayout = fragment.sparkParentLayout
            if (sparkLayout != null) {
                val currentBitmap = Utility.loadReactionBitmap(sparkLayout)
                fragment.reactionImageView?.setImageBitmap(currentBitmap)
            }
        }
    }

    fun overlayLayout(position: Int): RelativeLayout? {
        // The description overlay of the page at a position, found by tag.
        return feedScrollView!!.findViewWithTag("overlay$position")
    }

    val currentDescriptionView: TextView?
        get() = feedScrollView!!.findViewWithTag("tv_desc" + feedScrollView!!.currentItem)
    val previewDurationView: TextView?
        get() = feedScrollView?.findViewWithTag("tv_preview_duration" + feedScrollView!!.currentItem)

    fun onReportClicked(fragment: FeedFragment) {
        // Saves a pending REPORT action for the current item, then starts login. After login,
        // handlePendingVideoAction opens the report sheet if the item is still on screen.
        val exploreViewModel = fragment.feedItems?.get(fragment.feedScrollView?.currentItem ?: 0)
        val convId = exploreViewModel?.convId ?: ""

        SDKSettings.pendingVideoAction= VideoActionModel(
            VideoActionType.REPORT,
            convId,
            "",
            ""
        )

        KSLoginFlow(fragment.activity as Activity, FeedFragmentShowDialogForLoginToReportClosure1x1(fragment),"feed","","")
    }

    fun sendReport(reportType: Int) {
        // Logs "Video Reported" and, for loops, posts the report with content type 2 and the
        // reason's type and text. reportStartTime records when it was sent.
        try {
            if (moreOptionsBottomSheetDialog != null) {
                bottomSheetDialog!!.dismiss()
            }

            val properties = Properties()
            properties.put("content_id", contentId)
            properties.put("content_category", "loop")
            properties.put("event_record_screen", "feed")
            properties.put("event_target_screen", "none")
            if ("Video Reported".equals(
                    "Report Video Clicked",
                    ignoreCase = true
                )
            ) {
                properties.put("reason", reportReason)
            }
            GenuInApplication.getInstance()
                .sendEventLogs("Video Reported", properties)

            if (currentVideoType == ExploreVideoType.LOOP || currentVideoType == ExploreVideoType.CLICKABLE_POST) {
                reportStartTime = System.currentTimeMillis()
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("content_id", contentId)
                    jsonObject.put("type", 2)

                    val feedbackObject = JSONObject()
                    feedbackObject.put("type", reportType)
                    feedbackObject.put("text", reportReason)
                    jsonObject.put("feedback", feedbackObject)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                BaseAPIService(
                    getContext(), "report", Utility.getRequestBody(jsonObject.toString()),
                    true, FeedFragmentCallSendReportClosure(this), "POST", true,
                )
            }
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }

    fun manageSparkUnSpark(sparked: Boolean) {
        // Guests are paused and sent to login with the spark pending. For loops, false unsparks a
        // sparked post. true always goes to the spark branch, so a double tap on an already
        // sparked post sends the spark again. The count text follows the model.
        if (sparked) {
            markGestureShown(GestureType.DOUBLE_TAP_GESTURE)
        }
        val currentPosition = feedScrollView!!.currentItem
        val exploreViewModel = feedItems!![currentPosition]
        if (!SDKSettings.isLoggedIn(activity as Context)) {
            cancelCustomStartTimer()
            pauseCurrentVideo(false)
            KSLoginFlow(activity as Activity, FeedFragmentManageSparkUnSparkClosure(this, sparked),"feed","SPARK",exploreViewModel)
        } else if (exploreViewModel.type == ExploreVideoType.LOOP || exploreViewModel.type == ExploreVideoType.CLICKABLE_POST) {
            if (sparked) {
                val textureVideoView = getTextureVideoView(feedScrollView?.currentItem ?: 0)
                val videoHeight = textureVideoView?.height ?: 0
                val location = IntArray(2)
                textureVideoView?.getLocationOnScreen(location)
                // Places the toast at the video's vertical centre, measured from below the status
                // bar. Example: height 1800, top 0 and a 72 px status bar give 828.
                Utility.showReactionToast(activity, videoHeight / 2 + location[1] - Utility.getStatusBarHeight(activity))
            }
            val loopsModel = exploreViewModel.obj as LoopsModel
            if (loopsModel.messages != null && loopsModel.messages!!.size > 0) {
                val messageModel = loopsModel.messages?.get(if (loopsModel.messages != null) {loopsModel.messages!!.size-1} else {0})
                if (messageModel != null) {
                    if (messageModel.isSparked && !sparked) {
                        sparkView?.setUnSpark(true)
                        messageModel.sparkStatus = false
                        SparkManager.spark(requireActivity(), messageModel, messageModel.getMessageId()!!, SparkContentType.CONVERSATION_VIDEO.value, false, "feed")
                    } else {
                        sparkView?.setSpark(true)
                        if (!messageModel.isSparked) {
                            messageModel.sparkStatus = true
                        }
                        SparkManager.spark(requireActivity(), messageModel, messageModel.getMessageId()!!, SparkContentType.CONVERSATION_VIDEO.value, true, "feed")
                    }
                    if (!TextUtils.isEmpty(messageModel.sparkCount)) {
                        sparkTextView?.text = Utility.formatNumber(messageModel.sparkCount?.toLong() ?: 0L)
                    }
                    try {
                        // The screenshot is refreshed 300 ms later, once the spark button has
                        // redrawn.
                        Handler(Looper.getMainLooper()).postDelayed({ updateReactionImage(this) }, 300)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun resetVideoPlayer(position: Int) {
        // Rewinds, pauses and hides (alpha 0) the page's player, which resumeCurrentVideo reads as
        // "not started". An expanded description is collapsed back to one line.
        getTextureVideoView(position)?.let { textureView ->
            if (textureView.player != null) {
                textureView.player?.seekTo(0)
                textureView.player?.playWhenReady = false
                textureView.alpha = 0f
                val descView = descText(position)
                val singleDescView = singleDescText(position)
                val overlayView = overlayLayout(position)
                if (descView != null && singleDescView != null && overlayView != null) {
                    overlayView.visibility = View.GONE
                    descView.visibility = View.GONE
                    singleDescView.visibility = View.VISIBLE
                }
            }
        }
    }

    fun resetLoopMessageCounts(position: Int) {
        // For the page just left, the play count goes back to 0 and the link-out timer may start
        // again. -1, meaning no page yet, is skipped.
        if (position == -1) {
            return
        }
        try {
            val exploreViewModel = feedItems?.get(position) ?: ExploreViewModel<Any>()
            if (exploreViewModel.type == ExploreVideoType.LOOP || exploreViewModel.type == ExploreVideoType.CLICKABLE_POST) {
                val loopsModel = exploreViewModel.obj as LoopsModel
                if (loopsModel.getMessages() != null && loopsModel.getMessages()?.size?:0 > 0) {
                    val messageModel = loopsModel.getMessages()?.get(if (loopsModel.getMessages() != null) loopsModel.getMessages()!!.size - 1 else -1)
                    messageModel?.setVideoPlayCount(0)
                    messageModel?.isLinkoutTimerInitiated = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateMuteState(showToast: Boolean) {
        // The clickable-post counterpart of applyAudioMuteState: volume, adapter flag, optional
        // toast, and the bottom button's icon.
        val textureVideoView = getTextureVideoView(feedScrollView?.currentItem ?: 0)
        if (textureVideoView != null && textureVideoView.player != null) {
            textureVideoView.player?.volume = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) 0f else 1f
        }
        feedAdapter?.setMuted(GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS)
        if (showToast) {
            if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED) {
                tapIconView?.let { Utility.showTapIconToast(it, com.lanmedor.sdk.R.drawable.ic_mute) }
            } else if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.UNMUTED) {
                tapIconView?.let { Utility.showTapIconToast(it, com.lanmedor.sdk.R.drawable.ic_unmute) }
            }
        }
        if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.UNMUTED) {
            playPauseIcon?.setImageResource(com.lanmedor.sdk.R.drawable.ic_unmute)
        } else {
            playPauseIcon?.setImageResource(com.lanmedor.sdk.R.drawable.ic_mute)
        }
    }

    val currentOverlayLayout: RelativeLayout?
        get() = feedScrollView!!.findViewWithTag("overlay" + feedScrollView!!.currentItem)

    val hostActivity: FragmentActivity? get() = activity
    var cardView: CardView? = null
    var constraintLayout: ConstraintLayout? = null
    var textView: TextView? = null
    var lastLinkOutTime: Long = 0

    fun openAppSettings(dialog: DialogInterface, which: Int) {
        // Opens this app's details page in system settings, from the storage permission dialog.
        val intent = Intent()
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", hostActivity?.packageName, null)
        intent.setData(uri)
        startActivity(intent)
    }

    fun resumePlayback() {
        // Acts only after refreshFeed2. The page at selectedPosition resumes at lastLinkOutTime,
        // saved before trimming, and both values are then reset.
        if (this.isSocialLinkOpen) {
            val holder = selectedPosition.let { getTextureVideoView(selectedPosition) }
            if (holder != null && holder.player != null) {
                holder.player?.playWhenReady = true
                holder.player?.seekTo(lastLinkOutTime)
            }
            lastLinkOutTime = 0
            isSocialLinkOpen = false
        }
    }

    // Runs when the launched activity returns; suggests communities again on success
    fun handleActivityResult(result: ActivityResult) {
        // Results other than RESULT_OK change nothing. The adapter must exist, because its
        // suggested communities are passed along.
        if (result.resultCode != Activity.RESULT_OK) return
        FeedViewModel.getInstance()?.getViewModelBaseOnFeedId((feedOptionsManager?.feedMenuPosition ?: 0)
        )?.let {
            ContentSuggestionsViewModel.suggestCommunities(
                requireContext(), it, FeedFragmentRegisterActivityCallBackClosure1x1(this), true,
                feedAdapter!!.suggestedCommunities)
        }
    }

    fun dismissDialog(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }

    // DIALOG DISMISS AND ITS RESUME
    fun dismissDialog(dialogInterface: DialogInterface) {
        dialogInterface.dismiss()
    }

    fun resumeAfterDismiss(dialogInterface: DialogInterface) {
        playCurrentVideo()
    }

    fun resumeAfterDismissDialog(dialogInterface: DialogInterface) {
        playCurrentVideo()
    }

    fun resumeAfterDialogClose(dialog: DialogInterface) {
        playCurrentVideo()
    }

    fun onVideoDeleteCancelClicked(videoDeleteDialog: Dialog, view: View) {
        videoDeleteDialog.dismiss()
        playCurrentVideo()
    }

    fun onReportDialogClosed(dialog: DialogInterface) {
        // Resumes playback and logs the close with the current content id.
        playCurrentVideo()
        val properties = Properties()
        properties.put("content_id", contentId)
        properties.put("content_category", "loop")
        properties.put("event_record_screen", "feed")
        properties.put("event_target_screen", "none")
        if ("Report Video Closed".equals("Report Video Clicked", ignoreCase = true)) {
            properties.put("reason", reportReason)
        }
        GenuInApplication.getInstance().sendEventLogs("Report Video Closed", properties)
    }

    fun onMoreOptionCancelClicked(view: View) {
        // Throttled like the other sheet actions; it resumes playback, closes the sheet and logs
        // the cancel.
        if (Utility.isMultipleTimeClicked()) {
            return
        }
        playCurrentVideo()
        if (moreOptionsBottomSheetDialog != null) {
            moreOptionsBottomSheetDialog!!.dismiss()
        }
        Utility.sendSegmentMoreOptionCancelClicked("feed")
    }

    fun onEditLoopClicked(exploreVideoModel: ExploreViewModel<*>, view: View) {
        // Edits the loop's newest message. The launcher's result returns to onEditResult.
        if (Utility.isMultipleTimeClicked()) {
            return
        }
        moreOptionsBottomSheetDialog?.dismiss()
        val loop = exploreVideoModel.obj as LoopsModel
        val loopMessageList = loop.messages
        val message = loopMessageList?.get(loopMessageList.size - 1)
        val intent = Intent(hostActivity, EditLoopPostActivity::class.java)
        intent.putExtra("loop", loop)
        intent.putExtra("community_model", loop.community)
        intent.putExtra("message", message)
        intent.putExtra(
            "record_screen",
            "feed_profile"
        )
        editLoopLauncher?.launch(intent)
        activity?.overridePendingTransition(
            com.lanmedor.sdk.R.anim.slide_in_right,
            com.lanmedor.sdk.R.anim.slide_out_left
        )
    }

    fun onDownloadClicked(exploreVideoModel: ExploreViewModel<*>, view: View) {
        // Only loops and clickable posts have an mp4 URL. Without permission, the request goes
        // through permissionLauncher and handleStoragePermissionResult finishes the save.
        if (Utility.isMultipleTimeClicked()) {
            return
        }
        moreOptionsBottomSheetDialog?.dismiss()
        downloadUrl = ""
        val type = exploreVideoModel.type
        if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
            downloadUrl = (exploreVideoModel.obj as LoopsModel).mp4Url
        }
        downloadVideo = DownloadVideo(hostActivity)
        downloadVideo!!.setDownloadListener(FeedFragmentOpenBottomSheetDialogClosure4x1(this))
        if (!TextUtils.isEmpty(downloadUrl)) {
            if (downloadVideo != null && !downloadVideo!!.isPermissionGranted()) {
                permissionLauncher?.launch("android.permission.WRITE_EXTERNAL_STORAGE")
            } else {
                downloadVideo?.saveDownloadedLoopVideoToGallery(downloadUrl)
            }
        }
    }

    fun onReportClicked(view: View) {
        // Logs "Report Video Clicked" for the current item first.
        if (Utility.isMultipleTimeClicked()) return
        moreOptionsBottomSheetDialog?.dismiss()
        val properties = Properties()
        logFeedEvent("Report Video Clicked", properties, feedScrollView?.currentItem ?: 0)

        // Guests using the SDK get the login dialog instead of the report sheet
        if (!SDKSettings.isFromSdk || SDKSettings.isLoggedIn(requireContext())) {
            openBottomSheetDialogForReport()
        } else {
            showLoginDialog()
        }
    }

    fun onNotInterestedUndoClicked(contentId: String, position: Int, view: View) {
        // Reverts the choice on the server, then takes the id out of the stored list.
        updateNotInterested(contentId, position, false, 0, "", "")
        val notInterestedList = SharedPrefUtils.getArrayPrefs(hostActivity, "not_interested_list")
        notInterestedList.remove(contentId)
        SharedPrefUtils.setArrayPrefs(hostActivity, "not_interested_list", notInterestedList)
    }

    // EVENT HANDLERS
    fun onCommunityCreated(event: CommunityCreateEvent) {
        // Adds the new community to the options manager's list.
        feedOptionsManager?.addCommunity(event.communityModel)
    }

    fun onCommunityMembershipChanged(event: CommunityMembershipEvent) {
        // The selector list follows membership: a join adds the community and a leave removes it
        // by id.
        if (event.isJoined) {
            feedOptionsManager?.addCommunity(event.communityModel)
        } else {
            feedOptionsManager?.removeCommunity(event.communityModel?.communityId ?: "")
        }
    }

    fun onCommunityDeleted(event: CommunityDeleteEvent) {
        feedOptionsManager?.removeCommunity(event.communityId)
    }

    fun onCommentCountUpdated(event: FeedCommentCountEvent) {
        // Finds the first loop whose first message matches the event. With no match the cast
        // throws and the catch leaves everything unchanged. The count text is found by tag at the
        // item's index.
        try {
            // Find the loop whose first message matches the event
            val exploreVideoModel = feedItems?.firstOrNull { item ->
                val model = item as ExploreViewModel
                model.obj is LoopsModel &&
                    (model.obj as LoopsModel).messages?.get(0)?.messageId == event.messageId
            }
            (exploreVideoModel?.obj as LoopsModel).commentsCount = event.count.toString()
            val index = feedItems?.indexOf(exploreVideoModel)
            val tvCommentCount = feedScrollView?.findViewWithTag<TextView?>("tv_comment_count$index")
            tvCommentCount?.text = Utility.formatNumber(event.count)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun postPlayPauseIconRefresh() {
        playPauseIcon?.post { refreshPlayPauseIcon() }
    }

    fun muteAudio(muteUnMuteSelf: Boolean) {
        // true records MUTED_BY_AUDIO_FOCUS, which the next page change or a volume change undoes.
        // false records a user MUTED. End-of-feed pages are skipped.
        if (isEndOfFeedShowing()) {
            return
        }
        if (muteUnMuteSelf) {
            GenuinAudioManager.currentAudioStatus = FeedAudioStatus.MUTED_BY_AUDIO_FOCUS
        } else {
            GenuinAudioManager.currentAudioStatus = FeedAudioStatus.MUTED
        }
        val position =
            if (feedScrollView != null) feedScrollView!!.getCurrentItem() else 0
        val exploreVideoModel =
            if (feedItems != null) feedItems!![position] else null
        if (exploreVideoModel?.type == ExploreVideoType.LOOP) {
            applyAudioMuteState(true)
        } else if (exploreVideoModel?.type == ExploreVideoType.CLICKABLE_POST) {
            updateMuteState(true)
        }
    }

    val rtBottomLayout: RelativeLayout?
        get() {
            if (feedScrollView == null) return null
            val position = feedScrollView!!.getCurrentItem()
            return feedScrollView!!.findViewWithTag<RelativeLayout?>("ll_rt_bottom$position")
        }

    fun getSingleDescText(idx: Int): TextView? {
        return feedScrollView!!.findViewWithTag<TextView?>("tv_desc_single$idx")
    }

    val muteButton: ImageView?
        get() = feedScrollView!!.findViewWithTag<ImageView?>("iv_mute" + feedScrollView!!.getCurrentItem())

    fun getAdLinkOutPreview(): CardView? {
        if (feedScrollView == null) return null
        val position = feedScrollView!!.getCurrentItem()
        return feedScrollView!!.findViewWithTag<CardView?>("card_ad_link_out_preview$position")
    }

    fun getDescText(idx: Int): TextView? {
        return feedScrollView!!.findViewWithTag<TextView?>("tv_desc$idx")
    }

    fun getAdLinkOutPreviewAt(idx: Int): CardView? {
        if (feedScrollView == null) return null
        return feedScrollView!!.findViewWithTag<CardView?>("card_ad_link_out_preview$idx")
    }

    fun refreshFeed2(fromPosition: Int) {
        // Refreshes a menu by trimming the list to its last ten items and fetching. The current
        // video's position is saved so resumePlayback can seek back. Example: 25 items with
        // selectedPosition 18 remove 15 and leave selectedPosition at 3.
        FeedViewModel.getInstance()?.getViewModelBaseOnFeedId((feedOptionsManager?.feedMenuPosition ?: 0))?.pageSession = ""
        FeedViewModel.getInstance()?.managementForRefreshFeed(fromPosition)

        // Keep only the last 10 items
        if (feedItems!!.size > 10) {
            val removeCount = feedItems!!.size - 10
            var firstPosition = selectedPosition
            if (firstPosition < 0) firstPosition = 0
            selectedPosition = firstPosition
            val rt = "$firstPosition"?.let { getTextureVideoView(firstPosition) }
            if (rt != null && rt.player != null) {
                lastLinkOutTime = rt.player!!.currentPosition
            }
            selectedPosition = selectedPosition - removeCount
            if (selectedPosition < 0) selectedPosition = 0
            feedItems!!.removeAll(feedItems!!.subList(0, removeCount))
            if (feedAdapter != null) {
                feedAdapter!!.notifyItemRangeRemoved(0, removeCount)
                feedAdapter!!.notifyItemRangeChanged(0, feedItems!!.size)
            }
        }
        this.isSocialLinkOpen = true
        discoverVideos(false)
    }

    fun updateDescVisibility(show: Boolean) {
        // Switches between the one-line and the full description. All three views must be bound.
        val tv = getCurrentDescriptionView()
        val singleLayout = getSingleDescLayout()
        val overlay = getCurrentOverlayLayout()
        if (tv == null || singleLayout == null || overlay == null) return
        if (show) {
            overlay.visibility = View.VISIBLE
            tv.visibility = View.VISIBLE
            // Defer scroll to top until after the layout pass
            tv.post { scrollToTop(tv) }

            singleLayout.visibility = View.GONE
        } else {
            overlay.visibility = View.GONE
            tv.visibility = View.GONE
            singleLayout.visibility = View.VISIBLE
        }
    }

    private var relativeLayout: RelativeLayout? = null
    private var fragmentView: View? = null
    var linearLayout: LinearLayout? = null
    private var labelTextView: TextView? = null
    private val profilePictureView: DisplayPictureView? get() = displayPictureView
    private var pendingJoinCommunityId: String? = null
    private var postLoginState: Int = 0

    fun onDialogDismissResume(fragment: FeedFragment, di: DialogInterface) {
        fragment.playCurrentVideo()
    }

    fun onDeleteLoopClick(errorDialog: Dialog, fragment: FeedFragment, view: View) {
        // Sends DELETE conversation with the chat_id. Success removes the item by its feed id, and
        // failure resumes playback.
        errorDialog.dismiss()
        //deleting a loop
        try{
            val feedItem = fragment.feedItems!![fragment.feedScrollView!!.currentItem]

            val parameters: MutableMap<String, Any?> = HashMap()
            parameters["chat_id"] = feedItem.feedId
            BaseAPIService(
                fragment.activity,
                "conversation",
                true,
                parameters,
                fragment.callDeleteLoop(feedItem),
                "DELETE_WITH_QUERY",
                true
            )
        }catch (e:Exception){
            Utility.showLogException(e)
        }
    }

    fun onBottomSheetDismissed(fragment: FeedFragment, di: DialogInterface){
        fragment.playCurrentVideo()
    }

    fun onBottomSheetResumeClick(fragment: FeedFragment, view: View) {
        fragment.bottomSheetDialog?.dismiss()
        fragment.playCurrentVideo()
    }

    fun onErrorDialogRetry(errorDialog: Dialog, fragment: FeedFragment, view: View) {
        errorDialog.dismiss()
        fragment.playCurrentVideo()
    }

    fun restoreNotInterested(
        fragment: FeedFragment,
        contentId: String,
        position: Int,
        view: View
    ) {
        // The undo of the community reason: the server call with false, then the id leaves the
        // stored list.
        fragment.sendNotInterested(contentId, position, false, 0, "", "")
        // save in shared prefs
        val notInterestedPostIds = SharedPrefUtils.getArrayPrefs(
            fragment.activity,
            "not_interested_list"
        )
        // remove if already present
        notInterestedPostIds.remove(contentId)
        SharedPrefUtils.setArrayPrefs(
            fragment.activity,
            "not_interested_list",
            notInterestedPostIds
        )
    }

    // Reloads the selected menu feed from its first page unless a load is already running
    fun refreshFeedForMenu(fragment: FeedFragment){
        // The community feed is never reloaded here. A running request also blocks the reload.
        if((fragment.feedOptionsManager?.feedMenuPosition ?: 0) != 1000){
            val feed = FeedViewModel.instance?.getViewModelBaseOnFeedId(fragment.feedOptionsManager?.feedMenuPosition ?: 0)
            if(feed != null && feed.apiStatus != FeedViewModel.APIStatus.IN_PROGRESS) {
                feed.feedItems.clear()
                feed.pageSession = ""
                fragment.feedLoadPending = false
                FeedViewModel.instance?.feedForMenuItem(
                    fragment.activity,
                    fragment.feedOptionsManager?.feedMenuPosition ?: 0,
                    true
                )
            }
        }
    }

    fun applyAudioMuteState(isMuteByAudioFocus: Boolean) {
        // Applies the global status to the current loop: volume, the mute icons on it and on loop
        // neighbours, and the adapter flag. true also shows a toast and logs "Muted" or "Unmuted".
        // In play/pause mode the method stops after setting the volume.
        if (isMuteByAudioFocus) {
            if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED) {
                tapIconView?.let { Utility.showTapIconToast(it, com.lanmedor.sdk.R.drawable.ic_mute) }
            } else if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.UNMUTED) {
                tapIconView?.let { Utility.showTapIconToast(it, com.lanmedor.sdk.R.drawable.ic_unmute) }
            }
        }
        val position = feedScrollView!!.currentItem
        val textureVideoView = getTextureVideoView(position)
        if (textureVideoView != null) {
            if (textureVideoView.player != null) {
                textureVideoView.player!!.volume =
                    if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) 0f else 1f
            }
        }
        if (SDKSettings.tapBehaviorType() != TapBehaviorType.MUTE_UNMUTE) return

        //for current video
        val view = findMuteIcon(position)
        if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
            if (!isOverlayVisible()) {
                // The icon appears 300 ms later.
                Handler(Looper.getMainLooper()).postDelayed({
                        updateAudioIcon(view)
                    }, 300)
            } else{
                view?.visibility = View.GONE
            }
        } else {
            view?.visibility = View.GONE
        }

        //for previous video icon
        try {
            var siblingView = findMuteIcon(position - 1)
            if (siblingView != null) {
                val viewType = feedItems?.get(position - 1)?.type
                if (viewType == ExploreVideoType.LOOP) {
                    siblingView.visibility = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }

            // for next video icon
            siblingView = findMuteIcon(position + 1)
            if (siblingView != null) {
                val viewType = feedItems?.get(position + 1)?.type
                if (viewType == ExploreVideoType.LOOP) {
                    siblingView.visibility = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        feedAdapter?.setMuted(GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS)

        if (isMuteByAudioFocus) {
            val status =
                if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) "Muted" else "Unmuted"
            logFeedEvent(status, Properties(), feedScrollView!!.currentItem)
        }
    }

    fun onNotInterestedCommunityClick(
        bottomSheetDialogNotInterested: BottomSheetDialog,
        fragment: FeedFragment,
        contentId: String,
        position: Int,
        view: TextView,
        communityId: String?,
        feedItem: ExploreViewModel<*>,
        bottomNotInterestedView: View?
    ) {
        // Reason 2, sent with the community id as the profile id.
        bottomSheetDialogNotInterested.dismiss()
        fragment.playCurrentVideo()

        // send not interested api
        fragment.sendNotInterested(contentId, position, true, 2, view.text.toString(), communityId)

        Utility.showNotInterestedSnackBar(
            fragment.activity,
            feedItem.feedThumbnail,
            View.OnClickListener { clickedView ->
                restoreNotInterested(fragment, contentId, position, clickedView)
            })
    }

    fun onNotInterestedClick2(
        bottomSheetDialogNotInterested: BottomSheetDialog,
        fragment: FeedFragment,
        contentId: String,
        position: Int,
        view: TextView,
        feedItem: ExploreViewModel<*>,
        bottomNotInterestedView: View?
    ) {
        // Reason 4, "other", sent without an id.
        bottomSheetDialogNotInterested.dismiss()
        fragment.playCurrentVideo()

        // send not interested api
        fragment.sendNotInterested(contentId, position, true, 4, view.text.toString(), "")
        Utility.showNotInterestedSnackBar(
            fragment.activity,
            feedItem.feedThumbnail,
            View.OnClickListener { clickedView ->
                undoNotInterestedPost(fragment, contentId, position, clickedView)
            })

    }

    fun undoNotInterested2(
        fragment: FeedFragment,
        contentId: String,
        position: Int,
        view: View
    ) {
        // revert not interested
        fragment.sendNotInterested(contentId, position, false, 0, "", "")
        // save in shared prefs
        val notInterestedPostIds = SharedPrefUtils.getArrayPrefs(
            fragment.activity,
            "not_interested_list"
        )
        // remove if already present
        notInterestedPostIds.remove(contentId)
        SharedPrefUtils.setArrayPrefs(
            fragment.activity,
            "not_interested_list",
            notInterestedPostIds
        )

    }

    fun onMoreOptionsActionClick(fragment: FeedFragment, view: View){
        // noOfVideos is compared as the string "1".
        if (Utility.isMultipleTimeClicked()) return
        fragment.moreOptionsBottomSheetDialog?.dismiss()
        // the loop's last post goes with its loop
        val loop = fragment.feedItems!![fragment.feedScrollView!!.currentItem].obj as? LoopsModel
        if (loop?.group?.noOfVideos == "1") fragment.manageLastVideoDelete() else fragment.showDeletePostDialog()
    }

    fun onSheetDismissed(fragment: FeedFragment, di: DialogInterface) {
        fragment.playCurrentVideo()
    }

    fun onDeleteVideoClick(mVideoDeleteDialog: Dialog, fragment: FeedFragment, view: View) {
        // Sends DELETE conversation/video with videoId and chat_id. Success removes the video by
        // its id, and failure resumes playback.
        mVideoDeleteDialog.dismiss()
        //deleting a video
        try{
            val parameters: MutableMap<String, Any?> = HashMap()
            val feedItem = fragment.feedItems!![fragment.feedScrollView!!.currentItem]
            val videoId = feedItem.convId
            parameters["videoId"] = videoId
            parameters["chat_id"] = feedItem.feedId
            BaseAPIService(
                fragment.activity,
                "conversation/video",
                true,
                parameters,
                fragment.callDeleteVideo(videoId),
                "DELETE_WITH_QUERY",
                true
            )
        }catch (e:Exception){
            Utility.showLogException(e)
        }

    }

    fun getCurrentPreviewImage(): ImageView? {
        // The seek-preview image of the current page, or null before the scroller is set.
        val scrollView = feedScrollView
        var previewImage: ImageView? = null
        if (scrollView != null) {
            previewImage = scrollView.findViewWithTag<ImageView>("iv_preview_image" + scrollView.currentItem)
        }
        return previewImage
    }

    fun dismissGestureTooltip(fragment: FeedFragment) {
        // Timeout of the home-menu tooltip: closing it also records that step as done.
        if (fragment.isAdded) {
            if (fragment.gestureTooltip?.isShowing == true) {
                fragment.gestureTooltip?.dismiss()
            }
            fragment.markGestureShown(GestureType.HOME_MENU_GESTURE)
        }
    }

    fun getLinkOutPreviewCard(position: Int): CardView? {
        // Link-out preview card of the page at a position, found by tag.
        return feedScrollView?.findViewWithTag<CardView>("card_link_out_preview$position")
    }

    fun getCurrentCtaCard(): CardView? {
        val scrollView = feedScrollView
        var ctaCard: CardView? = null
        if (scrollView != null) {
            ctaCard = scrollView.findViewWithTag<CardView>("card_cta" + scrollView.currentItem)
        }
        return ctaCard
    }

    fun getBottomLayoutAt(position: Int): RelativeLayout? {
        return feedScrollView?.findViewWithTag<RelativeLayout>("ll_rt_bottom$position")
    }

    fun onWalletPointsEvent(fragment: FeedFragment, event: WalletPointsEvent) {
        // Guests never see the wallet. Logged-in users see it with the new balance.
        if (SDKSettings.isLoggedIn(fragment.requireContext())) {
            fragment.walletCard?.visibility = View.VISIBLE
            fragment.titleText?.setText(event.currentBalance)
        } else {
            fragment.walletCard?.visibility = View.GONE
        }
    }

    fun onLoginFlowEvent(event: KSLoginFlowEvent, fragment: FeedFragment) {
        // On login: reload brands, connect the socket and identity unless that is already done,
        // rebuild the popup and avatar, fetch notifications, run the pending action, fetch the
        // wallet balance for non-brand profiles, and draw a new interruption target. Otherwise the
        // event asks for the mini-profile check or, after the guidelines, a reload 300 ms later.
        if (event.isLogin) {
            FeedViewModel.instance?.feedBrandsList(fragment.activity)
            if (!event.isIdentityAndSocketDone) {
                SocketManager.socketConnectDisconnect(fragment.requireContext())
                GenuInApplication.instance.setIdentity()
            }
            fragment.profilePopupManager = null
            fragment.profilePopupManager = fragment.profilePictureView?.let {
                ProfilePopupManager(fragment.requireActivity(), it)
            }
            fragment.feedOptionsManager?.prepareStickyOption()
            fragment.loadProfilePicture()
            fragment.updateNotificationCount()
            if (SDKSettings.isBrandGuidelinesAccept) {
                fragment.handlePendingVideoAction()
            }
            val brandModel: BrandModel? = fragment.activity?.let {
                SwitchProfileManager.isCurrentUserBrandProfile(it)
            }
            WalletManager.isBrandProfile = brandModel != null
            if (WalletManager.isWalletEnabled() && !WalletManager.isBrandProfile) {
                fragment.activity?.let { WalletManager.callAPIToGetWalletBalance(it) }
            }
            fragment.postLoginState = 1
            fragment.interruptionCounter =
                InterruptProfileCompletionManager.nextInterruptionCounter(fragment.requireActivity())
        } else if (event.shouldCallMiniProfile) {
            fragment.verifyTokenAndStartFetchFeed(false)
        } else if (event.isBrandGuidelineAccept) {
            Handler(Looper.getMainLooper()).postDelayed({
                reloadFeed(fragment)
            }, 300)
        }
    }

    fun onCommunityJoinUnJoin(event: CommunityJoinUnJoinEvent, fragment: FeedFragment) {
        // Leaving the selected community switches to the first tab and clears the selection. A
        // join matching pendingJoinCommunityId schedules the menu reload through onApiComplete.
        if (!event.isJoin) {
            val communityId = event.communityId
            val selectedCommunityId = fragment.feedOptionsManager?.selectedCommunityId ?: ""
            // the left community is the one on screen, so fall back to the first tab
            if (communityId == selectedCommunityId) {
                fragment.switchFeedMenu(FeedViewModel.instance?.firstTabId ?: 0, null)
                fragment.feedOptionsManager?.selectedCommunityId = ""
                fragment.feedOptionsManager?.selectedCommunity = null
            }
        } else if (event.communityId.equals(fragment.pendingJoinCommunityId, true)) {
            fragment.onApiComplete(true)
            fragment.pendingJoinCommunityId = ""
        }
    }

    var topLayout: LinearLayout? = null
    var menuIcon: ImageView? = null
    var feedContainer: ConstraintLayout? = null
    var currentFeedKey: String = ""

    /**
     * Refreshes the feed when requested, otherwise resumes or reloads it for the current user.
     */
    fun resumeFeed2(doOnResume: Boolean) {
        // Runs only when asked to or visible. A global refresh flag clears the list and refetches.
        // Logged-in users whose profile still needs the community-request steps go through
        // verifyTokenAndStartFetchFeed; everyone else resumes through loadFeedData.
        MiniViewManager.dismissPIP()
        applyGestureSettings()

        if (doOnResume || isVisible) {

            isFeedRefreshing = false
            Utility.showLog("Tag", "On Resume Called $feedOptionsManager?.feedMenuPosition ?: 0")
            if (Constants.IS_FEED_REFRESH) {
                Constants.IS_FEED_REFRESH = false
                feedItems!!.clear()
                FeedViewModel.getInstance()?.startLaunchMillis = System.currentTimeMillis()
                if (childFragmentManager.backStackEntryCount == 0) {
                    FeedViewModel.getInstance()?.resetCurrentFeed(feedOptionsManager?.feedMenuPosition ?: 0)
                    discoverVideos(true)
                }
            }
            else if (SDKSettings.isLoggedIn(requireContext()) && SDKSettings.brandConfigs !=null) {
                updateNotificationCount()
                val userModel = Gson().fromJson(
                    SharedPrefUtils.getStringPreference(hostActivity, "user_object"),
                    UserModel::class.java
                )

                SDKSettings.cbRequestStatus = userModel.cbRequestStatus
                SDKSettings.isOnboardingTopicSelectionDone = userModel.onboardingTopics
                SDKSettings.isBrandGuidelinesAccept = userModel.isBrandGuidelinesAccept
                SDKSettings.isUsernameGenerated = userModel.isUsernameGenerated


                var isCommunityReqFlow = true
                if (!userModel.isUsernameGenerated && userModel.isBrandGuidelinesAccept && userModel.onboardingTopics && userModel.cbRequestStatus == CBRequestStatus.REQUEST_APPROVED.value) {
                    isCommunityReqFlow = false
                }
                // The check is skipped while a mini-profile request object already exists.
                if (isCommunityReqFlow && apiService == null) {
                    verifyTokenAndStartFetchFeed(true)
                    if (feedAdapter != null) {
                        resumeCurrentVideo()
                        updateOverlayVisibility()
                    }
                } else {
                    loadFeedData()
                }
            } else {
                loadFeedData()
            }
        }
    }

    fun switchFeedMenu(index: Int, communityModel: CommunityModel?) {
        // Saves where the old menu stood, one page back when on an end-of-feed page and never
        // below 0. It then switches listener, title and avatar, and rebuilds the list from the new
        // menu's master array before loading. A different community clears the cached community
        // list.
        gestureLayout?.visibility = View.GONE
        loadingAnimation?.visibility = View.GONE
        emptyStateLayout?.visibility = View.GONE

        selectedPosition = -1
        linkOutIds.clear()
        cancelCustomStartTimer()

        val menuVO = FeedViewModel.getInstance()
            ?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
        if (menuVO != null) {
            if (feedItems!!.size > 0) {
                val currentPos = feedItems!![feedScrollView!!.currentItem]
                if (currentPos.type == ExploreVideoType.END_OF_FEED_LOOPS || currentPos.type == ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL || currentPos.type == ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL) {
                    menuVO.lastPos = feedScrollView!!.currentItem - 1
                } else {
                    menuVO.lastPos = feedScrollView!!.currentItem
                }
                if (menuVO.lastPos < 0) {
                    menuVO.lastPos = 0
                }
                menuVO.isEndOfResults = false
                selectedPosition = -1
            }
        }
        if (feedOptionsManager != null) feedOptionsManager!!.feedMenuPosition = index
        FeedViewModel.getInstance()?.clearFeedDataListeners()

        if (index == 1000) {
            if (communityModel != null) {
                captionText?.setText(communityModel.name)
                communityDisplayPicture!!.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(communityModel.dp)) communityDisplayPicture!!.setDpWithImage(
                    hostActivity,
                    false,
                    communityModel.dp,
                    communityModel.dp,
                    false
                )
                else communityDisplayPicture!!.setDpWithInitials(
                    hostActivity,
                    communityModel.name,
                    communityModel.colorCode,
                    communityModel.textColorCode
                )

                FeedViewModel.getInstance()?.feedCommunityVideoListener = this
                if (FeedViewModel.getInstance()?.currentlyLoadedCommunity != communityModel.communityId) {
                    FeedViewModel.getInstance()?.masterCommunityVideosArr?.clear()
                    FeedViewModel.getInstance()?.statusForCommunityVideos = FeedViewModel.APIStatus.NONE
                } else {
                    if (FeedViewModel.getInstance()?.masterCommunityVideosArr != null && FeedViewModel.getInstance()?.masterCommunityVideosArr?.isEmpty() ?: false) {
                        FeedViewModel.getInstance()?.statusForCommunityVideos = FeedViewModel.APIStatus.NONE
                    }
                }
            }
        } else {
            FeedViewModel.getInstance()?.feedForYouListener = this
            captionText?.text = FeedViewModel.getInstance()?.getTabTitle(index)
            communityDisplayPicture!!.visibility = View.GONE
        }

        isCommentsOpen = false
        feedScrollView!!.setScrollConfig(DSVScrollConfig.ENABLED)
        isScrollEnabled = true
        setLoadedFeedData(pendingFeedItems, true)
        endOfFeedResultCalled = false
        isJoinedCommunity = false
        feedLoadPending = false
        isWaitingForNewFeed = false
        feedItems?.clear()
        feedAdapter = null
        FeedViewModel.getInstance()
            ?.getMasterDiscoverArr(feedOptionsManager?.feedMenuPosition ?: 0)
            ?.let { feedItems?.addAll(it) }
        bindFeedAdapter(0)
        collectLinkOutIds(0)
        loadFeedContent(true)

    }

    fun callGetLinkOutDetails() {
        // Sends the collected ids as linkouts_ids[0], linkouts_ids[1] and so on, with missing ids
        // as 0. The earlier request is cancelled, and an empty list sends nothing.
        try {
            commentApiService?.cancelCall()
            val parms: MutableMap<String?, Any?> =
                HashMap<String?, Any?>()
            for (i in linkOutIds.indices) {
                parms["linkouts_ids[$i]"] = linkOutIds.get(i) ?: 0
            }
            if (parms.isEmpty()) return
            commentApiService = BaseAPIService(
                hostActivity,
                "linkouts",
                true,
                parms,
                FeedFragmentCallGetLinkOutDetailsClosure(this),
                "GET_DATA",
                false
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showLinkOutPreview(messageModel: MessageModel) {
        // Uses the message's first link-out; the CTA is enabled when both its text and its link
        // are present. The card is shown and faded in over 500 ms, the CTA is wired to the in-app
        // browser screen, and "Link Viewed" is logged.
        val linkOut = messageModel.linkOuts?.get(0)
        val openLinkInInAppBrowser = messageModel.isLinkOutsInAppBrowser
        linkOut?.let {
            if (!TextUtils.isEmpty(it.ctaText) && !TextUtils.isEmpty(it.ctaLink)) {
                it.isCTAEnabled = true
            }
        }
        findLinkOutPreview()?.visibility = View.VISIBLE

        findLinkOutPreview()?.alpha = 0f
        val lr = LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false)

        linkPreviewList?.layoutManager = lr

        linkPreviewList?.adapter = hostActivity?.let { LinksPreviewAdapter(it, linkOut?.links, linkOut?.isCTAEnabled == true, true, FeedFragmentShowLinkOutPreviewClosure1x1(this, openLinkInInAppBrowser, messageModel, linkOut)) }

        if (linkOut != null && linkOut.isCTAEnabled) {
            ctaCard?.visibility = View.VISIBLE
            ctaCard?.setOnClickListener { view ->
                val args = Bundle()
                args.putString(BrowserFragment.CTA_URL_KEY, linkOut.ctaLink)
                args.putString(BrowserFragment.CTA_COLOR_KEY, linkOut.ctaBtnColor)
                args.putString(
                    BrowserFragment.CTA_TEXT_COLOR_KEY,
                    if (!TextUtils.isEmpty(linkOut.ctaTextColor)) linkOut.ctaTextColor else "#3F3E3E"
                )
                args.putString(BrowserFragment.CTA_BTN_TEXT_KEY, linkOut.ctaBtnText)
                args.putString(BrowserFragment.CTA_IMG_KEY, "")
                args.putString(BrowserFragment.CTA_HOST_KEY, linkOut.ctaText)
                args.putString(BrowserFragment.CTA_TITLE_KEY, linkOut.title)
                args.putBoolean(BrowserFragment.IS_LINK_OUT_KEY, true)
                args.putString(BrowserFragment.EVENT_CONTENT_CATEGORY_KEY, Constants.EVENT_CONTENT_CATEGORY_LOOP)
                args.putString(BrowserFragment.EVENT_CONTENT_NO_OF_LINKS, "1")
                args.putString(BrowserFragment.EVENT_CONTENT_LINKOUT_ID, linkOut.linkoutId.toString())
                args.putBoolean(BrowserFragment.EVENT_CONTENT_CTA_BUTTON, true)
                args.putString(BrowserFragment.EVENT_CONTENT_LINKOUT_THUMBNAIL, "No")
                args.putString(BrowserFragment.EVENT_CONTENT_LINKOUT_TITLE, "Yes")
                args.putString(BrowserFragment.EVENT_LOOP_ID_KEY, messageModel.messageId)
                args.putBoolean(BrowserFragment.IS_FROM_FEED_KEY, true)
                args.putBoolean(BrowserFragment.IS_FROM_LOOP_DEEPLINK_KEY, false)
                args.putBoolean(BrowserFragment.IN_APP_BROWSER_KEY, openLinkInInAppBrowser)
                args.putString(Constants.EVENT_RECORD_SCREEN, Constants.EVENT_RECORD_SCREEN_VALUE_FEED)
                args.putString(BrowserFragment.EVENT_TARGET_SCREEN_KEY, BrowserFragment.EVENT_TARGET_SCREEN_WEB_VALUE)
                StartActivity.openDetailActivity(
                    hostActivity,
                    Constants.FRAGMENT_TYPE_BROWSER,
                    args,
                    isSwipeup = false,
                    isForResult = false,
                    isClearTop = false, (hostActivity as? StartActivity)?.openInTab == false
                )
            }
            if (!TextUtils.isEmpty(linkOut.ctaText)) {
                ctaTextView?.text = linkOut.ctaText
            }
        } else {
            ctaCard?.visibility = View.GONE
        }
        findLinkOutPreview()?.animate()?.alpha(1f)?.setDuration(500)
            ?.setListener(FeedFragmentShowLinkOutPreviewClosure3(this))

        val dataMap: MutableMap<String?, Any?> =
            HashMap<String?, Any?>()
        dataMap.put("content_id", messageModel.messageId ?: "")
        dataMap.put("content_category", "loop")

        dataMap.put("linkout_id", messageModel.linkOutsId ?: 0)
        var count: Int = 0
        count = linkOut?.links?.size ?: 0
        dataMap.put("no_of_links", count)

        dataMap.put(
            "cta_button",
            if (linkOut != null && linkOut.isCTAEnabled) "Yes" else "No"
        )

        var flagThumbnail: Boolean = false
        var flagTile: Boolean = false
        val size: Int = linkOut?.links?.size ?: 0
        // The thumbnail and text flags are sent for a single link only.
        if (size == 1) {
            val singleLink =  linkOut?.links?.get(0)
            flagThumbnail = !TextUtils.isEmpty(singleLink?.image)
            flagTile = !TextUtils.isEmpty(singleLink?.title)
            dataMap.put("thumbnail", if (flagThumbnail) "Yes" else "No")
            dataMap.put("text", if (flagTile) "Yes" else "No")
        }

        dataMap.put("event_record_screen", "feed")
        dataMap.put("event_target_screen", "web")

        GenuInApplication.getInstance().sendEventLogs("Link Viewed", dataMap)
    }

    var singleTapHandler: Handler? = null
    var lottieAnimationView: LottieAnimationView? = null
    var secondaryTextView: TextView? = null

    /**
     * Records that a gesture was performed within the feed, persisting it the first time
     * and hiding the gesture overlay.
     *
     * @param type The [GestureType] indicating which gesture was performed.
     */
    fun markGestureShown(type: GestureType) {

        val isGestureLayoutAlwaysShown =
            SDKSettings.brandConfigs?.mobileConfigs?.gestureGuidance == false

        // With guidance turned off, nothing is recorded.
        if (isGestureLayoutAlwaysShown) return

        /* if the gesture is already shown, we should not update/set the pref again e.g.
          user swipe from feed page to profile page then again come back from feed, and swipe again
         then again a set pref call would be executed */
        when (type) {
            GestureType.SWIPE_GESTURE -> {

                // Check if this is the first time this specific gesture is being detected/done
                val gestureDone = !isSwipeGestureDone

                if (gestureDone) {
                    SharedPrefUtils.setBoolPreference(
                        requireContext(),
                        "swipe_gesture", true
                    )

                }

                isSwipeGestureDone = true

                // called to hide the bottom-overlay
                gestureLayout?.visibility = View.GONE
            }

            GestureType.DOUBLE_TAP_GESTURE -> {

                // Check if this is the first time this specific gesture is being detected/done
                val gestureDone = !isDoubleTapGestureDone

                if (gestureDone) {
                    SharedPrefUtils.setBoolPreference(
                        requireContext(),
                        "double_tap_gesture", true
                    )
                    anyGestureShown = true
                }

                isDoubleTapGestureDone = true

                // called to hide the bottom-overlay
                gestureLayout?.visibility = View.GONE
            }

            GestureType.PLAY_PAUSE_GESTURE -> {

                // Check if this is the first time this specific gesture is being detected/done
                val gestureDone = !isPlayPauseGestureDone

                if (gestureDone) {
                    SharedPrefUtils.setBoolPreference(
                        requireContext(),
                        "play_pause_gesture", true
                    )
                    anyGestureShown = true
                }

                isPlayPauseGestureDone = true

                // called to hide the bottom-overlay
                gestureLayout?.visibility = View.GONE
            }

            GestureType.MUTE_UN_MUTE_GESTURE -> {

                // Check if this is the first time this specific gesture is being detected/done
                val gestureDone = !isPlayPauseGestureDone

                if (gestureDone) {
                    SharedPrefUtils.setBoolPreference(
                        requireContext(),
                        "mute_un_mute_gesture", true
                    )
                    anyGestureShown = true
                }

                isPlayPauseGestureDone = true

                // called to hide the bottom-overlay
                gestureLayout?.visibility = View.GONE
            }

            GestureType.HOME_MENU_GESTURE -> {

                // Check if this is the first time this specific gesture is being detected/done
                val gestureDone = !isHomeMenuGestureDone

                if (gestureDone) {
                    SharedPrefUtils.setBoolPreference(
                        requireContext(),
                        "home_menu_gesture", true
                    )

                    isHomeMenuGestureDone = true
                    anyGestureShown = true
                }
            }

            else -> {}
        }
    }

    /**
     *
     * Applies playback autoplay rules based on feed config and user interaction.
     */
    fun applyAutoplay(textureVideoView: PlayerView?, isLinkOutReturning: Boolean) {
        try {
            // ALWAYS plays, NEVER pauses, and CUSTOM waits autoPlayAfter seconds through
            // customStartTimer with the player paused. Returning from a link-out under CUSTOM
            // plays at once when the top bar is visible and refreshes the icons. isPlaying follows
            // each case.
            val autoplayType = SDKSettings.feedAutoplayConfig()
            when (autoplayType) {
                FeedAutoplayType.ALWAYS -> {
                    // Play immediately
                    val pv: Player? = textureVideoView?.player
                    pv?.playWhenReady = true
                    isPlaying = true
                }

                FeedAutoplayType.NEVER -> {
                    // Do not auto play
                    val pv: Player? = textureVideoView?.player
                    pv?.playWhenReady = false
                    isPlaying = false
                }

                FeedAutoplayType.CUSTOM -> {
                    if (isLinkOutReturning) {
                        if (bottomContainer != null && bottomContainer?.visibility == View.VISIBLE) {
                            // autoplay
                            textureVideoView?.player?.playWhenReady = true
                        }
                        isPlaying = true

                        Utility.showLog("LINK_DELAY", System.currentTimeMillis().toString())

                        // refresh the play/pause icon of the current item
                        if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                            val currentPosition = feedScrollView?.currentItem ?: 0
                            val isClickablePost =
                                feedItems?.get(currentPosition)?.type == ExploreVideoType.CLICKABLE_POST
                            if (isClickablePost) {
                                if (isPlaying) {
                                    playPauseIcon?.setImageResource(R.drawable.ic_pause)
                                } else {
                                    playPauseIcon?.setImageResource(R.drawable.ic_play)
                                }
                                return
                            }
                            updateItemIcons()
                        }

                        return
                    }

                    // Cancel any existing timer
                    customStartTimer?.cancel()
                    customStartTimer = null

                    // Autoplay after N seconds
                    val delay = (SDKSettings.mobileConfigs().videoAutoplay.autoPlayAfter * 1000).toLong()
                    customStartTimer = FeedFragmentResetCustomStartTimerClosure(this, delay, delay)
                    customStartTimer?.start()

                    textureVideoView?.player?.playWhenReady = false
                    isPlaying = false
                }

                else -> {}
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // collect the link-out ids of the loops from the given position onward whose link-outs are not loaded yet
    fun collectLinkOutIds(currentPosition: Int) {
        // From the given index on, every loop whose last message has a non-zero link-out id and no
        // link-outs yet adds that id. Ids already in the list are not checked.
        for (i in currentPosition until feedItems!!.size) {
            if ((feedItems?.size ?: 0) > currentPosition) {
                val loopsModel = feedItems!![i]?.obj as? LoopsModel ?: continue
                if (loopsModel.messages != null && loopsModel.messages?.size!! > 0) {
                    val messageModel =
                        (if (loopsModel.messages != null) loopsModel.messages?.get(loopsModel.messages?.size!! - 1) else null)
                    if (messageModel?.linkOuts == null && messageModel?.linkOutsId != null && (messageModel?.linkOutsId == null || messageModel.linkOutsId != 0)) {
                        linkOutIds.add(messageModel?.linkOutsId)
                    }
                }
            }
        }
    }

    /**
     * Shows seek preview.
     *
     * @param thumbPos Seek progress in milliseconds
     */
    fun showSeekPreview(thumbPos: Long) {
        // The frame at thumbPos is cut from the sprite image by GlideThumbnailTransformation. A
        // cached copy is looked up under the last path segment of the sprite URL. Example:
        // thumbPos 83500 shows 83 s.
        val previewImage = getCurrentPreviewImage()
        if (getCurrentPreviewImage() == null) return

        val feedItem = feedItems?.get(feedScrollView?.currentItem ?: 0)
        val spritePath = feedItem?.spriteImagePath
        if (!TextUtils.isEmpty(spritePath)) {
            getPreviewDurationView()?.text = Utility.formatMinutesSeconds(((thumbPos/1000).toInt()))
            val imageName = spritePath!!.substringAfterLast('/')

            val cachedFile = requireContext().cacheDir.absolutePath + File.separator + imageName
            val cacheFile = File(cachedFile) // Create a File object
            if (cacheFile.exists()) { // Check if the file exists
                previewImage?.let {
                    Glide.with(it)
                        .asBitmap()
                        .load(cacheFile.absolutePath)
                        .transform(
                            GlideThumbnailTransformation(thumbPos)
                        )
                        .into(FeedFragmentShowSeekPreviewClosure1x1(it))
                }
            } else {
                previewImage?.let {
                    Glide.with(it)
                        .asBitmap()
                        .load(feedItem?.spriteImagePath)
                        .transform(GlideThumbnailTransformation(thumbPos))
                        .into(FeedFragmentShowSeekPreviewClosure2x1(it))
                }
            }
        }
    }

    /** Sends the updated settings of the given conversation to the server. */
    fun callForEditGroupDetails(groupId: String, settingsModel: SettingsModel) {
        // Sends PATCH update_conversation/<groupId>. The settings are serialised with Gson and
        // sent as a string inside the settings field.
        try {
            val url = "update_conversation/" + groupId
            val jsonObject = JSONObject()
            jsonObject.put("settings", Gson().toJson(settingsModel, SettingsModel::class.java))
            BaseAPIService(
                fragmentActivity,
                url,
                Utility.getRequestBody(jsonObject.toString()),
                true,
                FeedFragmentCallForEditGroupDetailsClosure(),
                "PATCH",
                false
            )
        } catch (ex: Exception) {
            Utility.showLogException(ex)
        }
    }

    fun showPrivacyOptions(exploreViewModel: ExploreViewModel<*>) {
        // A read-only view of the loop's visibility: pauses and shows Everyone or Unlisted with
        // their icon. Closing it resumes playback.
        pauseCurrentVideo(false)
        val popupPrivacyOptions: View =
            layoutInflater.inflate(R.layout.bottom_sheet_direct_options, null)
        val privacyOptionTitle: TextView =
            popupPrivacyOptions.findViewById<TextView>(R.id.tvDirectOptionTitle)
        val privacyOptionMsg: TextView =
            popupPrivacyOptions.findViewById<TextView>(R.id.tvDirectOptionMsg)
        val tvWhoCanSee: TextView =
            popupPrivacyOptions.findViewById<TextView>(R.id.tvWhoCanSee)
        val privacyIcon: ImageView = popupPrivacyOptions.findViewById<ImageView>(R.id.ivPrivacyType)
        tvWhoCanSee.setText(resources.getString(R.string.who_can_see_this_loop))
        val settingsModel = when (exploreViewModel.type) {
            ExploreVideoType.LOOP, ExploreVideoType.CLICKABLE_POST -> {
                (exploreViewModel.obj as LoopsModel).settings
            }

            else -> {
                null
            }
        }
        if (settingsModel != null && settingsModel.discoverable == true) {
            privacyIcon.setImageResource(R.drawable.ic_globe)
            privacyOptionTitle.setText(fragmentActivity?.resources?.getString(R.string.everyone))
            privacyOptionMsg.setText(fragmentActivity?.resources?.getString(R.string.everyone_desc))
        } else {
            privacyIcon.setImageResource(R.drawable.ic_icon_link)
            privacyOptionTitle.setText(fragmentActivity?.resources?.getString(R.string.unlisted))
            privacyOptionMsg.setText(fragmentActivity?.resources?.getString(R.string.unlisted_desc_rt))
        }

        val bs = BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme)
        bs.setContentView(popupPrivacyOptions)
        bs.setCancelable(true)
        bs.setOnCancelListener { dialogInterface: DialogInterface? ->
            onDialogDismissed(this, dialogInterface)
        }
        bs.show()
    }

    // Constants
    private val HOLD_DELAY = 500L

    fun deleteVideoFromScreen(id: String?) {
        // Removes the first item whose feed or conversation id matches. It scrolls off that item
        // first: back from the last item, forward otherwise, and not at all from position 0. An
        // empty list afterwards shows the empty-feed state and resets the shared feed.
        try {

            // Save current scroll position before data modification
            val currentVisiblePosition = feedScrollView!!.currentItem

            // Items that match the given id
            val delList =
                feedItems!!.filter { model -> model.feedId == id || model.convId == id }.toList()

            if (!delList.isEmpty()) {

                val model = delList[0]
                val delIndex = feedItems!!.indexOf(model)

                if (currentVisiblePosition > 0) {
                    if (currentVisiblePosition == feedItems!!.size - 1) {
                        feedScrollView!!.scrollToPosition(currentVisiblePosition - 1)
                    } else {
                        feedScrollView!!.scrollToPosition(currentVisiblePosition + 1)
                    }
                }
                feedItems!!.remove(model)
                feedAdapter!!.notifyItemRemoved(delIndex)
                feedAdapter!!.notifyItemRangeChanged(delIndex, feedItems!!.size - delIndex)
            }

            if (feedItems!!.isEmpty()) {
                onEmptyFeedData(true, null)
                FeedViewModel.instance?.resetCurrentFeed(
                    feedOptionsManager?.feedMenuPosition ?: 0
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun handleFeedTouch(feedView: View?, event: MotionEvent) {
        // DOWN arms the hold. UP tells apart a swipe (over 10 px), a double tap (under 200 ms),
        // the end of a hold, or a new pending single tap. CANCEL disarms the hold and resumes
        // playback.
        val viewWidth = feedView?.width?:0

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownY = event.y
                val x = event.x
                val isLeft = x <= fastForwardEdgePx
                val isRight = x >= viewWidth - fastForwardEdgePx

                // Determine logic for this specific touch
                isHoldActive = false // Default to false until timer expires
                canFastForward = isLeft || isRight

                // Start timer to detect "Hold"
                mainHandler.postDelayed(holdRunnable, HOLD_DELAY)
            }

            MotionEvent.ACTION_UP -> {
                val deltaY =  event.y - touchDownY

                mainHandler.removeCallbacks(holdRunnable)
                val verticalThreshold = 10f // Minimum vertical movement for a swipe

                if (abs(deltaY) > verticalThreshold) {
                    // Swipe down
                    if(deltaY > verticalThreshold){
                        // A long pull (over 200 px) on the last page, when that page is an
                        // end-of-feed page and scrolling is locked, requests a new first page and
                        // shows its loader. isWaitingForNewFeed then lets the result replace the
                        // list.
                        if(deltaY > 200f && feedItems!!.size>0 && (feedScrollView!!.currentItem == feedItems!!.size - 1) && isEndOfFeedShowing()) {
                            if (!isScrollEnabled) {
                                countDownTimer?.cancel()
                                val menuViewModel: MenuViewModel? = FeedViewModel.instance?.getViewModelBaseOnFeedId(
                                    feedOptionsManager?.feedMenuPosition ?: 0
                                )
                                if (menuViewModel != null && menuViewModel.apiStatus != FeedViewModel.APIStatus.IN_PROGRESS) {
                                    menuViewModel.feedItems.clear()
                                    menuViewModel.pageSession = ""
                                    feedLoadPending = false
                                    FeedViewModel.instance?.feedForMenuItem(
                                        activity,
                                        feedOptionsManager?.feedMenuPosition ?: 0, true
                                    )
                                }
                                feedScrollView!!.findViewWithTag<View>("ll_loader" + feedScrollView!!.currentItem)
                                    .visibility = View.VISIBLE
                                val contentType = feedItems!![feedScrollView!!.currentItem].type
                                if (contentType == ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL || contentType == ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL) {
                                    feedScrollView!!.findViewWithTag<View>("ll_end_of_feed_content" + feedScrollView!!.currentItem)
                                        .visibility = View.GONE
                                }
                                isWaitingForNewFeed = true
                            }
                            return
                        } else{
                            if (feedItems != null && feedItems!!.size > 0) playCurrentVideo()
                        }
                    }
                    else if (feedItems != null && feedItems!!.size > 0) playCurrentVideo() // Swipe up
                }
                else {
                    // Check for tap (short duration and small movement)
                    val duration = SystemClock.elapsedRealtime() - lastTapTime
                    // Example: the first UP at t = 1000 posts the single tap for 1200. A second UP
                    // at 1150 gives 150 < 200, so the post is sparked and the flag cleared, and
                    // the delayed tap then does nothing.
                    if (duration < 200) {
                        // Handle Tap
                        isSingleTapPending = false
                        singleTapHandler?.removeCallbacks(singleTapRunnable!!)
                        if(feedItems != null && feedItems!!.size > 0) {
                            val viewType = feedItems!![feedScrollView!!.currentItem].type
                            if (viewType == ExploreVideoType.LOOP || viewType == ExploreVideoType.CLICKABLE_POST)
                                manageSparkUnSpark(true)
                        }

                    } else {
                        // Not a tap, check for post-hold state

                        if (isHoldActive) {
                            // The hold ends here: speed returns to 1.0 if it was 2x, the info
                            // layers come back, the not-interested sheet opens and playback
                            // resumes.
                            isHoldActive = false
                            if (canFastForward) {
                                canFastForward = false
                                val textureVideoView = getTextureVideoView(feedScrollView?.currentItem ?: 0)
                                textureVideoView?.player?.setPlaybackSpeed(1.0f)
                                reactionLayout?.visibility = View.GONE
                            }

                            // Cleanup UI
                            singleTapRunnable?.let { singleTapHandler?.removeCallbacks(it) }
                            getRtBottomLayout()?.visibility = View.VISIBLE
                            bottomContainer?.visibility = View.VISIBLE
                            showNotInterestedSheet()
                            // Resume playback
                            playCurrentVideo()
                        } else {
                            // A first tap: its time is recorded and the tap waits 200 ms for a
                            // possible second one.
                            isSingleTapPending = true
                            lastTapTime = SystemClock.elapsedRealtime()
                            singleTapHandler?.postDelayed(singleTapRunnable!!, 200)
                        }
                    }
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                isHoldActive = false
                canFastForward = false
                mainHandler.removeCallbacks(holdRunnable)

                playCurrentVideo()
            }
        }
    }

    fun logFeedEvent(
        eventName: String,
        eventProperties: Properties,
        position: Int
    ) {
        try {
            // End-of-feed loop pages and positions past the end are not logged. Swipe and "Video
            // Watched" events carry the conversation id; all others carry the feed id.
            if (feedItems!!.size > position && feedItems!![position].type != ExploreVideoType.END_OF_FEED_LOOPS) {
                val contentId = when (eventName) {
                    "Swipe Down", "Video Watched", "Swipe Up" -> feedItems!![position].convId
                    else -> feedItems!![position].feedId
                }
                eventProperties.put("content_id", contentId)
                eventProperties.put(
                    "content_category",
                    (if (feedItems!![position].type == ExploreVideoType.LOOP) "loop" else "") +
                            if (feedItems!![position].type == ExploreVideoType.CLICKABLE_POST) "loop" else ""
                )
                eventProperties.put("event_record_screen", "feed")
                eventProperties.put("event_target_screen", "none")
                if (eventName.equals("Video Saved", true)) {
                    GenuInApplication.getInstance().sendEventLogs(
                        eventName,
                        eventProperties,
                        LogType.EVENT
                    )
                } else {
                    GenuInApplication.getInstance().sendEventLogs(eventName, eventProperties)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun callApiForNotInterested(
        feedId: String,
        type: Int,
        isNotInterested: Boolean,
        reason: Int,
        text: String,
        profileId: String?
    ) {
        // true adds the id to the stored list and sends feedback {type: reason, text}, with
        // data.id for reasons 1 and 2. false sends only the flag. openBottomSheetDialog reads the
        // stored list to offer the undo.
        try {
            val jsonObject = JSONObject()
            jsonObject.put("content_id", feedId)
            jsonObject.put("type", type)
            jsonObject.put("is_not_interested", isNotInterested)
            if (isNotInterested) {
                val notInterestedList =
                    SharedPrefUtils.getArrayPrefs(activity, "not_interested_list")
                notInterestedList.add(feedId)
                SharedPrefUtils.setArrayPrefs(
                    activity,
                    "not_interested_list",
                    notInterestedList
                )
                val feedback = JSONObject()
                feedback.put("type", reason)
                feedback.put("text", text)
                if (reason == 1 || reason == 2) {
                    val data = JSONObject()
                    data.put("id", profileId)
                    feedback.put("data", data)
                }
                jsonObject.put("feedback", feedback)
            }
            BaseAPIService(
                activity,
                "user_not_interested",
                Utility.getRequestBody(jsonObject.toString()),
                true, CallApiForNotInterestedCallback(), "POST", false
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openLoopDetails(feedsModel: ExploreViewModel<*>, view: View) {
        // Opens loop details with the chat id and the welcome-loop flag.
        if (Utility.isMultipleTimeClicked()) {
            return
        }
        moreOptionsBottomSheetDialog?.dismiss()
        val isWelcomeLoop =
            (feedsModel.type == ExploreVideoType.LOOP
                    || feedsModel.type == ExploreVideoType.CLICKABLE_POST) && (feedsModel.obj as LoopsModel).isWelcomeLoop

        val feedId = feedsModel.feedId
        val intent = Intent(activity, LoopDetailsActivity::class.java)
        intent.putExtra("chat_id", feedId)
        intent.putExtra("is_welcome_loop", isWelcomeLoop)

        activity?.startActivity(intent)
        activity?.overridePendingTransition(com.lanmedor.sdk.R.anim.slide_in_right, com.lanmedor.sdk.R.anim.slide_out_left)
    }

    private var stateFlag = false


    fun findLinkOutPreview(): CardView? {
        // Link-out preview card of the current page, or null before the scroller is set.
        feedScrollView?.let {
            return feedScrollView!!.findViewWithTag<CardView?>("card_link_out_preview" + feedScrollView!!.currentItem)
        } ?: return null
    }

    fun findMuteIcon(selectedItem: Int): ImageView? {
        // Mute or play icon of the page at a position, found by the "iv_mute<position>" tag.
        return feedScrollView!!.findViewWithTag<ImageView?>("iv_mute" + selectedItem)
    }

    override fun onGoToFeedClicked() {
        //not used
    }

    override fun onScrollEnd(viewHolder: RecyclerView.ViewHolder, position: Int) {
        //not used
    }

    // Members the code above and the closures call in another form than they are declared in,
    // or that no piece declares.

    // the views of the current page, under the names the callers use
    @JvmName("currentMuteButton") fun getMuteButton(): ImageView? = muteButton
    /**
     * Current-page lookups under the names their callers use; each finds the view afresh by tag.
     */
    @JvmName("currentRtBottomLayout") fun getRtBottomLayout(): RelativeLayout? = rtBottomLayout
    @JvmName("currentDescView") fun getCurrentDescriptionView(): TextView? = currentDescriptionView
    @JvmName("currentOverlayView") fun getCurrentOverlayLayout(): RelativeLayout? = currentOverlayLayout
    @JvmName("currentSingleDescView") fun getSingleDescLayout(): TextView? = singleDescLayout
    @JvmName("currentPreviewDurationView") fun getPreviewDurationView(): TextView? = previewDurationView
    @JvmName("loggedInUserId") fun getUserId(): String = userId
    @JvmName("overlayVisible") fun isOverlayVisible(): Boolean = isOverlayVisible
    @JvmName("endOfFeedShowing") fun isEndOfFeedShowing(): Boolean = isEndOfFeedShowing
    fun descText(position: Int): TextView? = getDescText(position)
    fun singleDescText(position: Int): TextView? = getSingleDescText(position)
    fun getBottomLayout(position: Int): RelativeLayout? = getBottomLayoutAt(position)
    fun getLinkOutCard(): CardView? = findLinkOutPreview()
    fun getAdLinkOutPreviewCard(): CardView? = getAdLinkOutPreview()
    fun getAdLinkOutPreviewList(): RecyclerView? = getAdLinkOutPreview2()
    fun findReactionLayout(): LinearLayout? = getSparkParentLayout()
    fun getTopBarLayout(): ConstraintLayout? = rootLayout
    @get:JvmName("currentAdLinkOutPreview") val adLinkOutPreview: CardView? get() = getAdLinkOutPreview()
    @get:JvmName("currentCtaTextView") val ctaTextView: TextView? get() = getCtaTextView()
    @get:JvmName("currentSparkView") val sparkView: SparkView? get() = getSparkView()
    @get:JvmName("currentSparkTextView") val sparkTextView: TextView? get() = getSparkTextView()
    @get:JvmName("currentSparkParentLayout") val sparkParentLayout: LinearLayout? get() = getSparkParentLayout()
    @get:JvmName("currentWhoCanSeeLayout") val whoCanSeeLayout: LinearLayout? get() = getWhoCanSeeLayout()
    val ctaCard: CardView? get() = getCurrentCtaCard()
    val linkPreviewList: RecyclerView? get() = getLinkOutPreview()

    // the loading flag under the name the closures use
    var isFeedLoadPending: Boolean
        get() = feedLoadPending
        @JvmName("assignFeedLoadPending") set(value) { feedLoadPending = value }

    // the same actions, called with the fragment or with fewer arguments
    fun restartIdleTimer() = resetIdleTimeCounter()
    /**
     * Instance form used by setOnTouchListener in bindFeedAdapter.
     */
    fun onFeedTouch(view: View, event: MotionEvent): Boolean = onFeedTouch(this, view, event)
    /**
     * Allows the loader.
     */
    fun discoverVideos(isNewDiscover: Boolean) = discoverVideos(isNewDiscover, true)
    private fun handleStoragePermissionResult(isGranted: Boolean) = handleStoragePermissionResult(this, isGranted)
    fun refreshFeedForMenu() = refreshFeedForMenu(this)
    fun resetFeed(owner: FeedFragment) = owner.resetFeed()
    fun reloadFeed(owner: FeedFragment) = owner.reloadFeed()
    fun refreshProfilePopup(owner: FeedFragment) = owner.refreshProfilePopup()
    fun handleMuteViaFocusLoss(owner: FeedFragment) = owner.muteViaFocusLoss()
    fun handleSuggestionResult(result: ActivityResult) = handleActivityResult(result)
    fun onCommunityMembershipChanged(event: CommunityMembershipEvent, owner: FeedFragment) = owner.onCommunityMembershipChanged(event)
    fun onCommunityJoinUnJoinEvent(event: CommunityJoinUnJoinEvent, owner: FeedFragment) = onCommunityJoinUnJoin(event, owner)
    fun resumeAfterDismiss(owner: FeedFragment, dialogInterface: DialogInterface) = owner.resumeAfterDismiss(dialogInterface)
    fun resumeAfterDialogClose(owner: FeedFragment, dialogInterface: DialogInterface) = owner.resumeAfterDialogClose(dialogInterface)
    fun onReportDialogClosed(owner: FeedFragment, dialogInterface: DialogInterface) = owner.onReportDialogClosed(dialogInterface)
    fun onMoreOptionCancelClicked(owner: FeedFragment, view: View) = owner.onMoreOptionCancelClicked(view)
    fun onReportClicked(owner: FeedFragment, view: View) = owner.onReportClicked(view)
    fun openLoopDetails(owner: FeedFragment, data: ExploreViewModel<*>, view: View) = owner.openLoopDetails(data, view)
    fun onDownloadClicked(owner: FeedFragment, data: ExploreViewModel<*>, view: View) = owner.onDownloadClicked(data, view)
    fun onEditLoopClicked(owner: FeedFragment, data: ExploreViewModel<*>, view: View) = owner.onEditLoopClicked(data, view)
    fun dismissAndResume(dialog: Dialog, owner: FeedFragment, view: View) = owner.onVideoDeleteCancelClicked(dialog, view)
    fun onDialogDismissed(owner: FeedFragment, dialogInterface: DialogInterface?) = owner.playCurrentVideo()
    fun updateButtonState(button: CustomMaterialButton, group: RadioGroup, checkedId: Int) = enableSubmitButton(button, group, checkedId)
    /**
     * A 429 reply refreshes the current menu, trimming the list like refreshFeed2 does.
     */
    fun retryFeedAfterRateLimit(feedMenuPosition: Int) = refreshFeed2(feedMenuPosition)
    fun updatePlayPauseState() = updateItemIcons()
    fun onGestureTooltipTimeout() = dismissGestureTooltip(this)
    fun showHomeMenuGesture() = showGestureTooltip()
    fun showDeleteLoopConfirmation() = showLastPostDeleteDialog()
    fun showDeleteVideoConfirmation() = showDeletePostDialog()

    // report sheet: Continue sends the chosen reason, the close button resumes the video
    fun onBottomSheetResumeClick(owner: FeedFragment, radioGroup: RadioGroup, sheetView: View, view: View) =
        onMenuOptionSelected(owner, radioGroup, sheetView, view)
    /**
     * Closes the report sheet and resumes playback.
     */
    fun onReportCloseClicked(owner: FeedFragment, view: View) = onBottomSheetResumeClick(owner, view)

    // guests who tap Report are asked to log in first; Continue starts the login with the report pending
    fun showLoginDialog() = showLoginToReportDialog()
    /**
     * Saves the report as pending and starts login.
     */
    fun onLoginToReportContinue() = onReportClicked(this)
    fun onLoginToReportCancelled() = playCurrentVideo()

    fun onLastPostDialogOkClicked(alertDialog: Dialog) {
        // Closes the dialog and resumes playback.
        alertDialog.dismiss()
        playCurrentVideo()
    }

    fun onLastPostDialogCancelled() = playCurrentVideo()

    fun onReportedDialogOkClicked() {
        // Closes the "post reported" dialog and resumes playback.
        dialog?.dismiss()
        playCurrentVideo()
    }

    fun onReportedDialogCancelled() = playCurrentVideo()

    // not interested: the "topic" option (reason 3), the options-sheet entry, and the API call
    fun onNotInterestedClick(dialog: BottomSheetDialog, owner: FeedFragment, contentId: String, type: Int, reasonView: TextView, model: ExploreViewModel<*>, view: View?) =
        onNotInterestedWithReason(dialog, owner, contentId, type, reasonView, model, view ?: reasonView)
    fun onNotInterestedConfirm(owner: FeedFragment, isNotInterested: Boolean, contentId: String, type: Int, view: View) =
        onNotInterestedOptionClick(owner, isNotInterested, contentId, type, view)
    fun openNotInterestedFeedback() = showNotInterestedSheet()
    fun sendNotInterested(contentId: String, type: Int, isNotInterested: Boolean, reason: Int, text: String, profileId: String?) =
        callApiForNotInterested(contentId, type, isNotInterested, reason, text, profileId)
    fun updateNotInterested(contentId: String, type: Int, isNotInterested: Boolean, reason: Int, text: String, profileId: String?) =
        callApiForNotInterested(contentId, type, isNotInterested, reason, text, profileId)
    fun undoNotInterestedPost(fragment: FeedFragment, contentId: String, type: Int, view: View) =
        undoNotInterested2(fragment, contentId, type, view)

    /** Drops the no-internet placeholder once the next page has arrived behind it. */
    fun onItemChanged(viewHolder: RecyclerView.ViewHolder?, position: Int) = removeFeedItem(this, position)

    /** Result of DELETE "conversation": the loop's items leave the feed; on failure the video goes on. */
    fun callDeleteLoop(feedItem: ExploreViewModel<*>): ResponseListener = object : ResponseListener {
        // Removes the first item whose feed id matches the deleted loop.
        override fun onSuccess(response: String?) = deleteVideoFromScreen(feedItem.feedId)
        override fun onFailure(error: String?) = playCurrentVideo()
    }

    /** Result of DELETE "conversation/video": the video leaves the feed; on failure it goes on playing. */
    fun callDeleteVideo(videoId: String?): ResponseListener = object : ResponseListener {
        // Removes the item whose feed or conversation id matches the deleted video.
        override fun onSuccess(response: String?) = deleteVideoFromScreen(videoId)
        override fun onFailure(error: String?) = playCurrentVideo()
    }

    /**
     * Only the report, options and privacy sheets count.
     */
    fun isAnySheetVisible(): Boolean =
        bottomSheetDialog?.isShowing == true || moreOptionsBottomSheetDialog?.isShowing == true || discoverDialog?.isShowing == true

    /** Places the spark screenshot of the gesture overlay over the spark button once the page is laid out. */
    fun refreshOverlayLater() {
        // Deferred until after layout, so the positions it reads are final.
        reactionImageView?.post { alignSparkScreenshot(this) }
    }

    /** Double-tap guidance: the spark screenshot over the spark button, fading in. */
    fun animateGestureReaction() {
        refreshOverlayLater()
        // Starts at alpha 0 and fades in over 300 ms once it is placed.
        reactionImageView?.alpha = 0f
        reactionImageView?.animate()?.alpha(1f)?.setDuration(300L)
    }

    fun refreshPlayPauseIcon() {
        // Matches the bottom button to isPlaying.
        playPauseIcon?.setImageResource(if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play)
    }

    /** Keeps the feed selector within half the screen width, as initViews sets it up. */
    fun updateTopBarLayout() {
        // Does nothing before the top bar is found.
        val topBar = getTopBarLayout() ?: return
        val halfWidth = (Utility.getScreenWidthHeight(activity)[0] / 2) - (Utility.dpToPx(16f, activity)).toInt()
        val constraintSet = ConstraintSet()
        constraintSet.clone(topBar)
        constraintSet.constrainMaxWidth(R.id.cvFeedSelector, halfWidth)
        constraintSet.applyTo(topBar)
    }
}
