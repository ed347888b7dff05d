package com.lanmedor.lanmedor

import android.content.ContentResolver
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.C
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.CommunityMembershipManager
import com.lanmedor.sdk.common.DisplayPictureView
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.InterruptProfileCompletionManager
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.common.VolumeObserver
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.GestureType
import com.lanmedor.sdk.core.interfaces.AudioMuteUnMuteInterface
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.OnVideoDownload
import com.lanmedor.sdk.customscrollview.DSVScrollConfig
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.CommunityJoinUnJoinEvent
import com.lanmedor.sdk.data.eventbus.CommunityMembershipEvent
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.viewmodel.CompressionUpdateManager
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.ui.activity.CategorySelectionActivity
import com.lanmedor.sdk.ui.activity.CreateCommunityActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Timer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FeedFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder?>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder?>, FeedViewModelListener, OnVideoDownload,
    AudioMuteUnMuteInterface, EndOfFeedSuggestionPagerEventListener, BrandListInterface,
    FeedMenuListInterface {
    //Variables
    private var rootView: View? = null
    private var activity: FragmentActivity? = null
    private var selectedPosition: Int = -1
    private var currentPosition: Int = 0
    private var rootLayout: ConstraintLayout? = null
    private var adCard: CustomCardView? = null
    private var customiseInterestsLauncher: ActivityResultLauncher<Intent>? = null
    private var mainHandler2: Handler? = null
    private var isScrollEnabled = true

    //UI Variables
    private var feedScrollView: DiscreteScrollView? = null
    private var feedAdapter: FeedRTAdapter? = null
    private var reactionLayout: LinearLayout? = null
    private var reactionImageView: ImageView? = null
    private var loadingAnimation: LottieAnimationView? = null
    private var playPauseIcon: ImageView? = null
    private var displayPictureView: DisplayPictureView? = null
    private var feedOptionsManager: FeedOptionsManager? = null
    private var bottomSheetDialog2: BottomSheetDialog? = null
    private var titleText: TextView? = null
    private var bottomLayout2: LinearLayout? = null
    private var titleText2: TextView? = null
    private var bottomContainer: RelativeLayout? = null
    private var gestureText: TextView? = null
    var currentGesture: GestureType = GestureType.SWIPE_GESTURE
    private var isTooltipVisible = false
    private var anyGestureShown = false
    private var doubleTapGestureEnabled = false
    private var lastActionMillis: Long = 0
    private var lastPosition: Int = 0
    private var lastSwipeTime: Long = 0
    private var adLinkOutTask: FeedFragmentShowAdLinkOutsClosure? = null

    private var bottomPaddingPx: Float = 0f

    var volumeObserver: VolumeObserver? = null

    //Feed
    private var interruptionCounter = -1
    private var interruptionCounter2 = 0
    private var isJoinedCommunity = false
    private var joinedCommunityId: String? = null
    var feedItems: MutableList<ExploreViewModel> = ArrayList()
    var sparkIcon: View? = null
    private var feedSelectorCard: CardView? = null
    var endOfFeedOverlay: RelativeLayout? = null
    private var countDownTimer: CountDownTimer? = null
    private var isFeedRefreshing = false
    private var endOfFeedResultCalled = false
    private var reactionPreviewDisabled = false


    /**
     * Handles community join/leave events posted via EventBus on the UI thread.
     */
    @Subscribe
    fun onCommunityJoinUnJoin(communityJoinUnJoinEvent: CommunityJoinUnJoinEvent) {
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
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }
    override fun onCommunityJoinClick(model: CommunityModel, isJoin: Boolean) {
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
                isTooltipVisible = false
                isJoinedCommunity = false
                val feedViewModel = FeedViewModel.instance
                val menuViewModel = feedViewModel?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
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
        rootView = inflater.inflate(R.layout.fragment_feed_sdk, container, false)
        activity = getActivity()
        bottomPaddingPx = Utility.dpToPx(54f, activity).toFloat()
        initViews()

        // Add listener to FeedViewModel
        val feedViewModel1 = FeedViewModel.instance
        feedViewModel1?.setFeedBrandListInterface(this)

        // Add listener to FeedViewModel
        val feedViewModel2 = FeedViewModel.instance
        feedViewModel2?.setFeedMenuListInterface(this)

        // Add listener to FeedViewModel
        val feedViewModel3 = FeedViewModel.instance
        feedViewModel3?.setFeedForYouListener(this)

        initResultLaunchers()
        if (savedInstanceState == null) {
            Timer().schedule(
                FeedFragmentSetProgressForVideoClosure(this), 0L, 50L
            )
            CompressionUpdateManager.init()
            loadBrandConfigs()
        } else {
            loadBrandConfigs()
        }
        return rootView
    }

    override fun onCurrentItemChanged(viewHolder: RecyclerView.ViewHolder?, adapterPosition: Int) {
        if (adapterPosition == -1 || isFeedRefreshing) return
        try {
            val model = feedItems[adapterPosition]

            if (arrayOf(
                    ExploreVideoType.NO_INTERNET,
                    ExploreVideoType.END_OF_FEED_LOOPS,
                    ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL,
                    ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL
                ).contains(model.type)
            ) {
                endOfFeedOverlay?.visibility = GONE
            }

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
                getBottomLayout(selectedPosition)?.visibility = VISIBLE
                getRtBottomLayout()?.visibility = VISIBLE
            }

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
                        endOfFeedOverlay?.visibility = GONE
                    }
                }
                val loopsModel = model.getObj() as LoopsModel
                if (loopsModel.messages != null && loopsModel.messages != null && loopsModel.messages!!.size > 0) {
                    val messageModel = if (loopsModel.messages != null) loopsModel.messages!![loopsModel.messages!!.size - 1] else null
                    if (messageModel != null) {
                        messageModel.isEventLogged = false
                        messageModel.isViewCountUpdated = false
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
                            if (selectedPosition > adapterPosition) {
                                logFeedEvent("Swipe Down", eventProps, selectedPosition)
                            } else {
                                logFeedEvent("Swipe Up", eventProps, selectedPosition)
                            }
                        }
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

            if (GenuinAudioManager.getCurrentAudioStatus() === FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
                unmuteCurrentItem()
            }
            if (selectedPosition != adapterPosition) {
                val nextVideoView = getTextureVideoView(adapterPosition)
                if (nextVideoView != null && nextVideoView.player != null) {
                    nextVideoView.player?.volume = if (GenuinAudioManager.getCurrentAudioStatus() === FeedAudioStatus.MUTED) 0f else 1f
                    applyAutoplay(nextVideoView, false)
                }
                updateOverlayVisibility()
                resetLoopMessageCounts(selectedPosition)
            }
            resetVideoPlayer(adapterPosition - 1)
            resetVideoPlayer(adapterPosition + 1)
            if (feedItems.size > 0 && getRepostIcon() != null) {
                if (currentPosition % 5 == 0) {
                    Handler(Looper.getMainLooper()).postDelayed(Runnable { refreshDiscover(this) }, 300)
                }
                currentPosition++
            }

            if (feedItems.size > adapterPosition + 1 && feedItems[adapterPosition + 1].type == ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL) {
                feedItems[adapterPosition + 1].type = ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL
                if (feedAdapter != null) feedAdapter!!.notifyItemChanged(adapterPosition + 1)
            }
            selectedPosition = adapterPosition
            loadMoreVideosIfNeeded(adapterPosition)
            restartIdleTimer()

            if (interruptionCounter2 == interruptionCounter) {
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
                interruptionCounter2 = 0
            }
            interruptionCounter2++
            try {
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
        val intent2 = Intent(activity, CategorySelectionActivity::class.java)
        intent2.putExtra("isFromCustomise", true)
        customiseInterestsLauncher!!.launch(intent2)
        activity?.overridePendingTransition(
            R.anim.slide_in_up,
            R.anim.slide_out_up
        )

        if (countDownTimer != null) countDownTimer!!.cancel()
        if (feedScrollView != null && feedScrollView!!.findViewWithTag<View>("ll_loader" + feedScrollView!!.currentItem) != null) {
            feedScrollView!!.findViewWithTag<View>("ll_loader" + feedScrollView!!.currentItem).visibility = GONE
        }
        val feedViewModel = FeedViewModel.instance
        feedViewModel?.allAPICancelCall()
    }
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        if (volumeObserver != null) {
            val contentResolver: ContentResolver? = requireContext().contentResolver
            contentResolver?.unregisterContentObserver(volumeObserver!!)
            volumeObserver?.cancel()
            volumeObserver = null
        }
        super.onDestroyView()
    }

    companion object
}
