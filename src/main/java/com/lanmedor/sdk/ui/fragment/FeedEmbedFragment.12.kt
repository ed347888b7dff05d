/*
 * Shows an embedded or brand video feed in a horizontal pager backed by the shared `embedFeeds`
 * list and a `FeedRTAdapter`. Brand feeds take their content from a `FeedViewModel` chosen by
 * `feedOptionsManager.feedMenuPosition`, while embed feeds take it from `EmbedManager` keyed by
 * `embedId` and `uniqueId`. `loadFeedData` first makes sure the brands list and the feed menu
 * exist and only then discovers or resumes videos. Paging requests more items as the user nears
 * the end of the list. Per-page views are found by tags that combine a name with the pager
 * position.
 */
package com.lanmedor.sdk.ui.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.KSLoginFlow
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.SparkManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.GestureType
import com.lanmedor.sdk.core.enums.SparkContentType
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.viewmodel.EmbedManager
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.databinding.FragmentFeedEmbedBinding
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.ArrayList

/**
 * Receives pager scroll and item-change callbacks along with embed, menu, brand, view-model and
 * end-of-feed events, so most of its state changes arrive through these listener interfaces.
 */
class FeedEmbedFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, EmbedInterface, FeedMenuListInterface,
    BrandListInterface, FeedViewModelListener, EndOfFeedSuggestionPagerEventListener {

    private var bottomSheetDialog: BottomSheetDialog? = null
    private var dialog: Dialog? = null
    private var binding: FragmentFeedEmbedBinding? = null
    private lateinit var feedViewPager: DiscreteScrollView

    private var brandFeed = false

    private var feedAdapter: FeedRTAdapter? = null
    private var feedViewModel: FeedViewModel? = null
    /**
     * A value of -1 means no item has been chosen yet; `refreshFeedAt` clamps it to 0 before
     * shifting it.
     */
    private var currentPosition = -1
    private var currentPosition3 = 0
    private var previousPosition = 0
    private var startTime = 0L
    private var scrollOffset = 0f
    /**
     * A `feedMenuPosition` of 1000 selects the community feed path in `loadMoreIfNeeded`; any
     * other value is looked up as a menu feed id, and position 4 is never refreshed on expiry.
     */
    var feedOptionsManager: FeedOptionsManager? = null
    private var isPaused = false

    // When true, no more community videos are loaded
    private var isCommunityFeedEmpty = false

    // Items shown in the feed pager
    private val embedFeeds = ArrayList<ExploreViewModel>()

    private var feedsBackup = ArrayList<ExploreViewModel>()

    // Link-out ids of messages whose link-out details are not loaded yet
    private val pendingLinkOutIds = ArrayList<Int?>()

    /**
     * Together with `uniqueId`, this is the key used for every `EmbedManager` lookup and embed
     * feed load.
     */
    private var embedId: String? = null
    private var uniqueId: String? = null

    /**
     * Load more data when the position is in the last [THRESHOLD_FOR_SCROLL] items.
    */
    private val THRESHOLD_FOR_SCROLL = 5

    /**
     * Loads the brands list and the feed menu when they are empty; otherwise discovers videos
     * when the feed has no content, or resumes the current video.
     *
     * @param checkPreviousData whether to show the progress bar while loading
     */
    fun loadFeedData(checkPreviousData: Boolean) {
        // The brands request runs independently of the branch below, so it can run in the same
        // call as a menu or video request.
        if (feedViewModel != null && feedViewModel?.masterBrandsList?.isEmpty() == true) {
            // loading brands list data when data is blank
            feedViewModel?.feedBrandsList(context)
        }

        // When the menu is still empty, only the menu is requested and no videos are discovered in
        // this call. The embed's contextual params go with the request.
        if (feedViewModel != null && feedViewModel?.masterMenuArr?.isEmpty() == true) {
            // loading feeds options menu list
            if (checkPreviousData) {
                // Needs the view binding to exist, so this must run only while the fragment's view
                // is created.
                binding!!.feedProgressBar.visibility = View.VISIBLE
            }
            feedViewModel?.feedMenuList(context, EmbedManager.instance?.getViewModelBaseOnEmbedId(embedId, uniqueId)?.contextualParams)
        } else {

            // No-internet placeholder items are not counted, so a list holding only placeholders
            // is treated as empty and fetched fresh.
            if (embedFeeds.count { it.type != ExploreVideoType.NO_INTERNET } == 0) {
                // Fetching fresh data from brandFeedApi
                discoverVideosForBrandFeed(true, checkPreviousData);
            } else {
                // The current video resumes only when no child fragment is stacked on top of the
                // feed.
                if(childFragmentManager.backStackEntryCount == 0) {
                    // if no any fragments in the stack
                    playCurrentVideo()
                }
            }
        }
    }

    /**
     * Click handler that clears the not-interested mark for [contentId].
     */
    private fun removeNotInterested(
        fragment: FeedEmbedFragment,
        contentId: String,
        position: Int,
        view: View?
    ) {
        // Calls through the passed-in fragment rather than `this`, with false, 0 and two empty
        // strings as the remaining arguments.
        fragment.callNotInterestedApi(contentId, position, false, 0, "", "")

        // Remove this id from the stored not-interested list
        val notInterestedIdList =
            SharedPrefUtils.getArrayPrefs(fragment.context, "not_interested_list")
        // Removes by value; if the id is not stored, the list is written back unchanged.
        notInterestedIdList.remove(contentId)
        SharedPrefUtils.setArrayPrefs(
            fragment.context,
            "not_interested_list",
            notInterestedIdList
        )
    }

    /**
     * Click handler that dismisses the video delete dialog and resumes the current video.
     */
    private fun dismissDeleteDialog(videoDeleteDialog: Dialog, fragment: FeedEmbedFragment, view: View?) {
        videoDeleteDialog.dismiss()
        fragment.playCurrentVideo()
    }

    /**
     * Resumes the current video once a dialog is dismissed.
     */
    private fun onDialogDismissed(fragment: FeedEmbedFragment, dialogInterface: DialogInterface?) {
        fragment.playCurrentVideo()
    }

    /**
     * Click handler that dismisses [dialog] and resumes the current video.
     */
    private fun dismissDialog(fragment: FeedEmbedFragment, view: View?) {
        // `dialog` may be null, and the video resumes either way.
        fragment.dialog?.dismiss()
        fragment.playCurrentVideo()
    }

    /**
     * Stop playing video at this [position] and reset its UI elements.
     * Seeks to 0, pauses playback, makes the [PlayerView] transparent, hides the description
     * and overlay views and shows the single-line description.
     *
     * @param position Position of item in the feeds list
     */
    fun stopVideoAt(position: Int) {
        // Nothing is reset when no player view is tagged for this position or when it has no
        // player attached.
        val videoView: PlayerView = getTextureVideoView(position) ?: return
        if (videoView.getPlayer() == null) return

        // Rewinds before pausing so the item plays from the start the next time it is shown.
        videoView.getPlayer()?.seekTo(0)
        videoView.getPlayer()?.setPlayWhenReady(false)
        videoView.setAlpha(0.0f)


        // The bounds check covers only the overlay and description reset; the player has already
        // been paused and hidden by this point.
        if (embedFeeds.size > position) {
            val llTextBottom = getDescriptionView(position)
            val llSingleLineTextBottom = getSingleDescriptionView(position)
            val overlayLayout = getOverlayLayout(position)
            // When any of the three views is missing, none of them is changed.
            if (llTextBottom == null || llSingleLineTextBottom == null || overlayLayout == null) {
                return
            }

            overlayLayout.visibility = View.GONE

            llTextBottom.visibility = View.GONE
            llSingleLineTextBottom.visibility = View.VISIBLE

        }
    }

    /**
     * Sparks or un-sparks the last message of the current loop. A double tap always sparks.
     * A logged-out SDK user is sent through the login flow first.
     *
     * @param isDoubleTap whether the spark came from a double tap gesture
     */
    fun manageSparkUnSpark(isDoubleTap: Boolean) {
        // Guidance is shown before the login check, so a logged-out double tap still shows it.
        if (isDoubleTap) {
            showGestureGuidance(GestureType.DOUBLE_TAP_GESTURE)
        }
        // Acts on the pager's visible item rather than on `currentPosition`.
        val pos = feedViewPager.currentItem
        val model = embedFeeds[pos]
        if (SDKSettings.isFromSdk) {
            if (!SDKSettings.isLoggedIn(context as Context)) {
                pauseCurrentVideo(false)
                cancelCustomStartTimer()
                val activity = context as Activity
                // Playback and the start timer stop before login; the callback repeats this method
                // with the same `isDoubleTap` flag.
                KSLoginFlow(activity, { manageSparkUnSpark(isDoubleTap) }, "feed", "SPARK", model)
                return
            }
        }
        val type = model.type
        // Items of any other type are ignored, so no spark is sent for them.
        if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
            if (isDoubleTap) {
                val activity = requireActivity()
                val videoView = getTextureVideoView(feedViewPager.currentItem)
                val height = videoView?.height ?: 0
                val location = IntArray(2)
                videoView?.getLocationOnScreen(location)
                // Show the reaction toast at the vertical center of the video
                Utility.showReactionToast(activity, height / 2 + location[1] - Utility.getStatusBarHeight(context))
            }
            val loopsModel = model.obj as LoopsModel
            if (loopsModel.messages != null && loopsModel.messages!!.size > 0) {
                // Only the last message of the loop is sparked or un-sparked.
                val messageModel = loopsModel.messages!![loopsModel.messages!!.size - 1]
                // A single tap on a sparked message un-sparks it. A double tap, or a tap on an
                // unsparked message, sparks it, so a double tap on an already sparked message
                // sends the spark request again with true.
                if (messageModel.isSparked() && !isDoubleTap) {
                    getSparkView()!!.setUnSpark(true)
                    messageModel.setSparkStatus(false)
                    SparkManager.spark(
                        activity as Activity,
                        messageModel,
                        messageModel.messageId!!,
                        SparkContentType.CONVERSATION_VIDEO.value,
                        false,
                        "feed"
                    )
                } else {
                    getSparkView()!!.setSpark(true)
                    // The status is only set when it is not already sparked, which leaves an
                    // already sparked message as it is.
                    if (!messageModel.isSparked()) {
                        messageModel.setSparkStatus(true)
                    }
                    SparkManager.spark(
                        activity as Activity,
                        messageModel,
                        messageModel.messageId!!,
                        SparkContentType.CONVERSATION_VIDEO.value,
                        true,
                        "feed"
                    )
                }
                // The counter text changes only when `sparkCount` is non-empty, and it is
                // formatted through `Utility.formatNumber`.
                if (!TextUtils.isEmpty(messageModel.sparkCount)) {
                    getSparkTextView()!!.text = Utility.formatNumber(messageModel.sparkCount.toLong())
                }
                try {
                    // The screenshot is posted to the main looper 300 ms after the spark, and it
                    // captures this fragment.
                    Handler(Looper.getMainLooper()).postDelayed({ captureReactionScreenshot(this) }, 300L)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Loads more feeds when [position] is near the end of the list.
     *
     * @param position of item in the feeds list
     */
    private fun loadMoreIfNeeded(position: Int) {
        // Brand feeds page through `FeedViewModel`; otherwise the embed feed pages through
        // `EmbedManager`.
        if (brandFeed) {

            if (feedViewModel != null) {
                // community videos feed
                if(feedOptionsManager?.feedMenuPosition == 1000){
                    // Paging stops for good once `isCommunityFeedEmpty` is set, and it never
                    // starts while a community request is still in progress.
                    if (feedViewModel!!.statusForCommunityVideos !== FeedViewModel.APIStatus.IN_PROGRESS && (position >= embedFeeds.size - THRESHOLD_FOR_SCROLL) &&
                        !isCommunityFeedEmpty) {
                        if(Utility.isNetworkAvailable(context)) {
                            discoverVideosForBrandFeed(false)
                        }else{
                            // When offline, the no-internet state appears only at the last item;
                            // earlier positions simply skip loading.
                            if(position == embedFeeds.size-1) {
                                showNoInternetState()
                            }
                        }
                    }
                } else {

                    // A null `feedMenuPosition` falls back to feed id 0.
                    var menuModel = feedViewModel!!.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition?:0)
                    // `expireMillis` is multiplied by 1000 before it is compared with the clock,
                    // and 0 means the feed never expires. For example, `expireMillis` 100 counts
                    // as expired once `currentTimeMillis` passes 100000.
                    if (menuModel != null &&
                        menuModel.expireMillis != 0L &&
                        ((menuModel.expireMillis * 1000) < System.currentTimeMillis())){

                                // the feed has expired, refresh it
                                if (feedOptionsManager?.feedMenuPosition != 4) {

                                    if(Utility.isNetworkAvailable(context)) {
                                        refreshFeedAt(feedOptionsManager?.feedMenuPosition ?: 0);
                                    }

                                    // An expired feed skips pagination for this call even when
                                    // offline and no refresh was started.
                                    return;
                                }
                    }

                    // Stops once the menu feed reports end of results or while its request is
                    // still in progress.
                    if (menuModel != null && !menuModel.isEndOfResults && menuModel.apiStatus !== FeedViewModel.APIStatus.IN_PROGRESS &&
                        (position >= embedFeeds.size - THRESHOLD_FOR_SCROLL)) {
                            if(Utility.isNetworkAvailable(context)) {
                                discoverVideosForBrandFeed(false)
                            }else{
                                if(position == embedFeeds.size-1) {
                                    showNoInternetState()
                                }
                            }
                    }
                }

            }
        } else {
            var embedModel = EmbedManager.instance?.getViewModelBaseOnEmbedId(embedId, uniqueId)
            // Uses the same threshold and offline rules as the brand path, but reads status and
            // end of results from the embed's model.
            if (embedModel != null && embedModel.apiStatus !== EmbedManager.APIStatus.IN_PROGRESS &&
                !embedModel.isEndOfResults &&
                (position >= embedFeeds.size - THRESHOLD_FOR_SCROLL)
            ) {
                if(Utility.isNetworkAvailable(context)) {
                    EmbedManager.instance?.loadEmbedFeed(
                        requireActivity(),
                        embedId,
                        uniqueId,
                        false
                    )
                }else{
                    if(position == embedFeeds.size-1) {
                        showNoInternetState()
                    }
                }
            }
        }
    }

    /**
     * Refreshes the feed at [feedMenuPosition]: keeps only the last 10 items, shifts the current
     * position accordingly and discovers new videos.
     */
    fun refreshFeedAt(feedMenuPosition: Int) {
        // The view model prepares the menu feed for refresh before the list is trimmed and new
        // videos are requested.
        feedViewModel?.managementForRefreshFeed(feedMenuPosition)
        // For example, with 25 items and `currentPosition` 18, `endPos` is 15 and
        // `currentPosition` becomes 3. The first 15 items are removed, which keeps the last 10; a
        // `currentPosition` of 5 would clamp to 0.
        if (embedFeeds.size > 10) {
            val endPos = embedFeeds.size - 10
            if (currentPosition < 0) {
                currentPosition = 0
            }
            val videoView = getTextureVideoView(currentPosition)
            if (videoView != null && videoView.player != null) {
                videoView.player?.currentPosition
            }
            currentPosition -= endPos
            if (currentPosition < 0) {
                currentPosition = 0
            }
            val removedFeeds = embedFeeds.subList(0, endPos)
            embedFeeds.removeAll(removedFeeds)
            if (feedAdapter != null) {
                // The remaining range is also marked changed, because the tags built from
                // positions shift after the removal.
                feedAdapter?.notifyItemRangeRemoved(0, endPos)
                feedAdapter?.notifyItemRangeChanged(0, embedFeeds.size)
            }
        }
        // Discovery runs even when the list had 10 items or fewer and nothing was trimmed.
        discoverVideosForBrandFeed(false)
    }

    /**
     * Collects the link-out ids of the last messages in [feeds] whose link-outs are not loaded yet,
     * then fetches their details.
     */
    fun collectLinkOutIds(feeds: ArrayList<ExploreViewModel>) {
        // Only `LoopsModel` items are checked, and only the last message of each loop.
        for (model in feeds) {
            if (model.obj is LoopsModel) {
                val loopsModel = model.obj as LoopsModel
                if (loopsModel.messages != null && loopsModel.messages!!.size > 0) {
                    val lastIndex = (loopsModel.messages?.size ?: 0) - 1
                    val messageModel = loopsModel.messages?.get(lastIndex)
                    if (messageModel?.linkOutsId != null) {
                        // A `linkOutsId` of 0 counts as no link-out, and messages whose link-outs
                        // are already loaded are skipped.
                        if (messageModel.linkOutsId != 0 && messageModel.linkOuts == null) {
                            // Ids build up across calls because this method never clears
                            // `pendingLinkOutIds`.
                            pendingLinkOutIds.add(messageModel.linkOutsId)
                        }
                    }
                }
            }
        }
        // The fetch runs whenever the list is non-empty, including ids left over from earlier
        // calls.
        if (pendingLinkOutIds.isNotEmpty()) {
            fetchLinkOutDetails()
        }
    }

    /**
     * Fetches the CTA card view attached to the current pager item.
     *
     * @return The CTA [CardView] for the currently visible page, or null if none is tagged.
     */
    fun getCtaCardView(): CardView? {
        val position = feedViewPager.currentItem
        // The tag joins a name and the pager position, so item 3 is looked up as "card_cta3"; the
        // page's view must carry exactly that tag.
        return feedViewPager.findViewWithTag("card_cta$position")
    }

    /**
     * @return The bottom layout of the currently visible page, or null if none is tagged.
     */
    fun getRtBottomLayout(): RelativeLayout? {
        val position = feedViewPager.currentItem
        // Follows the same tag scheme, here with the "ll_rt_bottom" prefix.
        return feedViewPager.findViewWithTag("ll_rt_bottom$position")
    }

    /**
     * @return The mute image of the currently visible page, or null if none is tagged.
     */
    fun getMuteImageView(): ImageView? {
        val position = feedViewPager.currentItem
        // Follows the same tag scheme, here with the "iv_mute" prefix.
        return feedViewPager.findViewWithTag("iv_mute$position")
    }
}
