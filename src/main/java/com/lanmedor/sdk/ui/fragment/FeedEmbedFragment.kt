/*
 * Hosts an embedded, vertically paged video feed whose current page is
 * `feedViewPager.currentItem`, an index into `embedFeeds`, and reacts to taps, idle timeouts and
 * gesture-guidance steps around that page. `onIdleTimeout`, run through `longPressRunnable` on the
 * main-thread `gestureHandler`, hides the overlays and then either speeds playback to 2x or pauses
 * the video. `commentClickManage`, `goToCommunity` and `goToLoop` share one `lastClickTime`
 * debounce and open other activities with extras read from the current `LoopsModel`.
 * `gestureManagement` shows one guidance overlay at a time, in a fixed order gated by the
 * `is*GestureShown` flags.
 *
 * Hosts a paged feed of ExploreViewModel items in a DiscreteScrollView and handles the user's
 * actions on it: play and pause toggles, link taps with a one-second debounce and event logging,
 * delayed ad link-out previews, and idle and interruption counters. embedFeeds backs the pager,
 * and every lookup indexes it with feedViewPager.currentItem, so the list and the pager position
 * must stay in step. switchFeed is the main flow. It saves the last position on the outgoing tab
 * model, points feedOptionsManager at the new feed, registers this fragment as the FeedViewModel
 * listener, then rebuilds embedFeeds from the view model's master array before setting up the
 * adapter and loading data. binding must be set before initProfileDisplay or switchFeed run,
 * because both force-unwrap it.
 *
 * Hosts an embedded, swipeable video feed: a DiscreteScrollView pages through embedFeeds through
 * FeedRTAdapter, and taps, bottom sheets, repost and report flows act on the item at
 * feedViewPager.currentItem. The companion functions take the fragment as an argument and read or
 * change its private state, so outside code drives playback, login follow-ups, profile refreshes
 * and the spark screenshot through them. embedFeeds is the list that the adapter, the tap handler
 * and the menu flows all index by pager position, so it must stay in step with what the adapter
 * shows. registerResultLaunchers must run early in the fragment's life, before any of the three
 * launchers is used.
 *
 * Shows an embedded video feed in a DiscreteScrollView pager and keeps its overlay icons, dialogs
 * and tooltip in step with the SDK's tap-behavior and audio settings. loadFeedData fills
 * embedFeeds from the FeedViewModel's master list, and most other methods read embedFeeds at
 * feedViewPager.currentItem, casting each entry to ExploreViewModel. Icon methods combine that
 * item's type with isPlaying and GenuinAudioManager.currentAudioStatus to decide which mute, play
 * or pause image is visible. Methods that dereference binding with !! need the view binding to
 * exist, and the icon methods that index embedFeeds expect it to have been filled first.
 *
 * Hosts an embedded video feed in a DiscreteScrollView and drives its loading, playback, tooltips,
 * dialogs and gesture tutorial. Embed data goes through a shared EmbedViewModel that EmbedManager
 * keys by embedId and uniqueId; the fragment registers itself as that model's embedInterface so
 * results come back through its interface callbacks. Brand "standard_wall" feeds are paged instead
 * through FeedViewModel, keyed by the FeedOptionsManager menu position. Most methods dereference
 * binding with !!, so they must run only while the view binding is set.
 *
 * Shows an embedded, paged video feed in a DiscreteScrollView and serves as the listener for
 * scroll, click, menu, brand, view-model and end-of-feed events. Items live in embedFeeds and are
 * addressed by the pager's current item, while the views of an item are found by tag strings that
 * join a prefix and a position, such as "video3" or "overlay3". Header clicks open search or
 * notifications, switch feeds, or toggle playback or audio. EventBus events are handed to handler
 * functions on the UI thread. Joining or leaving a community changes whether the pager can scroll,
 * and it restarts or cancels the auto-play timer.
 *
 * Hosts an embedded, vertically paged feed inside a DiscreteScrollView and reacts each time a new
 * page settles. onCreate takes its settings and any preloaded items either from a hosting
 * FeedEmbedActivity or from the fragment arguments. onCreateView registers with EventBus and binds
 * the layout, and onDestroy unregisters. onCurrentItemChanged does the per-page work: it sends
 * swipe and watch-progress events for the page being left, then starts the new page, stops its
 * neighbours, loads more items and runs the idle and interruption checks. lastHandledPosition keeps
 * the last handled page and changes only at the end of that method, so the checks inside it
 * compare against the previous page.
 *
 * Shows an embedded video feed in a DiscreteScrollView pager, filling the shared embedFeeds list
 * from FeedViewModelListener callbacks and handing the new range to setupFeedAdapter. When the
 * current menu's view model reports end of results, a join-community end card can appear; after a
 * subscribe click the pager locks, new pages wait in pendingFeeds, and once feedReloadPending is
 * set the whole list is rebuilt and the end-of-feed flags are cleared. EventBus events are moved
 * onto the UI thread before they touch feed state. On teardown the binding and volume observer are
 * released in onDestroyView, and onDetach stops the players around the current item.
 *
 * Hosts an embedded, paged video feed, either inside FeedEmbedActivity or as a plain fragment in
 * another screen. onViewCreated does the setup in order: it registers a system-volume observer,
 * hides header controls that embeds do not use, and loads embed data only when hosted elsewhere.
 * It then starts a 50 ms progress timer, builds the pager adapter and restores currentPosition.
 * Scroll callbacks clear per-item visuals, and the watch-again action wipes one menu feed and
 * requests it again. isPaused gates the volume reactions, and feedReloadPending marks that a fresh
 * request was started.
 *
 * Hosts an embedded video feed in a `DiscreteScrollView` whose positions index into `embedFeeds`,
 * and controls playback of the current item's player. It also builds bottom-sheet menus for more
 * options and reporting, and refreshes the logged-in user's state when the feed resumes. Most
 * per-item views are found by a tag made of a prefix plus the pager's current item index, so those
 * lookups only succeed for the item currently attached. `isPaused` and `isPlaying` are shared
 * gates: `pauseFeed` sets the pause flag and `resumeFeed` clears it before toggling playback.
 * Apart from `pauseCurrentVideo`, the methods read `feedViewPager` without checking it, so it must
 * be initialized before they run.
 *
 * Shows an embedded or brand video feed in a horizontal pager backed by the shared `embedFeeds`
 * list and a `FeedRTAdapter`. Brand feeds take their content from a `FeedViewModel` chosen by
 * `feedOptionsManager.feedMenuPosition`, while embed feeds take it from `EmbedManager` keyed by
 * `embedId` and `uniqueId`. `loadFeedData` first makes sure the brands list and the feed menu
 * exist and only then discovers or resumes videos. Paging requests more items as the user nears
 * the end of the list. Per-page views are found by tags that combine a name with the pager
 * position.
 *
 * Hosts an embedded, swipeable feed in a DiscreteScrollView pager, with one page per entry of
 * embedFeeds at the same index. Per-page views such as the mute icon, descriptions, comment counts
 * and link-out cards are found by tag, a fixed prefix plus the page index, so they resolve only
 * while that page is attached. Audio state lives in the shared
 * GenuinAudioManager.currentAudioStatus; callers set it first and then call updateMuteState, which
 * applies it to the player, the icons and the adapter. Dialog dismiss and cancel callbacks resume
 * playback, and menu actions such as delete, download and undo not-interested act on the current
 * pager item.
 *
 * Hosts a swipeable feed of embed items in a DiscreteScrollView and keeps its on-screen state in
 * sync with dialogs, bottom sheets and event-bus events. The companion functions take the fragment
 * as an explicit argument and work directly on its public fields, mostly the `embedFeeds` list
 * indexed by `feedViewPager.currentItem`, the options sheet in `moreOptionsDialog` and the
 * pending `linkOutTimer`. A typical action dismisses whatever sheet or dialog is open, calls into
 * the fragment (an API call, an analytics event, a new dialog), and then resumes playback with
 * `playCurrentVideo`. Per-position child views are found by string tags that combine a prefix with
 * the adapter position.
 *
 * Hosts an embedded, swipeable feed of explore items and handles the extras around the video on
 * screen: link-out previews with optional CTA buttons, seek-bar sprite previews, one-time gesture
 * hints, storage-permission handling for downloads, and aligning a spark screenshot. The pager's
 * current position indexes into embedFeeds, so most helpers read the item on screen through that
 * index. Link-out ids gathered in embedList are sent in one request, and previews and CTA taps
 * each log an analytics event with matching fields. Gesture flags are written both to shared
 * preferences and to in-memory fields, so each hint is handled once per key.
 *
 * Hosts an embedded, vertically paged video feed: a DiscreteScrollView shows the items in feeds
 * through a FeedRTAdapter, and this fragment decides when each item's player runs. The autoplay
 * setting, the scroll and item-change callbacks, and the touch dispatcher all end up calling
 * playCurrentVideo or setting playWhenReady on the PlayerView at the current item. The feeds list
 * is shared by the adapter and the fragment, so every insertion or removal must be followed by the
 * matching adapter notification. The companion object holds touch, menu and "not interested"
 * handlers that take the fragment explicitly and change its private state directly. "Not
 * interested" choices are sent to the server and also kept in a string list in shared preferences.
 *
 * Runs an embedded feed inside a DiscreteScrollView and keeps the items in embedFeeds, whose
 * indices are passed to FeedRTAdapter change notifications, so the list and adapter must change
 * together. Removing an item first moves the pager off the current page, then updates the list and
 * adapter, and leaves the activity once nothing is left. Reporting runs from the checked radio
 * button in overlayView through submitReport, which logs an event with sendFeedEvent and then
 * posts a JSON report with sendReport. Analytics events are tagged with the feed_embed screen, and
 * the factory methods pack their arguments into the fragment's Bundle.
 */
package com.lanmedor.sdk.ui.fragment

import android.Manifest
import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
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
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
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
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.EventParams
import com.lanmedor.lanmedor.EventPropertiesBuilder
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.JsonHelper
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.lanmedor.WindowStyleHelper
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.CommunityMembershipManager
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
import com.lanmedor.sdk.core.enums.BEFontType
import com.lanmedor.sdk.core.enums.EndOfFeedType
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.FeedAutoplayType
import com.lanmedor.sdk.core.enums.GestureType
import com.lanmedor.sdk.core.enums.LogType
import com.lanmedor.sdk.core.enums.SparkContentType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.enums.VideoActionType
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.LinkOutPreviewListener
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.customscrollview.DSVScrollConfig
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.CommunityCreateEvent
import com.lanmedor.sdk.data.eventbus.CommunityDeleteEvent
import com.lanmedor.sdk.data.eventbus.CommunityMembershipEvent
import com.lanmedor.sdk.data.eventbus.EditPostEvent
import com.lanmedor.sdk.data.eventbus.FeedCommentCountEvent
import com.lanmedor.sdk.data.eventbus.KSLoginFlowEvent
import com.lanmedor.sdk.data.eventbus.KSLogoutEvent
import com.lanmedor.sdk.data.eventbus.MessageUpdateEvent
import com.lanmedor.sdk.data.eventbus.MuteViaFocusLossEvent
import com.lanmedor.sdk.data.eventbus.ProfileUpdateEvent
import com.lanmedor.sdk.data.model.BrandModel
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.EmbedViewModel
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LinkOutModel
import com.lanmedor.sdk.data.model.LinksModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MenuViewModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.model.PIPPlayerModel
import com.lanmedor.sdk.data.model.UserModel
import com.lanmedor.sdk.data.model.VideoActionModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.CompressionUpdateManager
import com.lanmedor.sdk.data.viewmodel.ContentSuggestionsViewModel
import com.lanmedor.sdk.data.viewmodel.EmbedManager
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.data.viewmodel.SocketManager
import com.lanmedor.sdk.data.viewmodel.SwitchProfileManager
import com.lanmedor.sdk.data.viewmodel.WalletManager
import com.lanmedor.sdk.databinding.FragmentFeedEmbedBinding
import com.lanmedor.sdk.ui.activity.CategorySelectionActivity
import com.lanmedor.sdk.ui.activity.CommentsNewActivity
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
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.adapter.LinksPreviewAdapter
import com.lanmedor.sdk.ui.customview.CustomMaterialButton
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.ProfilePopupManager
import com.lanmedor.sdk.ui.customview.SparkView
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.bumptech.glide.Glide
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import kotlin.math.abs

/**
 * Acts as its own click, scroll-state, item-change and several feed callback listeners, so those
 * events all land on the shared fields below.
 *
 * Implements the scroll, item-change, menu, brand, view-model and end-of-feed listener interfaces,
 * so all of those components call back into this one object.
 *
 * One instance acts as pager scroll and item listener, menu and brand callback, feed data receiver
 * and end-of-feed suggestion listener, so the flags below are read and written across all of these
 * callbacks.
 *
 * One instance acts as the click, pager scroll, item-change, embed, menu, brand, view-model and
 * end-of-feed listener, so all those callbacks share the fields below.
 *
 * Receives pager scroll and item-change callbacks along with embed, menu, brand, view-model and
 * end-of-feed events, so most of its state changes arrive through these listener interfaces.
 *
 * Receives scroll-state and item-change callbacks from the pager, and acts as the embed,
 * feed-menu, brand-list, view-model and end-of-feed-suggestion listener.
 *
 * The fragment is itself the listener for the pager's scroll-state and item-changed callbacks and
 * for the embed, menu, brand, view-model and end-of-feed suggestion interfaces, so all of these
 * callbacks arrive on this one instance.
 *
 * Embed Fragment
 *
 * Acts as the listener for the pager's scroll state and item changes, and for the adapter's embed,
 * menu, brand and end-of-feed callbacks, so the pager and adapter call back into this one object.
 */
class FeedEmbedFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, EmbedInterface,
    FeedMenuListInterface, BrandListInterface, FeedViewModelListener,
    EndOfFeedSuggestionPagerEventListener {

    var secondaryBottomSheetDialog: BottomSheetDialog? = null
    /**
     * Holds the most recent reported-post dialog; each showReportedDialog call replaces it.
     */
    var dialog: Dialog? = null
    var entryTime = 0
    var currentState = 0
    var startTime = 0L
    /**
     * Set to null on user change; refreshUserProfile uses a safe call, so it does nothing to the
     * popup then.
     */
    var profilePopupManager: ProfilePopupManager? = null
    /**
     * The latest mini profile request; `resumeFeed` cancels any earlier one before replacing it.
     */
    var apiService: BaseAPIService? = null
    var resultLauncher: ActivityResultLauncher<Intent>? = null
    var secondResultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Used only after storage permission is granted, together with downloadUrl; both must be set
     * for the save to run.
     */
    var downloadVideo: DownloadVideo? = null
    var textValue: String? = null
    /**
     * Cancelled together with the link-out cards in hideLinkOuts.
     *
     * Holds the single pending link-out preview timer, so it can be cancelled before a new one
     * starts.
     */
    var linkOutTimer: CountDownTimer? = null
    /**
     * Only one ad link-out timer runs at a time; the old one is cancelled before a new one starts.
     */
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
    /**
     * handleSingleTap cancels this timer and clears it to null before it resumes playback on a
     * tap.
     *
     * Nulled after cancelling, so a second cancelCustomStartTimer call does nothing.
     */
    var customStartTimer: CountDownTimer? = null
    /**
     * A `feedMenuPosition` of 1000 selects the community feed path in `loadMoreIfNeeded`; any
     * other value is looked up as a menu feed id, and position 4 is never refreshed on expiry.
     */
    var feedOptionsManager: FeedOptionsManager? = null
    var flagD = false
    var isGestureGuidanceEnabled = false
    /**
     * Auto-play countdown, cancelled when leaving a community empties the adapter's joined list.
     */
    var fiveSecTimer: CountDownTimer? = null
    //feed adapter used as RV adapter
    var feedAdapter: FeedRTAdapter? = null
    var flagF = false
    var flagG = false
    var flagH = false
    /**
     * Pager whose currentItem indexes embedFeeds; every navigation method here reads embedFeeds at
     * that index and so needs it within range.
     *
     * Must be assigned before linkClickManage, manageLastVideoDelete or switchFeed run, since they
     * read currentItem from it.
     *
     * Read through currentItem by handleSingleTap, startLoginToReport, showNotInterestedSheet and
     * openRepost; reading it before assignment throws UninitializedPropertyAccessException.
     *
     * Must be assigned before any tag lookup or currentItem read, or access throws
     * UninitializedPropertyAccessException.
     *
     * Must be assigned before any companion handler that reads `currentItem` runs; reading it
     * earlier throws UninitializedPropertyAccessException.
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
     *
     * Only while this is true does onCurrentItemChanged run the idle timer, the interruption check
     * and the spark screenshot.
     */
    var isLongPressActive = false
    var isEdgeSpeedActive = false
    var lastEventTime = 0L
    var flagXSmall = false
    var selectedView: View? = null
    /**
     * Holds the report sheet built by `openBottomSheetDialogForReport`; the more-options sheet is
     * kept separately in `moreOptionsDialog`.
     *
     * Dismissed by both sendReport and submitReport before a report is sent, so the sheet closes
     * even if the request fails.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    //ArrayList to store embed feeds
    // Items shown in the feed pager
    /**
     * Holds the items the pager shows; a pager index is an index into this list, and switchFeed
     * clears and refills it from the view model.
     *
     * Feed items in pager order; the NO_INTERNET placeholder is appended to this same list, so
     * positions include it.
     *
     * Items currently shown by the pager; positions here match the pager's currentItem, and every
     * entry is cast to ExploreViewModel when read.
     *
     * Items shown by the pager; playCurrentItem indexes this list with the pager's current item,
     * so it must stay in step with the adapter.
     *
     * Every entry is cast to `ExploreViewModel` when read at the pager's current item, so
     * positions here must match the pager's adapter positions.
     *
     * Index i here is pager position i and the numeric suffix of every per-page view tag.
     *
     * Positions in this list match the pager's adapter positions, which is why the handlers index
     * it with `feedViewPager.currentItem`.
     *
     * Backing list for the pager; its indices match feedViewPager.currentItem.
     *
     * Indexed by the pager's current item in submitReport and by event positions in sendFeedEvent.
     */
    val embedFeeds = ArrayList<ExploreViewModel<*>>()
    /**
     * getTempDiscoverVOArrayList returns this same list instance, so callers see and change it
     * directly.
     *
     * Copy of the latest page delivered while the menu is at end of results, kept so it can be
     * loaded again after the list is reset.
     */
    var pendingFeeds = ArrayList<ExploreViewModel<*>>()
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
    val longPressRunnable = Runnable { onIdleTimeout(this) }
    var currentCommunityId: String? = null
    val itemList = ArrayList<Any>()
    var sourceName: String = ""
    var sourceId: String = ""
    var sourceType: String = ""
    var trackingValue: String = ""
    /**
     * Read by onIdleTimeout; while it is false, the timeout leaves the overlays and playback
     * untouched.
     *
     * True while the current video is playing, false when it is paused.
     *
     * Drives which icon is shown: the pause image while true and play images while false, in both
     * the clickable-post and loop paths.
     *
     * One of the conditions `playCurrentVideo` requires before it sets `playWhenReady` to true.
     *
     * Records whether this fragment wants playback running, which can differ from the player's
     * state, for example in CUSTOM mode while rlTop is hidden.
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
     *
     * Valid only after onCreateView assigns _binding; reading it earlier throws from the !!
     * operator.
     *
     * Set to null in onDestroyView; callbacks that dereference it with !! must arrive only while
     * the view exists, or they throw.
     */
    val binding: FragmentFeedEmbedBinding
        get() = _binding!!

    /**
     * Sent as the "fromRecordScreen" extra by goToTranscriptionShare.
     */
    val eventRecordScreen: String
        get() = "feed_embed"

    /**
     * Hides the bottom layout, the top bar and the mute icon, then picks between two outcomes.
     * Speed mode is used only if the config enables playback speed, isEdgeSpeedActive is set, the
     * gesture overlay is not visible and no feature tooltip is showing. Otherwise the current
     * video is paused. If speed mode is chosen but the current page has no texture view, nothing
     * further happens: no speed label, no vibration and no pause.
     */
    fun onIdleTimeout(fragment: FeedEmbedFragment) {
        fragment.isLongPressActive = true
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

    fun commentClickManage() {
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

    fun dismissRepostTooltipIfVisible() {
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
    fun gestureManagement(type: GestureType) {
        if (!isLongPressActive && isGestureGuidanceEnabled) {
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

    fun goToCommunity() {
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

    fun goToLoop() {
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
    fun goToTranscriptionShare() {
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

    /**
     * Set once the join-community end card is attached, so onEmptyFeedData does not attach it
     * again; cleared by a fresh discover load or after the pending reload completes.
     */
    internal var isEndOfFeedReached = false

    /**
     * -1 means no position is tracked; switchFeed resets it to -1 when the feed changes.
     *
     * Brand-feed position marker; -1 is restored by clearAdapter and by every new discover in
     * discoverVideosForBrandFeed.
     *
     * Page handled by the last onCurrentItemChanged call. Because it starts at -1, the first call
     * always counts as a page change, for example -1 != 0 for the first page.
     *
     * -1 means no item is selected; onTapOutsideBoundingBox resets it to this value.
     */
    var lastHandledPosition = -1
    /**
     * Link-out ids to request; null entries are sent as 0.
     */
    val embedList = ArrayList<Int?>()

    var isCommunityLoading = false
    // When true, no more community videos are loaded
    private var isCommunityFeedEmpty = false
    private val gestureHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Hides the fdFrameLayout overlay when posted; it reads binding with !!, so it must run while
     * the view exists.
     */
    private val delayedTask = Runnable { binding!!.fdFrameLayout.visibility = View.GONE }
    /**
     * Set on a join and cleared, together with feedReloadPending, when the last joined community
     * is left.
     *
     * True after a subscribe click on the end card; while it is set, pager scrolling is disabled
     * and each item scroll restarts the autoplay timer.
     */
    internal var isCommunityJoinPending = false
    private var directDeepLinkEnabled = false
    /**
     * When true, the next onFeedDataLoaded at end of results replaces the whole list; cleared on
     * reset or when the last subscribed loop is removed.
     *
     * Public so other code can read it, and set true when watch-again starts a new request.
     */
    var feedReloadPending: Boolean = false

    /**
     * Time of the last accepted link tap, in SystemClock.elapsedRealtime milliseconds, used for
     * the one-second debounce in linkClickManage.
     *
     * elapsedRealtime of the last repost launch, used by openRepost for its one-second debounce.
     */
    var timestamp: Long= 0
    var isVerticalScrollEnabled = true

    /**
     * Replaced on each page change while idle interruption is enabled, so it times the gap since
     * the last swipe.
     */
    private var idleTimer: CountDownTimer? = null

    /**
     * Holds the in-flight link-out request so a newer call can cancel it first.
     */
    var linkOutDetailsApiService: BaseAPIService? = null
    /**
     * Reassigned from InterruptProfileCompletionManager.nextInterruptionCounter whenever
     * refreshFeedAfterUserChange reloads the feed.
     *
     * Counts page changes; the interruption check runs only when it equals interruptionThreshold,
     * after which it is reset to 0 and then incremented.
     */
    var interruptionCounter = 0
    var interruptionThreshold = 0
    //boolean used to control flow of auto play
    /**
     * While true, the volume observer ignores every change.
     *
     * Set by `pauseFeed` and cleared by `resumeFeed`; while true, `playCurrentVideo` will not
     * start the player.
     */
    var isPaused = false
    val doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout().toLong()
    /**
     * Reset to empty on every download click, and filled only for loop and clickable-post entries.
     */
    var downloadUrl = ""

    /**
     * Does nothing if the fragment has no activity. A logged-in user gets a new
     * ProfilePopupManager anchored on llUserDp, replacing any earlier one; otherwise llUserDp is
     * hidden.
     */
    private fun initProfileDisplay() {
        val binding = binding!!
        activity?.let {
            if (SDKSettings.isLoggedIn(it)) {
                profilePopupManager = null
                profilePopupManager = ProfilePopupManager(requireActivity(), binding.llUserDp)
                updateUserDp()
            } else {
                binding.llUserDp.visibility = View.GONE
            }
        }
    }

    fun linkClickManage() {
        // Example: a tap accepted at 5000 ms sets timestamp to 5000, a tap at 5600 returns here,
        // and a tap at 6000 passes because 1000 is not below 1000. The timestamp is stored before
        // the network check, so a tap made offline also starts the debounce window.
        if (SystemClock.elapsedRealtime() - timestamp < 1000) return
        timestamp = SystemClock.elapsedRealtime()
        if (embedFeeds.isNotEmpty()) {
            if (Utility.isNetworkAvailable(context)) {
                // Opens the link of the item currently on screen and logs a Link Clicked event
                // from feed_embed to web_view.
                val link = embedFeeds[feedViewPager.currentItem]
                Utility.openNormalLink(requireActivity(), link.link)
                val map = HashMap<String, Any?>()
                map["content_id"] = link.convId
                map["event_record_screen"] = "feed_embed"
                map["event_target_screen"] = "web_view"
                GenuInApplication.getInstance().sendEventLogs("Link Clicked", map)
            } else {
                Utility.showToast(context, context?.resources?.getString(R.string.no_internet))
            }
        }
    }

    /**
     * Any exception here, such as an index outside embedFeeds, is caught and printed, and then
     * neither dialog is shown.
     */
    private fun manageLastVideoDelete() {
        try {
            val feed = embedFeeds[feedViewPager.currentItem]
            if (feedAdapter?.isDeleteLoopEnable(feed) == true) showDeleteLoopDialog() else showCantDeleteLastPostDialog()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null or empty links are ignored; isNormalLink chooses between the normal and the social
     * opener.
     */
    fun openLink(link: String?, isNormalLink: Boolean) {
        if (!TextUtils.isEmpty(link)) {
            if (isNormalLink) {
                Utility.openNormalLink(requireActivity(), link)
            } else {
                Utility.openSocialLink(requireActivity(), link)
            }
        }
    }

    /**
     * Flips isPlaying and drives the player to match. Starting playback also cancels
     * customStartTimer so a pending custom start cannot fire later; the loop icons are refreshed
     * either way.
     */
    fun playPauseManagement() {
        if (isPlaying) {
            isPlaying = false
            pauseCurrentVideo(false)
        } else {
            if (customStartTimer != null) {
                customStartTimer?.cancel()
                customStartTimer = null
            }
            isPlaying = true
            playCurrentVideo()
        }
        updateLoopIcons()
    }

    /**
     * Same toggle as playPauseManagement, but it leaves customStartTimer alone and refreshes the
     * play/pause icon instead of the loop icons.
     */
    fun playPauseManagementForClickablePost() {
        if (isPlaying) {
            isPlaying = false
            pauseCurrentVideo(false)
        } else {
            isPlaying = true
            playCurrentVideo()
        }
        updatePlayPauseIcon()
    }

    /**
     * Returns without touching an existing timer when idle interruption is disabled or its time is
     * zero or negative. Otherwise it cancels the previous timer and starts a new countdown of
     * interruptionTime milliseconds that ticks once a second.
     */
    fun resetIdleTimeCounter() {
        val interruptionTime = InterruptProfileCompletionManager.getIdleInterruptionTime()
        if (!InterruptProfileCompletionManager.isIdleTimeInterruptionEnabled() || interruptionTime <= 0) {
            return  // Don't start timer
        }
        // Cancel existing timer
        if (idleTimer != null) {
            idleTimer?.cancel()
        }
        // Start new timer
        idleTimer = object : CountDownTimer(interruptionTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
            }
        }
        idleTimer?.start()
    }

    /**
     * interruptionCounter restarts at 1, while interruptionThreshold comes from
     * InterruptProfileCompletionManager; requireActivity throws if the fragment is detached.
     */
    fun resetInterruptionCounters() {
        interruptionCounter = 1
        interruptionThreshold = InterruptProfileCompletionManager.nextInterruptionCounter(
            requireActivity()
        )
    }

    /**
     * Builds the analytics map with defaults for missing values: a null messageId becomes "", and
     * a null linkOutsId or position becomes 0. For example, a null linkOutModel gives no_of_links
     * 0 and cta_button "No"; thumbnail and text are "Yes" only when the link's image or title is
     * non-empty.
     */
    fun sendLinkClickEvent(
        parentMessage: MessageModel,
        linkModel: LinksModel,
        linkOutModel: LinkOutModel?,
    ) {
        val map = HashMap<String, Any?>()
        map["content_id"] = if (parentMessage.messageId != null)
            parentMessage.messageId
        else
            ""
        map["content_category"] = "loop"
        map["linkout_id"] =
            if (parentMessage.linkOutsId != null) parentMessage.linkOutsId else 0
        map["position"] = if (linkModel.position != null) linkModel.position else 0
        map["no_of_links"] = linkOutModel?.links?.size ?: 0
        map["link"] = linkModel.link
        if (linkOutModel != null && linkOutModel.isCTAEnabled) {
            map["cta_button"] = "Yes"
        } else {
            map["cta_button"] = "No"
        }
        if (!TextUtils.isEmpty(linkModel.image)) {
            map["thumbnail"] = "Yes"
        } else {
            map["thumbnail"] = "No"
        }
        if (!TextUtils.isEmpty(linkModel.title)) {
            map["text"] = "Yes"
        } else {
            map["text"] = "No"
        }
        map["event_record_screen"] = "feed_embed"
        map["event_target_screen"] = "web"
        GenuInApplication.getInstance().sendEventLogs("Link Clicked", map)
    }

    /**
     * Shows the preview at alpha 0 with a horizontal list of the ad's links, then fades it in over
     * 500 ms. Tapping a link hides the preview, opens the link as a normal link and logs the
     * click. The CTA hides the preview and opens ctaLink without logging.
     */
    fun showAdLinkOutPreview(adPostModel: MessageModel?) {
        val adLinkOutModel = adPostModel?.adConfigModel?.adLinkOut
        adLinkOutPreview?.visibility = View.VISIBLE
        //hide views and start animation
        adLinkOutPreview?.alpha = 0f
        getAdLinkOutPreview2()?.layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.HORIZONTAL, false
        )
        getAdLinkOutPreview2()?.adapter = activity?.let {
            LinksPreviewAdapter(
                it,
                adLinkOutModel?.links, false, true,
                object : LinkOutPreviewListener {

                    override fun onClickPreviewItem(linkOutsModel: LinksModel?, position: Int) {
                        adLinkOutPreview?.visibility = View.GONE
                        linkOutsModel?.let { link ->
                            openLink(link.link, true)
                            if (adPostModel != null) {
                                sendLinkClickEvent(adPostModel, link, adPostModel.adConfigModel?.adLinkOut)
                            }
                        }
                    }

                    override fun onCallCTA(element: LinkOutModel?) {
                        adLinkOutPreview?.visibility = View.GONE
                        openLink(element?.ctaLink, true)
                    }
                })
        }
        adLinkOutPreview?.animate()?.alpha(1f)
            ?.setDuration(500L)?.setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // hide the preview after a second if it is still fully shown
                Handler(Looper.getMainLooper()).postDelayed({
                    // The preview is hidden one second after the fade-in ends, but only while its
                    // alpha is still fully 1.
                    if (adLinkOutPreview?.alpha == 1f) {
                        adLinkOutPreview?.visibility = View.GONE
                    }
                }, 1000)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }

    /**
     * Cancelling first means repeated calls restart the one-second wait rather than stacking
     * previews. With a 1000 ms total and a 1000 ms interval, onFinish runs once after about a
     * second, and it is only scheduled when the preview view exists.
     */
    fun showAdLinkOuts(adPostModel: MessageModel) {
        adLinkOutTimer?.cancel()
        if (adLinkOutPreview != null) {
            adLinkOutTimer = object : CountDownTimer(1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    showAdLinkOutPreview(adPostModel)
                }
            }
            adLinkOutTimer?.start()
        }
    }

    fun showLinkOuts(parentMessage: MessageModel) {
        linkOutTimer?.cancel()
        // The timer starts only when the preview exists and is not already visible, and its length
        // and tick interval both come from SDKSettings.linkoutDelay() in milliseconds.
        if (getLinkOutPreview() != null && getLinkOutPreview()?.visibility != View.VISIBLE) {
            linkOutTimer = object : CountDownTimer(
                SDKSettings.linkoutDelay(), SDKSettings.linkoutDelay()
            ) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    showLinkOutPreview(parentMessage)
                }
            }
            linkOutTimer?.start()
        }
    }

    /**
     * Changes the end-of-feed communities card at position to its vertical or horizontal form, and
     * notifyItemChanged rebinds only that row; position must be a valid index into embedFeeds.
     */
    fun switchCommunitySuggestionPager(isUp: Boolean, position: Int) {
        val model = embedFeeds[position]
        if (isUp) {
            model.type = ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL
        } else {
            model.type = ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL
        }
        val adapter = feedAdapter
        adapter?.notifyItemChanged(position)
    }

    fun switchFeed(position: Int, model: CommunityModel?) {
        binding!!.rlGestures.visibility = View.GONE
        binding!!.feedProgressBar.visibility = View.GONE
        binding!!.llNoCommunityLoops.visibility = View.GONE
        lastHandledPosition = -1
        embedList.clear()
        cancelCustomStartTimer()
        // The tab model is looked up before feedMenuPosition is reassigned below, so it belongs to
        // the feed being left, with 0 as the default menu position.
        val tabModel = feedViewModel?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
        if (tabModel != null && embedFeeds.size > 0) {
            // When the visible item is an end-of-feed card, the saved position is the item before
            // it. For example, an end-of-feed card at index 0 gives -1, which the next check
            // clamps to 0.
            if (embedFeeds[feedViewPager.currentItem].type == ExploreVideoType.END_OF_FEED_LOOPS || embedFeeds[feedViewPager.currentItem].type == ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL || embedFeeds[feedViewPager.currentItem].type == ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL) tabModel.setLastPos(
                feedViewPager.currentItem - 1
            ) else tabModel.setLastPos(
                feedViewPager.currentItem
            )
            if (tabModel.lastPos < 0) tabModel.setLastPos(
                0
            )
            tabModel.isEndOfResults = false
            lastHandledPosition = -1
        }
        // The new position is set only after the old tab's position is saved, and the old data
        // listeners are cleared before a new one is registered.
        feedOptionsManager?.feedMenuPosition = position
        feedViewModel?.clearFeedDataListeners()
        // community feed
        if (position == 1000) {
            if (model != null) {
                binding!!.tvFeedType.text = model.name
                binding!!.llFeedSelectCommunityDp.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(model.dp)) binding!!.llFeedSelectCommunityDp.setDpWithImage(
                    context,
                    false,
                    model.dp,
                    model.dp,
                    false
                )
                else binding!!.llFeedSelectCommunityDp.setDpWithInitials(
                    context,
                    model.name,
                    model.colorCode,
                    model.textColorCode
                )
                feedViewModel?.setFeedCommunityVideoListener(this)
                // Reset the community videos unless the same community is selected again with data loaded
                if (feedViewModel?.currentlyLoadedCommunity != model.communityId) {
                    feedViewModel?.masterCommunityVideosArr?.clear()
                    feedViewModel?.setStatusForCommunityVideos(FeedViewModel.APIStatus.NONE)
                } else if (feedViewModel?.masterCommunityVideosArr?.isEmpty() == true) {
                    feedViewModel?.setStatusForCommunityVideos(FeedViewModel.APIStatus.NONE)
                }
            }
        } else {
            // Any position other than 1000 is a regular tab, registered through the for-you
            // listener and titled by getTabTitle.
            feedViewModel?.setFeedForYouListener(this)
            binding!!.tvFeedType.text = feedViewModel?.getTabTitle(position)
            binding!!.llFeedSelectCommunityDp.visibility = View.GONE
        }
        isCommunityFeedEmpty = false
        feedViewPager.setScrollConfig(DSVScrollConfig.ENABLED)

        // Pending feeds are passed on before the state flags are reset and before embedFeeds is
        // cleared and rebuilt.
        setLoadedFeedData(pendingFeeds, true)
        isEndOfFeedReached = false
        isCommunityJoinPending = false
        isCommunityLoading = false
        feedReloadPending = false
        // The old adapter is dropped, and embedFeeds is refilled from the master array for the new
        // menu position before setupFeedAdapter(0, 0) builds a fresh adapter. Link-outs are then
        // collected from the new list and a reload is requested.
        feedAdapter = null
        embedFeeds.clear()
        feedViewModel?.getMasterDiscoverArr(feedOptionsManager?.feedMenuPosition ?: 0)?.let {
            embedFeeds.addAll(it)
        }
        setupFeedAdapter(0, 0)
        collectLinkOuts(embedFeeds)
        loadFeedData(true)
    }

    private var gestureTooltip: SimpleTooltip? = null

    var currentPageIndex = 0

    private var singleTapRunnable: Runnable? = null

    private var progressTimer: Timer? = null

    /**
     * Options sheet that onDownloadClicked dismisses before it starts a download.
     *
     * The options sheet currently open, if any. Handlers dismiss it before opening another dialog
     * or screen.
     *
     * submitReport dismisses this for items whose type is neither LOOP nor CLICKABLE_POST, because
     * those items are never sent to the report endpoint.
     */
    var moreOptionsDialog: BottomSheetDialog? = null

    /**
     * Dereferenced with !! in onCustomiseInterestsClicked, so it must be registered before that
     * callback can fire.
     */
    private var commentsLauncher: ActivityResultLauncher<Intent>? = null
    var activityResultLauncher: ActivityResultLauncher<String>? = null

    /**
     * Counts page changes that find a repost view; values 0, 5, 10 and so on restart the autoplay
     * timer.
     */
    private var repostPageChangeCount = 0
    var deviceId: String = ""

    private var lastItemChangeTime: Long = 0

    /**
     * While false, handleSingleTap ignores every tap.
     */
    private var isSingleTapPending = false

    var uniqueId: String? = null
    /**
     * Passed with uniqueId into the pending VideoActionModel built by startLoginToReport.
     *
     * With uniqueId, this selects the preloaded EmbedManager model, and it is attached as embed_id
     * to every feed event.
     *
     * Together with `uniqueId`, this is the key used for every `EmbedManager` lookup and embed
     * feed load.
     *
     * logVideoInview sends nothing while this is null or empty.
     */
    var embedId: String? = null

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
                val communityText = SpannableStringBuilder()
                        .append(context?.resources?.getString(R.string.do_not_suggest_posts_from))
                        .append(" ")
                Utility.spansAppend(communityText, loopModel.community!!.name, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, TypefaceSpan(riyoBoldTypeFace))
                communityIssue.text = communityText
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

    var brandFeed = false

    /**
     * Starting page read from the "pos" argument in the activity-hosted path; it stays 0 when the
     * argument is absent.
     *
     * The pager starts at 0, so onViewCreated only scrolls when this is nonzero.
     *
     * Start and end positions used when the pager settles on a new item.
     */
    var currentPosition = 0

    private var lanmedorFeedBackUrl: String? = null

    private var linkOutApiService: BaseAPIService? = null
    private var showLinkOutsCallback: Any? = null
    private var showAdLinkOutsCallback: Any? = null
    private var shouldRefreshFeed = false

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
            if (!isPlaying && embedFeeds[feedViewPager.currentItem].type !== ExploreVideoType.CLICKABLE_POST) {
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
        val data = embedFeeds[feedViewPager.currentItem]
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
                if (embedFeeds[pos].type == ExploreVideoType.LOOP) {
                    it.setImageDrawable(
                        ResourcesCompat.getDrawable(resources, R.drawable.ic_play, null)
                    )
                    it.alpha = 1f
                    it.visibility = if (!isPlaying) View.VISIBLE else View.GONE
                }
            }

            pos += 2

            getMuteIcon(pos)?.let {
                if (embedFeeds[pos].type == ExploreVideoType.LOOP) {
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

    fun showHomeMenuGuidance() {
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

    var params: HashMap<String, Any>? = null
    var contextualParams: HashMap<String, Any>? = null
    var isPendingRefresh = false
    /**
     * When this is true, directDeepLinkEnabled is forced true in the activity-hosted path.
     */
    var directDeepLinkWithLoginEnabled = false

    /**
     * Cancelled when interest customisation opens and restarted on every fifth page change that
     * has a repost view.
     */
    private var autoPlayTimer: CountDownTimer? = null

    private var tooltip: SimpleTooltip? = null
    var handler: Handler? = null
    private var singleTapHandler: Handler? = null
    private var isSwipeGestureDone = false
    var isScreenshotTaken = false
    private var homeMenuGestureShown = false
    var isSingleTapGestureDone = false
    /**
     * Passed to NotificationActivity as the "count" extra.
     */
    private var notificationCount: Long = 0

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
            handler!!.removeCallbacksAndMessages(null)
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
            embedViewModel.embedId = embedId ?: ""
            embedViewModel.uniqueId = uniqueId ?: ""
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
                    EmbedManager.getInstance()?.loadBrandConfigs(ctx, embedId.orEmpty(), uniqueId.orEmpty(), ssoToken.orEmpty(), true, params, LoadEmbedDataCallback(this))
                }
                return
            }
            // Prefer SSO -> autoLogin -> embed by id -> feed by type/style
            if (!TextUtils.isEmpty(ssoToken)) {
                // The SSO path starts auto-login and then requests the embed by id, reading
                // activity again before each call so that neither runs without an activity.
                var ctx = activity
                if (ctx != null) EmbedManager.getInstance()?.autoLoginWithSSOLogin(ctx, embedId.orEmpty(), uniqueId.orEmpty(), ssoToken.orEmpty(), true, params)
                ctx = activity
                if (ctx != null) EmbedManager.getInstance()?.loadEmbedDataByEmbedId(ctx, embedId.orEmpty(), uniqueId.orEmpty(), ssoToken.orEmpty())
            } else if (embedViewModel.embedModel == null) {
                val ctx = activity
                if (ctx != null) EmbedManager.getInstance()?.loadEmbedDataByEmbedId(ctx, embedId.orEmpty(), uniqueId.orEmpty(), ssoToken.orEmpty())
            } else {
                val model = embedViewModel.embedModel
                if (model!!.type == "brand_feed" &&
                    model.style == "standard_wall"
                ) {
                    shouldLoadBrandFeed()
                } else {
                    val ctx = activity
                    if (ctx != null) EmbedManager.getInstance()?.loadEmbedFeed(ctx, embedId.orEmpty(), uniqueId.orEmpty(), true)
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
        lastHandledPosition = -1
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
            lastHandledPosition = -1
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

    private var grp: String = ""


    /**
     * Builds a PIP model from the current item's player. It returns null for an empty feed, a
     * placeholder item, a missing player or media item, or any exception.
     */
    fun getPIPModelForPlayer(): PIPPlayerModel? {
        try {
            var model: PIPPlayerModel? = null
            if (embedFeeds.isEmpty()) {
                return null
            }
            // If the item is not an ExploreViewModel, the cast throws and the catch below returns
            // null.
            val feed = embedFeeds[feedViewPager.currentItem]
            // Placeholder items (no internet, end of feed) have nothing to play in PIP
            if (arrayOf(
                    ExploreVideoType.NO_INTERNET,
                    ExploreVideoType.END_OF_FEED_LOOPS,
                    ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL,
                    ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL
                ).contains(feed.type)
            ) {
                return null
            }
            // Returns null when the page for this position has no view attached with the tag
            // "video" plus its position.
            val player: Player? = getTextureVideoView(feedViewPager.currentItem)?.player
            val gridThumbnail = feed.gridThumbnail
            // The model needs both a player and a loaded media item, and it records the playback
            // position so PIP can resume from there.
            if (player != null && player.currentMediaItem != null) {
                model = PIPPlayerModel(
                    player.currentMediaItem!!,
                    player.currentPosition,
                    gridThumbnail,
                    feedViewPager.currentItem
                )
            }
            return model
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * For current item 2 the lookup tag is "tv_desc_single2".
     */
    fun getSingleDescLayout(): TextView? {
        return feedViewPager.findViewWithTag("tv_desc_single" + feedViewPager.currentItem)
    }

    fun getTempDiscoverVOArrayList(): ArrayList<ExploreViewModel<*>> {
        return pendingFeeds
    }

    fun getTextureVideoView(position: Int): PlayerView? {
        return feedViewPager.findViewWithTag("video$position")
    }

    fun isBrandFeed(): Boolean {
        return brandFeed
    }

    /**
     * Shows the notification button only when logged in. Only then does it request the count, and
     * the result goes to a NotificationCountListener that holds this fragment.
     */
    fun getNotificationCount() {
        try {
            if(!SDKSettings.isLoggedIn(requireContext())) {
                binding!!.llNotifications.visibility = View.GONE
                return
            }
            else{
                binding!!.llNotifications.visibility = View.VISIBLE
            }
            // A GET request to the "notification_count" endpoint.
            BaseAPIService(context, "notification_count", null, true, NotificationCountListener(this),
                "GET", false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun getOverlayLayout(): RelativeLayout? {
        return feedViewPager.findViewWithTag("overlay" + feedViewPager.currentItem)
    }

    fun getPreviewDurationTextView(): TextView? {
        return feedViewPager.findViewWithTag("tv_preview_duration" + feedViewPager.currentItem)
    }

    override fun noNetwork() {
        showNoInternetState()
    }

    fun getPreviewImageView(): ImageView? {
        return feedViewPager.findViewWithTag("iv_preview_image" + feedViewPager.currentItem)
    }

    /**
     * The isSuccess flag is ignored, so the menu feed reloads one second later whether or not the
     * call succeeded.
     */
    override fun onApiComplete(isSuccess: Boolean) {
        Handler(Looper.getMainLooper()).postDelayed({
            reloadFeedForMenu(this@FeedEmbedFragment)
        }, 1000L)
    }

    override fun onBrandsLoaded(brandList: ArrayList<BrandModel>) {
        feedOptionsManager?.onBrandsLoaded(brandList)
    }

    /**
     * Repeated taps are dropped by Utility.isMultipleTimeClicked before any branch runs.
     */
    override fun onClick(v: View) {
        if(Utility.isMultipleTimeClicked())
            return
        when (v) {
            binding!!.llClose -> {
                activity?.onBackPressed()
            }
            binding!!.cvSearch -> {
                val intent = Intent(context, SearchNewActivity::class.java)
                startActivity(intent)
                activity?.overridePendingTransition(
                    com.lanmedor.sdk.R.anim.slide_in_right,
                    com.lanmedor.sdk.R.anim.slide_out_left
                )
            }
            binding!!.llNotifications -> {
                val startIntent = Intent(activity, NotificationActivity::class.java)
                startIntent.putExtra("count", notificationCount)
                startActivity(startIntent)
                activity?.overridePendingTransition(
                    com.lanmedor.sdk.R.anim.slide_in_right,
                    com.lanmedor.sdk.R.anim.slide_out_left
                )
                val logProperties: Properties = EventPropertiesBuilder.build(
                    "event_record_screen", "feed_embed",
                    "event_target_screen", "notification"
                )
                GenuInApplication.getInstance().sendEventLogs("Notification Centre Clicked", logProperties)
            }

            binding!!.cvFeedSelector -> {
                feedOptionsManager?.showFeedSelectOptions(binding!!.cvFeedSelector)
            }
            // Hides the repost tutorial overlay before opening repost, so it is shown only until
            // first used.
            binding!!.tutorialRepost -> {
                binding!!.tutorialRepost.visibility = View.GONE
                openRepost()
            }

            // With PLAY_PAUSE, the tap flips isPlaying and then updates the icon. With any other
            // behavior, the tap restores audio if it is muted, either by the user or by audio
            // focus.
            binding!!.llClickablePostMuteUnMute -> {
                // Tap toggles play/pause or the audio, depending on the configured tap behavior
                if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                    // The flag changes before the player call, so the icon matches the new state
                    // even if the call fails to change playback.
                    if (isPlaying) {
                        isPlaying = false
                        pauseCurrentVideo(false)
                    } else {
                        isPlaying = true
                        playCurrentVideo()
                    }
                    updatePlayPauseIcon()
                }
                else if(GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS){
                    playCurrentItem()
                }
                else{
                    setAudioMuted(false)
                }
            }

            binding!!.llUserDp -> {
                if (SDKSettings.isLoggedIn(requireContext())) {
                    profilePopupManager?.show()
                }
            }
        }
    }

    /**
     * EventBus may deliver on a background thread, so the work is posted to the UI thread. If the
     * fragment has no activity, the event is dropped.
     */
    @Subscribe()
    fun onCommentCount(event: FeedCommentCountEvent) {
        activity?.runOnUiThread { handleCommentCountUpdate(this@FeedEmbedFragment,event) }
    }

    @Subscribe()
    fun onCommunityCreate(event: CommunityCreateEvent) {
        activity?.runOnUiThread { handleCommunityCreate(this, event) }
    }
    @Subscribe()
    fun onCommunityDelete(event: CommunityDeleteEvent) {
        activity?.runOnUiThread { handleCommunityDelete(this, event) }
    }

    /**
     * A join disables pager scrolling and restarts the auto-play timer. A leave restarts the timer
     * only while other joined communities remain.
     */
    override fun onCommunityJoinClick(model: CommunityModel, isJoin: Boolean) {
        if (isJoin) {
            CommunityMembershipManager.joinCommunity(requireActivity(), model, "feed_embed", false)
            model.communityId
            if (!isCommunityJoinPending) {
                isCommunityJoinPending = true
            }
            // Scrolling stays disabled until a leave clears the joined list here or other code
            // enables it again.
            feedViewPager.setScrollConfig(DSVScrollConfig.DISABLED)
            restartAutoPlayTimer()
        } else {
            CommunityMembershipManager.leaveCommunity(requireActivity(), model, "feed_embed", false, false)
            // Runs only when the leave empties the adapter's end-of-feed joined list. This case
            // undoes the join state: it cancels the timer, enables scrolling, hides the loader and
            // clears both pending flags.
            if (feedAdapter != null && feedAdapter!!.eofJoinedCommunities.isEmpty()) {
                // No joined communities left: stop the timer, re-enable scrolling and drop the pending feed call
                fiveSecTimer?.cancel()
                feedViewPager.setScrollConfig(DSVScrollConfig.ENABLED)
                // Hides the loader of the current page, found by the tag "ll_loader" plus the
                // current item, only if that view is attached.
                if (feedViewPager.findViewWithTag<View>("ll_loader" + feedViewPager.currentItem) != null) {
                    feedViewPager.findViewWithTag<View>("ll_loader" + feedViewPager.currentItem).visibility = View.GONE
                }
                feedReloadPending = false
                isCommunityJoinPending = false
                val menuViewModel: MenuViewModel? =
                    feedViewModel?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
                if (menuViewModel != null) {
                    // Cancels any request in flight for the current menu feed and resets its
                    // status to NONE.
                    menuViewModel.apiService?.cancelCall()
                    menuViewModel.apiStatus = FeedViewModel.APIStatus.NONE
                }
                return
            }
            // After a leave that still leaves joined communities, only the timer restarts and
            // scrolling stays as it was.
            restartAutoPlayTimer()
        }
    }

    /**
     * Like the other subscribers, this hands the membership change to its handler on the UI
     * thread.
     */
    @Subscribe()
    fun onCommunityMembershipChange(event: CommunityMembershipEvent) {
        activity?.runOnUiThread { handleCommunityMembership( event, this) }
    }

    /**
     * 54dp converted to pixels for the current display in onCreateView.
     *
     * Width in pixels of the left and right edge zones that handleFeedTouch checks on ACTION_DOWN.
     */
    private var edgeZoneWidth: Float = 0f

    private var gestureCompleted = false

    // Gesture sequence tracking
    private var currentGesture: GestureType? = null

    /**
     * Chooses its configuration source by host type: a FeedEmbedActivity supplies fields and
     * preloaded items directly, and any other host supplies them through arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // for setting status bar color to secondary main
        Utility.changeWindowStatusBarColor(activity, R.color.secondaryMain)
        // If the top activity cannot be resolved, the exception is only printed and
        // SDKSettings.baseActivity keeps its previous value.
        try {
            SDKSettings.baseActivity = Utility.getTopActivity(requireActivity())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        deviceId = Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID)
        // Activity-hosted path: values are copied from the activity, and contextualParams stays
        // null here.
        if(activity is FeedEmbedActivity){
            arguments?.run {
                currentPosition = getInt("pos")
            }
            embedId = (activity as FeedEmbedActivity).embedId
            uniqueId = (activity as FeedEmbedActivity).uniqueId
            currentCommunityId = (activity as FeedEmbedActivity).interactionDeepLink
            directDeepLinkEnabled = (activity as FeedEmbedActivity).isDirectDeepLinkEnabled
            ssoToken = (activity as FeedEmbedActivity).ssoToken
            params = (activity as FeedEmbedActivity).params
            brandFeed = (activity as FeedEmbedActivity).isShowProfileEnabled
            directDeepLinkWithLoginEnabled =
                (activity as FeedEmbedActivity).isDirectDeepLinkWithLoginEnabled
            // A deep link that requires login also implies a direct deep link.
            if (directDeepLinkWithLoginEnabled) {
                directDeepLinkEnabled = true
            }
            val model = EmbedManager.getInstance()?.getViewModelBaseOnEmbedId(embedId, uniqueId)
            // Items are copied only when a model exists and has items; otherwise embedFeeds stays
            // empty and onCurrentItemChanged returns immediately.
            if (model != null && model.feedItems.size > 0)
                embedFeeds.addAll(model.feedItems)

            // Runs over the items just copied, so it sees the preloaded feed before any paging
            // happens.
            collectLinkOuts(embedFeeds)

        }else {
            // Argument-driven path: each missing string key falls back to an empty string and each
            // missing boolean falls back to false.
            CompressionUpdateManager.init()
            arguments?.run {
                embedId = getString("embedId", "")
                uniqueId = getString("uniqueId", "")
                currentCommunityId = getString("interactionDeepLink", "")
                directDeepLinkEnabled = getBoolean("isDirectDeepLinkEnabled", false)
                ssoToken = getString("ssoToken", "")
                // API 33 and above use the typed getSerializable overload, older versions use the
                // untyped one, and both results are cast to a nullable map, so a missing key
                // yields null.
                params = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getSerializable(
                    "params",
                    HashMap::class.java
                ) as HashMap<String,Any>? else getSerializable("params") as HashMap<String,Any>?
                contextualParams = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getSerializable(
                    "contextualParams",
                    HashMap::class.java
                ) as HashMap<String,Any>? else getSerializable("contextualParams") as HashMap<String,Any>?
                brandFeed = getBoolean("isShowProfileEnabled", false)
                directDeepLinkWithLoginEnabled =
                    getBoolean("isDirectDeepLinkWithLoginEnabled", false)

            }

        }

    }

    /**
     * Opens community creation as a separate activity with a slide-up transition; nothing is
     * returned to this fragment.
     */
    override fun onCreateCommunityClicked() {
        val intent = Intent(context, CreateCommunityActivity::class.java)
        this.activity?.startActivity(intent)
        this.activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    /**
     * Launches category selection through commentsLauncher so its result comes back to this
     * fragment, then stops autoplay, hides the current page's loader and cancels pending feed
     * requests.
     */
    override fun onCustomiseInterestsClicked() {

        val intent = Intent(context, CategorySelectionActivity::class.java)
        intent.putExtra("isFromCustomise",true)
        commentsLauncher!!.launch(intent)
        this.activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        autoPlayTimer?.cancel()
        feedViewPager.run {
            // Loader views are tagged "ll_loader" followed by the adapter position, so the current
            // item's loader is found by that tag.
            if(findViewWithTag<View>("ll_loader$currentItem") != null)
                findViewWithTag<View>("ll_loader$currentItem").visibility = View.GONE
        }
        feedViewModel?.allAPICancelCall()

    }
    /**
     * Pairs with the register call in onCreateView.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        _binding = FragmentFeedEmbedBinding.inflate(inflater, container, false)
        edgeZoneWidth = Utility.dpToPx(54f, context)
        feedViewPager = binding.feedViewPager
        return binding.root
    }

    /**
     * Runs once per settled page. It reports on the page being left (lastHandledPosition) before it
     * prepares the newly visible adapterPosition.
     */
    override fun onCurrentItemChanged(viewHolder: RecyclerView.ViewHolder?, adapterPosition: Int) {
        try {
            // On these early returns lastHandledPosition is not updated, so the next call still
            // compares against the last page that was handled.
            if (adapterPosition == -1 || embedFeeds.isEmpty() || isPaused) return
            val exploreViewModel: ExploreViewModel<*> = embedFeeds[adapterPosition]

            // Cards without video have no gesture targets, so the guidance overlay is hidden for
            // them.
            if (exploreViewModel.type in arrayOf(
                    ExploreVideoType.NO_INTERNET,
                    ExploreVideoType.END_OF_FEED_LOOPS,
                    ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL,
                    ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL,
                )
            ) {
                binding.rlGestures.visibility = View.GONE
            }

            // Work below this check runs only on a real page change, not when the same page is
            // reported again.
            if (lastHandledPosition != adapterPosition) {
                hidePreviewsAt(adapterPosition)
                // Swipe guidance is never shown on the first page.
                if (adapterPosition != 0 && currentGesture == GestureType.SWIPE_GESTURE) {
                    showGestureGuidance(GestureType.SWIPE_GESTURE)
                }
                gestureCompleted = false
            }
            if (!isFeedLoaderVisible()) {
                binding.rlTop.visibility = View.VISIBLE
                binding.llPlaybackSpeed.visibility = View.GONE
                getFeedItemLayout(lastHandledPosition)?.visibility = View.VISIBLE
                getBottomLayout()?.visibility =
                    View.VISIBLE
            }
            // Records when this page became current.
            lastItemChangeTime = System.currentTimeMillis()
            when (exploreViewModel.type) {
                ExploreVideoType.LOOP, ExploreVideoType.CLICKABLE_POST -> {
                    if (exploreViewModel.type == ExploreVideoType.CLICKABLE_POST && (currentGesture == GestureType.PLAY_PAUSE_GESTURE || currentGesture == GestureType.MUTE_UN_MUTE_GESTURE)) {
                       binding.rlGestures.visibility = View.GONE
                    }
                    val loopsModel = exploreViewModel.getObj() as LoopsModel
                    logVideoInview(exploreViewModel.getConvId(), loopsModel)
                    // The newest message, the last in the list, decides whether an ad link-out
                    // preview applies.
                    val messageModel = loopsModel.messages?.get(loopsModel.messages!!.size - 1)
                    // The link-out preview is set up only on entering a page and only if that page
                    // has a preview view.
                    if (messageModel != null && lastHandledPosition != adapterPosition
                        && adLinkOutPreview != null
                    ) {
                        if (messageModel.adConfigModel?.adLinkOut == null) {
                            adLinkOutPreview?.visibility = View.GONE
                        } else {
                            adLinkOutTimer?.cancel()
                            if (adLinkOutPreview != null) {
                                adLinkOutTimer = AdLinkOutTimer(this, messageModel)
                                adLinkOutTimer?.start()
                            }
                        }
                    }
                }
                else -> {}
            }
            // Looks up the player of the previous page, so the swipe and progress events below
            // describe the video the user just left.
            val playerView = getTextureVideoView(lastHandledPosition)
            if(playerView!= null && playerView.player != null) {
                    try {
                        val videoLength = playerView.player?.currentPosition
                        val videoViewLength = playerView.player?.duration?.toFloat()
                        // Skip when the player reports an unset duration
                        if (videoViewLength != -9.223372E18f) {
                            val feedSwipeProps: MutableMap<String, Any> = HashMap()
                            // Player times are in milliseconds and are sent in seconds; for
                            // example, 15000 becomes 15.0.
                            videoViewLength?.let { feedSwipeProps.put("video_length", it / 1000f) }
                            videoLength?.let { feedSwipeProps.put("video_view_length", it / 1000f) }
                            val properties = Properties()
                            properties.putAll(feedSwipeProps)
                            properties.put("embed_id", embedId)
                            if (lastHandledPosition != adapterPosition) {
                                // A higher previous index means the user moved back up the feed,
                                // which is reported as "Swipe Down"; moving forward is reported as
                                // "Swipe Up".
                                if (lastHandledPosition > adapterPosition) {
                                    sendFeedEvent(
                                        "Swipe Down", properties,
                                        lastHandledPosition
                                    )
                                } else {
                                    sendFeedEvent(
                                        "Swipe Up", properties, lastHandledPosition
                                    )
                                }
                            }

                            videoViewLength?.let {
                                if (videoLength != null) {
                                    // The thresholds are cumulative. For example, 9000 ms watched
                                    // of a 12000 ms video gives 0.75, which sends Impression,
                                    // First Quartile, Watched and Third Quartile.
                                    val progress = videoLength / it
                                    if (progress >= 0.02f) {
                                        sendFeedEvent(
                                            "Video Impression", properties,
                                            lastHandledPosition
                                        )
                                    }
                                    if (progress >= 0.25f) {
                                        sendFeedEvent(
                                            "Video First Quartile", properties,
                                            lastHandledPosition
                                        )
                                    }
                                    if (progress >= 0.5f) {
                                        sendFeedEvent(
                                            "Video Watched", properties,
                                            lastHandledPosition
                                        )
                                    }
                                    if (progress >= 0.75f) {
                                        sendFeedEvent(
                                            "Video Third Quartile", properties,
                                            lastHandledPosition
                                        )
                                    }
                                }
                            }

                        }
                    } catch (e: Exception) {
                        Utility.showLogException(e)
                    }
            }
            // If audio was muted by losing audio focus, playback resumes and focus is requested
            // again.
            if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
                playCurrentItem()
                GenuinAudioManager.manageAudioFocus(true)
            }
            if(lastHandledPosition != adapterPosition){
                val feedPlayerView: PlayerView? = getTextureVideoView(adapterPosition)
                if(!isPaused) {
                    if (feedPlayerView != null && feedPlayerView.player != null) {
                        // The new page starts at volume 0 when the user has muted the feed and at
                        // full volume otherwise.
                        feedPlayerView.player?.volume =
                            if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED) 0f else 1f
                        applyAutoplay(feedPlayerView, false)
                    }
                }
                updateClickableIcon()
                resetLinkOutState(lastHandledPosition)
            }


            // Neighbouring pages are stopped on every call so that only the visible page plays.
            stopVideoAt(adapterPosition - 1)
            stopVideoAt(adapterPosition + 1)

            if(embedFeeds.isNotEmpty()) {
                if (getRepostView()!=null) {
                    if (repostPageChangeCount % 5 == 0) {
                        restartAutoPlayTimer()
                    }
                    repostPageChangeCount++
                }
            }

            // Paging is requested from the new position.
            loadMoreIfNeeded(adapterPosition)

            // Show the next vertical community card horizontally
            if (embedFeeds.size > adapterPosition + 1 && embedFeeds[adapterPosition + 1].type == ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL) {
                embedFeeds[adapterPosition + 1].type =
                    ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL
                feedAdapter?.notifyItemChanged(adapterPosition + 1)
            } else {
                // Handle interruptions if profile completion is required and not done
                if (isLongPressActive) {
                    // Reset idle timer if enabled and interruption time is configured
                    val idleTimeInterval = InterruptProfileCompletionManager.getIdleInterruptionTime()
                    if (InterruptProfileCompletionManager.isIdleTimeInterruptionEnabled() && idleTimeInterval > 0) {
                        idleTimer?.cancel()
                        idleTimer = FeedEmbedIdleTimeCounter(idleTimeInterval, this)
                        idleTimer?.start()
                    }
                    // Check for interruption based on counter and trigger interruption flow,
                    // then reset the counter once it reaches the threshold
                    if (interruptionCounter == interruptionThreshold) {
                        // The lambda runs when the interruption flow finishes: it clears the flow
                        // flag, resets the counters and toggles playback back. A true result means
                        // an interruption is showing, so the custom start timer is cancelled and
                        // the video is paused.
                        if (InterruptProfileCompletionManager.interruptIfNecessary(
                                requireActivity(), childFragmentManager,
                                {
                                    InterruptProfileCompletionManager.setInterruptionFlowActive(false)
                                    resetInterruptionCounters()
                                    toggleCurrentVideo()
                                })
                        ) {
                            cancelCustomStartTimer()
                            pauseCurrentVideo(false)
                        }
                        interruptionCounter = 0
                    }
                    interruptionCounter++
                    // Capture the spark layout as a screenshot unless one is already taken
                    try {
                        // The spark layout is captured into the screenshot view only while no
                        // screenshot has been taken.
                        if (!isScreenshotTaken) {
                            val sparkLayout = getSparkParentLayout()
                            if (sparkLayout != null) {
                                val sparkImage = Utility.loadReactionBitmap(sparkLayout)
                                binding.ivSparkScreenshot.setImageBitmap(sparkImage)
                                scheduleIconUpdate()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // This is updated last so that every check above sees the previous page.
            lastHandledPosition = adapterPosition
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The observer is cancelled and set to null after it is unregistered, so a second teardown
     * skips this block.
     */
    override fun onDestroyView() {
        _binding = null
        progressTimer?.cancel()
        progressTimer = null
        if (volumeObserver != null) {
            context?.contentResolver?.unregisterContentObserver(volumeObserver!!)
            volumeObserver?.cancel()
            volumeObserver = null
        }

        super.onDestroyView()
    }

    override fun onDetach() {
        try {
            // feedViewPager is lateinit, so reading it before it is assigned throws and the catch
            // below only prints the error.
            val pos = feedViewPager.currentItem
            var firstPos = pos - 5
            var lastPos = pos + 5
            // Clamps a window of up to 11 items around the current one; for example, current 2
            // with 4 feeds gives firstPos 0 and lastPos 3. With no feeds lastPos ends at -1, so
            // the loop runs zero times.
            while (firstPos < 0) {
                firstPos++
            }
            while (lastPos >= embedFeeds.size) {
                lastPos--
            }
            for (i in firstPos..lastPos) {
                val playerView = getTextureVideoView(i)
                if (playerView != null && playerView.player != null) {
                    playerView.player!!.stop()
                    playerView.player!!.clearMediaItems()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        super.onDetach()
    }

    override fun onEmbedFeedLoaded(feedList: java.util.ArrayList<ExploreViewModel<*>>, isNewFeed: Boolean) {
                binding!!.feedProgressBar.visibility = View.GONE
        // The viewed event fires only for the first page, and only if the fragment is visible.
        if (embedFeeds.isEmpty() && isVisible) {
            sendEmbedViewedEvent()
        }
        collectLinkOuts(feedList)

        val oldSize = embedFeeds.size
        embedFeeds.addAll(feedList)

        // Passes the start index and count of the appended range; for example, 10 existing plus 5
        // new gives (10, 5).
        setupFeedAdapter(oldSize, feedList.size)
        scrollToNoInternet()
    }

    override fun onEmptyFeedData(isNewDiscover: Boolean, isLoopCreationAllowed: Boolean?) {
        binding!!.feedProgressBar.visibility = View.GONE
        var feedEndType: Int? = null
        // A fresh discover load resets the end-of-feed and join flags and clears the adapter
        // before the empty state is chosen.
        if (isNewDiscover) {
            isEndOfFeedReached = false
            feedViewPager.setScrollConfig(DSVScrollConfig.ENABLED)
            val menuViewModel: MenuViewModel? =
                feedViewModel
                    ?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
            menuViewModel?.isEndOfResults = false
            isCommunityJoinPending = false
            isCommunityLoading = false
            feedReloadPending = false
            clearAdapter()
        }
        // For menu position 1000 with no feeds, an empty-community panel is shown; a null
        // isLoopCreationAllowed gets the same texts and create button as true.
        if (feedOptionsManager?.feedMenuPosition == 1000) {
            isCommunityFeedEmpty = true
            if (embedFeeds.size == 0) {
                feedAdapter?.notifyDataSetChanged()
                if (isLoopCreationAllowed == null) {
                    binding!!.tvNoCommLoopsTitle.text = resources.getString(R.string.ready_to_start_loop)
                    binding!!.tvNoCommLoopsDesc.text = resources.getString(R.string.no_loops_feed_msg)
                    binding!!.llNewLoop.visibility = View.VISIBLE
                } else if (isLoopCreationAllowed) {
                    binding!!.tvNoCommLoopsTitle.text = resources.getString(R.string.ready_to_start_loop)
                    binding!!.tvNoCommLoopsDesc.text = resources.getString(R.string.no_loops_feed_msg)
                    binding!!.llNewLoop.visibility = View.VISIBLE
                } else {
                    binding!!.tvNoCommLoopsTitle.text = resources.getString(R.string.no_loops_yet)
                    binding!!.tvNoCommLoopsDesc.text = resources.getString(R.string.no_loops_feed_msg_without_create)
                    binding!!.llNewLoop.visibility = View.GONE
                }
                binding!!.llNoCommunityLoops.visibility = View.VISIBLE
                feedViewModel?.setStatusForCommunityVideos(FeedViewModel.APIStatus.NONE)
            }
        } else {
            if (feedAdapter == null) {
                setupFeedAdapter(0, 0)
            }
            if (!isEndOfFeedReached) {
                if (embedFeeds.size == 0) {
                    binding!!.feedProgressBar.visibility = View.VISIBLE
                }
                val menuViewModel: MenuViewModel? =
                    feedViewModel?.getViewModelBaseOnFeedId(
                        feedOptionsManager?.feedMenuPosition ?: 0
                    )
                // Marks the menu as ended and clears its page session so no further page is
                // requested.
                menuViewModel?.run {
                    isEndOfResults = true
                    pageSession = ""
                    // return@run leaves only this block, so the end card is not attached while a
                    // request is still in progress.
                    if (apiStatus == FeedViewModel.APIStatus.IN_PROGRESS) return@run
                    feedEndType = menuViewModel.menuModel?.feedEndType

                    // Only the JOIN_COMMUNITY end type attaches an end card, here with an empty
                    // community list.
                    if (feedEndType != null && feedEndType == EndOfFeedType.JOIN_COMMUNITY.value) {
                        feedAdapter!!.setEndOfFeedCommunitiesData(ArrayList(), this@FeedEmbedFragment)
                        binding!!.feedProgressBar.visibility = View.GONE
                        isEndOfFeedReached = true
                    }
                }
            }
        }
    }

    /**
     * Replaces the whole list; feedAdapter is set to null first so setupFeedAdapter(0, 0) builds a
     * new adapter, and a null list throws at the !!.
     */
    override fun onFeedCacheDataLoaded(discoverVOArrayList: ArrayList<ExploreViewModel<*>>?) {
        loadGestureSettings()
                binding!!.feedProgressBar.visibility = View.GONE
        embedFeeds.clear()
        feedAdapter = null
        embedFeeds.addAll(discoverVOArrayList!!)
        setupFeedAdapter(0, 0)
        collectLinkOuts(embedFeeds)
        fetchLinkOutDetails()
        interruptionThreshold =
            InterruptProfileCompletionManager.nextInterruptionCounter(requireActivity())
    }

    override fun onFeedDataFailure(code: String?, isSearch: Boolean) {
        // The no-network state is shown only when the device is offline; the embed is marked
        // FAILED in every case.
        if (!Utility.isNetworkAvailable(context)) {
            noNetwork()
        }
        EmbedManager.getInstance()
            ?.getViewModelBaseOnEmbedId(embedId, uniqueId)
            ?.run {
                embedStatus = EmbedManager.EmbedStatus.FAILED
            }
        // Status 429 (Too Many Requests) triggers a refresh of the current menu position; a null
        // code never matches.
        if (code.equals("429", ignoreCase = true)) {
            refreshFeedAt(feedOptionsManager?.feedMenuPosition ?: 0)
        }
    }

    /**
     * Marks the embed COMPLETED and hides the loader and empty panel before placing the page.
     */
    override fun onFeedDataLoaded(
        discoverVOArrayList: ArrayList<ExploreViewModel<*>>?,
        isNewDiscover: Boolean
    ) {
        loadGestureSettings()
        EmbedManager.getInstance()
            ?.getViewModelBaseOnEmbedId(embedId, uniqueId)
            ?.run {
                embedStatus = EmbedManager.EmbedStatus.COMPLETED
            }
                binding!!.feedProgressBar.visibility = View.GONE
        binding!!.llNoCommunityLoops.visibility = View.GONE
        if (embedFeeds.isEmpty()) {
            // "Embed Initialized" is logged only for the first page, only outside
            // FeedEmbedActivity and only with a non-empty embedId; missing model fields are sent
            // as empty strings.
            if (activity !is FeedEmbedActivity) {
                val embedViewModelbasedOnId = EmbedManager.getInstance()
                    ?.getViewModelBaseOnEmbedId(embedId, uniqueId)
                if (!TextUtils.isEmpty(embedId))
                    embedViewModelbasedOnId?.embedModel
                        ?.run {
                            val map = EventParams.of(
                                "event_record_screen",
                                "feed_embed",
                                "event_target_screen",
                                "none"
                            )
                            map["embed_id"] = this.id?:""
                            map["embed_type"] = this.type?:""
                            map["embed_style"] = this.style?:""
                            GenuInApplication.getInstance()
                                .sendEventLogs("Embed Initialized", map)
                        }
            }
            if (isVisible) {
                sendEmbedViewedEvent()
            }
            interruptionThreshold =
                InterruptProfileCompletionManager.nextInterruptionCounter(requireActivity())
        }

        try {
            var menuViewModel: MenuViewModel? =
                feedViewModel
                    ?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
            if (menuViewModel != null) {
                // At end of results the page is held in pendingFeeds and nothing is shown unless a
                // reload is pending.
                if (menuViewModel.isEndOfResults) {
                    isCommunityLoading = true
                    pendingFeeds.clear()
                    pendingFeeds.addAll(discoverVOArrayList!!)
                    if (feedReloadPending) {
                        // The loader view is found by a tag built from the current index, for
                        // example "ll_loader3" for item 3.
                        if (feedViewPager.findViewWithTag<View>("ll_loader" + feedViewPager.currentItem) != null)
                            feedViewPager.findViewWithTag<View>("ll_loader" + feedViewPager.currentItem).visibility =
                                View.GONE
                        feedAdapter = null
                        embedFeeds.clear()
                        // Loads the page with the caller's isNewDiscover flag, re-enables
                        // scrolling, then loads pendingFeeds with isNewDiscover true, and only
                        // after that clears the end-of-feed and join flags.
                        setLoadedFeedData(
                            discoverVOArrayList,
                            isNewDiscover
                        )
                        feedViewPager.setScrollConfig(DSVScrollConfig.ENABLED)
                        setLoadedFeedData(
                            pendingFeeds,
                            true
                        )
                        isEndOfFeedReached = false
                        menuViewModel.isEndOfResults = false
                        isCommunityJoinPending = false
                        isCommunityLoading = false
                        feedReloadPending = false
                    }
                } else
                    setLoadedFeedData(discoverVOArrayList, isNewDiscover)
            } else {
                setLoadedFeedData(discoverVOArrayList, isNewDiscover)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any exception from switching to the home feed is only printed.
     */
    override fun onGoToFeedClicked() {
        try {
            feedOptionsManager?.goToHomeFeed()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onItemScroll() {
        if (isCommunityJoinPending) {
            restartAutoPlayTimer()
        }
    }

    /**
     * Subscribing marks a join as pending, locks the pager and restarts the autoplay timer.
     */
    override fun onLoopSubscribeClick(isSubscribe: Boolean) {
        if (isSubscribe) {
            if (!isCommunityJoinPending) {
                isCommunityJoinPending = true
            }
            feedViewPager.setScrollConfig(DSVScrollConfig.DISABLED)
            restartAutoPlayTimer()
        } else {
            // With no subscribed loops left, the timer is cancelled, the pager unlocked, the
            // loader hidden and the in-flight request cancelled, and apiStatus is set back to NONE
            // so a later load can start. A null adapter compares unequal to 0, so it only restarts
            // the timer.
            if (feedAdapter?.getEofSubscribedLoopCount() == 0) {
                autoPlayTimer?.cancel()
                feedViewPager.setScrollConfig(DSVScrollConfig.ENABLED)
                if (feedViewPager.findViewWithTag<View>("ll_loader" + feedViewPager.currentItem) != null)
                    feedViewPager.findViewWithTag<View>("ll_loader" + feedViewPager.currentItem).visibility =
                        View.GONE
                feedReloadPending = false
                isCommunityJoinPending = false
                val viewModel =
                    feedViewModel?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
                if (viewModel != null) {
                    viewModel.apiService?.cancelCall()
                    viewModel.apiStatus = FeedViewModel.APIStatus.NONE
                }
            } else
                restartAutoPlayTimer()
        }
    }

    override fun onMenuLoaded() {
        feedOptionsManager?.loadFeedMenu()
    }

    /**
     * greenrobot EventBus delivers on the posting thread by default, so each handler moves its
     * work to the UI thread; when the fragment has no activity, the event is dropped.
     */
    @Subscribe
    fun onEditPostEvent(event: EditPostEvent) {
        activity?.runOnUiThread {
            onEditPostEvent2(event, this)
        }
    }

    @Subscribe
    fun onMessageDelete(messageUpdateEvent: MessageUpdateEvent) {
        activity?.runOnUiThread {
            onMessageUpdateEvent(messageUpdateEvent, this)
        }
    }

    @Subscribe
    fun onLogout(event: KSLogoutEvent) {
        activity?.runOnUiThread {
            resetFeedState(this)
        }
    }

    @Subscribe
    fun onKSLogin(event: KSLoginFlowEvent) {
        activity?.runOnUiThread {
            onLoginFlowEvent(event, this)
        }
    }

    @Subscribe
    fun onMuteViaFocusLoss(event: MuteViaFocusLossEvent) {
        // A mute caused by audio focus loss refreshes the feed.
        activity?.runOnUiThread { refreshFeed(this) }
    }

    override fun onPause() {
        // Playback is paused before the superclass handles the pause.
        pauseFeed()
        super.onPause()
    }

    // ---- Root view + lifecycle ----

    // region Profile Update
    @Subscribe
    fun onProfileUpdate(profileUpdateEvent: ProfileUpdateEvent) {
        // A detached fragment drops the event. The hop to the UI thread is needed because
        // EventBus's default mode delivers on the posting thread.
        if (activity != null) {
            requireActivity().runOnUiThread { onProfileUpdated(this) }
        }
    }
    // endregion

    override fun onResume() {
        super.onResume()
        resumeFeed(false)

    }

    override fun onScrollStart(
        currentItemHolder: RecyclerView.ViewHolder,
        adapterPosition: Int
    ) {
        // The previous item's screenshot and tap animation are cleared as soon as a swipe begins,
        // so they never show over the next item.
        binding.ivSparkScreenshot.setImageBitmap(null)
        Utility.clearTapIconAnimation(binding.ivTapIcon)
    }

    override fun onScroll(
        scrollPosition: Float,
        currentIndex: Int,
        newIndex: Int,
        currentHolder: RecyclerView.ViewHolder?,
        newCurrent: RecyclerView.ViewHolder?
    ) {
        Utility.showLog("Scroll","$scrollPosition $currentIndex $newIndex")
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Follow the system volume: volume 0 mutes the feed, raising it resumes audio
        volumeObserver= VolumeObserver(requireContext(), Handler(Looper.getMainLooper())) { volume ->
            volumeObserver?.let {
                // If the observer has not been assigned yet, the let skips the callback.
                activity?.runOnUiThread {
                    if (!isPaused) {
                        // For example, volume 0 with status UNMUTED calls setAudioMuted(false),
                        // and volume 5 with MUTED or MUTED_BY_AUDIO_FOCUS calls playCurrentItem.
                        // Any other combination does nothing.
                        if (volume == 0) {
                            if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.UNMUTED)
                                setAudioMuted(false)
                        } else {
                            if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED || GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS)
                                playCurrentItem()
                        }
                    }

                }
            }

        }
        // notifyForDescendants is true, so any system setting change fires the observer, and the
        // lambda above reacts only through the volume value.
        context?.contentResolver?.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            volumeObserver!!
        )
        // Only FeedEmbedActivity shows the close button and registers this fragment as
        // EmbedManager's embedFeedInterface.
        if (activity is FeedEmbedActivity) {
            (binding.llClose).visibility = View.VISIBLE
            EmbedManager.getInstance()?.embedFeedInterface=this
        } else {
            binding.llClose.visibility = View.GONE
        }
        binding.cvFeedSelector.visibility = View.INVISIBLE
        binding.cvSearch.visibility = View.GONE
        binding.llNotifications.visibility = View.GONE
        // The avatar popup is built only when brand configs exist and the user is logged in. A
        // null activity leaves the avatar untouched.
        if(SDKSettings.brandConfigs!=null) {
            activity?.let {
                if (SDKSettings.isLoggedIn(it)) {
                    profilePopupManager = null
                    profilePopupManager = ProfilePopupManager(requireActivity(), binding.llUserDp)
                    updateUserDp()
                }else{
                    binding.llUserDp.visibility=View.GONE

                }
            }

        }
        registerResultLaunchers()
        if(activity !is FeedEmbedActivity)
        loadEmbedData(true)
        binding.llClose.setOnClickListener(this)
        binding.tutorialRepost.setOnClickListener(this)
        binding.llClickablePostMuteUnMute.setOnClickListener(this)
        binding.llUserDp.setOnClickListener(this)
        binding.cvFeedSelector.setOnClickListener(this)
        binding.cvSearch.setOnClickListener(this)
        binding.llNotifications.setOnClickListener(this)
        // The task runs immediately and then every 50 ms on the Timer's own thread, not the main
        // thread.
        progressTimer?.cancel()
        progressTimer = Timer()
        progressTimer?.schedule(ProgressTimerTask(this), 0, 50.toLong())

        // The adapter must exist before scrollToPosition, otherwise the pager has nothing to
        // scroll to.
        setupFeedAdapter(0,0)
        if(currentPosition!=0)
            feedViewPager.scrollToPosition(currentPosition.toInt())
        // Cap cvFeedSelector at half the screen width so it doesn't push the right-side icons off-screen.
        val constrainWidth =
            Utility.getScreenWidthHeight(requireActivity())[0] / 2 - Utility.dpToPx(8 * 2f, context).toInt()
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.clFeedOptionsContainer)
        constraintSet.constrainMaxWidth(R.id.cvFeedSelector, constrainWidth)
        constraintSet.applyTo(binding.clFeedOptionsContainer)

    }


    override fun onWatchAgainClicked() {
        // If feedOptionsManager is null, null differs from 1000, so the body runs with position 0
        // through the elvis defaults.
        if (feedOptionsManager?.feedMenuPosition != FEED_MENU_POSITION_INVALID) {
            val menuViewModel =
                feedViewModel?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
            // The reset is skipped while a request is IN_PROGRESS, but the event below is still
            // logged.
            if ((menuViewModel != null) && (menuViewModel.apiStatus != FeedViewModel.APIStatus.IN_PROGRESS)) {
                // Items and page session are emptied before the request is sent, and then the
                // adapter is cleared and rebuilt at 0,0 with the progress bar shown.
                menuViewModel.feedItems.clear()
                menuViewModel.pageSession = ""
                feedReloadPending = true
                feedViewModel?.feedForMenuItem(context,
                    feedOptionsManager?.feedMenuPosition ?: 0,
                    true,
                    true,
                    contextualParams = EmbedManager.getInstance()?.getViewModelBaseOnEmbedId(embedId,uniqueId)?.contextualParams)
                clearAdapter()
                setupFeedAdapter(0,0)
                binding.feedProgressBar.visibility = View.VISIBLE
            }
            val eventParams = EventParams.createParams(
                "event_record_screen",
                "feed_embed",
                "event_target_screen",
                "none"
            )
            GenuInApplication.getInstance().sendEventLogs(
                "Watch Again Clicked",
                eventParams
            )
        }
    }

    /**
     * submitReport looks up the checked radio button inside this view, so it must hold the report
     * options when a report is submitted.
     */
    private var overlayView: View? = null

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
            val model = embedFeeds[feedViewPager.currentItem]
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
            val currentModel = embedFeeds[feedViewPager.currentItem]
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

            // The dialog is stored in `moreOptionsDialog` before `show`, so the cancel listener
            // and other code can reach the open sheet.
            val dialog = BottomSheetDialog(activity as Context, R.style.BottomSheetDialogStyle)
            moreOptionsDialog = dialog
            dialog.setContentView(overlayView as View)
            moreOptionsDialog?.setCancelable(true)
            moreOptionsDialog?.setOnCancelListener { onMoreOptionsDialogCancelled(this, it) }
            moreOptionsDialog?.show()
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
                val embedVideoModel = embedFeeds[feedViewPager.getCurrentItem()]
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
                    FeedEmbedUserMiniProfileListener(gson, loggedInUserModel, this),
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

    internal var tempDiscoverVOArrayList: ArrayList<ExploreViewModel<*>> = arrayListOf()

    fun setLoadedFeedData(
        discoverVOArrayList: ArrayList<ExploreViewModel<*>>?,
        isNewDiscover: Boolean
    ) {

        if (isNewDiscover) {
            if (feedViewModel != null && !feedViewModel!!.isDataDogLogged) {
                feedViewModel?.isDataDogLogged = true
                Utility.sendDataDogLatencyLogs(
                    "Home Screen Loaded",
                    feedViewModel?.startLaunchMillis ?: 0L
                )
            }

            feedAdapter = null
            embedFeeds.clear()
        }
        val lastSize = embedFeeds.size
        embedFeeds.addAll(discoverVOArrayList!!)
        setupFeedAdapter(lastSize, embedFeeds.size - lastSize)
        if (!isNewDiscover) scrollToNoInternet()

        collectLinkOuts(discoverVOArrayList)

        fetchLinkOutDetails()
    }

    fun setNotificationCount(count: Long) {
        notificationCount = count
    }

    fun setSwipeCounterToOne() {
        interruptionCounter = 1
    }

    fun setTempDiscoverVOArrayList(list: ArrayList<ExploreViewModel<*>>) {
        tempDiscoverVOArrayList = list
    }

    fun shareClickManage() {
        if (embedFeeds.size == 0) return

        val openLink = embedFeeds[feedViewPager.currentItem].shareURL
        if (!TextUtils.isEmpty(openLink)) {
            val type =
                if (embedFeeds[feedViewPager.currentItem].type == ExploreVideoType.LOOP || embedFeeds[feedViewPager.currentItem].type == ExploreVideoType.CLICKABLE_POST) "loop" else ""
            Utility.shareVideoLink(
                context,
                openLink,
                embedFeeds[feedViewPager.currentItem].convId,
                type,
                "feed_embed"
            )
        }

    }

    override fun shouldLoadBrandFeed() {
        setupFeed()
    }

    fun getSparkView(): SparkView? = feedViewPager.findViewWithTag("ll_spark" + feedViewPager.currentItem)
    fun getSparkTextView(): TextView? = feedViewPager.findViewWithTag("tv_spark" + feedViewPager.currentItem)
    fun getSparkParentLayout(): LinearLayout? =
        feedViewPager.findViewWithTag("ll_parent_spark" + feedViewPager.currentItem)

    fun getCtaTextView(): TextView? = feedViewPager.findViewWithTag("tv_cta_text" + feedViewPager.currentItem)

    fun openShareLink() {
        var openLink = embedFeeds[feedViewPager.currentItem].shareURL

        if (!TextUtils.isEmpty(openLink)) {
            if (directDeepLinkWithLoginEnabled) {
                val token = SharedPrefUtils.getStringPreference(context, "gn-access-token")
                if (!TextUtils.isEmpty(token)) {
                    openLink += if (openLink.contains("?")) "&token=$token" else "?token=$token"
                }
            }
            Utility.openSocialLink(activity, openLink)
        }

    }

    fun openCtaLink(): Boolean {
        if (directDeepLinkEnabled || directDeepLinkWithLoginEnabled) {
            openShareLink()
            return true
        } else {
            if (TextUtils.isEmpty(currentCommunityId)) return false

            try {

                var url = if (!currentCommunityId!!.contains("http://") && !currentCommunityId!!.contains("https://")) {
                    "https://$currentCommunityId"
                } else {
                    currentCommunityId!!
                }
                val token = SharedPrefUtils.getStringPreference(context, "gn-access-token")
                if (directDeepLinkWithLoginEnabled && !TextUtils.isEmpty(token)) {
                    url += if (url.contains("?")) "&token=$token" else "?token=$token"
                }
                if (Regex("^(https?://)?(www\\.)?([-a-z0-9]{1,63}\\.)*?[a-z0-9]{0,61}[a-z0-9]\\.[a-z]{2,6}(/[-\\w@\\+\\.~#\\?&/=%]*)?$").matches(url)) {
                    Utility.openSocialLink(activity, url)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        }

    }

    fun setupFeed() {
        loadGestureSettings()
        brandFeed = true
        feedOptionsManager = FeedOptionsManager(requireActivity(), requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater, InitFeedDisplayOptionsListener
            (this), embedId, uniqueId)
        if (EmbedManager.getInstance()?.getFeedViewModel(embedId, uniqueId) == null) EmbedManager.getInstance()
            ?.attachFeedViewModel(embedId, uniqueId)
        feedViewModel =
            EmbedManager.getInstance()?.getViewModelBaseOnEmbedId(embedId, uniqueId)?.feedViewModel
        feedViewModel?.setFeedMenuListInterface(this)
        feedViewModel?.setFeedForYouListener(this)
        feedViewModel?.setFeedBrandListInterface(this)
        feedViewModel?.setFeedCommunityVideoListener(this)
        if (feedViewModel != null && feedViewModel!!.masterMenuArr != null && feedViewModel!!.masterMenuArr!!.isNotEmpty()) {
            onMenuLoaded()
            val discoverVOArrayList: ArrayList<ExploreViewModel<*>> =
                if (feedViewModel == null || feedViewModel!!.masterFeedArr == null) arrayListOf()
                else feedViewModel!!.masterFeedArr?.get(0)?.feedItems ?: arrayListOf()
            if (discoverVOArrayList.isNotEmpty()) {
                onFeedDataLoaded(discoverVOArrayList, true)
            }
        } else {
            if (feedViewModel != null) {
                feedViewModel!!.initializeFeedData(
                    context,
                    EmbedManager.getInstance()?.getViewModelBaseOnEmbedId(
                        embedId,
                        uniqueId
                    )?.contextualParams,
                )
            }
        }
        binding!!.clFeedOptionsContainer.visibility = View.VISIBLE
        binding!!.llNotifications.visibility = View.VISIBLE
        binding!!.cvSearch.visibility = View.VISIBLE
        updateNotificationCount()
    }

    fun handlePendingVideoAction() {
        if (activity is FeedEmbedActivity || SDKSettings.pendingVideoAction == null) return

        val convId = embedFeeds[feedViewPager.currentItem].convId
        if (SDKSettings.pendingVideoAction?.embedId == embedId && SDKSettings.pendingVideoAction?.uniqueId == uniqueId && SDKSettings.pendingVideoAction?.videoId == convId) {
            when (SDKSettings.pendingVideoAction?.type) {
                VideoActionType.REPORT -> {
                    openBottomSheetDialogForReport()
                }
                null -> {
                    toggleCurrentVideo()
                }
                else -> {
                    // no-op
                }
            }
        }
    }

    fun updateMuteState2(isTap: Boolean) {
        val isMuted =
            GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS

        // ✅ Always apply mute state to player
        val textureVideoView = getTextureVideoView(feedViewPager.currentItem)
        if (textureVideoView != null && textureVideoView.player != null) {
            textureVideoView.player?.volume = if (isMuted) 0f else 1f
        }

        // ✅ Update feedAdapter's mute state
        feedAdapter?.setMuted(
            GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS || isMuted
        )

        // ✅ Show tap animation (only if triggered from tap)
        if (isTap) {
            if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED) {
                Utility.showTapIconToast(
                    binding!!.ivTapIcon,
                    R.drawable.ic_mute
                )
            } else if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.UNMUTED) {
                Utility.showTapIconToast(
                    binding!!.ivTapIcon,
                    R.drawable.ic_unmute
                )
            }
        }

        // ✅ Update mute icon when tap behavior is mute/unmute
        if (SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE) {
            if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.UNMUTED) {
                binding!!.ivClickableMuteUnMute.setImageResource(R.drawable.ic_unmute)
            } else {
                binding!!.ivClickableMuteUnMute.setImageResource(R.drawable.ic_mute)
            }
        }
    }

    fun getOverlayLayout(i: Int): RelativeLayout? {
        return feedViewPager.findViewWithTag("overlay$i")
    }
    /**
     * elapsedRealtime of the last single tap; a second tap within doubleTapTimeout of it counts as a
     * double tap.
     */
    private var lastTapTime: Long = 0
    /**
     * Holds the y coordinate of the last ACTION_DOWN, so ACTION_UP can measure vertical travel
     * against it.
     */
    private var touchDownY: Float = 0f

    private var previousPosition = 0

    private var scrollOffset = 0f

    private var feedsBackup = ArrayList<ExploreViewModel<*>>()

    // Link-out ids of messages whose link-out details are not loaded yet
    private val pendingLinkOutIds = ArrayList<Int?>()

    /**
     * Load more data when the position is in the last [THRESHOLD_FOR_SCROLL] items.
    */
    private val THRESHOLD_FOR_SCROLL = 5

    /**
     * Loads the brands list and the feed menu when they are empty; otherwise discovers videos
     * when the feed has no content, or resumes the current video.
     *
     * @param checkPreviousData whether to show the progress bar while loading
     */
    fun loadFeedData(checkPreviousData: Boolean) {
        // The brands request runs independently of the branch below, so it can run in the same
        // call as a menu or video request.
        if (feedViewModel != null && feedViewModel?.masterBrandsList?.isEmpty() == true) {
            // loading brands list data when data is blank
            feedViewModel?.feedBrandsList(context)
        }

        // When the menu is still empty, only the menu is requested and no videos are discovered in
        // this call. The embed's contextual params go with the request.
        if (feedViewModel != null && feedViewModel?.masterMenuArr?.isEmpty() == true) {
            // loading feeds options menu list
            if (checkPreviousData) {
                // Needs the view binding to exist, so this must run only while the fragment's view
                // is created.
                binding!!.feedProgressBar.visibility = View.VISIBLE
            }
            feedViewModel?.feedMenuList(context, EmbedManager.instance?.getViewModelBaseOnEmbedId(embedId, uniqueId)?.contextualParams)
        } else {

            // No-internet placeholder items are not counted, so a list holding only placeholders
            // is treated as empty and fetched fresh.
            if (embedFeeds.count { it.type != ExploreVideoType.NO_INTERNET } == 0) {
                // Fetching fresh data from brandFeedApi
                discoverVideosForBrandFeed(true, checkPreviousData);
            } else {
                // The current video resumes only when no child fragment is stacked on top of the
                // feed.
                if(childFragmentManager.backStackEntryCount == 0) {
                    // if no any fragments in the stack
                    playCurrentVideo()
                }
            }
        }
    }

    /**
     * Click handler that clears the not-interested mark for [contentId].
     */
    private fun removeNotInterested(
        fragment: FeedEmbedFragment,
        contentId: String,
        position: Int,
        view: View?
    ) {
        // Calls through the passed-in fragment rather than `this`, with false, 0 and two empty
        // strings as the remaining arguments.
        fragment.callNotInterestedApi(contentId, position, false, 0, "", "")

        // Remove this id from the stored not-interested list
        val notInterestedIdList =
            SharedPrefUtils.getArrayPrefs(fragment.context, "not_interested_list")
        // Removes by value; if the id is not stored, the list is written back unchanged.
        notInterestedIdList.remove(contentId)
        SharedPrefUtils.setArrayPrefs(
            fragment.context,
            "not_interested_list",
            notInterestedIdList
        )
    }

    /**
     * Click handler that dismisses the video delete dialog and resumes the current video.
     */
    private fun dismissDeleteDialogAndPlay(videoDeleteDialog: Dialog, fragment: FeedEmbedFragment, view: View?) {
        videoDeleteDialog.dismiss()
        fragment.playCurrentVideo()
    }

    /**
     * Resumes the current video once a dialog is dismissed.
     */
    private fun onDialogDismissed(fragment: FeedEmbedFragment, dialogInterface: DialogInterface?) {
        fragment.playCurrentVideo()
    }

    /**
     * Click handler that dismisses [dialog] and resumes the current video.
     */
    private fun onDialogCloseClicked(fragment: FeedEmbedFragment, view: View?) {
        // `dialog` may be null, and the video resumes either way.
        fragment.dialog?.dismiss()
        fragment.playCurrentVideo()
    }

    /**
     * Stop playing video at this [position] and reset its UI elements.
     * Seeks to 0, pauses playback, makes the [PlayerView] transparent, hides the description
     * and overlay views and shows the single-line description.
     *
     * @param position Position of item in the feeds list
     */
    fun stopVideoAt(position: Int) {
        // Nothing is reset when no player view is tagged for this position or when it has no
        // player attached.
        val videoView: PlayerView = getTextureVideoView(position) ?: return
        if (videoView.getPlayer() == null) return

        // Rewinds before pausing so the item plays from the start the next time it is shown.
        videoView.getPlayer()?.seekTo(0)
        videoView.getPlayer()?.setPlayWhenReady(false)
        videoView.setAlpha(0.0f)


        // The bounds check covers only the overlay and description reset; the player has already
        // been paused and hidden by this point.
        if (embedFeeds.size > position) {
            val llTextBottom = getDescriptionView(position)
            val llSingleLineTextBottom = getSingleDescriptionView(position)
            val overlayLayout = getOverlayLayout(position)
            // When any of the three views is missing, none of them is changed.
            if (llTextBottom == null || llSingleLineTextBottom == null || overlayLayout == null) {
                return
            }

            overlayLayout.visibility = View.GONE

            llTextBottom.visibility = View.GONE
            llSingleLineTextBottom.visibility = View.VISIBLE

        }
    }

    /**
     * Sparks or un-sparks the last message of the current loop. A double tap always sparks.
     * A logged-out SDK user is sent through the login flow first.
     *
     * @param isDoubleTap whether the spark came from a double tap gesture
     */
    fun manageSparkUnSpark(isDoubleTap: Boolean) {
        // Guidance is shown before the login check, so a logged-out double tap still shows it.
        if (isDoubleTap) {
            showGestureGuidance(GestureType.DOUBLE_TAP_GESTURE)
        }
        // Acts on the pager's visible item rather than on `currentPosition`.
        val pos = feedViewPager.currentItem
        val model = embedFeeds[pos]
        if (SDKSettings.isFromSdk) {
            if (!SDKSettings.isLoggedIn(context as Context)) {
                pauseCurrentVideo(false)
                cancelCustomStartTimer()
                val activity = context as Activity
                // Playback and the start timer stop before login; the callback repeats this method
                // with the same `isDoubleTap` flag.
                KSLoginFlow(activity, { manageSparkUnSpark(isDoubleTap) }, "feed", "SPARK", model)
                return
            }
        }
        val type = model.type
        // Items of any other type are ignored, so no spark is sent for them.
        if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
            if (isDoubleTap) {
                val activity = requireActivity()
                val videoView = getTextureVideoView(feedViewPager.currentItem)
                val height = videoView?.height ?: 0
                val location = IntArray(2)
                videoView?.getLocationOnScreen(location)
                // Show the reaction toast at the vertical center of the video
                Utility.showReactionToast(activity, height / 2 + location[1] - Utility.getStatusBarHeight(context))
            }
            val loopsModel = model.obj as LoopsModel
            if (loopsModel.messages != null && loopsModel.messages!!.size > 0) {
                // Only the last message of the loop is sparked or un-sparked.
                val messageModel = loopsModel.messages!![loopsModel.messages!!.size - 1]
                // A single tap on a sparked message un-sparks it. A double tap, or a tap on an
                // unsparked message, sparks it, so a double tap on an already sparked message
                // sends the spark request again with true.
                if (messageModel.isSparked() && !isDoubleTap) {
                    getSparkView()!!.setUnSpark(true)
                    messageModel.setSparkStatus(false)
                    SparkManager.spark(
                        activity as Activity,
                        messageModel,
                        messageModel.messageId!!,
                        SparkContentType.CONVERSATION_VIDEO.value,
                        false,
                        "feed"
                    )
                } else {
                    getSparkView()!!.setSpark(true)
                    // The status is only set when it is not already sparked, which leaves an
                    // already sparked message as it is.
                    if (!messageModel.isSparked()) {
                        messageModel.setSparkStatus(true)
                    }
                    SparkManager.spark(
                        activity as Activity,
                        messageModel,
                        messageModel.messageId!!,
                        SparkContentType.CONVERSATION_VIDEO.value,
                        true,
                        "feed"
                    )
                }
                // The counter text changes only when `sparkCount` is non-empty, and it is
                // formatted through `Utility.formatNumber`.
                if (!TextUtils.isEmpty(messageModel.sparkCount)) {
                    getSparkTextView()!!.text = Utility.formatNumber(messageModel.sparkCount.toLong())
                }
                try {
                    // The screenshot is posted to the main looper 300 ms after the spark, and it
                    // captures this fragment.
                    Handler(Looper.getMainLooper()).postDelayed({ captureReactionScreenshot(this) }, 300L)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Loads more feeds when [position] is near the end of the list.
     *
     * @param position of item in the feeds list
     */
    private fun loadMoreIfNeeded(position: Int) {
        // Brand feeds page through `FeedViewModel`; otherwise the embed feed pages through
        // `EmbedManager`.
        if (brandFeed) {

            if (feedViewModel != null) {
                // community videos feed
                if(feedOptionsManager?.feedMenuPosition == 1000){
                    // Paging stops for good once `isCommunityFeedEmpty` is set, and it never
                    // starts while a community request is still in progress.
                    if (feedViewModel!!.statusForCommunityVideos !== FeedViewModel.APIStatus.IN_PROGRESS && (position >= embedFeeds.size - THRESHOLD_FOR_SCROLL) &&
                        !isCommunityFeedEmpty) {
                        if(Utility.isNetworkAvailable(context)) {
                            discoverVideosForBrandFeed(false)
                        }else{
                            // When offline, the no-internet state appears only at the last item;
                            // earlier positions simply skip loading.
                            if(position == embedFeeds.size-1) {
                                showNoInternetState()
                            }
                        }
                    }
                } else {

                    // A null `feedMenuPosition` falls back to feed id 0.
                    var menuModel = feedViewModel!!.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition?:0)
                    // `expireMillis` is multiplied by 1000 before it is compared with the clock,
                    // and 0 means the feed never expires. For example, `expireMillis` 100 counts
                    // as expired once `currentTimeMillis` passes 100000.
                    if (menuModel != null &&
                        menuModel.expireMillis != 0L &&
                        ((menuModel.expireMillis * 1000) < System.currentTimeMillis())){

                                // the feed has expired, refresh it
                                if (feedOptionsManager?.feedMenuPosition != 4) {

                                    if(Utility.isNetworkAvailable(context)) {
                                        refreshFeedAt(feedOptionsManager?.feedMenuPosition ?: 0);
                                    }

                                    // An expired feed skips pagination for this call even when
                                    // offline and no refresh was started.
                                    return;
                                }
                    }

                    // Stops once the menu feed reports end of results or while its request is
                    // still in progress.
                    if (menuModel != null && !menuModel.isEndOfResults && menuModel.apiStatus !== FeedViewModel.APIStatus.IN_PROGRESS &&
                        (position >= embedFeeds.size - THRESHOLD_FOR_SCROLL)) {
                            if(Utility.isNetworkAvailable(context)) {
                                discoverVideosForBrandFeed(false)
                            }else{
                                if(position == embedFeeds.size-1) {
                                    showNoInternetState()
                                }
                            }
                    }
                }

            }
        } else {
            var embedModel = EmbedManager.instance?.getViewModelBaseOnEmbedId(embedId, uniqueId)
            // Uses the same threshold and offline rules as the brand path, but reads status and
            // end of results from the embed's model.
            if (embedModel != null && embedModel.apiStatus !== EmbedManager.APIStatus.IN_PROGRESS &&
                !embedModel.isEndOfResults &&
                (position >= embedFeeds.size - THRESHOLD_FOR_SCROLL)
            ) {
                if(Utility.isNetworkAvailable(context)) {
                    EmbedManager.instance?.loadEmbedFeed(
                        requireActivity(),
                        embedId.orEmpty(),
                        uniqueId.orEmpty(),
                        false
                    )
                }else{
                    if(position == embedFeeds.size-1) {
                        showNoInternetState()
                    }
                }
            }
        }
    }

    /**
     * Refreshes the feed at [feedMenuPosition]: keeps only the last 10 items, shifts the current
     * position accordingly and discovers new videos.
     */
    fun refreshFeedAt(feedMenuPosition: Int) {
        // The view model prepares the menu feed for refresh before the list is trimmed and new
        // videos are requested.
        feedViewModel?.managementForRefreshFeed(feedMenuPosition)
        // For example, with 25 items and `currentPosition` 18, `endPos` is 15 and
        // `currentPosition` becomes 3. The first 15 items are removed, which keeps the last 10; a
        // `currentPosition` of 5 would clamp to 0.
        if (embedFeeds.size > 10) {
            val endPos = embedFeeds.size - 10
            if (currentPosition < 0) {
                currentPosition = 0
            }
            val videoView = getTextureVideoView(currentPosition)
            if (videoView != null && videoView.player != null) {
                videoView.player?.currentPosition
            }
            currentPosition -= endPos
            if (currentPosition < 0) {
                currentPosition = 0
            }
            val removedFeeds = embedFeeds.subList(0, endPos)
            embedFeeds.removeAll(removedFeeds)
            if (feedAdapter != null) {
                // The remaining range is also marked changed, because the tags built from
                // positions shift after the removal.
                feedAdapter?.notifyItemRangeRemoved(0, endPos)
                feedAdapter?.notifyItemRangeChanged(0, embedFeeds.size)
            }
        }
        // Discovery runs even when the list had 10 items or fewer and nothing was trimmed.
        discoverVideosForBrandFeed(false)
    }

    /**
     * Collects the link-out ids of the last messages in [feeds] whose link-outs are not loaded yet,
     * then fetches their details.
     */
    fun collectLinkOuts(feeds: ArrayList<ExploreViewModel<*>>) {
        // Only `LoopsModel` items are checked, and only the last message of each loop.
        for (model in feeds) {
            if (model.obj is LoopsModel) {
                val loopsModel = model.obj as LoopsModel
                if (loopsModel.messages != null && loopsModel.messages!!.size > 0) {
                    val lastIndex = (loopsModel.messages?.size ?: 0) - 1
                    val messageModel = loopsModel.messages?.get(lastIndex)
                    if (messageModel?.linkOutsId != null) {
                        // A `linkOutsId` of 0 counts as no link-out, and messages whose link-outs
                        // are already loaded are skipped.
                        if (messageModel.linkOutsId != 0 && messageModel.linkOuts == null) {
                            // Ids build up across calls because this method never clears
                            // `pendingLinkOutIds`.
                            pendingLinkOutIds.add(messageModel.linkOutsId)
                            embedList.add(messageModel.linkOutsId)
                        }
                    }
                }
            }
        }
        // The fetch runs whenever the list is non-empty, including ids left over from earlier
        // calls.
        if (pendingLinkOutIds.isNotEmpty()) {
            fetchLinkOutDetails()
        }
    }

    /**
     * Fetches the CTA card view attached to the current pager item.
     *
     * @return The CTA [CardView] for the currently visible page, or null if none is tagged.
     */
    fun getCtaCardView(): CardView? {
        val position = feedViewPager.currentItem
        // The tag joins a name and the pager position, so item 3 is looked up as "card_cta3"; the
        // page's view must carry exactly that tag.
        return feedViewPager.findViewWithTag("card_cta$position")
    }

    /**
     * @return The bottom layout of the currently visible page, or null if none is tagged.
     */
    fun getRtBottomLayout(): RelativeLayout? {
        val position = feedViewPager.currentItem
        // Follows the same tag scheme, here with the "ll_rt_bottom" prefix.
        return feedViewPager.findViewWithTag("ll_rt_bottom$position")
    }

    /**
     * @return The mute image of the currently visible page, or null if none is tagged.
     */
    fun getMuteImageView(): ImageView? {
        val position = feedViewPager.currentItem
        // Follows the same tag scheme, here with the "iv_mute" prefix.
        return feedViewPager.findViewWithTag("iv_mute$position")
    }

    /**
     * Chooses between showing the stored user's picture and hiding the picture view in
     * updateUserDp.
     */
    private var isUserDpVisible = false
    /**
     * When true, captureSparkScreenshot does nothing.
     */
    private var skipSparkScreenshot = false

    /**
     * Reads the stored "user_object" JSON and draws its profile image into llUserDp; a null
     * isAvatar counts as false.
     */
    fun updateUserDp() {
        isUserDpVisible = context?.let { SDKSettings.isLoggedIn(it) } == true
        if (isUserDpVisible) {
            val userModel = JsonHelper.fromJson(
                SharedPrefUtils.getStringPreference(context, "user_object"),
                UserModel::class.java
            ) as UserModel
            binding!!.llUserDp.visibility = View.VISIBLE
            binding!!.llUserDp.setDpWithImage(
                context,
                userModel.isAvatar == true,
                userModel.profileImage,
                userModel.profileImage,
                false
            )
        } else {
            binding!!.llUserDp.visibility = View.GONE
        }
    }

    /**
     * Looks up the tag "iv_mute" plus position, so neighbour indexes such as -1, or pages not
     * attached, return null.
     */
    fun getMuteIcon(position: Int): ImageView? {
        val pageView = feedViewPager.findViewWithTag<ImageView>("iv_mute$position")
        if (pageView == null) {
            return null
        }
        return pageView
    }

    /**
     * Uses the pager's current item, not an argument, to build the "card_ad_link_out_preview" tag.
     */
    fun getCurrentAdLinkOutPreviewCard(): CardView? {
        return feedViewPager.findViewWithTag<CardView>("card_ad_link_out_preview${feedViewPager.currentItem}")
    }

    /**
     * Returns early on an empty feed so that embedFeeds[currentItem] cannot fail. The status is
     * set before the update because updateMuteState reads it; byAudioFocus=true stores
     * MUTED_BY_AUDIO_FOCUS, which later mutes the volume without showing a tap toast.
     */
    fun muteAudio(byAudioFocus: Boolean) {
        if (embedFeeds.isEmpty()) return
        GenuinAudioManager.currentAudioStatus =
            if (byAudioFocus) FeedAudioStatus.MUTED_BY_AUDIO_FOCUS else FeedAudioStatus.MUTED
        val position = feedViewPager.currentItem
        val type = embedFeeds[position].type
        // Only loops and clickable posts get a view update; other types change only the shared
        // status.
        if (type == ExploreVideoType.LOOP) {
            updateMuteState(true)
        } else if (type == ExploreVideoType.CLICKABLE_POST) {
            updateMuteState2(true)
        }
    }

    fun onCommunityCreated(event: CommunityCreateEvent) {
        feedOptionsManager?.addCommunity(event.communityModel)
    }

    fun onCommunityDeleted(event: CommunityDeleteEvent) {
        feedOptionsManager?.removeCommunity(event.communityId)
    }

    /**
     * When the user leaves a community whose model is null, removeCommunity receives an empty id.
     */
    fun onCommunityMembershipChanged(event: CommunityMembershipEvent) {
        if (event.isJoined) {
            feedOptionsManager?.addCommunity(event.communityModel)
        } else {
            feedOptionsManager?.removeCommunity(event.communityModel?.communityId ?: "")
        }
    }

    /**
     * The dialog argument is ignored; any dismissal resumes the current video.
     */
    fun playCurrentVideoOnDismiss(dialog: DialogInterface) {
        playCurrentVideo()
    }

    fun getSingleDescriptionView(position: Int): TextView? {
        return feedViewPager.findViewWithTag<TextView>("tv_desc_single$position")
    }

    /**
     * Writes the new count into the model first and then into the on-screen label, if that page is
     * attached. Any exception, including no matching entry, is caught and printed, and nothing is
     * updated after it.
     */
    fun updateCommentCount(event: FeedCommentCountEvent) {
        try {
            // First loop whose first message is the one the event refers to
            val exploreViewModel = embedFeeds.firstOrNull {
                it.obj is LoopsModel && (it.obj as LoopsModel).messages?.get(0)?.messageId == event.messageId
            }
            (exploreViewModel?.obj as LoopsModel).commentsCount = event.count.toString()
            val index = embedFeeds.indexOf(exploreViewModel)
            // Pages that are not attached have no view with this tag, so only the model change
            // remains.
            val tvCommentCount = feedViewPager.findViewWithTag<TextView>("tv_comment_count$index") ?: return
            tvCommentCount.text = Utility.formatNumber(event.count)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getCurrentLinkOutPreviewCard(): CardView? {
        return feedViewPager.findViewWithTag<CardView>("card_link_out_preview${feedViewPager.currentItem}")
    }

    /**
     * The dialog closes before the request is sent.
     */
    fun onDeleteVideoConfirmed(videoDeleteDialog: Dialog) {
        videoDeleteDialog.dismiss()
        callDeleteVideo()
    }

    /**
     * Sends conversation_id and chat_id of the current item with the "DELETE_WITH_QUERY" method.
     * Both response callbacks are empty, so embedFeeds and the pager are left unchanged here.
     */
    private fun callDeleteVideo() {
        try {
            val map = HashMap<String, Any?>()
            val exploreViewModel = embedFeeds[feedViewPager.currentItem]
            val convId = exploreViewModel.convId
            map["conversation_id"] = convId
            map["chat_id"] = exploreViewModel.feedId
            BaseAPIService(context, "conversation/video", true, map, object : ResponseListener {
                override fun onSuccess(response: String?) {
                }

                override fun onFailure(error: String?) {
                }
            }, "DELETE_WITH_QUERY", true)
        } catch (e: Exception) {
            // An empty feed makes the index lookup throw, and the exception is logged here.
            Utility.showLogException(e)
        }
    }

    fun getDescriptionView(position: Int): TextView? {
        return feedViewPager.findViewWithTag<TextView>("tv_desc$position")
    }

    fun getCurrentDescriptionView(): TextView? {
        return feedViewPager.findViewWithTag<TextView>("tv_desc${feedViewPager.currentItem}")
    }

    /**
     * Hides link-out and ad link-out cards on the current page and on position-1 and position+1,
     * then stops both countdowns so they cannot reveal a card again.
     */
    fun hideLinkOuts(position: Int) {
        val exploreViewModel = embedFeeds[position]
        getCurrentLinkOutPreviewCard()?.visibility = View.GONE
        getLinkOutPreviewCard(position - 1)?.visibility = View.GONE
        getLinkOutPreviewCard(position + 1)?.visibility = View.GONE
        linkOutTimer?.cancel()
        getCurrentAdLinkOutPreviewCard()?.visibility = View.GONE
        getAdLinkOutPreviewCard(position - 1)?.visibility = View.GONE
        getAdLinkOutPreviewCard(position + 1)?.visibility = View.GONE
        adLinkOutTimer?.cancel()
    }

    /**
     * Reverses a not-interested mark by calling the API with the flag false and removing contentId
     * from the stored "not_interested_list".
     */
    fun undoNotInterested(contentId: String, position: Int) {
        callNotInterestedApi(contentId, position, false, 0, "", "")
        val arrayPrefs = SharedPrefUtils.getArrayPrefs(context, "not_interested_list")
        arrayPrefs.remove(contentId)
        SharedPrefUtils.setArrayPrefs(context, "not_interested_list", arrayPrefs)
    }

    /**
     * Acts only while the fragment is attached and the tooltip is showing.
     */
    fun dismissTooltip() {
        if (isAdded) {
            if (tooltip?.isShowing == true) {
                tooltip?.dismiss()
            }
        }
    }

    fun playCurrentVideoOnCancel(dialog: DialogInterface) {
        playCurrentVideo()
    }

    /**
     * Applies GenuinAudioManager.currentAudioStatus to the current player's volume (0 when muted
     * or muted by focus, otherwise 1). Under MUTE_UNMUTE tap behaviour it also updates the mute
     * icons on this page and its neighbours, the adapter's muted flag and, when isProgrammatic is
     * true, a "Muted" or "Unmuted" feed event.
     */
    fun updateMuteState(isProgrammatic: Boolean) {
        if (isProgrammatic) {
            // Tap feedback icon for the current audio state
            if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED) {
                Utility.showTapIconToast(binding!!.ivTapIcon, R.drawable.ic_mute)
            } else if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.UNMUTED) {
                Utility.showTapIconToast(binding!!.ivTapIcon, R.drawable.ic_unmute)
            }
        }
        val currentPosition = feedViewPager.currentItem

        val playerView = getTextureVideoView(currentPosition)
        if (playerView != null && playerView.player != null) {
            playerView.player?.volume = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) 0f else 1f
        }
        // Any other tap behaviour returns here, which skips the icons, the adapter flag and the
        // event.
        if (SDKSettings.tapBehaviorType() != TapBehaviorType.MUTE_UNMUTE) return
        val ivMuteCurrent = getMuteIcon(currentPosition)
        if (GenuinAudioManager.currentAudioStatus== FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus== FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
            // Muted — show mute icon only if feed loader is not visible
            if (!isFeedLoaderVisible()) {
                // The icon appears after 300 ms, using the view captured now; it stays hidden
                // while the feed loader is visible.
                Handler(Looper.getMainLooper()).postDelayed({
                    updateAudioIcon(ivMuteCurrent)
                }, 300)
            } else {
                ivMuteCurrent?.visibility = View.GONE
            }
        } else {
            // Unmuted — hide mute icon immediately
            ivMuteCurrent?.visibility = View.GONE
        }
        try {
            // Previous and next loops show the mute icon only while audio is muted
            // We need to check if the view exists before setting visibility
            val prevIndex = currentPosition - 1
            // At position 0 the previous index is -1, which has no view, so the list is never read
            // at -1; other range errors fall into the catch.
            val viewPrev = getMuteIcon(prevIndex)
            if (viewPrev != null) {
                if (embedFeeds[prevIndex].type == ExploreVideoType.LOOP) {
                    viewPrev.visibility =
                        if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS
                        ) View.VISIBLE else View.GONE
                }
            }

            val nextIndex = currentPosition + 1
            val viewNext = getMuteIcon(nextIndex)
            if (viewNext != null) {
                if (embedFeeds[nextIndex].type == ExploreVideoType.LOOP) {
                    viewNext.visibility =
                        if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS
                        ) View.VISIBLE else View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (feedAdapter != null) {
            // Keeps the adapter's flag in line with the status, so it matches the volume set
            // above.
            feedAdapter!!.muted =
                (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS
                        )
        }
        if (isProgrammatic) {
            // Example: status MUTED_BY_AUDIO_FOCUS with isProgrammatic=true gives volume 0 and no
            // toast, but the event name is still "Muted".
            val eventName =
                if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS
            ) "Muted" else "Unmuted"
            val props = Properties()
            sendFeedEvent(eventName, props, feedViewPager.currentItem)
        }
    }

    /**
     * Debounced against repeated taps. If storage permission is missing, it launches the
     * permission request instead of saving; otherwise it saves mp4Url to the gallery. Other entry
     * types leave the URL empty, so nothing happens.
     */
    fun onDownloadClicked(exploreVideoModel: ExploreViewModel<*>) {
        if (Utility.isMultipleTimeClicked()) return
        moreOptionsDialog?.dismiss()
        downloadUrl = ""
        val type = exploreVideoModel.type
        if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
            downloadUrl = (exploreVideoModel.obj as LoopsModel).mp4Url.toString()
        }
        downloadVideo = DownloadVideo(activity)
        // Both download callbacks are empty, so success or failure is not shown to the user here.
        downloadVideo!!.setDownloadListener(object : DownloadVideo.DownloadListener {
            override fun onDownloadSuccess() {
            }

            override fun onDownloadFailed() {
            }
        })
        if (!TextUtils.isEmpty(downloadUrl)) {
            // Storage permission is requested first when not yet granted
            if (downloadVideo != null && !downloadVideo!!.isPermissionGranted()) {
                activityResultLauncher?.launch("android.permission.WRITE_EXTERNAL_STORAGE")
            } else {
                downloadVideo?.saveDownloadedLoopVideoToGallery(downloadUrl)
            }
        }
    }

    /**
     * Shows the edited snackbar only when the edit screen returns RESULT_OK.
     */
    fun onEditPostResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            Utility.showPostEditedSnackBar(activity)
        }
    }

    /**
     * Copies the timer into a local first so the null check and the cancel act on the same object.
     */
    fun cancelCustomStartTimer() {
        val timer = customStartTimer
        if (timer != null) {
            timer.cancel()
            customStartTimer = null
        }
    }

    /**
     * Renders the spark layout to a bitmap and shows it in ivSparkScreenshot. It is skipped when
     * the flag is set or no layout is found, and any failure is printed.
     */
    fun captureSparkScreenshot() {
        try {
            if (!skipSparkScreenshot) {
                val sparkLayout = getSparkParentLayout()
                if (sparkLayout != null) {
                    val bitmap = Utility.loadReactionBitmap(sparkLayout)
                    binding!!.ivSparkScreenshot.setImageBitmap(bitmap)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Looks up the bottom layout by the tag "ll_rt_bottom" plus the position. It returns null when
     * that position is not laid out in the pager.
     */
    fun getFeedItemLayout(position: Int): RelativeLayout? {
        return feedViewPager.findViewWithTag("ll_rt_bottom$position")
    }

    /**
     * The same tag lookup for the link-out preview card; null when the item at that position is
     * not laid out.
     */
    fun getLinkOutPreviewCard(position: Int): CardView? {
        return feedViewPager.findViewWithTag("card_link_out_preview$position")
    }
    /**
     * The same tag lookup for the ad link-out preview card, using its own tag prefix so it never
     * matches the plain preview card.
     */
    fun getAdLinkOutPreviewCard(position: Int): CardView? {
        return feedViewPager.findViewWithTag("card_ad_link_out_preview$position")
    }

    /**
     * Requires the pager's current item to be a valid index into embedFeeds.
     */
    private fun getFeedModel(): ExploreViewModel<*> {
        return embedFeeds[feedViewPager.currentItem]
    }

    private fun callGetLinkOutDetails() {
        try {
            if (linkOutDetailsApiService != null) {
                // Any earlier request is cancelled before the new payload is built, so it is
                // cancelled even when the list turns out empty.
                linkOutDetailsApiService?.cancelCall()
            }
            val postData = HashMap<String, Any>()
            // Keys are indexed form fields, e.g. embedList [5, null] gives linkouts_ids[0]=5 and
            // linkouts_ids[1]=0.
            for (i in embedList.indices) {
                postData["linkouts_ids[$i]"] = embedList[i] ?: 0
            }

            // An empty embedList sends no request.
            if (postData.isEmpty()) {
                return
            }
            val apiURL = "linkouts"
            linkOutDetailsApiService = BaseAPIService(context, apiURL, true, postData,
                FeedEmbedLinkOutDetailsListener(this),
                "GET_DATA", false)
        } catch (exe: Exception) {
            exe.printStackTrace()
        }
    }

    /**
     * showLinkOutPreview function helps to show linkOut preview, that fades in
     */
    fun showLinkOutPreview(model: MessageModel) {
        val linkOuts = model.linkOuts
        // Only the first link-out of the message is previewed.
        val linkOutModel = linkOuts?.get(0)
        val isLinkOutsInAppBrowser = model.isLinkOutsInAppBrowser
        // The CTA is switched on only when both its text and its link are non-empty; this block
        // never switches it off.
        if(!TextUtils.isEmpty(linkOutModel?.ctaText) && !TextUtils.isEmpty(linkOutModel?.ctaLink)) {
            if (linkOutModel != null) {
                linkOutModel.isCTAEnabled = true
            }
        }

        // The preview is made visible at zero alpha so the animation below can fade it in.
        getLinkOutPreview()?.visibility = View.VISIBLE
        getLinkOutPreview()?.alpha= 0.0f
        linkOutPreview2?.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        linkOutPreview2?.adapter = activity?.let {
            LinksPreviewAdapter(
                it,
                linkOutModel?.links,
                linkOutModel?.isCTAEnabled ?: false,
                true,
                com.lanmedor.sdk.ui.fragment.LinkOutPreviewListener(this, isLinkOutsInAppBrowser, model, linkOutModel)
            )
        }

        // The CTA card is shown and wired only for an enabled CTA; otherwise it is hidden so a
        // card from an earlier item does not linger.
        if(linkOutModel != null && linkOutModel.isCTAEnabled) {
            getCtaCardView()?.visibility = View.VISIBLE
            getCtaCardView()?.setOnClickListener{ onCtaButtonClicked(model, linkOutModel, isLinkOutsInAppBrowser, it) }

            if(!TextUtils.isEmpty(linkOutModel.ctaText)) {
                getCtaTextView()?.text = linkOutModel.ctaText
            }
        }
        else{
            getCtaCardView()?.visibility = View.GONE
        }

        // Fades the preview from 0 to 1 over 500 ms.
        getLinkOutPreview()?.animate()?.alpha(1.0f)?.setDuration(500)
            ?.setListener(LinkOutAnimatorListener(this))


        // The "Link Viewed" event records which content and link-out were shown, how many links it
        // has, and whether a CTA was offered.
        val postData = HashMap<String, Any>()
        postData["content_id"] = model.messageId ?: ""
        postData["content_category"] = "loop"
        postData["linkout_id"] = model.linkOutsId?.toInt() ?: 0
        postData["no_of_links"] = linkOutModel?.links?.size ?: 0
        if(linkOutModel != null && linkOutModel.isCTAEnabled) {
            postData["cta_button"] = "Yes"
        } else {
            postData["cta_button"] = "No"
        }

        // Thumbnail and text flags are logged only when there is exactly one link; with zero or
        // several links these keys are absent.
        if((linkOutModel?.links?.size ?: 0) == 1) {
            val linksModel = linkOutModel?.links?.get(0)
            if(!TextUtils.isEmpty(linksModel?.image)) {
                postData["thumbnail"] = "Yes"
            }
            else{
                postData["thumbnail"] = "No"
            }

            if(!TextUtils.isEmpty(linksModel?.title)) {
                postData["text"] = "Yes"
            }
            else{
                postData["text"] = "No"
            }
        }

        postData["event_record_screen"] = "feed_embed"
        postData["event_target_screen"] = "web"
        GenuInApplication.getInstance().sendEventLogs("Link Viewed", postData)
    }

    /**
     * progress is in milliseconds; nothing is drawn when the preview view is missing or the item
     * has no sprite image path.
     */
    private fun showSeekPreview(progress: Long) {
        val previewImageView = getPreviewImageView() ?: return

        val model = getFeedModel()
        if(!TextUtils.isEmpty(model.spriteImagePath)) {
            getPreviewDurationView()?.text =
                Utility.formatMinutesSeconds((progress / 1000).toInt())
            // The cache file name is the part of the sprite path after its last '/', so a cached
            // copy is found by name alone.
            val videoName: String =
                model.spriteImagePath.substring(model.spriteImagePath.lastIndexOf('/') + 1)
            val file = File(requireContext().cacheDir.absolutePath + File.separator + videoName)
            // A cached sprite is loaded from disk; otherwise the remote path is loaded into a
            // different target. Both pass the same progress to the transformation.
            if (file.exists()) {
                Glide.with(previewImageView)
                    .asBitmap()
                    .load(file.absolutePath)
                    .transform(GlideThumbnailTransformation(progress))
                    .into(SeekPreviewTarget(previewImageView))
            } else {
                Glide.with(previewImageView)
                    .asBitmap()
                    .load(model.spriteImagePath)
                    .transform(GlideThumbnailTransformation(progress))
                    .into(SeekPreviewFallbackTarget(previewImageView))
            }
        }
    }

    private fun showGestureGuidance(gestureType: GestureType) {
        // Hints apply only to brand feeds.
        if (brandFeed) {
            // Only an explicit false in the brand config turns hints off; a missing config or
            // value leaves them on.
            val gestureGuidance = SDKSettings.brandConfigs?.mobileConfigs?.gestureGuidance == false
            if (gestureGuidance) return

            when (gestureType) {
                GestureType.SWIPE_GESTURE -> {
                        // Each gesture is persisted under its own preference key the first time
                        // and then skipped for the rest of this fragment's life.
                        if (!isSwipeGestureShown) {
                            SharedPrefUtils.setBoolPreference(requireContext(), "swipe_gesture", true)
                            isSwipeGestureShown = true
                            binding!!.rlGestures.visibility = View.GONE
                        }
                }

                GestureType.PLAY_PAUSE_GESTURE -> {
                        // Play/pause and mute/unmute share isSingleTapGestureDone, so whichever
                        // comes first also stops the other from being recorded in this instance.
                        if (!isSingleTapGestureDone) {
                            SharedPrefUtils.setBoolPreference(requireContext(), "play_pause_gesture", true)
                            isSingleTapGestureDone = true
                            binding!!.rlGestures.visibility = View.GONE
                            gestureCompleted = true
                        }
                }

                GestureType.MUTE_UN_MUTE_GESTURE -> {
                        if (!isSingleTapGestureDone) {
                            SharedPrefUtils.setBoolPreference(requireContext(), "mute_un_mute_gesture", true)
                            isSingleTapGestureDone = true
                            binding!!.rlGestures.visibility = View.GONE
                            gestureCompleted = true
                        }
                }

                GestureType.DOUBLE_TAP_GESTURE -> {
                        if (!isScreenshotTaken) {
                            SharedPrefUtils.setBoolPreference(requireContext(), "double_tap_gesture", true)
                            isScreenshotTaken = true
                            binding!!.rlGestures.visibility = View.GONE
                            gestureCompleted = true
                        }
                }

                // Unlike the other cases, the home menu hint does not hide rlGestures.
                GestureType.HOME_MENU_GESTURE -> {
                        if (!homeMenuGestureShown) {
                            SharedPrefUtils.setBoolPreference(requireContext(), "home_menu_gesture", true)
                            homeMenuGestureShown = true
                            gestureCompleted = true
                        }
                }
                else -> {}
            }
        }
    }

    /**
     * isGranted comes from the storage permission request; on grant, a pending download is saved
     * to the gallery.
     */
    private fun handleStoragePermissionResult(isGranted: Boolean) {
        if (isGranted) {
            if (downloadVideo != null) {
                if (!TextUtils.isEmpty(downloadUrl)) {
                    downloadVideo?.saveDownloadedLoopVideoToGallery(downloadUrl)
                }
            }
        } else {
            // The settings dialog appears only when the system says no rationale should be shown,
            // which after a denial means the app can no longer prompt for this permission.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity as Activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val builder = AlertDialog.Builder(activity as Activity)
                builder.setTitle(R.string.storage_permission_dialog_title)
                builder.setPositiveButton(R.string.txt_toolbar_settings) { _: DialogInterface, _: Int ->
                    val intent = Intent()
                    // A package URI built from the app's own package name opens its details page
                    // in system settings, where the permission can be granted by hand.
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri: Uri = Uri.fromParts("package", (activity as Activity).packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
                builder.setNegativeButton(R.string.cancel) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }
                builder.setMessage(R.string.not_allowed_storage)
                // Cancelling by back press or by tapping outside dismisses the dialog like the
                // negative button.
                builder.setOnCancelListener { obj: DialogInterface -> obj.dismiss() }
                builder.show()
            }
        }
    }

    private fun handleActivityResult(result: ActivityResult){
        // Any result other than OK is ignored.
        if (Activity.RESULT_OK == result.resultCode) {
            // The model is looked up by the feed menu position, which falls back to 0 when the
            // options manager is not set.
            val model = feedViewModel?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
            if (model != null)
            {
                // The adapter's current suggested communities are passed along with the model.
                ContentSuggestionsViewModel.suggestCommunities(requireContext(), model, FeedEmbedCommunitySuggestionListener(this), true, feedAdapter?.suggestedCommunities)
            }

        }
    }


    /**
     * currentItem of -1 means no item is selected, so nothing is reset.
     */
    private fun resetLinkOutState(currentItem: Int) {
        if(currentItem == -1) return
        try {
            val model = embedFeeds[currentItem]
            // Only loop and clickable-post items carry link-out timers; other types are left
            // unchanged.
            if (model.type == ExploreVideoType.LOOP || model.type == ExploreVideoType.CLICKABLE_POST) {
                val loopsModel = model.obj as LoopsModel
                if(loopsModel.messages != null && (loopsModel.messages?.size ?: 0) > 0) {
                    // Only the last message of the loop is reset: its play count goes to 0 and its
                    // link-out timer is marked not started, so the link-out can be timed again
                    // from the beginning.
                    val messageModel = loopsModel.messages?.get((loopsModel.messages?.size ?: 0) - 1)
                    messageModel?.videoPlayCount = 0
                    messageModel?.setLinkoutTimerInitiated(false)
                }
            }
        }
        catch (exe: Exception){
            exe.printStackTrace()
        }
    }

    private fun onCtaButtonClicked(
        messageModel: MessageModel,
        linkOutModel: LinkOutModel?,
        isLinkOutsInAppBrowser: Boolean,
        it: View?
    ) {
        // Carries the same fields as the "Link Viewed" event, plus the CTA link, with cta_button
        // always "Yes".
        val postData = HashMap<String, Any>()
        postData["content_id"] = messageModel.messageId ?: ""
        postData["content_category"] = "loop"
        postData["linkout_id"] = messageModel.linkOutsId?.toInt() ?: 0
        postData["no_of_links"] = linkOutModel?.links?.size ?: 0
        postData["link"] = linkOutModel?.ctaLink ?: ""
        postData["cta_button"] = "Yes"

        if((linkOutModel?.links?.size ?: 0) == 1) {
            val linksModel = linkOutModel?.links?.get(0)
            if(!TextUtils.isEmpty(linksModel?.image)) {
                postData["thumbnail"] = "Yes"
            }
            else{
                postData["thumbnail"] = "No"
            }

            if(!TextUtils.isEmpty(linksModel?.title)) {
                postData["text"] = "Yes"
            }
            else{
                postData["text"] = "No"
            }
        }

        postData["event_record_screen"] = "feed_embed"
        postData["event_target_screen"] = "web"
        GenuInApplication.getInstance().sendEventLogs("Link CTA Button Clicked", postData)

        // The message's in-app-browser flag decides which opener handles the CTA link; both
        // receive the same link, which may be null.
        if (isLinkOutsInAppBrowser) {
            Utility.openNormalLink(
                activity, linkOutModel?.ctaLink
            )
        } else {
            Utility.openSocialLink(
                activity, linkOutModel?.ctaLink
            )
        }
    }

    /**
     * alignSparkScreenshot
     *
     * Moves the spark screenshot to the on-screen position of the spark layout
     *
     * */
    private fun alignSparkScreenshot(binding: FragmentFeedEmbedBinding) {
        // Both positions are in screen coordinates, so their difference is the spark layout's
        // offset inside the screenshot's parent.
        val positionSparkLayout = IntArray(2)
        getSparkParentLayout()?.getLocationOnScreen(positionSparkLayout)
        val topLeftX = positionSparkLayout[0]
        val topLeftY = positionSparkLayout[1]

        val positionScreenshotLayout = IntArray(2)
        (binding.ivSparkScreenshot.parent as View).getLocationOnScreen(positionScreenshotLayout)

        // Example: spark layout at (100, 400) and parent at (0, 150) give x = 100 and y = 250. If
        // the spark layout is missing, its position stays (0, 0) and the offsets become the
        // negative of the parent's position.
        val targetX = (topLeftX - positionScreenshotLayout[0]).toFloat()
        val targetY = (topLeftY - positionScreenshotLayout[1]).toFloat()

        // View x and y are relative to the parent, which is why the parent's screen position is
        // subtracted above.
        binding.ivSparkScreenshot.x = targetX
        binding.ivSparkScreenshot.y = targetY
    }

    val feeds: ArrayList<ExploreViewModel<*>> get() = embedFeeds

    /**
     * Chooses playback for view from the SDK autoplay setting; isOnScreen only matters in CUSTOM
     * mode, and any other setting leaves the player untouched.
     */
    fun applyAutoplay(view: PlayerView?, isOnScreen: Boolean) {
        try {
            when (SDKSettings.feedAutoplayConfig()) {
                FeedAutoplayType.ALWAYS -> {
                    view?.player?.playWhenReady = true
                    isPlaying = true
                }
                FeedAutoplayType.NEVER -> {
                    view?.player?.playWhenReady = false
                    isPlaying = false
                }
                FeedAutoplayType.CUSTOM -> {
                    // The player starts only while the top controls are visible, but isPlaying is
                    // set either way so later resumes know playback was intended.
                    if (isOnScreen) {
                        if (binding!!.rlTop.visibility == View.VISIBLE) {
                            view?.player?.playWhenReady = true
                        }
                        isPlaying = true
                        if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                            // The current item's type decides which icon set is refreshed; feeds
                            // must hold an item at the pager's current index.
                            if (feeds[feedViewPager.currentItem].type == ExploreVideoType.CLICKABLE_POST) {
                                updatePlayPauseIcon()
                            } else {
                                updateLoopIcons()
                            }
                        }
                    } else {
                        // Cancelling first means repeated calls never leave two timers that would
                        // each start playback.
                        customStartTimer?.cancel()
                        customStartTimer = null
                        // The config value is in seconds, so 3 becomes 3000 ms; with the tick
                        // interval equal to the duration, onTick does nothing and only onFinish
                        // matters.
                        val autoPlayAfter = SDKSettings.mobileConfigs().videoAutoplay.autoPlayAfter * 1000L
                        customStartTimer = object : CountDownTimer(autoPlayAfter, autoPlayAfter) {
                            override fun onTick(millisUntilFinished: Long) {
                            }

                            override fun onFinish() {
                                playCurrentVideo()
                            }
                        }
                        customStartTimer?.start()
                        view?.player?.playWhenReady = false
                        isPlaying = false
                    }
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The first call builds and wires the adapter, which reads feeds directly, so the range
     * arguments are ignored there; later calls report new items in feeds.
     */
    fun setupFeedAdapter(positionStart: Int, itemCount: Int) {
        if (feedAdapter == null) {
            feedAdapter = FeedRTAdapter(activity, this, feeds, false, true, "profile", "")
            feedAdapter?.setEmbedId(embedId)
            feedAdapter?.setInterfaceListener(object : FeedRTAdapter.FeedInteractionListener {

                override fun requestStartPlayback(view: View, position: Int) {
                    feedViewPager.smoothScrollToPosition(position)
                    // Rebinds every item so each holder picks up the new playing position before
                    // playback starts.
                    feedAdapter?.notifyDataSetChanged()

                    // Use post to wait for the layout pass
                    binding?.root?.post {
                        // After the scroll and rebind, the PlayerView at position only exists once
                        // layout has run, which is why this waits in post.
                        getTextureVideoView(position)?.player?.playWhenReady = true
                    }
                }

                override fun onTapOutsideBoundingBox() {
                    lastHandledPosition = -1

                    if (isPlaying) {
                        // Playback resumes only if it was running before, so a paused video stays
                        // paused.
                        getTextureVideoView(feedViewPager.currentItem)?.player?.play()
                    }
                }

                override fun isClickableCarouselVideoValidForConsideration(position: Int) {
                    feedViewPager.isNestedScrollingEnabled = false
                    feedAdapter?.notifyDataSetChanged()
                }
            })
            feedAdapter?.setInterfaceListener(FeedAdapterListenerImpl(this))
            // Set up before the adapter is attached, so touches reach the dispatcher from the
            // first bound item.
            setupTouchListener()
            feedViewPager.adapter = feedAdapter
            feedViewPager.setHasFixedSize(true)
            // Removing before adding keeps this fragment registered once, even if the adapter is
            // created again.
            feedViewPager.removeScrollStateChangeListener(this)
            feedViewPager.addScrollStateChangeListener(this)
            feedViewPager.removeItemChangedListener(this)
            feedViewPager.addOnItemChangedListener(this)
            // Keeps one item bound on each side of the current one, so its PlayerView can be ready
            // before the user scrolls to it.
            feedViewPager.setOffscreenItems(1)
            feedViewPager.setItemTransitionTimeMillis(150)
            feedViewPager.isNestedScrollingEnabled = false
        } else {
            // A start of 0 means the whole list was replaced, so only a full refresh is correct;
            // otherwise items were appended from positionStart on.
            if (positionStart == 0) {
                feedAdapter?.notifyDataSetChanged()
            } else {
                feedAdapter?.notifyItemRangeInserted(positionStart, itemCount)
            }
        }
    }

    /**
     * Builds the request body for the user_not_interested endpoint; the response body is ignored
     * and any exception is only printed.
     */
    private fun callApiForNotInterested(contentId: String, position: Int, isNotInterested: Boolean, type: Int, text: String, id: String) {
        try {
            val requestObject = JSONObject()
            requestObject.put("content_id", contentId)
            requestObject.put("type", position)
            requestObject.put("is_not_interested", isNotInterested)
            // Only a positive choice adds the id to the stored list here; callers that undo the
            // choice remove it from that list themselves.
            if (isNotInterested) {
                val notInterested = SharedPrefUtils.getArrayPrefs(
                    context,
                    "not_interested_list"
                )
                notInterested.add(contentId)
                SharedPrefUtils.setArrayPrefs(
                    context,
                    "not_interested_list",
                    notInterested
                )
                val feedback = JSONObject()
                feedback.put("type", type)
                feedback.put("text", text)
                // Only feedback types 1 and 2 carry a data object with the related id; for
                // example, type 3 sends just the type and text.
                if (type == 1 || type == 2) {
                    val data = JSONObject()
                    data.put("id", id)
                    feedback.put("data", data)
                }
                requestObject.put("feedback", feedback)
            }
            BaseAPIService(
                context, "user_not_interested",
                Utility.getRequestBody(requestObject.toString()), true,
                object : CallBack() {
                    override fun onResponse(responseString: String, headers: MutableMap<String, List<String>>?) {
                    }
                },
                "POST", false
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing when no item has this convId, and any exception is only printed. If the item
     * was not reported or blocked, the pager moves before removal: from the last page it steps
     * back, from a middle page it steps forward, and on page 0 it stays at 0. For example, with 5
     * items, current 4 scrolls to 3 and current 2 scrolls to 3. The move uses the pager's current
     * position, not the removed item's index.
     */
    private fun removeFeedItem(convId: String, isReportedOrBlocked: Boolean) {
        try {
            var currentPosition = feedViewPager.getCurrentItem()
            val feedItem = embedFeeds.find { it.convId == convId }
            feedItem?.let {
                val index = embedFeeds.indexOf(it)
                if(!isReportedOrBlocked){
                    if (currentPosition > 0) {
                        if (currentPosition == embedFeeds.size - 1) {
                            feedViewPager.scrollToPosition(--currentPosition)
                        } else {
                            feedViewPager.scrollToPosition(++currentPosition)
                        }
                    } else {
                        feedViewPager.scrollToPosition(0)
                    }
                }

                embedFeeds.remove(it)
                feedAdapter?.notifyItemRemoved(index)
                // Rebinds every item after the removed one so their positions refresh. For
                // example, removing index 1 from 5 items leaves 4 items and notifies the range (1,
                // 3).
                feedAdapter?.notifyItemRangeChanged(index, embedFeeds.size - index)
                // With no items left, the activity is backed out with a slide animation.
                if(embedFeeds.isEmpty()){
                    activity?.onBackPressed()
                    activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The community id is read with a safe call, so it can be logged as null.
     */
    private fun logVideoInview(videoId: String, feed: LoopsModel) {
        if(TextUtils.isEmpty(embedId)){
            return
        }
        val params = HashMap<String, Any?>()
        params["event_record_screen"] = "feed_embed"
        params["event_target_screen"] = "none"
        params["embed_id"] = embedId
        params["video_id"] = videoId
        params["community_id"] = feed.community?.communityId
        params["chat_id"] = feed.chatId
        GenuInApplication.getInstance().sendEventLogs("Video Inview", params)

    }

    /**
     * Sends nothing when pos is past the end of embedFeeds. Swipe and playback events use the
     * item's convId as content_id, and every other event uses its feedId. Only "Video Saved"
     * (matched ignoring case) goes through the overload that takes LogType.EVENT.
     */
    private fun sendFeedEvent(eventName: String, properties: Properties, pos: Int) {
        if(embedFeeds.size > pos) {
            when (eventName) {
                "Swipe Down", "Video First Quartile", "Video Watched", "Video Third Quartile", "Swipe Up", "Video Started" ->
                    properties.put("content_id", embedFeeds.get(pos).convId)
                else ->
                    properties.put("content_id", embedFeeds.get(pos).feedId)
            }
            properties.put("content_category", "loop")
            properties.put("event_record_screen", "feed_embed")
            properties.put("event_target_screen", "none")
            if(eventName.equals("Video Saved", true)) {
                GenuInApplication.getInstance().sendEventLogs(eventName, properties, LogType.EVENT)
            } else {
                GenuInApplication.getInstance().sendEventLogs(eventName, properties)
            }

        }
    }

    /**
     * Despite its name, feedId carries the reason type taken from the radio button tag. The body
     * has the shape {content_id, type: 2, feedback: {type, text}}. If building the JSON fails, the
     * error is printed and whatever was already put is still posted. tStart is handed to
     * SendReportListener along with the fragment.
     */
    private fun sendReport(feedId: Int, convId: String?, description: String?) {
        try {
            if(bottomSheetDialog != null){
                bottomSheetDialog!!.dismiss()
            }

            val tStart = System.currentTimeMillis()
            val feedback = JSONObject()
            try {
                feedback.put("content_id", convId)
                feedback.put("type", 2)
                val feedBackData = JSONObject()
                feedBackData.put("type", feedId)
                feedBackData.put("text", description)
                feedback.put("feedback", feedBackData)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val sendReportServiceListener = FeedEmbedReportListener(this, tStart)
            BaseAPIService(
                context, "report", Utility.getRequestBody(
                    feedback.toString()), true, sendReportServiceListener, "POST", true
            )
        } catch (ex: Exception) {
            Utility.showLogException(ex)
        }
    }

    override fun onScrollEnd(currentItemHolder: RecyclerView.ViewHolder, adapterPosition: Int) {

    }

    // ---- Members that callers (this class, FeedAdapterListenerImpl, ProgressTimerTask, the
    // link-out listeners and the 5-second timer) use under these names ----

    /** Bottom layout of the page on screen ("ll_rt_bottom" + current item). */
    fun getBottomLayout(): RelativeLayout? = getRtBottomLayout()

    /** Reaction (spark) layout of the page on screen; the double-tap guidance draws it. */
    fun getReactionLayout(): LinearLayout? = getSparkParentLayout()

    /** Moves the reaction screenshot over the spark layout once that layout is laid out. */
    fun showReactionGuidance() = scheduleIconUpdate()

    /** Repost button of the page on screen, the anchor of the repost tooltip. */
    fun getRepostView(): View? = feedViewPager.findViewWithTag("ll_repost" + feedViewPager.currentItem)

    fun getPreviewDurationView(): TextView? = getPreviewDurationTextView()

    /** Link-out preview card of the page on screen. */
    fun getLinkOutPreview(): CardView? = getCurrentLinkOutPreviewCard()

    fun linkOutCardView(): CardView? = getCurrentLinkOutPreviewCard()

    /** Ad link-out preview card of the page on screen. */
    val adLinkOutPreview: CardView?
        get() = getCurrentAdLinkOutPreviewCard()

    fun adLinkOutCardView(): CardView? = getCurrentAdLinkOutPreviewCard()

    /** Play/pause (or mute) icon of the page on screen. */
    fun playPauseIcon(): ImageView? = getMuteImageView()

    /** True while the gesture guidance overlay covers the page: taps on its buttons do nothing. */
    fun isInteractionBlocked(): Boolean = _binding?.rlGestures?.visibility == View.VISIBLE

    fun isClickBlocked(): Boolean = isInteractionBlocked()

    val isPlaybackActive: Boolean
        get() = isPlaying

    /** True once onDestroyView has dropped the binding. */
    val isViewDestroyed: Boolean
        get() = _binding == null

    /** Position and half the duration of the video on screen, in seconds (ProgressTimerTask). */
    var currentSeconds = 0
    var halfDurationSeconds = 0

    /** When the page on screen became current, in System.currentTimeMillis. */
    val videoStartMillis: Long
        get() = lastItemChangeTime

    /** Link-out URLs get the access token when direct deep links with login are on. */
    val appendAccessToken: Boolean
        get() = directDeepLinkWithLoginEnabled

    /** True from the first seek preview of a scrub until the scrub ends. */
    var isScrubbing = false
        private set

    fun seekToPosition(currentPosition: Long) {
        isScrubbing = true
        showSeekPreview(currentPosition)
    }

    fun resetScrubState() {
        isScrubbing = false
        updateAudioIcon()
    }

    /** isExpand true shows the full description over the overlay, false the single line. */
    fun toggleDescription(isExpand: Boolean) {
        val descLayout = getCurrentDescriptionView()
        val singleDescLayout = getSingleDescLayout()
        val overlayLayout = getOverlayLayout()
        if (descLayout == null || singleDescLayout == null || overlayLayout == null) return
        if (isExpand) {
            overlayLayout.visibility = View.VISIBLE
            descLayout.visibility = View.VISIBLE
            descLayout.post { resetScroll(descLayout) }
            singleDescLayout.visibility = View.GONE
        } else {
            overlayLayout.visibility = View.GONE
            descLayout.visibility = View.GONE
            singleDescLayout.visibility = View.VISIBLE
        }
    }

    fun loadBrandFeed(showLoader: Boolean) = loadFeedData(showLoader)

    fun loadFeed(showLoader: Boolean) = loadEmbedData(showLoader)

    fun reloadFeedAt(position: Int) = loadMoreIfNeeded(position)

    fun discoverVideosForBrandFeed(isNewDiscover: Boolean) = discoverVideosForBrandFeed(isNewDiscover, true)

    fun setAudioMuted(byAudioFocus: Boolean) = muteAudio(byAudioFocus)

    fun unmuteAudio() = playCurrentItem()

    fun manageSpark(isDoubleTap: Boolean) = manageSparkUnSpark(isDoubleTap)

    fun updateNotificationCount() = getNotificationCount()

    fun hidePreviewsAt(position: Int) = hideLinkOuts(position)

    fun fetchLinkOutDetails() = callGetLinkOutDetails()

    fun callNotInterestedApi(contentId: String, position: Int, isNotInterested: Boolean, type: Int, text: String, id: String) =
        callApiForNotInterested(contentId, position, isNotInterested, type, text, id)

    // Handlers called with this fragment as their first argument.
    private fun handleActivityResult(owner: FeedEmbedFragment, result: ActivityResult) = owner.handleActivityResult(result)
    private fun handleStoragePermissionResult(owner: FeedEmbedFragment, granted: Boolean) = owner.handleStoragePermissionResult(granted)
    private fun handleEditResult(owner: FeedEmbedFragment, result: ActivityResult) = owner.onEditPostResult(result)
    private fun handleCommentCountUpdate(owner: FeedEmbedFragment, event: FeedCommentCountEvent) = owner.updateCommentCount(event)
    private fun handleCommunityCreate(owner: FeedEmbedFragment, event: CommunityCreateEvent) = owner.onCommunityCreated(event)
    private fun handleCommunityDelete(owner: FeedEmbedFragment, event: CommunityDeleteEvent) = owner.onCommunityDeleted(event)
    private fun handleCommunityMembership(event: CommunityMembershipEvent, owner: FeedEmbedFragment) = owner.onCommunityMembershipChanged(event)
    private fun captureReactionScreenshot(owner: FeedEmbedFragment) = owner.captureSparkScreenshot()
    private fun dismissTooltip(owner: FeedEmbedFragment) = owner.dismissTooltip()
    private fun onDeleteVideoConfirmed(dialog: Dialog, owner: FeedEmbedFragment, view: View?) = owner.onDeleteVideoConfirmed(dialog)
    private fun onDownloadClicked(owner: FeedEmbedFragment, model: ExploreViewModel<*>, view: View) = owner.onDownloadClicked(model)
    private fun resumeVideoAfterSheet(owner: FeedEmbedFragment, dialog: DialogInterface) = owner.playCurrentVideoOnDismiss(dialog)
    private fun onFeedDialogCancelled(owner: FeedEmbedFragment, dialog: DialogInterface) = owner.playCurrentVideoOnCancel(dialog)
    private fun resumeVideoAfterDialog(owner: FeedEmbedFragment, dialog: DialogInterface?) = onDialogDismissed(owner, dialog)
    private fun onFeedDialogDismissed(owner: FeedEmbedFragment, dialog: DialogInterface) = onDialogDismissed(owner, dialog)

    companion object {
        /**
         * Stores only "pos" in the arguments, without any embed id.
         */
        @JvmStatic
        fun newInstance(pos: Int): FeedEmbedFragment {
            val front = FeedEmbedFragment()
            val back = Bundle()
            back.putInt("pos", pos)
            front.setArguments(back)
            return front
        }

        @JvmStatic
        fun refreshFeedFromFragment(fragment: FeedEmbedFragment) {
            fragment.handlePendingVideoAction()
        }

        /** Reloads the feed for the current user, or clears the spark state of the loaded posts when no view model exists. */
        @JvmStatic
        fun resetFeedState(fragment: FeedEmbedFragment) {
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
                fragment.interruptionThreshold = 0
                fragment.interruptionCounter = 1
                // The interruption threshold is recomputed for the new user through the activity.
                fragment.interruptionThreshold = InterruptProfileCompletionManager.nextInterruptionCounter(fragment.requireActivity())
                // The progress bar stays visible while the feed is loaded again.
                fragment.binding!!.feedProgressBar.visibility = View.VISIBLE
            } else {
                try {
                    for (model in fragment.embedFeeds) {
                        val loopModel = model.obj as? LoopsModel ?: continue
                        // Only the last message of each loop is unsparked; an item that is no loop
                        // or has no messages is skipped by continue.
                        val lastMessage = loopModel.messages?.lastOrNull() ?: continue
                        lastMessage.isSparked = false
                    }
                    fragment.feedAdapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        @JvmStatic
        fun refreshFeed(fragment: FeedEmbedFragment) {
            // Passes true to muteAudio, where a tap in handleSingleTap passes false.
            fragment.muteAudio(true)
        }

        @JvmStatic
        fun onProfileUpdated(fragment: FeedEmbedFragment) {
            // The avatar is always refreshed; the popup only if one exists.
            fragment.updateUserDp()
            fragment.profilePopupManager?.updateUser()
        }

        /** Tap on the feed: toggles play/pause or mute for loops, opens the link for clickable posts. */
        @JvmStatic
        fun handleFeedTap(fragment: FeedEmbedFragment) {
            // Taps count only while the feed is active and has items.
            if (fragment.isSingleTapPending && fragment.embedFeeds.isNotEmpty()) {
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
        fun postSparkScreenshot(fragment: FeedEmbedFragment) {
            // The binding is captured now, and alignment runs later from the screenshot view's
            // message queue rather than immediately.
            val binding = fragment.binding!!
            binding.ivSparkScreenshot.post {
                fragment.alignSparkScreenshot(binding)
            }
        }

        /** Stores a pending report action for the current post and starts the login flow. */
        @JvmStatic
        fun startReportLogin(fragment: FeedEmbedFragment) {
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
        fun dismissTooltipAndOpenMenu(fragment: FeedEmbedFragment) {
            // Only while attached: a showing tooltip is dismissed, then the home-menu gesture
            // guidance follows it.
            if (fragment.isAdded) {
                if (fragment.gestureTooltip != null && fragment.gestureTooltip!!.isShowing) {
                    fragment.gestureTooltip?.dismiss()
                }
                fragment.showGestureGuidance(GestureType.HOME_MENU_GESTURE)
            }
        }

        /**
         * This sentinel for feedMenuPosition makes onWatchAgainClicked do nothing at all,
         * including skipping the event log.
         */
        private const val FEED_MENU_POSITION_INVALID = 1000

        @JvmStatic
        fun markNotInterestedWithCommunity(
            bottomSheetDialogNotInterested: BottomSheetDialog,
            fragment: FeedEmbedFragment,
            contentId: String,
            i: Int,
            view: TextView,
            communityId: String,
            model: ExploreViewModel<*>,
            clickView: View
        ) {
            // The sheet is closed and playback resumed before the API call, so the feed keeps
            // playing while the request is sent.
            bottomSheetDialogNotInterested.dismiss()
            fragment.playCurrentVideo()
            // Passes 2 as the reason code, together with the text of the tapped option and the
            // community id; `markNotInterested` passes 4 and an empty community id instead.
            fragment.callNotInterestedApi(contentId, i, true, 2, view.text.toString(), communityId)
            Utility.showNotInterestedSnackBar(fragment.requireActivity(), model.feedThumbnail) { v: View ->
                undoNotInterested(fragment,contentId, i, v)
            }
        }

        @JvmStatic
        fun onCancelDialogClick(fragment: FeedEmbedFragment, view: View?) {
            // Returns early on rapid repeat taps, so a double tap cannot open the delete dialog
            // twice.
            if (Utility.isMultipleTimeClicked())
                return
            if (fragment.moreOptionsDialog != null) {
                fragment.moreOptionsDialog!!.dismiss()
            }
            fragment.showDeletePostDialog()
        }

        @JvmStatic
        fun onDeleteLoopConfirmed(
            errorDialog: Dialog,
            fragment: FeedEmbedFragment,
            view: View
        ) {
            errorDialog.dismiss()

            try {
                // The item to delete is whichever one is on screen when the user confirms. An
                // index outside `embedFeeds` throws, and the catch below logs it without deleting
                // anything.
                val exploreVideoModel = fragment.embedFeeds[fragment.feedViewPager.currentItem]
                val actionsParams = HashMap<String, Any>()
                actionsParams["chat_id"] = exploreVideoModel.feedId
                val getCommunityFeeds = object : ResponseListener {
                    override fun onSuccess(response: String?) {
                        // Removal is by object reference, not by index, so the right model is
                        // removed even if the list shifted while the request was in flight. On
                        // failure nothing happens and the item stays in the feed.
                        fragment.embedFeeds.remove(exploreVideoModel)
                        fragment.feedAdapter?.notifyDataSetChanged()
                    }

                    override fun onFailure(error: String?) {
                    }
                }
                // The request uses the "conversation" endpoint with method "DELETE_WITH_QUERY" and
                // passes the feed id as `chat_id`. The instance is not kept; only the listener
                // above sees the outcome.
                BaseAPIService(
                    fragment.context,
                    "conversation",
                    true,
                    actionsParams,
                    getCommunityFeeds,
                    "DELETE_WITH_QUERY",
                    true
                )
            } catch (e1: Exception) {
                Utility.showLogException(e1)
            }
        }

        @JvmStatic
        fun markNotInterested(
            bottomSheetDialogNotInterested: BottomSheetDialog,
            fragment: FeedEmbedFragment,
            contentId: String,
            i: Int,
            view: TextView,
            model: ExploreViewModel<*>,
            clickView: View
        ) {
            bottomSheetDialogNotInterested.dismiss()
            fragment.playCurrentVideo()
            // Sends reason code 4 and an empty community id. The snackbar action for this path
            // runs `removeNotInterested`, not `undoNotInterested`.
            fragment.callNotInterestedApi(contentId, i, true, 4, view.text.toString(),"")
            Utility.showNotInterestedSnackBar(fragment.requireActivity(), model.feedThumbnail) { v: View ->
                fragment.removeNotInterested(fragment,contentId, i, v)
            }
        }

        @JvmStatic
        fun undoNotInterested(fragment: FeedEmbedFragment, contentId: String, i: Int, view: View) {
            // Undo sends the API call with the flag false and empty reason fields, then rewrites
            // the stored "not_interested_list" without this id. If the id is not in the list,
            // `remove` does nothing and the same list is saved back.
            fragment.callNotInterestedApi(contentId, i, false, 0, "", "")
            val notInterestList = SharedPrefUtils.getArrayPrefs(fragment.context, "not_interested_list")
            notInterestList.remove(contentId)
            SharedPrefUtils.setArrayPrefs(fragment.context, "not_interested_list", notInterestList)
        }

        @JvmStatic
        fun resumeVideoOnDialogDismiss(fragment: FeedEmbedFragment, di: DialogInterface) {
            fragment.playCurrentVideo()
        }

        @JvmStatic
        fun onRTDetailsClick(
            fragment: FeedEmbedFragment,
            exploreVideoModel: ExploreViewModel<*>,
            view: View
        ) {
            if (Utility.isMultipleTimeClicked()) return
            if (fragment.moreOptionsDialog != null) {
                fragment.moreOptionsDialog!!.dismiss()
            }


            // Only LOOP and CLICKABLE_POST items carry a `LoopsModel` in `obj`, so the cast is
            // reached only for those types. Every other type opens the details screen with
            // `is_welcome_loop` set to false.
            val isWelcomeLoop = if ((exploreVideoModel.type == ExploreVideoType.LOOP || exploreVideoModel.type == ExploreVideoType.CLICKABLE_POST)) (exploreVideoModel.obj as LoopsModel).isWelcomeLoop else false
            val loopIdToRefer = exploreVideoModel.feedId


            val intent = Intent(fragment.context, LoopDetailsActivity::class.java)
            intent.putExtra("chat_id", loopIdToRefer)
            intent.putExtra("is_welcome_loop", isWelcomeLoop)
            // Both the `startActivity` call and the transition use `activity?.`, so nothing
            // happens if the fragment is no longer attached to an activity.
            fragment.activity?.startActivity(intent)
            fragment.activity?.overridePendingTransition(
                R.anim.slide_in_right,
                R.anim.slide_out_left
            )
        }

        @JvmStatic
        fun onReportDialogDismissed(fragment: FeedEmbedFragment, di: DialogInterface?) {
            // Dismissing the report dialog in any way resumes playback and logs "Report Video
            // Closed" with empty properties for the current position.
            fragment.playCurrentVideo()
            val properties = Properties()
            fragment.sendFeedEvent(
                "Report Video Closed",
                properties,
                fragment.feedViewPager.currentItem
            )
        }

        // Reloads the feed of the selected menu item unless it is already loading
        @JvmStatic
        fun reloadFeedForMenu(fragment: FeedEmbedFragment) {
            // A menu position of 1000 skips the reload entirely. If `feedOptionsManager` is null,
            // the comparison null != 1000 passes and position 0 is used for both the lookup and
            // the request.
            if (fragment.feedOptionsManager?.feedMenuPosition != 1000) {
                val menuViewModel = fragment.feedViewModel?.getViewModelBaseOnFeedId(
                    fragment.feedOptionsManager?.feedMenuPosition ?: 0
                )
                // The IN_PROGRESS check stops a second request from starting while one is pending.
                // Otherwise the items and `pageSession` are cleared before the request, so the
                // response replaces the list instead of adding to it.
                if (menuViewModel != null && menuViewModel.apiStatus != FeedViewModel.APIStatus.IN_PROGRESS) {
                    menuViewModel.feedItems.clear()
                    menuViewModel.pageSession = ""
                    fragment.isCommunityLoading = false
                    // The contextual params come from the `EmbedManager` model that matches this
                    // fragment's `embedId` and `uniqueId`; if the manager or that model is
                    // missing, null is passed.
                    fragment.feedViewModel?.feedForMenuItem(
                        fragment.context,
                        fragment.feedOptionsManager?.feedMenuPosition ?: 0,
                        true,
                        contextualParams = EmbedManager.getInstance()
                            ?.getViewModelBaseOnEmbedId(fragment.embedId, fragment.uniqueId)
                            ?.contextualParams
                    )
                }
            }
        }


        @JvmStatic
        fun onReportClick(fragment: FeedEmbedFragment, view: View?) {
            if (Utility.isMultipleTimeClicked())
                return
            if (fragment.moreOptionsDialog != null) {
                fragment.moreOptionsDialog!!.dismiss()
            }

            // SEND FEED EVENT : Report Video Clicked
            val properties = Properties()
            // The "Report Video Clicked" event is sent before the login check, so it is logged
            // whether the report sheet or the login prompt opens.
            fragment.sendFeedEvent(
            "Report Video Clicked",
            properties,
            fragment.feedViewPager.currentItem)

            // CHECK FOR LOGGED IN
            if (SDKSettings.isFromSdk && !SDKSettings.isLoggedIn(fragment.requireContext())) {
                // Inside the SDK, a user who is not logged in gets the login-to-report dialog
                // instead of the report sheet.
                fragment.showLoginToReportDialog()
            } else {
                fragment.openBottomSheetDialogForReport()
            }
        }

        @JvmStatic
        fun onErrorDialogRetryClick(
            errorDialog: Dialog,
            fragment: FeedEmbedFragment,
            view: View
        ) {
            // Retry only closes the dialog and resumes the current video; no request is sent
            // again.
            errorDialog.dismiss()
            fragment.playCurrentVideo()
        }


        @JvmStatic
        fun onEditPostEvent2(event: EditPostEvent, fragment: FeedEmbedFragment) {
            val messageId: String?
            val messageJsonObj = event.messageJsonObj
            // `optString` gives an empty string when `message_id` is absent, and a null JSON
            // object leaves `messageId` null.
            messageId = messageJsonObj?.optString("message_id", "")
            for (i in fragment.embedFeeds.indices) {
                val exploreVideoModel = fragment.embedFeeds[i]
                // Only loop-type items are checked, and only against their last message, because
                // that is the message an edit is matched to.
                if (exploreVideoModel.type == ExploreVideoType.LOOP || exploreVideoModel.type == ExploreVideoType.CLICKABLE_POST) {
                    val loopsModel = exploreVideoModel.obj as LoopsModel
                    var loopMessageModel: MessageModel? = null

                    loopMessageModel = if (loopsModel.messages != null) {
                        loopsModel.messages?.get(loopsModel.messages!!.size - 1)
                    } else {
                        null
                    }
                    // On the first loop whose last message matches, the model is updated in place
                    // and the search stops at the `break` below.
                    if (loopMessageModel?.messageId == messageId) {
                        Utility.updateMessageModelAfterEditPost(messageJsonObj, loopMessageModel)

                        if(messageJsonObj!=null && messageJsonObj.has("description_text")) {
                            // A view holder exists only for positions that are currently laid out,
                            // so items off screen get only the model update and no immediate
                            // redraw.
                            val itemCarousel =
                                fragment.feedViewPager.findViewHolderForAdapterPosition(i) as FeedRTAdapter.ViewHolder?
                            if (itemCarousel != null && fragment.feedAdapter!=null) {
                                // DESCRIPTION UPDATE RENDER
                                fragment.feedAdapter!!.showLoopGroupInfo(itemCarousel,loopsModel)
                            }
                        }

                        // LINK OUT UPDATE RENDER
                        if(messageJsonObj!=null && messageJsonObj.has("linkouts") && messageId == (fragment.embedFeeds[fragment.feedViewPager.currentItem].convId)) {
                            // The link-out branch runs only when the edited message id equals the
                            // `convId` of the item on screen, so edits to other items never touch
                            // the previews.
                            if (fragment.getLinkOutPreview() != null) {
                                // Visibility is read before `hidePreviewsAt` runs, because hiding
                                // would otherwise always make it look hidden.
                                val previewVisible = fragment.getLinkOutPreview()?.visibility == View.VISIBLE
                                fragment.hidePreviewsAt(fragment.feedViewPager.currentItem)
                                // Resetting `linkoutTimerInitiated` lets the preview timer start
                                // again for the edited link-outs.
                                loopMessageModel?.linkoutTimerInitiated = false
                                if (loopMessageModel?.linkOuts != null && loopMessageModel.linkOuts?.size ?: 0 > 0) {
                                    // A preview that was already showing is redrawn at once with
                                    // the new link-outs; a hidden one waits for the delayed timer
                                    // instead.
                                    if (previewVisible) {
                                        fragment.showLinkOutPreview(loopMessageModel)
                                    } else {
                                        // Any earlier timer is cancelled first, so at most one
                                        // delayed preview is pending.
                                        if(fragment.linkOutTimer!=null) {
                                            fragment.linkOutTimer!!.cancel()
                                        }
                                        //if already showing, don't show again
                                        if (fragment.getLinkOutPreview() == null || (fragment.getLinkOutPreview() != null && fragment.getLinkOutPreview()!!.visibility == View.VISIBLE)) {
                                            // This `return` leaves the whole handler, not just the
                                            // loop, so no later feed item is looked at.
                                            return
                                        }
                                        // Interval and duration are both `linkoutDelay()`, so
                                        // `onTick` does no real work and only `onFinish` matters.
                                        // For example, a delay of 3000 ms shows the preview about
                                        // three seconds after `start()`.
                                        fragment.linkOutTimer = object : CountDownTimer(
                                            SDKSettings.linkoutDelay().toLong(),
                                            SDKSettings.linkoutDelay().toLong()
                                        ) {
                                            override fun onTick(millisUntilFinished: Long) {
                                            }

                                            override fun onFinish() {
                                                loopMessageModel?.let { fragment.showLinkOutPreview(it) }
                                            }
                                        }
                                        fragment.linkOutTimer!!.start()
                                    }
                                }
                            }
                        }
                        break
                    }
                }
            }
        }


        @JvmStatic
        fun onMessageUpdateEvent(messageUpdateEvent: MessageUpdateEvent, fragment: FeedEmbedFragment) {
            // Only deletions are handled here. Updates without a message id, or that are not
            // deletions, are ignored.
            if(!TextUtils.isEmpty(messageUpdateEvent.messageId)) {
                //if you already know delete message type, call remove feed item from here
                if(messageUpdateEvent.isDeleted) {
                    fragment.removeFeedItem(messageUpdateEvent.messageId.toString(),true)
                }
            }
        }

        @JvmStatic
        fun onLoginFlowEvent(
            event: KSLoginFlowEvent,
            fragment: FeedEmbedFragment
        ) {

            if (event.isLogin) {
                // INITIALIZE SOCKET IF NOT DONE YET
                if (!event.isIdentityAndSocketDone) {
                    // Socket connection and identity setup run only when the event reports they
                    // have not been done yet, so an earlier setup is not repeated.
                    SocketManager.socketConnectDisconnect(fragment.requireContext())
                    GenuInApplication.getInstance().setIdentity()
                }
                // UPDATE USER PROFILE PIC
                fragment.profilePopupManager = null
                // The popup is rebuilt for the newly logged-in user. `binding!!` throws if the
                // view binding has already been cleared.
                fragment.profilePopupManager = ProfilePopupManager(
                    fragment.requireActivity(),
                    fragment.binding!!.llUserDp
                )
                fragment.updateUserDp()

                // VIDEO LIST CALL ON SUCCESSFUL LOGIN FLOW WITH TC CHECK
                if (SDKSettings.isBrandGuidelinesAccept) {
                    // A pending video action waits until the brand guidelines are accepted;
                    // without that acceptance it is left pending.
                    fragment.handlePendingVideoAction()
                }

                // CALL BRANDS API ONLY FOR BRANDS LIST ONLY FEED ON SUCCESSFUL LOGIN FLOW
                if (fragment.brandFeed) {
                    fragment.updateNotificationCount()
                    if (fragment.feedViewModel != null) {
                        fragment.feedViewModel!!.feedBrandsList(fragment.context)
                    }
                }
                fragment.feedOptionsManager?.prepareStickyOption()

                WalletManager.isBrandProfile = fragment.context?.let { SwitchProfileManager.isCurrentUserBrandProfile(it) } != null
                // The wallet balance is fetched only when the wallet is enabled and the flag set
                // on the line above is false.
                if (WalletManager.isWalletEnabled && !WalletManager.isBrandProfile) {
                    fragment.context?.let { WalletManager.callAPIToGetWalletBalance(it) }
                }

                // INITIALIZE INTERRUPT VALUE
                fragment.interruptionCounter = 1
                // The interruption threshold is taken from `InterruptProfileCompletionManager`, while the
                // counter is reset to 1.
                fragment.interruptionThreshold = InterruptProfileCompletionManager.nextInterruptionCounter(fragment.requireActivity())
            } else if (event.isBrandGuidelineAccept) {
                // When guidelines are accepted without a login, the feed is refreshed 300 ms later
                // on the main thread instead of immediately.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    refreshFeedFromFragment(fragment)
                }, 300)
            }
        }

        /**
         * Scrolls away from an item before removing it. Example: with 5 items, removing position 2
         * gives 4 >= 3, so the pager moves to 3 first, and that item then shifts down to index 2;
         * removing position 4 gives 4 >= 5, so it does not scroll.
         */
        fun removeFeedItem(fragment: FeedEmbedFragment, position: Int) {
            val updatedListSize = fragment.feeds.size - 1
            val nextPosition = position + 1
            if (updatedListSize >= nextPosition) {
                fragment.feedViewPager.scrollToPosition(nextPosition)
            }
            fragment.feeds.removeAt(position)
            fragment.feedAdapter?.notifyItemRemoved(position)
            // Rebinds all remaining items because every item after the removed one now has a lower
            // position.
            fragment.feedAdapter?.notifyItemRangeChanged(0, fragment.feeds.size)
        }

        /**
         * Touch handling for the feed: a press starting at the left or right edge can switch to
         * faster playback after 500ms, a short tap shows the controls and a double tap opens the link or spark.
         */
        fun handleFeedTouch(fragment: FeedEmbedFragment, view: View, event: MotionEvent): Boolean {
            val width = view.width
            var handled = false

            // ACTION_MOVE is not handled here; only the y values at down and up are compared.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    fragment.touchDownY = event.y
                    // Track Horizontal offset for edge detection
                    val x = event.x
                    // Example: with width 1080 and edgeZoneWidth 100, a press at x <= 100 or x >= 980
                    // counts as an edge press.
                    val isLeftEdge = x <= fragment.edgeZoneWidth
                    val isRightEdge = x >= (width - fragment.edgeZoneWidth)
                    fragment.isLongPressActive = false

                    // acknowledge we started at an edge
                    fragment.isEdgeSpeedActive = isLeftEdge || isRightEdge
                    // Start a 500ms timer
                    fragment.gestureHandler.postDelayed(fragment.longPressRunnable, 500)
                    handled = true
                }
                MotionEvent.ACTION_CANCEL -> {
                    fragment.isLongPressActive = false
                    fragment.isEdgeSpeedActive = false
                    fragment.gestureHandler.removeCallbacks(fragment.longPressRunnable)
                    // A cancelled gesture always resumes playback, since the press may have paused
                    // it.
                    fragment.playCurrentVideo()
                }
                MotionEvent.ACTION_UP -> {
                    val diff = event.y - fragment.touchDownY
                    fragment.gestureHandler.removeCallbacks(fragment.longPressRunnable)

                    // --- LOGIC DISPATCHER (Tap vs Drag) ---
                    // Movement under 10 counts as a tap
                    if (abs(diff) < 10) {
                        // Second tap inside the window: the pending single-tap handler is
                        // cancelled, the call-to-action link is tried, and the spark action runs
                        // only if no link opened and the feed has items.
                        if (SystemClock.elapsedRealtime() - fragment.lastTapTime < fragment.doubleTapTimeout) {
                            fragment.isSingleTapPending = false
                            if (fragment.singleTapRunnable != null) {
                                fragment.singleTapHandler?.removeCallbacks(fragment.singleTapRunnable!!)
                            }
                            if (fragment.feeds.size > 0 && !fragment.openCtaLink()) {
                                fragment.manageSpark(true)
                            }
                        } else if (fragment.isLongPressActive) {
                            fragment.isLongPressActive = false
                            // Return to normal speed if the edge press had sped it up
                            if (fragment.isEdgeSpeedActive) {
                                fragment.isEdgeSpeedActive = false
                                fragment.getTextureVideoView(fragment.feedViewPager.currentItem)?.player?.setPlaybackSpeed(1.0f)
                                fragment.binding!!.llPlaybackSpeed.visibility = View.GONE
                            }
                            if (fragment.singleTapRunnable != null) {
                                fragment.singleTapHandler?.removeCallbacks(fragment.singleTapRunnable!!)
                            }
                            fragment.getBottomLayout()?.visibility = View.VISIBLE
                            fragment.binding!!.rlTop.visibility = View.VISIBLE
                            fragment.updateAudioIcon()
                            fragment.playCurrentVideo()
                        } else {
                            // First tap: handleFeedTap is scheduled after doubleTapTimeout unless a second
                            // tap cancels it. For example, if doubleTapTimeout were 300 ms, a second tap
                            // 200 ms later would take the double-tap branch.
                            fragment.isSingleTapPending = true
                            if (fragment.singleTapRunnable != null) {
                                fragment.singleTapHandler?.postDelayed(fragment.singleTapRunnable!!, fragment.doubleTapTimeout)
                            }
                            fragment.lastTapTime = SystemClock.elapsedRealtime()
                        }
                    } else {
                        // A release that moved 10 pixels or more is treated as a drag: it undoes
                        // a hold and resumes the current video.
                        if (fragment.isLongPressActive) {
                            if (fragment.isEdgeSpeedActive) {
                                fragment.isEdgeSpeedActive = false
                                fragment.getTextureVideoView(fragment.feedViewPager.currentItem)?.player?.setPlaybackSpeed(1.0f)
                                fragment.binding!!.llPlaybackSpeed.visibility = View.GONE
                            }
                            fragment.getBottomLayout()?.visibility = View.VISIBLE
                            fragment.binding!!.rlTop.visibility = View.VISIBLE
                        }
                        fragment.isLongPressActive = false
                        if (fragment.feeds.isNotEmpty()) {
                            fragment.playCurrentVideo()
                        }
                    }
                }
            }
            // Both are assigned once, after the first event, so later events find them non-null
            // and post or cancel the same runnable through the same handler.
            if (fragment.singleTapHandler == null) fragment.singleTapHandler = Handler(Looper.getMainLooper())
            if (fragment.singleTapRunnable == null) fragment.singleTapRunnable = Runnable { handleFeedTap(fragment) }
            return handled
        }

        /**
         * Sends a negative "not interested" request with no feedback and removes contentId from
         * the stored list; the feed item itself is left in place.
         */
        fun undoNotInterestedAndRemove(fragment: FeedEmbedFragment, contentId: String, position: Int, view: View) {
            fragment.callApiForNotInterested(contentId, position, false, 0, "", "")
            val notInterested = SharedPrefUtils.getArrayPrefs(fragment.context, "not_interested_list")
            notInterested.remove(contentId)
            SharedPrefUtils.setArrayPrefs(fragment.context, "not_interested_list", notInterested)
        }

        fun onNotInterestedWithFeedback(bottomSheetDialogNotInterested: BottomSheetDialog, fragment: FeedEmbedFragment, contentId: String, position: Int, view: TextView, userId: String, model: ExploreViewModel<*>, clickedView: View) {
            bottomSheetDialogNotInterested.dismiss()
            fragment.playCurrentVideo()
            // Feedback type 1 sends the chosen option's text and userId as the data id; the
            // snackbar's action calls undoNotInterestedAndRemove.
            fragment.callApiForNotInterested(contentId, position, true, 1, view.text.toString(), userId)
            Utility.showNotInterestedSnackBar(fragment.requireActivity(), model.feedThumbnail) { clickedView ->
                undoNotInterestedAndRemove(fragment, contentId, position, clickedView)
            }
        }

        fun onNotInterestedWithReason(bottomSheetDialogNotInterested: BottomSheetDialog, fragment: FeedEmbedFragment, contentId: String, position: Int, view: TextView, model: ExploreViewModel<*>, clickedView: View) {
            bottomSheetDialogNotInterested.dismiss()
            fragment.playCurrentVideo()
            // Type 3 sends only the reason text, with no data object.
            fragment.callApiForNotInterested(contentId, position, true, 3, view.text.toString(), "")
            Utility.showNotInterestedSnackBar(fragment.requireActivity(), model.feedThumbnail) { clickedView ->
                onNotInterestedConfirmed(fragment, contentId, position, clickedView)
            }
        }

        fun onDialogDismissClicked(bottomSheetDialogNotInterested: BottomSheetDialog, fragment: FeedEmbedFragment, clickedView: View) {
            bottomSheetDialogNotInterested.dismiss()
            fragment.playCurrentVideo()
        }

        /**
         * Any dismissal of the more-options sheet resumes playback and logs the cancel event.
         */
        fun onMoreOptionsDialogCancelled(fragment: FeedEmbedFragment, dialogInterface: DialogInterface) {
            fragment.playCurrentVideo()
            Utility.sendSegmentMoreOptionCancelClicked("feed_embed")
        }

        fun onEditPostClick(fragment: FeedEmbedFragment, exploreVideoModel: ExploreViewModel<*>, clickedView: View) {
            // Ignores rapid repeated taps, so only one edit screen is launched.
            if (Utility.isMultipleTimeClicked()) {
                return
            }
            fragment.moreOptionsDialog?.dismiss()
            // obj must be a LoopsModel for this cast to succeed; the last message in its messages
            // is passed along, or null when messages is null.
            val model = exploreVideoModel.obj as LoopsModel
            val messages = model.messages
            val lastMessage = if (messages != null) messages[model.messages?.size!! - 1] else null
            val editPostIntent = Intent(fragment.context, EditLoopPostActivity::class.java)
            editPostIntent.putExtra("loop", model)
            editPostIntent.putExtra("community_model", model.community)
            editPostIntent.putExtra("message", lastMessage)
            editPostIntent.putExtra("record_screen", "feed_embed")
            // Launched through resultLauncher so this fragment receives the edit screen's result.
            fragment.resultLauncher?.launch(editPostIntent)
            fragment.activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        fun onMoreOptionsCancelClick(fragment: FeedEmbedFragment, clickedView: View) {
            if (Utility.isMultipleTimeClicked()) {
                return
            }
            fragment.playCurrentVideo()
            fragment.moreOptionsDialog?.dismiss()
            Utility.sendSegmentMoreOptionCancelClicked("feed_embed")
        }

        /**
         * notInterested says whether the item is already marked, so the option works as a toggle:
         * a marked item is unmarked on the server and in preferences, and an unmarked one opens
         * the reason sheet.
         */
        fun onNotInterestedClick(fragment: FeedEmbedFragment, notInterested: Boolean, contentId: String, position: Int, clickedView: View) {
            fragment.moreOptionsDialog?.dismiss()
            if (notInterested) {
                fragment.playCurrentVideo()
                fragment.callApiForNotInterested(contentId, position, false, 0, "", "")
                val notInterestedItems = SharedPrefUtils.getArrayPrefs(fragment.context, "not_interested_list")
                notInterestedItems.remove(contentId)
                SharedPrefUtils.setArrayPrefs(fragment.context, "not_interested_list", notInterestedItems)
            } else {
                fragment.showNotInterestedSheet()
            }
        }

        /**
         * The error dialog paused playback in effect, so closing it resumes the current video.
         */
        fun onErrorDialogOkClicked(errorDialog: Dialog, fragment: FeedEmbedFragment, view: View) {
            errorDialog.dismiss()
            fragment.playCurrentVideo()
        }

        /**
         * Any selection enables the submit button, because the group and the checked id are not
         * inspected.
         */
        private fun onReportReasonChecked(osSubmitModeBtn: CustomMaterialButton?, rg: RadioGroup, checkedId: Int) {
            osSubmitModeBtn?.setEnableDisable(true)
        }

        /**
         * Closes the sheet first, then returns early when the feed is empty. The checked button's
         * tag must parse as an Int; otherwise the exception is caught and nothing is reported or
         * logged.
         */
        private fun onReportContinueClick(feedEmbedFragment: FeedEmbedFragment, rg: RadioGroup?, view: View) {
            try {
                if(feedEmbedFragment.bottomSheetDialog != null){
                    feedEmbedFragment.bottomSheetDialog!!.dismiss()
                }
                if(feedEmbedFragment.embedFeeds.size == 0){ return}
                val checkedRadioButtonId =  rg?.checkedRadioButtonId
                var reason = ""
                var type: Int
                val rb = checkedRadioButtonId?.let { feedEmbedFragment.overlayView?.findViewById<RadioButton>(it) }
                reason = rb?.text.toString()
                type = rb?.tag.toString().toInt()

                // The report always targets the item currently shown in the pager, not the item
                // that opened the sheet.
                val exploreViewModel = feedEmbedFragment.embedFeeds[feedEmbedFragment.feedViewPager.currentItem]
                val convId = exploreViewModel.convId

                val properties = Properties()
                properties.put("reason", reason)

                feedEmbedFragment.sendFeedEvent("Video Reported", properties, feedEmbedFragment.feedViewPager.currentItem)
                // The types are compared by reference, so only the LOOP and CLICKABLE_POST
                // constants reach the report endpoint.
                if (exploreViewModel.type === ExploreVideoType.LOOP || exploreViewModel.type === ExploreVideoType.CLICKABLE_POST) {
                    feedEmbedFragment.sendReport(type, convId, reason)
                } else {
                    feedEmbedFragment.moreOptionsDialog!!.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The icon shows when audio is muted, whether by the user or by losing audio focus, and is
         * hidden in every other state.
         */
        private fun updateAudioIcon(currentDescOverlayView: ImageView?) {
            if(currentDescOverlayView == null){
                return
            }
            currentDescOverlayView.visibility = if(GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED || GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS)  View.VISIBLE else View.GONE
        }

        private fun resetScroll(tv: TextView) {
            tv.scrollTo(0, 0)
        }

        private fun doNothingV(){}

        @JvmStatic
        @JvmOverloads
        fun newInstance(
            embedId: String,
            uniqueId: String? = "",
            interactionDeepLink: String? = "",
            isDirectDeepLinkEnabled: Boolean? = false,
            ssoToken: String? = "",
            params: HashMap<String, Any>? = null,
            contextualParams: HashMap<String, Any>? = null,
            isShowProfileEnabled: Boolean? = false,
            isDirectDeepLinkWithLoginEnabled: Boolean? = false
        ): FeedEmbedFragment {

            val front = FeedEmbedFragment()
            val back = Bundle()
            back.putString("embedId", embedId)
            back.putString("uniqueId", uniqueId)
            back.putString("interactionDeepLink", interactionDeepLink)
            back.putBoolean("isDirectDeepLinkEnabled", isDirectDeepLinkEnabled ?: false)
            back.putString("ssoToken", ssoToken)
            back.putSerializable("params", params)
            back.putSerializable("contextualParams", contextualParams)
            back.putBoolean("isShowProfileEnabled", isShowProfileEnabled ?: false)
            back.putBoolean("isDirectDeepLinkWithLoginEnabled", isDirectDeepLinkWithLoginEnabled ?: false)
            front.setArguments(back)
            return front
        }


        private fun dismissGestureTooltip(){
        }

        /** Snackbar action after "not interested" with a reason: takes the mark back. */
        @JvmStatic
        fun onNotInterestedConfirmed(fragment: FeedEmbedFragment, contentId: String, position: Int, view: View) =
            undoNotInterestedAndRemove(fragment, contentId, position, view)

        @JvmStatic
        fun markUserNotInterested(dialog: BottomSheetDialog, fragment: FeedEmbedFragment, contentId: String, position: Int, view: TextView, userId: String, model: ExploreViewModel<*>, clickedView: View) =
            onNotInterestedWithFeedback(dialog, fragment, contentId, position, view, userId, model, clickedView)
    }
}

/** The overlay in fragment_feed_embed that the binding class does not bind. */
private val FragmentFeedEmbedBinding.fdFrameLayout: View get() = root.findViewById(R.id.fdFrameLayout)
