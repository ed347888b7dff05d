package com.lanmedor.lanmedor

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.LogType
import com.lanmedor.sdk.core.interfaces.AudioMuteUnMuteInterface
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.OnVideoDownload
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MenuViewModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.ui.activity.LoopDetailsActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.lanmedor.sdk.ui.customview.CustomMaterialButton
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONObject
import kotlin.math.abs

class FeedFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder?>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder?>, FeedViewModelListener, OnVideoDownload,
    AudioMuteUnMuteInterface, EndOfFeedSuggestionPagerEventListener, BrandListInterface,
    FeedMenuListInterface {

    private var activity: FragmentActivity? = null

    var feedScrollView: DiscreteScrollView? = null
    var feedAdapter: FeedRTAdapter? = null

    private var bottomSheetDialog: BottomSheetDialog? = null
    private var bottomSheetDialog2: BottomSheetDialog? = null

    private var feedItems: MutableList<ExploreViewModel>? = ArrayList()


    private var countDownTimer: CountDownTimer? = null
    private var canFastForward = false
    private var isGestureBlocked = false
    private var isTooltipVisible = false
    private var feedLoadPending = false

    // Constants
    private val HOLD_DELAY = 500L
    private var bottomPaddingPx = 0f

    private var gestureAnimation: LottieAnimationView? = null
    private var reactionLayout: LinearLayout? = null

    private var cardView: CustomCardView? = null
    private var fragmentView: View? = null

    // Main-thread handler for the hold gesture
    private val mainHandler = Handler(Looper.getMainLooper())
    private val gestureRunnable = Runnable {
        onHoldFastForward(this)
    }

    fun deleteVideoFromScreen(id: String?) {
        try {

            // Save current scroll position before data modification
            val currentVisiblePosition = feedScrollView!!.currentItem

            // Items that match the given id
            val delList =
                feedItems!!.filter { model -> model.feedId == id || model.convId == id }.toList()

            if (!delList.isEmpty()) {

                val model = delList[0]
                val delIndex = feedItems!!.indexOf(model)

                if (currentVisiblePosition > 0) {
                    if (currentVisiblePosition == feedItems!!.size - 1) {
                        feedScrollView!!.scrollToPosition(currentVisiblePosition - 1)
                    } else {
                        feedScrollView!!.scrollToPosition(currentVisiblePosition + 1)
                    }
                }
                feedItems!!.remove(model)
                feedAdapter!!.notifyItemRemoved(delIndex)
                feedAdapter!!.notifyItemRangeChanged(delIndex, feedItems!!.size - delIndex)
            }

            if (feedItems!!.isEmpty()) {
                onEmptyFeedData(true, null)
                FeedViewModel.instance?.resetCurrentFeed(
                    feedOptionsManager?.feedMenuPosition ?: 0
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun handleFeedTouch(feedView: View?, event: MotionEvent) {
        val viewWidth = feedView?.width?:0

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                cardScale = event.y
                val x = event.x
                val isLeft = x <= bottomPaddingPx
                val isRight = x >= viewWidth - bottomPaddingPx

                // Determine logic for this specific touch
                isGestureBlocked = false // Default to false until timer expires
                canFastForward = isLeft || isRight

                // Start timer to detect "Hold"
                mainHandler.postDelayed(gestureRunnable, HOLD_DELAY)
            }

            MotionEvent.ACTION_UP -> {
                val scaledY =  event.y - cardScale

                mainHandler.removeCallbacks(gestureRunnable)
                val verticalThreshold = 10f // Minimum vertical movement for a swipe

                if (abs(scaledY) > verticalThreshold) {
                    // Swipe down
                    if(scaledY > verticalThreshold){
                        if(scaledY > 200f && feedItems!!.size>0 && (feedScrollView!!.currentItem == feedItems!!.size - 1) && isEndOfFeedShowing()) {
                            if (!isScrollEnabled) {
                                countDownTimer?.cancel()
                                val viewmodel: FeedViewModel? = FeedViewModel.instance
                                val feedId: MenuViewModel? = viewmodel?.getViewModelBaseOnFeedId(
                                    feedOptionsManager?.feedMenuPosition ?: 0
                                )
                                if (feedId != null && feedId.apiStatus != FeedViewModel.APIStatus.IN_PROGRESS) {
                                    feedId.feedItems.clear()
                                    feedId.pageSession = ""
                                    feedLoadPending = false
                                    FeedViewModel.instance?.feedForMenuItem(
                                        activity,
                                        feedOptionsManager?.feedMenuPosition ?: 0, true
                                    )
                                }
                                feedScrollView!!.findViewWithTag<View>("ll_loader" + feedScrollView!!.currentItem)
                                    .visibility = View.VISIBLE
                                val contentType = feedItems!![feedScrollView!!.currentItem].type
                                if (contentType == ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL || contentType == ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL) {
                                    feedScrollView!!.findViewWithTag<View>("ll_end_of_feed_content" + feedScrollView!!.currentItem)
                                        .visibility = View.GONE
                                }
                                isTooltipVisible = true
                            }
                            return
                        } else{
                            if (feedItems != null && feedItems!!.size > 0) playCurrentVideo()
                        }
                    }
                    else if (feedItems != null && feedItems!!.size > 0) playCurrentVideo() // Swipe up
                }
                else {
                    // Check for tap (short duration and small movement)
                    val duration = SystemClock.elapsedRealtime() - idleStartTime
                    if (duration < 200) {
                        // Handle Tap
                        isActive = false
                        customStartHandler?.removeCallbacks(pendingRunnable!!)
                        if(feedItems != null && feedItems!!.size > 0) {
                            val viewType = feedItems!![feedScrollView!!.currentItem].type
                            if (viewType == ExploreVideoType.LOOP || viewType == ExploreVideoType.CLICKABLE_POST)
                                manageSparkUnSpark(true)
                        }

                    } else {
                        // Not a tap, check for post-hold state

                        if (isGestureBlocked) {
                            isGestureBlocked = false
                            if (canFastForward) {
                                canFastForward = false
                                val textureVideoView = getTextureVideoView(feedScrollView?.currentItem ?: 0)
                                textureVideoView?.player?.setPlaybackSpeed(1.0f)
                                reactionLayout?.visibility = View.GONE
                            }

                            // Cleanup UI
                            pendingRunnable?.let { customStartHandler?.removeCallbacks(it) }
                            getRtBottomLayout()?.visibility = View.VISIBLE
                            bottomContainer?.visibility = View.VISIBLE
                            showNotInterestedSheet()
                            // Resume playback
                            playCurrentVideo()
                        } else {
                            isActive = true
                            idleStartTime = SystemClock.elapsedRealtime()
                            customStartHandler?.postDelayed(pendingRunnable!!, 200)
                        }
                    }
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                isGestureBlocked = false
                canFastForward = false
                mainHandler.removeCallbacks(gestureRunnable)

                playCurrentVideo()
            }
        }
    }

    private var isActive = false
    private var customStartHandler: Handler? = null
    private var pendingRunnable: Runnable?=null
    private var idleStartTime: Long=0L

    private var playPauseIcon: ImageView? = null
    private var bottomContainer: RelativeLayout? = null
    private var isScrollEnabled = true
    var feedOptionsManager: FeedOptionsManager? = null

    private var reportReason="";

    private var loadingAnimation: LottieAnimationView? = null

    fun logFeedEvent(
        eventName: String,
        eventProperties: Properties,
        position: Int
    ) {
        try {
            if (feedItems!!.size > position && feedItems!![position].type != ExploreVideoType.END_OF_FEED_LOOPS) {
                val contentId = when (eventName) {
                    "Swipe Down", "Video Watched", "Swipe Up" -> feedItems!![position].convId
                    else -> feedItems!![position].feedId
                }
                eventProperties.put("content_id", contentId)
                eventProperties.put(
                    "content_category",
                    (if (feedItems!![position].type == ExploreVideoType.LOOP) "loop" else "") +
                            if (feedItems!![position].type == ExploreVideoType.CLICKABLE_POST) "loop" else ""
                )
                eventProperties.put("event_record_screen", "feed")
                eventProperties.put("event_target_screen", "none")
                if (eventName.equals("Video Saved", true)) {
                    GenuInApplication.getInstance().sendEventLogs(
                        eventName,
                        eventProperties,
                        LogType.EVENT
                    )
                } else {
                    GenuInApplication.getInstance().sendEventLogs(eventName, eventProperties)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun callApiForNotInterested(
        feedId: String,
        type: Int,
        isNotInterested: Boolean,
        reason: Int,
        text: String,
        profileId: String?
    ) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("content_id", feedId)
            jsonObject.put("type", type)
            jsonObject.put("is_not_interested", isNotInterested)
            if (isNotInterested) {
                val notInterestedList =
                    SharedPrefUtils.getArrayPrefs(activity, "not_interested_list")
                notInterestedList.add(feedId)
                SharedPrefUtils.setArrayPrefs(
                    activity,
                    "not_interested_list",
                    notInterestedList
                )
                val feedback = JSONObject()
                feedback.put("type", reason)
                feedback.put("text", text)
                if (reason == 1 || reason == 2) {
                    val data = JSONObject()
                    data.put("id", profileId)
                    feedback.put("data", data)
                }
                jsonObject.put("feedback", feedback)
            }
            BaseAPIService(
                activity,
                "user_not_interested",
                Utility.getRequestBody(jsonObject.toString()),
                true, CallApiForNotInterestedCallback(), "POST", false
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var cardScale = 0f

    companion object {

        private fun scrollToTop(binding: TextView) {
            (binding ?: return).scrollTo(0, 0)
        }

        private fun updateAudioIcon(imageView: ImageView?) {
            imageView?.visibility =
                if ((GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED ||
                            GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) ) View.VISIBLE else View.GONE
        }

        private fun onErrorDismiss(
            dialog: Dialog,
            fragment: FeedFragment,
            view: View,
        ) {
            dialog.dismiss()
            fragment.playCurrentVideo()
        }

        private fun onMoreOptionsCancel(fragment: FeedFragment, dialogInterface: DialogInterface) {
            fragment.playCurrentVideo()
            Utility.sendSegmentMoreOptionCancelClicked("feed")
        }

        // Undoes a not-interested mark, or opens the not-interested flow
        private fun onNotInterestedOptionClick(
            fragment: FeedFragment,
            isNotInterested: Boolean,
            contentId: String,
            type: Int,
            view: View
        ) {
            fragment.bottomSheetDialog2?.dismiss()
            if (isNotInterested) {
                fragment.playCurrentVideo()
                fragment.callApiForNotInterested(
                    contentId,
                    type,
                    false,
                    0,
                    "",
                    ""
                )
                val notInterestedList =
                    SharedPrefUtils.getArrayPrefs(fragment.activity, "not_interested_list")
                notInterestedList.remove(contentId)
                SharedPrefUtils.setArrayPrefs(
                    fragment.activity,
                    "not_interested_list",
                    notInterestedList
                )
            } else {
                fragment.openNotInterestedFeedback()
            }
        }

        private fun onNotInterestedWithUser(
            dialog: BottomSheetDialog,
            fragment: FeedFragment,
            contentId: String,
            type: Int,
            reasonView: TextView,
            userId: String,
            model: ExploreViewModel,
            view: View
        ) {
            dialog.dismiss()
            fragment.playCurrentVideo()
            fragment.callApiForNotInterested(
                contentId,
                type,
                true,
                1,
                reasonView.text.toString(),
                userId
            )
            Utility.showNotInterestedSnackBar(fragment.activity, model.feedThumbnail) { undoView ->
                undoNotInterested(fragment, contentId, type, undoView)
            }
        }

        private fun onNotInterestedWithReason(
            dialog: BottomSheetDialog,
            fragment: FeedFragment,
            contentId: String,
            type: Int,
            reasonView: TextView,
            model: ExploreViewModel,
            view: View
        ) {
            dialog.dismiss()
            fragment.playCurrentVideo()
            fragment.callApiForNotInterested(
                contentId,
                type,
                true,
                3,
                reasonView.text.toString(),
                ""
            )
            Utility.showNotInterestedSnackBar(fragment.activity, model.feedThumbnail) { undoView ->
                undoNotInterested2(fragment, contentId, type, undoView)
            }
        }

        private fun onSheetDismiss(
            dialog: BottomSheetDialog,
            fragment: FeedFragment,
            view: View,
        ) {
            dialog.dismiss()
            fragment.playCurrentVideo()
        }

        private fun undoNotInterested(
            fragment: FeedFragment,
            dataId: String,
            type: Int, view: View
        ) {
            fragment.callApiForNotInterested(
                dataId,
                type,
                false,
                0,
                "",
                ""
            )
            val notInterestedList =
                SharedPrefUtils.getArrayPrefs(fragment.activity, "not_interested_list")
            notInterestedList.remove(dataId)
            SharedPrefUtils.setArrayPrefs(
                fragment.activity,
                "not_interested_list",
                notInterestedList
            )
        }

        private fun enableSubmitButton(button: CustomMaterialButton, group: RadioGroup, checkedId: Int) {
            button.setEnableDisable(true)
        }
    }

    private fun openLoopDetails(feedsModel: ExploreViewModel, view: View) {
        if (Utility.isMultipleTimeClicked()) {
            return
        }
        bottomSheetDialog2?.dismiss()
        val isWelcomeLoop =
            (feedsModel.type == ExploreVideoType.LOOP
                    || feedsModel.type == ExploreVideoType.CLICKABLE_POST) && (feedsModel.obj as LoopsModel).isWelcomeLoop

        val feedId = feedsModel.feedId
        val intent = Intent(activity, LoopDetailsActivity::class.java)
        intent.putExtra("chat_id", feedId)
        intent.putExtra("is_welcome_loop", isWelcomeLoop)

        activity?.startActivity(intent)
        activity?.overridePendingTransition(com.lanmedor.sdk.R.anim.slide_in_right, com.lanmedor.sdk.R.anim.slide_out_left)
    }

}
