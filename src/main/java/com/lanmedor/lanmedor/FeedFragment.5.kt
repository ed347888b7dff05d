package com.lanmedor.lanmedor

import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.interfaces.AudioMuteUnMuteInterface
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.OnVideoDownload
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.CommunityCreateEvent
import com.lanmedor.sdk.data.eventbus.CommunityDeleteEvent
import com.lanmedor.sdk.data.eventbus.FeedCommentCountEvent
import com.lanmedor.sdk.data.model.BrandModel
import com.lanmedor.sdk.data.model.MenuViewModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.ui.activity.CameraNewActivity
import com.lanmedor.sdk.ui.activity.NotificationActivity
import com.lanmedor.sdk.ui.activity.SearchNewActivity
import com.lanmedor.sdk.ui.activity.WalletActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.lanmedor.sdk.ui.fragment.FeedLoopFragment
import com.lanmedor.sdk.ui.fragment.FeedProfileFragment
import com.lanmedor.sdk.ui.fragment.NewProfileFragment
import org.greenrobot.eventbus.Subscribe

class FeedFragment : Fragment(), View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder?>, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder?>, FeedViewModelListener, OnVideoDownload, AudioMuteUnMuteInterface, EndOfFeedSuggestionPagerEventListener, BrandListInterface, FeedMenuListInterface {

    private var feedScrollView: DiscreteScrollView? = null
    private var feedItems: MutableList<MessageModel> = ArrayList()
    private var pendingFeedItems = ArrayList<MessageModel>()

    private var feedAdapter: FeedRTAdapter? = null

    private var activity: FragmentActivity? = null

    private var mainHandler2: Handler? = null

    private var notificationCount: Long = 0

    private var lastActionMillis: Long = 0 // double click
    var isEndOfFeedResultCalled = false

    private var contentView: View? = null

    private var tutorialRepostLayout: LinearLayout? = null
    private var bottomLayout: LinearLayout? = null
    private var playPauseIcon: ImageView? = null
    private var feedSelectorCard: CardView? = null
    private var rootLayout: ConstraintLayout? = null
    private var adCard: CustomCardView? = null
    private var feedOptionsManager: FeedOptionsManager? = null
    private var bottomLayout2: LinearLayout? = null
    private var titleText2: TextView? = null
    private var isActive = false
    private var linkOutTimer: CountDownTimer? = null
    private var adLinkOutTask: CountDownTimer? = null
    private var reactionImageView: ImageView? = null

    private var isCommentsOpen = false

    private var isPlaying = true
    private var isScrollEnabled = true

    private fun bindFeedAdapter(addedItemCount: Int) {
        if (feedAdapter == null) {
            Utility.showLog("Adapter", "FeedAdapter")
            val menuViewModel: MenuViewModel? =
                FeedViewModel.getInstance()?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
            feedAdapter = FeedRTAdapter(activity, this, feedItems, menuViewModel)
            feedAdapter!!.setInterfaceListener(FeedFragmentSetAdapterClosure(this))
            feedScrollView!!.setAdapter(feedAdapter)
            feedScrollView!!.setHasFixedSize(true)
            feedScrollView!!.removeScrollStateChangeListener(this)
            feedScrollView!!.addScrollStateChangeListener(this)
            feedScrollView!!.removeItemChangedListener(this)
            feedScrollView!!.addOnItemChangedListener(this)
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
            feedAdapter!!.notifyItemRangeInserted(addedItemCount, feedItems.size - 1)
            feedScrollView!!.post { this.resumePlayback() }
        }
    }

    fun manageBackPress() {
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

    private fun loadMoreVideosIfNeeded(feedItemPosition: Int) {
        val viewModel: MenuViewModel?
        if(feedOptionsManager?.feedMenuPosition == 1000){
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
        muteAudio(true)
    }

    override fun onApiComplete(isSuccess: Boolean) {
        // Call refreshFeedForMenu() with a delay of 1000ms using a Handler
        Handler(Looper.getMainLooper()).postDelayed({ refreshFeedForMenu() }, 1000)
    }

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
        if (Utility.isMultipleTimeClicked()) return
        restartIdleTimer()

        when (view.id) {
            R.id.llNewLoop -> {
                val intent2: Intent = Intent(activity, CameraNewActivity::class.java)
                intent2.putExtra("from", "loop")
                intent2.putExtra("community_id", feedOptionsManager?.getSelectedCommunityId() ?: "")
                intent2.putExtra("community_model", feedOptionsManager?.getSelectedCommunity())
                startActivity(intent2)
                activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
            }

            R.id.cvFeedSelector -> feedSelectorCard?.let { feedOptionsManager?.showFeedSelectOptions(it) }
            R.id.cvWallet -> {
                val intentWallet = Intent(activity, WalletActivity::class.java)
                activity?.startActivity(intentWallet)
                activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }

            R.id.tutorialRepost -> {
                tutorialRepostLayout?.visibility = View.GONE
                openRepost()
            }

            R.id.cvSearch -> {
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
        return isScrollEnabled
    }
}
