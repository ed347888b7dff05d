package com.lanmedor.lanmedor

import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.DisplayPictureView
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.InterruptProfileCompletionManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.interfaces.AudioMuteUnMuteInterface
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.OnVideoDownload
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.lanmedor.sdk.ui.customview.CustomImageView
import com.lanmedor.sdk.ui.customview.CustomLinearLayout
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.SparkView

class FeedFragment : Fragment(), View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, FeedViewModelListener, OnVideoDownload,
    AudioMuteUnMuteInterface, EndOfFeedSuggestionPagerEventListener, BrandListInterface, FeedMenuListInterface {

    private var activity: FragmentActivity? = null
    private var rootView: View? = null
    private var contentView: View? = null
    private var feedScrollView: DiscreteScrollView? = null

    private var feedItems: MutableList<ExploreViewModel<*>>? = ArrayList()
    private var pendingFeedItems: ArrayList<ExploreViewModel<*>> = ArrayList()

    private var feedAdapter: FeedRTAdapter? = null
    private var loadingAnimation: LottieAnimationView? = null

    private var isScrollEnabled = true

    // Gestures overlay
    private var endOfFeedOverlay: RelativeLayout? = null
    private var gestureAnimation: com.airbnb.lottie.LottieAnimationView? = null
    private var gestureText: android.widget.TextView? = null
    var deviceId: String = ""

    fun playCurrentVideo() {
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
        return feedScrollView?.findViewWithTag("rl_ad_linkOuts" + feedScrollView?.currentItem)
    }

    fun getAdLinkOutPreview2(): RecyclerView? {
        return feedScrollView?.findViewWithTag("rv_ad_link_out_preview" + feedScrollView?.currentItem)
    }

    var isFeedRefreshing = false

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
        resumeFeed2(isTabSwitch)
    }

    fun getLinkOutPreview(): RecyclerView? {
        return feedScrollView?.findViewWithTag("rv_link_out_preview" + feedScrollView?.currentItem)
    }

    fun setDiscoverList(list: MutableList<ExploreViewModel<*>>?) {
        feedItems = list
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
        interruptionCounter2 = 1
    }

    fun setTempDiscoverVOArrayList(list: ArrayList<ExploreViewModel<*>>) {
        pendingFeedItems = list
    }

    fun setVerticalScrollEnabled(enabled: Boolean) {
        isScrollEnabled = enabled
    }

    fun shareClickManage() {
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

    private var adCard: CustomCardView? = null

    private var tapIconView: CustomImageView? = null
    private var displayPictureView: DisplayPictureView? = null
    private var communityDisplayPicture: DisplayPictureView? = null
    private var titleText: TextView? = null
    private var titleText2: TextView? = null
    private var subtitleText: TextView? = null
    private var descriptionView: TextView? = null
    private var walletCard: CustomCardView? = null
    private var createLoopCard: CustomCardView? = null
    private var emptyStateLayout: CustomLinearLayout? = null
    private var bottomContainer: RelativeLayout? = null
    private var bottomLayout: LinearLayout? = null
    private var bottomLayout2: LinearLayout? = null
    private var feedSelectorCard: CardView? = null
    private var captionText: CustomTextView? = null
    private var playPauseIcon: ImageView? = null
    private var isPlaying = true
    var feedOptionsManager: FeedOptionsManager? = null

    private var isActive = false

    private var isCommentsOpen = false

    fun initViews() {
        tutorialRepostLayout = rootView?.findViewById(R.id.tutorialRepost)
        loadingAnimation = rootView?.findViewById(R.id.feedProgressBar)
        tutorialRepostLayout?.setOnClickListener(this)

        feedSelectorCard = rootView?.findViewById(R.id.cvFeedSelector)
        feedSelectorCard?.setOnClickListener(this@FeedFragment)

        adCard = rootView?.findViewById(R.id.llNotifications)
        bottomLayout2 = rootView?.findViewById(R.id.llNotificationCount)
        titleText2 = rootView?.findViewById(R.id.tvNotificationCount)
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
        endOfFeedOverlay = rootView?.findViewById(R.id.rlGestures)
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

    private var tutorialRepostLayout: LinearLayout? = null
    private var reactionImageView: ImageView? = null
    private var reactionLayout: LinearLayout? = null
    var notificationCount: Long = 0
    private var mainHandler2: Handler? = null
    private var interruptionCounter = -1
    private var interruptionCounter2 = 0
    var endOfFeedResultCalled = false
    private var rootLayout: ConstraintLayout? = null

    companion object {
        private fun alignSparkScreenshot(fragment: FeedFragment) {
            val locationOnScreen1 = IntArray(2)
            fragment.getSparkParentLayout()?.getLocationOnScreen(locationOnScreen1)
            val sparkScreenX = locationOnScreen1[0]
            val sparkScreenY = locationOnScreen1[1]

            val locationOnScreen2 = IntArray(2)
            (fragment.reactionImageView?.parent as View).getLocationOnScreen(locationOnScreen2)
            val targetXInParent = (sparkScreenX - locationOnScreen2[0]).toFloat()
            val targetYInParent = (sparkScreenY - locationOnScreen2[1]).toFloat()

            fragment.reactionImageView?.x = targetXInParent
            fragment.reactionImageView?.y = targetYInParent
        }
    }
}
