package com.lanmedor.sdk.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.common.VolumeObserver
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.FeedCommentCountEvent
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.databinding.FragmentFeedProfileBinding
import com.lanmedor.sdk.ui.activity.WalletActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FeedProfileFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder?>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder?> {
    var binding: FragmentFeedProfileBinding? = null

    private val profileFeeds: ArrayList<Any?> = ArrayList<Any?>()

    lateinit var feedViewPager: DiscreteScrollView

    private var pageSession: String = ""
    private var fromMessageId: String = ""
    private var userName: String = ""
    private var userId: String = ""
    private var currentTab: Int = 0
    private var isOwnProfile: Boolean = false

    private var isFeedLoaded: Boolean = false

    private var isBrand: Boolean = false
    private var brandId: Int = 0
    private var isAutoPlayEnabled: Boolean = false

    private var feedAdapter: FeedRTAdapter? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var handler: Handler? = null

    private var currentPosition = RecyclerView.NO_POSITION
    private var currentPosition2: Int = 0


    private var isDestroyedView: Boolean = false

    private var lastVideoChangeTime: Long = 0L

    private var touchStartX: Float = 0.toFloat()

    private var isVideoPlaying: Boolean = false

    private var linkOutTimer: CountDownTimer? = null
    private var adLinkOutsTimer: CountDownTimer? = null
    private var volumeObserver: VolumeObserver? = null

    var deviceId: String? = null
        private set

    fun resumeCurrentVideo() {
        if (binding!!.tutorialRepost.visibility != View.VISIBLE) {
            val playerView = getTextureVideoView(feedViewPager.currentItem)
            if (playerView?.alpha == 0f) {
                applyAutoplay(playerView, false)
            } else {
                playCurrentVideo()
            }
        }
    }

    fun getSingleDescView(position: Int): TextView? {
        return feedViewPager.findViewWithTag<TextView>("tv_desc_single$position")
    }

    fun getLoggedInUserId(): String {
        return Utility.getLoggedInUserId(context)
    }

    fun getSingleDescLayout(): TextView? {
        return feedViewPager.findViewWithTag<TextView>("tv_desc_single" + feedViewPager.currentItem)
    }

    fun getTextureVideoView(position: Int): PlayerView? {
        return feedViewPager.findViewWithTag<PlayerView>("video$position")
    }

    fun getOverlayLayout(): RelativeLayout? {
        return feedViewPager.findViewWithTag<RelativeLayout>("overlay" + feedViewPager.currentItem)
    }

    fun getPreviewDurationView(): TextView? {
        return feedViewPager.findViewWithTag<TextView>("tv_preview_duration" + feedViewPager.currentItem)
    }

    fun getPreviewImageView(): ImageView? {
        return feedViewPager.findViewWithTag<ImageView>("iv_preview_image" + feedViewPager.currentItem)
    }

    fun getRepostView(): ImageView? {
        return feedViewPager.findViewWithTag<ImageView>("ll_repost" + feedViewPager.currentItem)
    }

    fun getAdLinkOutsLayout(): RelativeLayout? {
        return feedViewPager.findViewWithTag<RelativeLayout>("rl_ad_linkOuts" + feedViewPager.currentItem)
    }

    fun getAdLinkOutPreviewRecycler(): RecyclerView? {
        return feedViewPager.findViewWithTag<RecyclerView>("rv_ad_link_out_preview" + feedViewPager.currentItem)
    }

    override fun onClick(v: View?) {
        if (v === binding!!.llBack) {
            if (activity != null) {
                requireActivity().onBackPressed()
            }
        } else if (v === binding!!.cvWallet) {
            val intent = Intent(context, WalletActivity::class.java)
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else if (v === binding!!.tutorialRepost) {
            binding!!.tutorialRepost.visibility = View.GONE
            onRepostClick()
        } else if (v === binding!!.llClickablePostMuteUnMute) {
            if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                if (isVideoPlaying) {
                    isVideoPlaying = false
                    pauseCurrentVideo(false)
                } else {
                    isVideoPlaying = true
                    playCurrentVideo()
                }
                updatePlayPauseIcon()
            } else {
                if (!(GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED ||
                            GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS)
                ) {
                    setAudioMuted(false)
                } else {
                    playCurrentItemByType()
                }
            }
        }
    }


    fun hideViewsForPosition(oldPosition: Int) {
        getLinkOutPreviewView()?.visibility = View.GONE
        getLinkOutPreview(oldPosition - 1)?.visibility = View.GONE
        getLinkOutPreview(oldPosition + 1)?.visibility = View.GONE
        linkOutTimer?.cancel()

        getAdLinkOutPreviewCard()?.visibility = View.GONE
        getAdLinkOutPreview(oldPosition - 1)?.visibility = View.GONE
        getAdLinkOutPreview(oldPosition + 1)?.visibility = View.GONE
        adLinkOutsTimer?.cancel()
    }

    fun preloadAdjacentVideo(position: Int) {
        feedViewPager.post { resetVideoAt(position) }
    }

    @Subscribe
    fun onCommentCount(event: FeedCommentCountEvent) {
        activity?.runOnUiThread { updateCommentCount(event) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utility.changeWindowStatusBarColor(
            activity,
            R.color.secondaryMain
        )
        arguments?.let {
            pageSession = it.getString("pageSession", "")
            fromMessageId = it.getString("fromMessageId", "")
            userName = it.getString("userName", "")
            userId = it.getString("userId", "")
            it.getBoolean("isCommentOpen", false)
            currentTab = it.getInt("currentTab", 0)
            isBrand = it.getBoolean("isBrand", false)
            brandId = it.getInt("brandId", 0)
        }

        if (!TextUtils.isEmpty(getLoggedInUserId())) {
            isOwnProfile = (userId == getLoggedInUserId())
        }

        deviceId = Settings.Secure.getString(
            context?.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        EventBus.getDefault().register(this)
        binding = FragmentFeedProfileBinding.inflate(
            inflater, container, false
        )
        feedViewPager = binding!!.feedViewPager
        return binding!!.getRoot()
    }

    override fun onCurrentItemChanged(viewHolder: RecyclerView.ViewHolder?, adapterPosition: Int) {
        try {
            if (adapterPosition == RecyclerView.NO_POSITION || profileFeeds.isEmpty()) return

            val feedsNoNull = profileFeeds[adapterPosition]
            val viewModelFeed = feedsNoNull as ExploreViewModel

            if (currentPosition != adapterPosition) {
                hideViewsForPosition(adapterPosition)
            }

            if (!isBottomBarVisible()) {
                binding!!.llPlaybackSpeed.visibility = View.GONE
                getRtBottomLayout(currentPosition)?.visibility = View.VISIBLE
                binding!!.rlTop.visibility = View.VISIBLE

                findBottomLayout()?.visibility = View.VISIBLE
            }

            lastVideoChangeTime = System.currentTimeMillis()

            if (viewModelFeed.type == ExploreVideoType.LOOP || viewModelFeed.type == ExploreVideoType.CLICKABLE_POST) {
                val feedModal = (viewModelFeed.obj as LoopsModel)
                val lastMessage =
                    feedModal.messages?.get(feedModal.messages?.size!! - 1)

                if (lastMessage != null
                    && currentPosition != adapterPosition
                ) {
                    if (getAdLinkOutPreviewCard() != null) {
                        if (lastMessage.adConfigModel?.adLinkOut != null) {
                            adLinkOutsTimer?.cancel()

                            // Timer that shows the ad link-outs
                            if (getAdLinkOutPreviewCard() != null) {
                                adLinkOutsTimer = AdLinkOutsTimer(this, lastMessage)
                                adLinkOutsTimer?.start()
                            }
                        } else {
                            getAdLinkOutPreviewCard()?.visibility = View.GONE
                        }
                    }
                }
            }

            val textureView = getTextureVideoView(currentPosition)
            if (textureView != null && textureView.player != null) {
                try {
                    val playerD = textureView.player?.currentPosition
                    val endD = if (textureView.player != null) {
                        textureView.player?.duration?.toFloat()
                    } else {
                        null
                    }
                    // Skip when the player has no known duration yet
                    if (endD != -9.223372E18f) {
                        val properties: MutableMap<String?, Any?> =
                            HashMap<String?, Any?>()
                        if (endD != null) {
                            properties["video_length"] = endD / 1000
                        }
                        if (playerD != null) {
                            properties["video_view_length"] = playerD / 1000f
                        }
                        val segmentProperties = Properties()
                        segmentProperties.putAll(properties)

                        if (currentPosition != adapterPosition) {
                            if (currentPosition > adapterPosition) {
                                sendFeedEvent(
                                    "Swipe Down",
                                    segmentProperties,
                                    currentPosition
                                )
                            } else {
                                sendFeedEvent(
                                    "Swipe Up",
                                    segmentProperties,
                                    currentPosition
                                )
                            }
                        }
                        if (playerD != null && endD != null) {
                            val playingDuration: Float = playerD / endD
                            if (playingDuration >= 0.02f) {
                                sendFeedEvent(
                                    "Video Impression",
                                    segmentProperties,
                                    currentPosition
                                )
                            }
                            if (playingDuration >= 0.25f) {
                                sendFeedEvent(
                                    "Video First Quartile",
                                    segmentProperties,
                                    currentPosition
                                )
                            }
                            if (playingDuration >= 0.5f) {
                                sendFeedEvent(
                                    "Video Watched",
                                    segmentProperties,
                                    currentPosition
                                )
                            }
                            if (playingDuration >= 0.75f) {
                                sendFeedEvent(
                                    "Video Third Quartile",
                                    segmentProperties,
                                    currentPosition
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    Utility.showLogException(e)
                }
            }

            if (GenuinAudioManager.getCurrentAudioStatus() ==
                FeedAudioStatus.MUTED_BY_AUDIO_FOCUS
            ) {
                playCurrentItemByType()
                GenuinAudioManager.manageAudioFocus(true)
            }
            if (currentPosition != adapterPosition) {
                feedViewPager.post { onPageChanged(adapterPosition) }
            }

            preloadAdjacentVideo(adapterPosition - 1)
            preloadAdjacentVideo(adapterPosition + 1)



            if (profileFeeds.size > 0 && getRepostView() != null) {
                if (currentPosition2 % 5 == 0) {
                    showRepostTooltip()
                }
                currentPosition2++
            }

            if (!isAutoPlayEnabled) {
                if (adapterPosition == 0) {
                    if (Utility.isNetworkAvailable(context)) {
                        scrollToEdgeItem(true)
                    }
                } else if (!isDestroyedView && adapterPosition >= profileFeeds.size - 5) {
                    if (Utility.isNetworkAvailable(context)) {
                        scrollToEdgeItem(false)
                    } else if (adapterPosition == profileFeeds.size - 1) {
                        updateNoInternetState()
                    }
                }
            }

            currentPosition = adapterPosition
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        binding = null

        if (volumeObserver != null && context?.contentResolver != null) {
            context?.contentResolver?.unregisterContentObserver(volumeObserver!!)
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        try {
            val centerItemPosition = feedViewPager.getCurrentItem()
            var start = centerItemPosition - 5
            var end = centerItemPosition + 5

            // Clamp the range around the current item to the feed bounds
            while (start < 0) {
                start++
            }
            while (end >= profileFeeds.size) {
                end--
            }

            for (i in start..end) {
                val textureView = getTextureVideoView(i)
                if (textureView != null && textureView.player != null) {
                    textureView.player?.stop()
                    textureView.player?.clearMediaItems()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDetach()
    }
}
