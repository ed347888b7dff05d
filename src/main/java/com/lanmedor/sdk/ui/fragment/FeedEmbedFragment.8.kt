/*
 * Shows an embedded video feed in a DiscreteScrollView pager, filling the shared embedFeeds list
 * from FeedViewModelListener callbacks and handing the new range to setupFeedAdapter. When the
 * current menu's view model reports end of results, a join-community end card can appear; after a
 * subscribe click the pager locks, new pages wait in pendingFeeds, and once feedReloadPending is
 * set the whole list is rebuilt and the end-of-feed flags are cleared. EventBus events are moved
 * onto the UI thread before they touch feed state. On teardown the binding and volume observer are
 * released in onDestroyView, and onDetach stops the players around the current item.
 */
package com.lanmedor.sdk.ui.fragment

import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.EventParams
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.InterruptProfileCompletionManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.common.VolumeObserver
import com.lanmedor.sdk.core.enums.EndOfFeedType
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.customscrollview.DSVScrollConfig
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.EditPostEvent
import com.lanmedor.sdk.data.eventbus.KSLoginFlowEvent
import com.lanmedor.sdk.data.eventbus.KSLogoutEvent
import com.lanmedor.sdk.data.eventbus.MessageUpdateEvent
import com.lanmedor.sdk.data.eventbus.MuteViaFocusLossEvent
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.MenuViewModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.EmbedManager
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.databinding.FragmentFeedEmbedBinding
import com.lanmedor.sdk.ui.activity.FeedEmbedActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import org.greenrobot.eventbus.Subscribe

/**
 * One instance acts as pager scroll and item listener, menu and brand callback, feed data receiver
 * and end-of-feed suggestion listener, so the flags below are read and written across all of these
 * callbacks.
 */
class FeedEmbedFragment : Fragment(), View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, FeedMenuListInterface, BrandListInterface, FeedViewModelListener, EndOfFeedSuggestionPagerEventListener, EmbedInterface {
    /**
     * Set to null in onDestroyView; callbacks that dereference it with !! must arrive only while
     * the view exists, or they throw.
     */
    private var binding: FragmentFeedEmbedBinding? = null
    /**
     * Set once the join-community end card is attached, so onEmptyFeedData does not attach it
     * again; cleared by a fresh discover load or after the pending reload completes.
     */
    private var isEndOfFeedReached = false
    private lateinit var feedViewPager: DiscreteScrollView
    private val embedFeeds = ArrayList<ExploreViewModel<*>>()
    private var isPendingRefresh = false
    /**
     * Copy of the latest page delivered while the menu is at end of results, kept so it can be
     * loaded again after the list is reset.
     */
    private var pendingFeeds = ArrayList<ExploreViewModel<*>>()
    private var feedViewModel: FeedViewModel? = null
    private var feedOptionsManager: FeedOptionsManager? = null
    private var isCommunityFeedEmpty = false
    private var currentPosition2 = -1
    private var autoPlayTimer: CountDownTimer? = null
    private lateinit var delayedTask: Runnable
    private var apiService: BaseAPIService? = null
    private var lastItemChangeTime: Long = 0
    private var feedAdapter: FeedRTAdapter? = null
    private var uniqueId: String? = null
    private var embedId: String? = null
    private var volumeObserver: VolumeObserver? = null
    /**
     * When true, the next onFeedDataLoaded at end of results replaces the whole list; cleared on
     * reset or when the last subscribed loop is removed.
     */
    private var feedReloadPending = false
    private var isCommunityLoading = false
    /**
     * True after a subscribe click on the end card; while it is set, pager scrolling is disabled
     * and each item scroll restarts the autoplay timer.
     */
    private var isCommunityJoinPending = false
    private var directDeepLinkWithLoginEnabled = false
    private var interruptionCounter2: Int = 0

    /**
     * The observer is cancelled and set to null after it is unregistered, so a second teardown
     * skips this block.
     */
    override fun onDestroyView() {
        binding = null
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
        interruptionCounter2 =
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
            interruptionCounter2 =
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
}
