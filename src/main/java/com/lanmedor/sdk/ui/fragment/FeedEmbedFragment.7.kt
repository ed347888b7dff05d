/*
 * Hosts an embedded, vertically paged feed inside a DiscreteScrollView and reacts each time a new
 * page settles. onCreate takes its settings and any preloaded items either from a hosting
 * FeedEmbedActivity or from the fragment arguments. onCreateView registers with EventBus and binds
 * the layout, and onDestroy unregisters. onCurrentItemChanged does the per-page work: it sends
 * swipe and watch-progress events for the page being left, then starts the new page, stops its
 * neighbours, loads more items and runs the idle and interruption checks. currentPosition2 keeps
 * the last handled page and changes only at the end of that method, so the checks inside it
 * compare against the previous page.
 */
package com.lanmedor.sdk.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.InterruptProfileCompletionManager
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.common.VolumeObserver
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.GestureType
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.viewmodel.CompressionUpdateManager
import com.lanmedor.sdk.data.viewmodel.EmbedManager
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.databinding.FragmentFeedEmbedBinding
import com.lanmedor.sdk.ui.activity.CategorySelectionActivity
import com.lanmedor.sdk.ui.activity.CreateCommunityActivity
import com.lanmedor.sdk.ui.activity.FeedEmbedActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import org.greenrobot.eventbus.EventBus

class FeedEmbedFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, EmbedInterface,
    FeedMenuListInterface, BrandListInterface, FeedViewModelListener, EndOfFeedSuggestionPagerEventListener {


    //ArrayList to store embed feeds
    private val embedFeeds: ArrayList<ExploreViewModel> = ArrayList()

    /**
     * With uniqueId, this selects the preloaded EmbedManager model, and it is attached as embed_id
     * to every feed event.
     */
    private var embedId: String = ""

    private var uniqueId: String = ""

    private lateinit var feedViewPager: DiscreteScrollView

    /**
     * Only while this is true does onCurrentItemChanged run the idle timer, the interruption check
     * and the spark screenshot.
     */
    private var isActive: Boolean = false

    /**
     * Page handled by the last onCurrentItemChanged call. Because it starts at -1, the first call
     * always counts as a page change, for example -1 != 0 for the first page.
     */
    private var currentPosition2: Int = -1
    /**
     * Starting page read from the "pos" argument in the activity-hosted path; it stays 0 when the
     * argument is absent.
     */
    private var currentPosition: Int = 0

    //boolean used to control flow of auto play
    private var isPaused: Boolean = false

    //feed adapter used as RV adapter
    private var feedAdapter: FeedRTAdapter? = null

    private var _binding: FragmentFeedEmbedBinding? = null
    /**
     * Valid only after onCreateView assigns _binding; reading it earlier throws from the !!
     * operator.
     */
    private val binding get() = _binding!!

    /**
     * Assigned in both branches of onCreate; reading it before onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ssoToken: String

    private lateinit var deviceId: String

    /**
     * Replaced on each page change while idle interruption is enabled, so it times the gap since
     * the last swipe.
     */
    private var idleTimer: CountDownTimer? = null
    /**
     * 54dp converted to pixels for the current display in onCreateView.
     */
    private var dragOffset: Float = 0f
    private var currentCommunityId: String = ""
    private var directDeepLinkEnabled: Boolean = false
    /**
     * When this is true, directDeepLinkEnabled is forced true in the activity-hosted path.
     */
    private var directDeepLinkWithLoginEnabled: Boolean = false

    private var timestamp: Long = 0L
    private var brandFeed: Boolean = false
    private var isScreenshotTaken = false
    private var interruptionCounter2: Int = 0
    /**
     * Counts page changes; the interruption check runs only when it equals interruptionCounter2,
     * after which it is reset to 0 and then incremented.
     */
    private var interruptionCounter: Int = 0
    private var params: HashMap<String, Any>? = null
    private var contextualParams: HashMap<String, Any>? = null

    private var volumeObserver: VolumeObserver? = null

    /**
     * Cancelled when interest customisation opens and restarted on every fifth page change that
     * has a repost view.
     */
    private var autoPlayTimer: CountDownTimer? = null
    private var handler2: Handler? = null

    private var gestureCompleted = false
    /**
     * Only one ad link-out timer runs at a time; the old one is cancelled before a new one starts.
     */
    private var adLinkOutTimer: CountDownTimer? = null
    private var lastItemChangeTime: Long = 0L
    private val initTime: Long = 0


    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Counts page changes that find a repost view; values 0, 5, 10 and so on restart the autoplay
     * timer.
     */
    private var currentPosition3 = 0
    private var isPendingRefresh = false

    /**
     * Dereferenced with !! in onCustomiseInterestsClicked, so it must be registered before that
     * callback can fire.
     */
    private var commentsLauncher: ActivityResultLauncher<Intent>? = null

    private var feedViewModel: FeedViewModel? = null

    private var dialog: Dialog? = null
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
        EventBus.getDefault().register(this)
        _binding = FragmentFeedEmbedBinding.inflate(inflater, container, false)
        dragOffset = Utility.dpToPx(54f, context)
        feedViewPager = binding.feedViewPager
        return binding.root
    }

    /**
     * Runs once per settled page. It reports on the page being left (currentPosition2) before it
     * prepares the newly visible adapterPosition.
     */
    override fun onCurrentItemChanged(viewHolder: RecyclerView.ViewHolder?, adapterPosition: Int) {
        try {
            // On these early returns currentPosition2 is not updated, so the next call still
            // compares against the last page that was handled.
            if (adapterPosition == -1 || embedFeeds.isEmpty() || isPaused) return
            val exploreViewModel: ExploreViewModel = embedFeeds[adapterPosition]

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
            if (currentPosition2 != adapterPosition) {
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
                getFeedItemLayout(currentPosition2)?.visibility = View.VISIBLE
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
                    if (messageModel != null && currentPosition2 != adapterPosition
                        && getAdLinkOutPreview() != null
                    ) {
                        if (messageModel.adConfigModel?.adLinkOut == null) {
                            getAdLinkOutPreview()?.visibility = View.GONE
                        } else {
                            adLinkOutTimer?.cancel()
                            if (getAdLinkOutPreview() != null) {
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
            val playerView = getTextureVideoView(currentPosition2)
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
                            if (currentPosition2 != adapterPosition) {
                                // A higher previous index means the user moved back up the feed,
                                // which is reported as "Swipe Down"; moving forward is reported as
                                // "Swipe Up".
                                if (currentPosition2 > adapterPosition) {
                                    sendFeedEvent(
                                        "Swipe Down", properties,
                                        currentPosition2
                                    )
                                } else {
                                    sendFeedEvent(
                                        "Swipe Up", properties, currentPosition2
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
                                            currentPosition2
                                        )
                                    }
                                    if (progress >= 0.25f) {
                                        sendFeedEvent(
                                            "Video First Quartile", properties,
                                            currentPosition2
                                        )
                                    }
                                    if (progress >= 0.5f) {
                                        sendFeedEvent(
                                            "Video Watched", properties,
                                            currentPosition2
                                        )
                                    }
                                    if (progress >= 0.75f) {
                                        sendFeedEvent(
                                            "Video Third Quartile", properties,
                                            currentPosition2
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
            if(currentPosition2 != adapterPosition){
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
                resetLinkOutState(currentPosition2)
            }


            // Neighbouring pages are stopped on every call so that only the visible page plays.
            stopVideoAt(adapterPosition - 1)
            stopVideoAt(adapterPosition + 1)

            if(embedFeeds.isNotEmpty()) {
                if (getRepostView()!=null) {
                    if (currentPosition3 % 5 == 0) {
                        restartAutoPlayTimer()
                    }
                    currentPosition3++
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
                if (isActive) {
                    // Reset idle timer if enabled and interruption time is configured
                    val idleTimeInterval = InterruptProfileCompletionManager.getIdleInterruptionTime()
                    if (InterruptProfileCompletionManager.isIdleTimeInterruptionEnabled() && idleTimeInterval > 0) {
                        idleTimer?.cancel()
                        idleTimer = ResetIdleTimeCounter(idleTimeInterval, this)
                        idleTimer?.start()
                    }
                    // Check for interruption based on counter and trigger interruption flow,
                    // then reset the counter once it reaches the threshold
                    if (interruptionCounter == interruptionCounter2) {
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
            currentPosition2 = adapterPosition
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
