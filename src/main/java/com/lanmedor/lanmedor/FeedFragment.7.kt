package com.lanmedor.lanmedor

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.DisplayPictureView
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.InterruptProfileCompletionManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.BEColorType
import com.lanmedor.sdk.core.enums.EndOfFeedType
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.interfaces.AudioMuteUnMuteInterface
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.OnVideoDownload
import com.lanmedor.sdk.customscrollview.DSVScrollConfig
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.EditPostEvent
import com.lanmedor.sdk.data.eventbus.KSLoginFlowEvent
import com.lanmedor.sdk.data.eventbus.KSLogoutEvent
import com.lanmedor.sdk.data.eventbus.MuteViaFocusLossEvent
import com.lanmedor.sdk.data.eventbus.ProfileUpdateEvent
import com.lanmedor.sdk.data.eventbus.RTUpdateEvent
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.lanmedor.sdk.ui.customview.CustomImageView
import com.lanmedor.sdk.ui.customview.CustomLinearLayout
import com.lanmedor.sdk.ui.customview.ProfilePopupManager
import org.greenrobot.eventbus.Subscribe

class FeedFragment : Fragment(), View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, FeedViewModelListener, OnVideoDownload, AudioMuteUnMuteInterface, EndOfFeedSuggestionPagerEventListener, BrandListInterface, FeedMenuListInterface {
    private var activity: FragmentActivity ?= null

    var feedOptionsManager: FeedOptionsManager? = null
    private var descriptionView: TextView? = null
    private var subtitleText: TextView? = null
    private var titleText2: TextView? = null
    private var countDownTimer: CountDownTimer? = null
    private var isTooltipVisible = false
    private var tapIconView: CustomImageView? = null
    private var rootLayout: ConstraintLayout? = null
    private var reactionImageView: ImageView? = null
    private var isJoinedCommunity = false
    private var bottomLayout: LinearLayout? = null
    private var playPauseIcon: ImageView? = null
    private var handler: Handler? = null

    private var feedAdapter: FeedRTAdapter? = null
    private var feedItems: MutableList<ExploreViewModel<*>>? = mutableListOf()

    private var loadingAnimation: LottieAnimationView? = null
    private var emptyStateLayout: CustomLinearLayout? = null
    private var feedScrollView: DiscreteScrollView? = null

    private var endOfFeedResultCalled = false
    private var createLoopCard: CustomCardView? = null
    private var adCard: CustomCardView? = null
    private var displayPictureView: DisplayPictureView? = null
    private var feedSelectorCard: CardView? = null

    private var isScrollEnabled = true
    private var feedLoadPending = false
    private var pendingFeedItems: ArrayList<ExploreViewModel<*>> = ArrayList()
    private var profilePopupManager: ProfilePopupManager? = null
    private var isCommentsOpen = false
    private var interruptionCounter = -1

    override fun onFeedCacheDataLoaded(discoverVOArrayList: ArrayList<ExploreViewModel<*>>?) {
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

                    if (isTooltipVisible) {
                        feedScrollView?.let {
                            val loadingLayout = it.findViewWithTag<View>("ll_loader" + it.currentItem)
                            if (loadingLayout != null) {
                                feedScrollView!!.findViewWithTag<View>("ll_loader" + feedScrollView!!.currentItem)?.visibility = View.GONE
                            }
                        }
                        feedAdapter = null
                        feedItems!!.clear()
                        setLoadedFeedData(discoverVOArrayList, isNewDiscover)
                        feedScrollView!!.setScrollConfig(DSVScrollConfig.ENABLED)
                        isScrollEnabled = true
                        setLoadedFeedData(pendingFeedItems, true)
                        endOfFeedResultCalled = false
                        exploreViewModel.isEndOfResults = false
                        isJoinedCommunity = false
                        feedLoadPending = false
                        isTooltipVisible = false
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
        loadingAnimation?.visibility = View.GONE

        if (isNewDiscover) {
            endOfFeedResultCalled = false
            feedScrollView!!.setScrollConfig(DSVScrollConfig.ENABLED)
            isScrollEnabled = true
            FeedViewModel.getInstance()?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)?.isEndOfResults = false
            isJoinedCommunity = false
            feedLoadPending = false
            isTooltipVisible = false
            feedItems?.clear()
            feedAdapter = null
        }
        if (feedOptionsManager?.feedMenuPosition ?: 0 == 1000) {
            isCommentsOpen = true
            if (feedItems!!.size == 0) {
                feedAdapter?.notifyDataSetChanged()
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
        if (isJoinedCommunity) {
            startFiveSecondTimer()
        }
    }

    override fun onLoopSubscribeClick(isSubscribe: Boolean) {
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
                isTooltipVisible = false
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
        Utility.showLog("scroll", "start $position")
        reactionImageView?.setImageBitmap(null)
        tapIconView?.let { Utility.clearTapIconAnimation(it) }
    }

    override fun onScroll(scrollPosition: Float, currentIndex: Int, newIndex: Int, currentHolder: RecyclerView.ViewHolder?, newCurrentHolder: RecyclerView.ViewHolder?) {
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
        pauseFeed()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        resumeFeed(false)
    }

    override fun onFeedDataFailure(code: String, isSearch: Boolean) {
        if (!Utility.isNetworkAvailable(activity)) {
            updateNoInternetState()
        } else if (code.equals("429", ignoreCase = true)) {
            // Too many requests: load the current feed again
            retryFeedAfterRateLimit(feedOptionsManager?.feedMenuPosition ?: 0)
        }
    }

    override fun onDownloadVideoFailure(code: Int) {
        when (code) {
            -101 -> {
                Utility.showToast(activity, activity?.resources?.getString(R.string.no_internet_try_again))
            }

            else -> {
                Utility.showToast(activity, activity?.resources?.getString(R.string.video_save_failed))
            }
        }
    }

}
