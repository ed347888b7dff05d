/*
 * Hosts a paged feed of ExploreViewModel items in a DiscreteScrollView and handles the user's
 * actions on it: play and pause toggles, link taps with a one-second debounce and event logging,
 * delayed ad link-out previews, and idle and interruption counters. embedFeeds backs the pager,
 * and every lookup indexes it with feedViewPager.currentItem, so the list and the pager position
 * must stay in step. switchFeed is the main flow. It saves the last position on the outgoing tab
 * model, points feedOptionsManager at the new feed, registers this fragment as the FeedViewModel
 * listener, then rebuilds embedFeeds from the view model's master array before setting up the
 * adapter and loading data. binding must be set before initProfileDisplay or switchFeed run,
 * because both force-unwrap it.
 */
package com.lanmedor.sdk.ui.fragment

import android.animation.Animator
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.InterruptProfileCompletionManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.LinkOutPreviewListener
import com.lanmedor.sdk.customscrollview.DSVScrollConfig
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LinkOutModel
import com.lanmedor.sdk.data.model.LinksModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.databinding.FragmentFeedEmbedBinding
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.adapter.LinksPreviewAdapter
import com.lanmedor.sdk.ui.customview.ProfilePopupManager

class FeedEmbedFragment : Fragment(),
    View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder?>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder?>, EmbedInterface,
    FeedMenuListInterface, BrandListInterface, FeedViewModelListener,
    EndOfFeedSuggestionPagerEventListener {
    /**
     * Must be assigned before linkClickManage, manageLastVideoDelete or switchFeed run, since they
     * read currentItem from it.
     */
    private lateinit var feedViewPager: DiscreteScrollView

    private var isEndOfFeedReached = false
    /**
     * Holds the items the pager shows; a pager index is an index into this list, and switchFeed
     * clears and refills it from the view model.
     */
    private val embedFeeds = ArrayList<ExploreViewModel<*>>()
    private var pendingFeeds = ArrayList<ExploreViewModel<*>>()
    private var feedAdapter: FeedRTAdapter? = null
    private var feedViewModel: FeedViewModel? = null
    var isPlaying: Boolean = false
    /**
     * -1 means no position is tracked; switchFeed resets it to -1 when the feed changes.
     */
    private var currentPosition2 = -1
    private val embedList = ArrayList<Any?>()
    private var feedOptionsManager: FeedOptionsManager? = null
    private var isCommunityLoading = false
    private var isCommunityFeedEmpty = false
    private var gestureHandler: Handler? = null
    private var delayedTask: Runnable? = null
    private var isCommunityJoinPending = false
    private var directDeepLinkEnabled = false
    private var feedReloadPending = false
    private var profilePopupManager: ProfilePopupManager? = null
    private var binding: FragmentFeedEmbedBinding? = null
    /**
     * Time of the last accepted link tap, in SystemClock.elapsedRealtime milliseconds, used for
     * the one-second debounce in linkClickManage.
     */
    private var timestamp: Long = 0
    private var isVerticalScrollEnabled = true

    private var linkOutTimer: CountDownTimer? = null
    private var customStartTimer: CountDownTimer? = null
    private var idleTimer: CountDownTimer? = null
    private var adLinkOutTimer: CountDownTimer? = null

    private var apiService2: BaseAPIService? = null
    private var interruptionCounter = 0
    private var interruptionCounter2 = 0
    private var isPaused = false
    private var initTime: Long = 0
    private var downloadUrl: String? = null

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

    private fun linkClickManage() {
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
    private fun openLink(link: String?, isNormalLink: Boolean) {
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
    private fun playPauseManagement() {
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
    private fun playPauseManagementForClickablePost() {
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
    private fun resetIdleTimeCounter() {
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
     * interruptionCounter restarts at 1, while the second counter comes from
     * InterruptProfileCompletionManager; requireActivity throws if the fragment is detached.
     */
    private fun resetInterruptionCounters() {
        interruptionCounter = 1
        interruptionCounter2 = InterruptProfileCompletionManager.nextInterruptionCounter(
            requireActivity()
        )
    }

    /**
     * Builds the analytics map with defaults for missing values: a null messageId becomes "", and
     * a null linkOutsId or position becomes 0. For example, a null linkOutModel gives no_of_links
     * 0 and cta_button "No"; thumbnail and text are "Yes" only when the link's image or title is
     * non-empty.
     */
    private fun sendLinkClickEvent(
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
    private fun showAdLinkOutPreview(adPostModel: MessageModel?) {
        val adLinkOutModel = adPostModel?.adConfigModel?.adLinkOut
        adLinkOutPreview?.visibility = View.VISIBLE
        //hide views and start animation
        adLinkOutPreview?.alpha = 0f
        adLinkOutPreview2?.layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.HORIZONTAL, false
        )
        adLinkOutPreview2?.adapter = activity?.let {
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
    private fun showAdLinkOuts(adPostModel: MessageModel) {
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

    private fun showLinkOuts(parentMessage: MessageModel) {
        linkOutTimer?.cancel()
        // The timer starts only when the preview exists and is not already visible, and its length
        // and tick interval both come from SDKSettings.linkoutDelay() in milliseconds.
        if (linkOutPreview != null && linkOutPreview?.visibility != View.VISIBLE) {
            linkOutTimer = object : CountDownTimer(
                SDKSettings.linkoutDelay(), SDKSettings.linkoutDelay()
            ) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                }
            }
            linkOutTimer?.start()
        }
    }

    /**
     * Changes the end-of-feed communities card at position to its vertical or horizontal form, and
     * notifyItemChanged rebinds only that row; position must be a valid index into embedFeeds.
     */
    private fun switchCommunitySuggestionPager(isUp: Boolean, position: Int) {
        val model = embedFeeds[position]
        if (isUp) {
            model.type = ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL
        } else {
            model.type = ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL
        }
        val adapter = feedAdapter
        adapter?.notifyItemChanged(position)
    }

    private fun switchFeed(position: Int, model: CommunityModel?) {
        binding!!.rlGestures.visibility = View.GONE
        binding!!.feedProgressBar.visibility = View.GONE
        binding!!.llNoCommunityLoops.visibility = View.GONE
        currentPosition2 = -1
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
            currentPosition2 = -1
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

}
