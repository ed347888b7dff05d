/*
 * Hosts an embedded, vertically paged video feed: a DiscreteScrollView shows the items in feeds
 * through a FeedRTAdapter, and this fragment decides when each item's player runs. The autoplay
 * setting, the scroll and item-change callbacks, and the touch dispatcher all end up calling
 * playCurrentVideo or setting playWhenReady on the PlayerView at the current item. The feeds list
 * is shared by the adapter and the fragment, so every insertion or removal must be followed by the
 * matching adapter notification. The companion object holds touch, menu and "not interested"
 * handlers that take the fragment explicitly and change its private state directly. "Not
 * interested" choices are sent to the server and also kept in a string list in shared preferences.
 */
package com.lanmedor.sdk.ui.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.DownloadVideo
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAutoplayType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.databinding.FragmentFeedEmbedBinding
import com.lanmedor.sdk.ui.activity.EditLoopPostActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.ProfilePopupManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.math.abs
import org.json.JSONObject

/**
 * Acts as the listener for the pager's scroll state and item changes, and for the adapter's embed,
 * menu, brand and end-of-feed callbacks, so the pager and adapter call back into this one object.
 */
class FeedEmbedFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder?>,
    EmbedInterface, FeedMenuListInterface, BrandListInterface, FeedViewModelListener, EndOfFeedSuggestionPagerEventListener {

    /**
     * Null until the view is bound; several paths below dereference it with !!, so they must only
     * run while the view exists.
     */
    private var binding: FragmentFeedEmbedBinding? = null
    private var feedAdapter: FeedRTAdapter? = null
    private var timestamp: Long = 0
    var customStartTimer: CountDownTimer? = null
    private lateinit var feedViewPager: DiscreteScrollView
    /**
     * Start and end positions used when the pager settles on a new item.
     */
    private var currentPosition = 0
    private var previousPosition = 0
    private var profilePopupManager: ProfilePopupManager? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    var downloadVideo: DownloadVideo? = null

    var downloadUrl: String? = null
    var linkOutTimer: CountDownTimer? = null

    private lateinit var overlayView: View
    /**
     * Width in pixels of the left and right edge zones that handleFeedTouch checks on ACTION_DOWN.
     */
    private var dragOffset = 0f
    private var isActive = false
    /**
     * Holds the y coordinate of the last ACTION_DOWN, so ACTION_UP can measure vertical travel
     * against it.
     */
    private var scrollProgress = 0f
    private var handler2: Handler? = null
    private var hideRunnable: Runnable? = null
    /**
     * elapsedRealtime of the last single tap; a second tap within initTime of it counts as a
     * double tap.
     */
    private var idleTimeMs: Long = 0
    private var isFeedActive = false
    private var isEdgeSpeedActive = false
    private var bottomSheetDialog2: BottomSheetDialog? = null
    val feeds = arrayListOf<ExploreViewModel>()
    var pendingFeeds: ArrayList<ExploreViewModel> = arrayListOf()
    /**
     * -1 means no item is selected; onTapOutsideBoundingBox resets it to this value.
     */
    var currentPosition2: Int = -1
    private val initTime: Long
    private val gestureHandler: Handler
    private val delayedTask: Runnable
    var embedId: String? = null
    /**
     * Records whether this fragment wants playback running, which can differ from the player's
     * state, for example in CUSTOM mode while rlTop is hidden.
     */
    var isPlaying = false

    /**
     * Chooses playback for view from the SDK autoplay setting; isOnScreen only matters in CUSTOM
     * mode, and any other setting leaves the player untouched.
     */
    fun applyAutoplay(view: PlayerView?, isOnScreen: Boolean) {
        try {
            when (SDKSettings.feedAutoplayConfig()) {
                FeedAutoplayType.ALWAYS -> {
                    view?.player?.playWhenReady = true
                    isPlaying = true
                }
                FeedAutoplayType.NEVER -> {
                    view?.player?.playWhenReady = false
                    isPlaying = false
                }
                FeedAutoplayType.CUSTOM -> {
                    // The player starts only while the top controls are visible, but isPlaying is
                    // set either way so later resumes know playback was intended.
                    if (isOnScreen) {
                        if (binding!!.rlTop.visibility == View.VISIBLE) {
                            view?.player?.playWhenReady = true
                        }
                        isPlaying = true
                        if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                            // The current item's type decides which icon set is refreshed; feeds
                            // must hold an item at the pager's current index.
                            if (feeds[feedViewPager.currentItem].type == ExploreVideoType.CLICKABLE_POST) {
                                updatePlayPauseIcon()
                            } else {
                                updateLoopIcons()
                            }
                        }
                    } else {
                        // Cancelling first means repeated calls never leave two timers that would
                        // each start playback.
                        customStartTimer?.cancel()
                        customStartTimer = null
                        // The config value is in seconds, so 3 becomes 3000 ms; with the tick
                        // interval equal to the duration, onTick does nothing and only onFinish
                        // matters.
                        val autoPlayAfter = SDKSettings.mobileConfigs().videoAutoplay.autoPlayAfter * 1000L
                        customStartTimer = object : CountDownTimer(autoPlayAfter, autoPlayAfter) {
                            override fun onTick(millisUntilFinished: Long) {
                            }

                            override fun onFinish() {
                                playCurrentVideo()
                            }
                        }
                        customStartTimer?.start()
                        view?.player?.playWhenReady = false
                        isPlaying = false
                    }
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The first call builds and wires the adapter, which reads feeds directly, so the range
     * arguments are ignored there; later calls report new items in feeds.
     */
    fun setupFeedAdapter(positionStart: Int, itemCount: Int) {
        if (feedAdapter == null) {
            feedAdapter = FeedRTAdapter(activity, this, feeds, false, true, "profile", "")
            feedAdapter?.setEmbedId(embedId)
            feedAdapter?.setInterfaceListener(object : FeedRTAdapter.FeedInteractionListener {

                override fun requestStartPlayback(view: View, position: Int) {
                    feedViewPager.smoothScrollToPosition(position)
                    // Rebinds every item so each holder picks up the new playing position before
                    // playback starts.
                    feedAdapter?.notifyDataSetChanged()

                    // Use post to wait for the layout pass
                    binding?.root?.post {
                        // After the scroll and rebind, the PlayerView at position only exists once
                        // layout has run, which is why this waits in post.
                        getTextureVideoView(position)?.player?.playWhenReady = true
                    }
                }

                override fun onTapOutsideBoundingBox() {
                    currentPosition2 = -1

                    if (isPlaying) {
                        // Playback resumes only if it was running before, so a paused video stays
                        // paused.
                        getTextureVideoView(feedViewPager.currentItem)?.player?.play()
                    }
                }

                override fun isClickableCarouselVideoValidForConsideration(position: Int) {
                    feedViewPager.isNestedScrollingEnabled = false
                    feedAdapter?.notifyDataSetChanged()
                }
            })
            // Set up before the adapter is attached, so touches reach the dispatcher from the
            // first bound item.
            setupTouchListener()
            feedViewPager.adapter = feedAdapter
            feedViewPager.setHasFixedSize(true)
            // Removing before adding keeps this fragment registered once, even if the adapter is
            // created again.
            feedViewPager.removeScrollStateChangeListener(this)
            feedViewPager.addScrollStateChangeListener(this)
            feedViewPager.removeItemChangedListener(this)
            feedViewPager.addOnItemChangedListener(this)
            // Keeps one item bound on each side of the current one, so its PlayerView can be ready
            // before the user scrolls to it.
            feedViewPager.setOffscreenItems(1)
            feedViewPager.setItemTransitionTimeMillis(150)
            feedViewPager.isNestedScrollingEnabled = false
        } else {
            // A start of 0 means the whole list was replaced, so only a full refresh is correct;
            // otherwise items were appended from positionStart on.
            if (positionStart == 0) {
                feedAdapter?.notifyDataSetChanged()
            } else {
                feedAdapter?.notifyItemRangeInserted(positionStart, itemCount)
            }
        }
    }

    /**
     * Builds the request body for the user_not_interested endpoint; the response body is ignored
     * and any exception is only printed.
     */
    private fun callApiForNotInterested(contentId: String, position: Int, isNotInterested: Boolean, type: Int, text: String, id: String) {
        try {
            val requestObject = JSONObject()
            requestObject.put("content_id", contentId)
            requestObject.put("type", position)
            requestObject.put("is_not_interested", isNotInterested)
            // Only a positive choice adds the id to the stored list here; callers that undo the
            // choice remove it from that list themselves.
            if (isNotInterested) {
                val notInterested = SharedPrefUtils.getArrayPrefs(
                    context,
                    "not_interested_list"
                )
                notInterested.add(contentId)
                SharedPrefUtils.setArrayPrefs(
                    context,
                    "not_interested_list",
                    notInterested
                )
                val feedback = JSONObject()
                feedback.put("type", type)
                feedback.put("text", text)
                // Only feedback types 1 and 2 carry a data object with the related id; for
                // example, type 3 sends just the type and text.
                if (type == 1 || type == 2) {
                    val data = JSONObject()
                    data.put("id", id)
                    feedback.put("data", data)
                }
                requestObject.put("feedback", feedback)
            }
            BaseAPIService(
                context, "user_not_interested",
                Utility.getRequestBody(requestObject.toString()), true,
                object : CallBack() {
                    override fun onResponse(responseString: String, headers: MutableMap<String, List<String>>?) {
                    }
                },
                "POST", false
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    companion object {

        /**
         * Scrolls away from an item before removing it. Example: with 5 items, removing position 2
         * gives 4 >= 3, so the pager moves to 3 first, and that item then shifts down to index 2;
         * removing position 4 gives 4 >= 5, so it does not scroll.
         */
        fun removeFeedItem(fragment: FeedEmbedFragment, position: Int) {
            val updatedListSize = fragment.feeds.size - 1
            val nextPosition = position + 1
            if (updatedListSize >= nextPosition) {
                fragment.feedViewPager.scrollToPosition(nextPosition)
            }
            fragment.feeds.removeAt(position)
            fragment.feedAdapter?.notifyItemRemoved(position)
            // Rebinds all remaining items because every item after the removed one now has a lower
            // position.
            fragment.feedAdapter?.notifyItemRangeChanged(0, fragment.feeds.size)
        }

        /**
         * Touch handling for the feed: a press starting at the left or right edge can switch to
         * faster playback after 500ms, a short tap shows the controls and a double tap opens the link or spark.
         */
        fun handleFeedTouch(fragment: FeedEmbedFragment, view: View, event: MotionEvent): Boolean {
            val width = view.width
            var handled = false

            // ACTION_MOVE is not handled here; only the y values at down and up are compared.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    fragment.scrollProgress = event.y
                    // Track Horizontal offset for edge detection
                    val x = event.x
                    // Example: with width 1080 and dragOffset 100, a press at x <= 100 or x >= 980
                    // counts as an edge press.
                    val isLeftEdge = x <= fragment.dragOffset
                    val isRightEdge = x >= (width - fragment.dragOffset)
                    fragment.isActive = false

                    // acknowledge we started at an edge
                    fragment.isEdgeSpeedActive = isLeftEdge || isRightEdge
                    // Start a 500ms timer
                    fragment.gestureHandler.postDelayed(fragment.delayedTask, 500)
                    handled = true
                }
                MotionEvent.ACTION_CANCEL -> {
                    fragment.isActive = false
                    fragment.isEdgeSpeedActive = false
                    fragment.gestureHandler.removeCallbacks(fragment.delayedTask)
                    // A cancelled gesture always resumes playback, since the press may have paused
                    // it.
                    fragment.playCurrentVideo()
                }
                MotionEvent.ACTION_UP -> {
                    val diff = event.y - fragment.scrollProgress
                    fragment.gestureHandler.removeCallbacks(fragment.delayedTask)

                    // --- LOGIC DISPATCHER (Tap vs Drag) ---
                    // Movement under 10 counts as a tap
                    if (abs(diff) < 10) {
                        // Second tap inside the window: the pending single-tap handler is
                        // cancelled, the call-to-action link is tried, and the spark action runs
                        // only if no link opened and the feed has items.
                        if (SystemClock.elapsedRealtime() - fragment.idleTimeMs < fragment.initTime) {
                            fragment.isFeedActive = false
                            if (fragment.hideRunnable != null) {
                                fragment.handler2?.removeCallbacks(fragment.hideRunnable!!)
                            }
                            if (fragment.feeds.size > 0 && !fragment.openCtaLink()) {
                                fragment.manageSpark(true)
                            }
                        } else if (fragment.isActive) {
                            fragment.isActive = false
                            // Return to normal speed if the edge press had sped it up
                            if (fragment.isEdgeSpeedActive) {
                                fragment.isEdgeSpeedActive = false
                                fragment.getTextureVideoView(fragment.feedViewPager.currentItem)?.player?.setPlaybackSpeed(1.0f)
                                fragment.binding!!.llPlaybackSpeed.visibility = View.GONE
                            }
                            if (fragment.hideRunnable != null) {
                                fragment.handler2?.removeCallbacks(fragment.hideRunnable!!)
                            }
                            fragment.getBottomLayout()?.visibility = View.VISIBLE
                            fragment.binding!!.rlTop.visibility = View.VISIBLE
                            fragment.updateAudioIcon()
                            fragment.playCurrentVideo()
                        } else {
                            // First tap: handleFeedTap is scheduled after initTime unless a second
                            // tap cancels it. For example, if initTime were 300 ms, a second tap
                            // 200 ms later would take the double-tap branch.
                            fragment.isFeedActive = true
                            if (fragment.hideRunnable != null) {
                                fragment.handler2?.postDelayed(fragment.hideRunnable!!, fragment.initTime)
                            }
                            fragment.idleTimeMs = SystemClock.elapsedRealtime()
                        }
                    } else {
                        // A release that moved 10 pixels or more is treated as a drag and only
                        // resumes the current video.
                        fragment.isActive = false
                        if (fragment.feeds.isNotEmpty()) {
                            fragment.playCurrentVideo()
                        }
                    }
                }
            }
            // Both are assigned after every event, so the next event finds them non-null and can
            // post or cancel through them.
            fragment.handler2 = Handler(Looper.getMainLooper())
            fragment.hideRunnable = Runnable { handleFeedTap(fragment) }
            return handled
        }

        /**
         * Sends a negative "not interested" request with no feedback and removes contentId from
         * the stored list; the feed item itself is left in place.
         */
        fun undoNotInterestedAndRemove(fragment: FeedEmbedFragment, contentId: String, position: Int, view: View) {
            fragment.callApiForNotInterested(contentId, position, false, 0, "", "")
            val notInterested = SharedPrefUtils.getArrayPrefs(fragment.context, "not_interested_list")
            notInterested.remove(contentId)
            SharedPrefUtils.setArrayPrefs(fragment.context, "not_interested_list", notInterested)
        }

        fun onNotInterestedWithFeedback(bottomSheetDialogNotInterested: BottomSheetDialog, fragment: FeedEmbedFragment, contentId: String, position: Int, view: TextView, userId: String, model: ExploreViewModel, clickedView: View) {
            bottomSheetDialogNotInterested.dismiss()
            fragment.playCurrentVideo()
            // Feedback type 1 sends the chosen option's text and userId as the data id; the
            // snackbar's action calls undoNotInterestedAndRemove.
            fragment.callApiForNotInterested(contentId, position, true, 1, view.text.toString(), userId)
            Utility.showNotInterestedSnackBar(fragment.requireActivity(), model.feedThumbnail) { clickedView ->
                undoNotInterestedAndRemove(fragment, contentId, position, clickedView)
            }
        }

        fun onNotInterestedWithReason(bottomSheetDialogNotInterested: BottomSheetDialog, fragment: FeedEmbedFragment, contentId: String, position: Int, view: TextView, model: ExploreViewModel, clickedView: View) {
            bottomSheetDialogNotInterested.dismiss()
            fragment.playCurrentVideo()
            // Type 3 sends only the reason text, with no data object.
            fragment.callApiForNotInterested(contentId, position, true, 3, view.text.toString(), "")
            Utility.showNotInterestedSnackBar(fragment.requireActivity(), model.feedThumbnail) { clickedView ->
                onNotInterestedConfirmed(fragment, contentId, position, clickedView)
            }
        }

        fun onDialogDismissClicked(bottomSheetDialogNotInterested: BottomSheetDialog, fragment: FeedEmbedFragment, clickedView: View) {
            bottomSheetDialogNotInterested.dismiss()
            fragment.playCurrentVideo()
        }

        /**
         * Any dismissal of the more-options sheet resumes playback and logs the cancel event.
         */
        fun onMoreOptionsDismissed(fragment: FeedEmbedFragment, dialogInterface: DialogInterface) {
            fragment.playCurrentVideo()
            Utility.sendSegmentMoreOptionCancelClicked("feed_embed")
        }

        fun onEditPostClicked(fragment: FeedEmbedFragment, exploreVideoModel: ExploreViewModel, clickedView: View) {
            // Ignores rapid repeated taps, so only one edit screen is launched.
            if (Utility.isMultipleTimeClicked()) {
                return
            }
            fragment.bottomSheetDialog2?.dismiss()
            // obj must be a LoopsModel for this cast to succeed; the last message in its messages
            // is passed along, or null when messages is null.
            val model = exploreVideoModel.obj as LoopsModel
            val messages = model.messages
            val lastMessage = if (messages != null) messages[model.messages?.size!! - 1] else null
            val editPostIntent = Intent(fragment.context, EditLoopPostActivity::class.java)
            editPostIntent.putExtra("loop", model)
            editPostIntent.putExtra("community_model", model.community)
            editPostIntent.putExtra("message", lastMessage)
            editPostIntent.putExtra("record_screen", "feed_embed")
            // Launched through resultLauncher so this fragment receives the edit screen's result.
            fragment.resultLauncher?.launch(editPostIntent)
            fragment.activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        fun onMoreOptionsCancelClicked(fragment: FeedEmbedFragment, clickedView: View) {
            if (Utility.isMultipleTimeClicked()) {
                return
            }
            fragment.playCurrentVideo()
            fragment.bottomSheetDialog2?.dismiss()
            Utility.sendSegmentMoreOptionCancelClicked("feed_embed")
        }

        /**
         * notInterested says whether the item is already marked, so the option works as a toggle:
         * a marked item is unmarked on the server and in preferences, and an unmarked one opens
         * the reason sheet.
         */
        fun onNotInterestedOptionClicked(fragment: FeedEmbedFragment, notInterested: Boolean, contentId: String, position: Int, clickedView: View) {
            fragment.bottomSheetDialog2?.dismiss()
            if (notInterested) {
                fragment.playCurrentVideo()
                fragment.callApiForNotInterested(contentId, position, false, 0, "", "")
                val notInterestedItems = SharedPrefUtils.getArrayPrefs(fragment.context, "not_interested_list")
                notInterestedItems.remove(contentId)
                SharedPrefUtils.setArrayPrefs(fragment.context, "not_interested_list", notInterestedItems)
            } else {
                fragment.showNotInterestedSheet()
            }
        }

        /**
         * The error dialog paused playback in effect, so closing it resumes the current video.
         */
        fun onErrorDialogOkClicked(errorDialog: Dialog, fragment: FeedEmbedFragment, view: View) {
            errorDialog.dismiss()
            fragment.playCurrentVideo()
        }
    }

}
