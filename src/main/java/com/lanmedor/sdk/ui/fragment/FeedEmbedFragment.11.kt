package com.lanmedor.sdk.ui.fragment

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.enums.VideoActionType
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.viewmodel.EmbedManager
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.databinding.FragmentFeedEmbedBinding
import com.lanmedor.sdk.ui.activity.FeedEmbedActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.SparkView
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.ArrayList

class FeedEmbedFragment : Fragment(), View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>,
    EmbedInterface, FeedMenuListInterface, BrandListInterface, FeedViewModelListener, EndOfFeedSuggestionPagerEventListener {

    private var binding: FragmentFeedEmbedBinding? = null
    private lateinit var feedViewPager: DiscreteScrollView

    private val embedFeeds: ArrayList<ExploreViewModel<*>> = arrayListOf()

    private var tempDiscoverVOArrayList: ArrayList<ExploreViewModel<*>> = arrayListOf()

    private var currentCommunityId: String? = null

    private var brandFeed = false
    private var embedId: String? = null
    private var uniqueId: String? = null
    private var directDeepLinkEnabled = false
    private var directDeepLinkWithLoginEnabled = false
    private var lastItemChangeTime = 0L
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
        setupFeedAdapter(lastSize, embedFeeds.size)
        if (!isNewDiscover) scrollToNoInternet()

        collectLinkOuts(discoverVOArrayList)

        fetchLinkOutDetails()
    }
    private var feedAdapter: FeedRTAdapter? = null

    private var notificationCount: Long = 0L

    fun setNotificationCount(count: Long) {
        notificationCount = count
    }

    private var isFeedActive = false

    private var feedViewModel: FeedViewModel? = null

    private var overlayView: View? = null
    fun setSwipeCounterToOne() {
        interruptionCounter = 1
    }

    private var delayedTask: Runnable? = null
    private var initTime: Long = 0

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
                if (!TextUtils.isEmpty(token)) {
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
    private var currentPosition = 0
    private var isActive = false
    private var isEdgeSpeedActive = false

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

    private var bottomSheetDialog: BottomSheetDialog? = null


    private var feedOptionsManager: FeedOptionsManager? = null

    private var interruptionCounter: Int = 0
    private var timestamp: Long = 0L
    fun getOverlayLayout(i: Int): RelativeLayout? {
        return feedViewPager.findViewWithTag("overlay$i")
    }
    private var idleTimeMs: Long = 0
    private var scrollProgress: Float = 0f

    companion object
}
