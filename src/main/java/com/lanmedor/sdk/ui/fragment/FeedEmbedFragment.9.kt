/*
 * Hosts an embedded, paged video feed, either inside FeedEmbedActivity or as a plain fragment in
 * another screen. onViewCreated does the setup in order: it registers a system-volume observer,
 * hides header controls that embeds do not use, and loads embed data only when hosted elsewhere.
 * It then starts a 50 ms progress timer, builds the pager adapter and restores currentPosition.
 * Scroll callbacks clear per-item visuals, and the watch-again action wipes one menu feed and
 * requests it again. isPaused gates the volume reactions, and feedReloadPending marks that a fresh
 * request was started.
 */
package com.lanmedor.sdk.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.EventParams
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.common.VolumeObserver
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.ProfileUpdateEvent
import com.lanmedor.sdk.data.viewmodel.EmbedManager
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.databinding.FragmentFeedEmbedBinding
import com.lanmedor.sdk.ui.activity.FeedEmbedActivity
import com.lanmedor.sdk.ui.customview.ProfilePopupManager
import java.util.Timer
import org.greenrobot.eventbus.Subscribe

/**
 * One instance acts as the click, pager scroll, item-change, embed, menu, brand, view-model and
 * end-of-feed listener, so all those callbacks share the fields below.
 */
class FeedEmbedFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder?>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder?>, EmbedInterface,
    FeedMenuListInterface, BrandListInterface, FeedViewModelListener, EndOfFeedSuggestionPagerEventListener {

    // ---- Root view + lifecycle ----
    private lateinit var binding: FragmentFeedEmbedBinding

    private var feedOptionsManager: FeedOptionsManager? = null
    private var feedViewModel: FeedViewModel? = null
    private var embedId: String? = null
    private var uniqueId: String? = null
    /**
     * The pager starts at 0, so onViewCreated only scrolls when this is nonzero.
     */
    private var currentPosition = 0;
    private var profilePopupManager: ProfilePopupManager? = null
    /**
     * While true, the volume observer ignores every change.
     */
    private var isPaused = false

    lateinit var feedViewPager: DiscreteScrollView
    /**
     * Public so other code can read it, and set true when watch-again starts a new request.
     */
    var feedReloadPending: Boolean = false

    companion object {
        /**
         * This sentinel for feedMenuPosition makes onWatchAgainClicked do nothing at all,
         * including skipping the event log.
         */
        private const val FEED_MENU_POSITION_INVALID = 1000
    }
    private var currentPageIndex: Int = 0
    // region Profile Update
    @Subscribe
    fun onProfileUpdate(profileUpdateEvent: ProfileUpdateEvent) {
        // A detached fragment drops the event. The hop to the UI thread is needed because
        // EventBus's default mode delivers on the posting thread.
        if (activity != null) {
            requireActivity().runOnUiThread { onProfileUpdated(this) }
        }
    }
    // endregion
    private var volumeObserver: VolumeObserver?=null
    override fun onResume() {
        super.onResume()
        resumeFeed(false)

    }

    override fun onScrollStart(
        currentItemHolder: RecyclerView.ViewHolder,
        adapterPosition: Int
    ) {
        // The previous item's screenshot and tap animation are cleared as soon as a swipe begins,
        // so they never show over the next item.
        binding.ivSparkScreenshot.setImageBitmap(null)
        Utility.clearTapIconAnimation(binding.ivTapIcon)
    }

    override fun onScroll(
        scrollPosition: Float,
        currentIndex: Int,
        newIndex: Int,
        currentHolder: RecyclerView.ViewHolder?,
        newCurrent: RecyclerView.ViewHolder?
    ) {
        Utility.showLog("Scroll","$scrollPosition $currentIndex $newIndex")
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Follow the system volume: volume 0 mutes the feed, raising it resumes audio
        volumeObserver= VolumeObserver(requireContext(), Handler(Looper.getMainLooper())) { volume ->
            volumeObserver?.let {
                // If the observer has not been assigned yet, the let skips the callback.
                activity?.runOnUiThread {
                    if (!isPaused) {
                        // For example, volume 0 with status UNMUTED calls setAudioMuted(false),
                        // and volume 5 with MUTED or MUTED_BY_AUDIO_FOCUS calls playCurrentItem.
                        // Any other combination does nothing.
                        if (volume == 0) {
                            if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.UNMUTED)
                                setAudioMuted(false)
                        } else {
                            if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED || GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS)
                                playCurrentItem()
                        }
                    }

                }
            }

        }
        // notifyForDescendants is true, so any system setting change fires the observer, and the
        // lambda above reacts only through the volume value.
        context?.contentResolver?.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            volumeObserver!!
        )
        // Only FeedEmbedActivity shows the close button and registers this fragment as
        // EmbedManager's embedFeedInterface.
        if (activity is FeedEmbedActivity) {
            (binding.llClose).visibility = View.VISIBLE
            EmbedManager.getInstance()?.embedFeedInterface=this
        } else {
            binding.llClose.visibility = View.GONE
        }
        binding.cvFeedSelector.visibility = View.INVISIBLE
        binding.cvSearch.visibility = View.GONE
        binding.llNotifications.visibility = View.GONE
        // The avatar popup is built only when brand configs exist and the user is logged in. A
        // null activity leaves the avatar untouched.
        if(SDKSettings.brandConfigs!=null) {
            activity?.let {
                if (SDKSettings.isLoggedIn(it)) {
                    profilePopupManager = null
                    profilePopupManager = ProfilePopupManager(requireActivity(), binding.llUserDp)
                    updateUserDp()
                }else{
                    binding.llUserDp.visibility=View.GONE

                }
            }

        }
        registerResultLaunchers()
        if(activity !is FeedEmbedActivity)
        loadEmbedData(true)
        binding.llClose.setOnClickListener(this)
        binding.tutorialRepost.setOnClickListener(this)
        binding.llClickablePostMuteUnMute.setOnClickListener(this)
        binding.llUserDp.setOnClickListener(this)
        binding.cvFeedSelector.setOnClickListener(this)
        binding.cvSearch.setOnClickListener(this)
        binding.llNotifications.setOnClickListener(this)
        // The task runs immediately and then every 50 ms on the Timer's own thread, not the main
        // thread.
        Timer().schedule(VideoProgressTask(this), 0, 50.toLong())

        // The adapter must exist before scrollToPosition, otherwise the pager has nothing to
        // scroll to.
        setupFeedAdapter(0,0)
        if(currentPosition!=0)
            feedViewPager.scrollToPosition(currentPosition.toInt())
        // Cap cvFeedSelector at half the screen width so it doesn't push the right-side icons off-screen.
        val constrainWidth =
            Utility.getScreenWidthHeight(requireActivity())[0] / 2 - Utility.dpToPx(8 * 2f, context).toInt()
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.clFeedOptionsContainer)
        constraintSet.constrainMaxWidth(R.id.cvFeedSelector, constrainWidth)
        constraintSet.applyTo(binding.clFeedOptionsContainer)

    }


    override fun onWatchAgainClicked() {
        // If feedOptionsManager is null, null differs from 1000, so the body runs with position 0
        // through the elvis defaults.
        if (feedOptionsManager?.feedMenuPosition != FEED_MENU_POSITION_INVALID) {
            val menuViewModel =
                feedViewModel?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
            // The reset is skipped while a request is IN_PROGRESS, but the event below is still
            // logged.
            if ((menuViewModel != null) && (menuViewModel.apiStatus != FeedViewModel.APIStatus.IN_PROGRESS)) {
                // Items and page session are emptied before the request is sent, and then the
                // adapter is cleared and rebuilt at 0,0 with the progress bar shown.
                menuViewModel.feedItems.clear()
                menuViewModel.pageSession = ""
                feedReloadPending = true
                feedViewModel?.feedForMenuItem(context,
                    feedOptionsManager?.feedMenuPosition ?: 0,
                    true,
                    true,
                    contextualParams = EmbedManager.getInstance()?.getViewModelBaseOnEmbedId(embedId,uniqueId)?.contextualParams)
                clearAdapter()
                setupFeedAdapter(0,0)
                binding.feedProgressBar.visibility = View.VISIBLE
            }
            val eventParams = EventParams.createParams(
                "event_record_screen",
                "feed_embed",
                "event_target_screen",
                "none"
            )
            GenuInApplication.getInstance().sendEventLogs(
                "Watch Again Clicked",
                eventParams
            )
        }
    }

}
