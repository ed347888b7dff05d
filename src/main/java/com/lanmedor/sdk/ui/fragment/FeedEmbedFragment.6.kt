/*
 * Shows an embedded, paged video feed in a DiscreteScrollView and serves as the listener for
 * scroll, click, menu, brand, view-model and end-of-feed events. Items live in embedFeeds and are
 * addressed by the pager's current item, while the views of an item are found by tag strings that
 * join a prefix and a position, such as "video3" or "overlay3". Header clicks open search or
 * notifications, switch feeds, or toggle playback or audio. EventBus events are handed to handler
 * functions on the UI thread. Joining or leaving a community changes whether the pager can scroll,
 * and it restarts or cancels the auto-play timer.
 */
package com.lanmedor.sdk.ui.fragment

import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.EventPropertiesBuilder
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.common.CommunityMembershipManager
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.common.VolumeObserver
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.customscrollview.DSVScrollConfig
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.CommunityCreateEvent
import com.lanmedor.sdk.data.eventbus.CommunityDeleteEvent
import com.lanmedor.sdk.data.eventbus.CommunityMembershipEvent
import com.lanmedor.sdk.data.eventbus.FeedCommentCountEvent
import com.lanmedor.sdk.data.model.BrandModel
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.MenuViewModel
import com.lanmedor.sdk.data.model.PIPPlayerModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.databinding.FragmentFeedEmbedBinding
import com.lanmedor.sdk.ui.activity.NotificationActivity
import com.lanmedor.sdk.ui.activity.SearchNewActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.ProfilePopupManager
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.greenrobot.eventbus.Subscribe

class FeedEmbedFragment : Fragment(), View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, EmbedInterface, FeedMenuListInterface, BrandListInterface, FeedViewModelListener, EndOfFeedSuggestionPagerEventListener {
    /**
     * Nullable view binding that is dereferenced with !!, so the click and notification code
     * assumes the fragment's view still exists.
     */
    private var binding : FragmentFeedEmbedBinding? = null
    /**
     * Holds items of any type, but getPIPModelForPlayer casts the current item to
     * ExploreViewModel.
     */
    private val embedFeeds = ArrayList<Any>()
    private var feedAdapter: FeedRTAdapter? = null
    private lateinit var feedViewPager: DiscreteScrollView
    private var initTime: Long = 0
    private var currentPosition: Int = 0
    private var handler: Handler? = null
    private val timestamp: Long = 0
    private var isPlaying = false

    private var feedViewModel: FeedViewModel? = null
    private var feedOptionsManager: FeedOptionsManager? = null
    /**
     * getTempDiscoverVOArrayList returns this same list instance, so callers see and change it
     * directly.
     */
    private var pendingFeeds: ArrayList<ExploreViewModel<*>> = ArrayList()
    private var profilePopupManager: ProfilePopupManager? = null
    private var volumeObserver: VolumeObserver? = null
    /**
     * Auto-play countdown, cancelled when leaving a community empties the adapter's joined list.
     */
    private var fiveSecTimer: CountDownTimer? = null

    /**
     * Set on a join and cleared, together with feedReloadPending, when the last joined community
     * is left.
     */
    private var isCommunityJoinPending = false
    private var feedReloadPending = false
    private var isPendingRefresh = false
    private var brandFeed = false  // Track if in Brand feed

    private var bottomSheetDialog: BottomSheetDialog? = null
    private var grp: String = ""
    private var deviceId: String = ""
    private var tooltip: SimpleTooltip? = null

    /**
     * Passed to NotificationActivity as the "count" extra.
     */
    private var notificationCount: Long = 0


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
            val feed = embedFeeds[feedViewPager.currentItem] as ExploreViewModel<*>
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
}
