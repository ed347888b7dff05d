package com.lanmedor.sdk.ui.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.KSLoginFlow
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.SparkManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.SparkContentType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.ui.activity.CommentsNewActivity
import com.lanmedor.sdk.ui.activity.EditLoopPostActivity
import com.lanmedor.sdk.ui.adapter.FeedLoopAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.lanmedor.sdk.ui.customview.CustomImageView
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.liquidrefreshlayout.LiquidRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject

class FeedLoopFragment : Fragment(),
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, View.OnClickListener,
    LiquidRefreshLayout.LiquidPullCallback {

    val bottomLayout: RelativeLayout?
        get() {
            if (feedScrollView != null) {
                return feedScrollView!!.findViewWithTag("ll_rt_bottom" + feedScrollView!!.currentItem)
            }
            return null
        }

    fun hidePreviewsAround(position: Int) {
        getLinkOutPreviewCard()?.apply { visibility = View.GONE }
        getLinkOutPreview(position - 1)?.visibility = View.GONE
        getLinkOutPreview(position + 1)?.visibility = View.GONE
        linkOutTimer?.cancel()

        getCurrentAdLinkOutCard()?.apply { visibility = View.GONE }
        getAdLinkOutCard(position - 1)?.visibility = View.GONE
        getAdLinkOutCard(position + 1)?.visibility = View.GONE
        adLinkOutTimer?.cancel()
    }

    fun getLinkOutPreview(position: Int): CardView? {
        if (feedScrollView != null) {
            return feedScrollView!!.findViewWithTag("card_link_out_preview$position")
        }
        return null
    }

    fun getMuteIcon(position: Int): ImageView? {
        if (feedScrollView != null) {
            return feedScrollView!!.findViewWithTag("iv_mute$position")
        }
        return null
    }

    fun applyMuteState(showToast: Boolean) {
        // 1. Apply to the player
        val tv = getTextureVideoView(feedScrollView!!.currentItem)
        if (tv != null && tv.player != null) {
            tv.player?.volume = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) 0f else 1f
        }

        // 2. Apply to Adapter (for RecyclerView items)
        if (feedAdapter != null) {
            feedAdapter!!.setMuted(GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS)
        }

        // 3. Feedback tap icon
        if (showToast) {
            if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED) {
                if (tapIconView != null) {
                    Utility.showTapIconToast(tapIconView!!, R.drawable.ic_mute)
                }
            } else if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.UNMUTED) {
                if (tapIconView != null) {
                    Utility.showTapIconToast(tapIconView!!, R.drawable.ic_unmute)
                }
            }
        }

        // 4. Update the mute icons
        updateMuteIcons()
    }

    fun toggleSpark(spark: Boolean) {
        val currentPage = if (feedScrollView != null) feedScrollView!!.currentItem else 0
        val progressMessageModel = messageList[currentPage]
        if (SDKSettings.isFromSdk && !SDKSettings.isLoggedIn(hostActivity!!)) {
            // SDK flow - handle login
            pauseCurrentVideo(false)
            if (customStartTimer != null) {
                customStartTimer?.cancel()
                customStartTimer = null
            }
            KSLoginFlow(
                hostActivity!!,
                sparkLoginCallback(this, spark),
                "feed_loop",
                "SPARK",
                progressMessageModel
            )
            return
        }

        if (progressMessageModel.messageId == null) {
            return
        }

        if (spark) {
            Utility.showReactionToast(hostActivity, getCurrentItemIndex())
        }

        if (progressMessageModel.isSparked && !spark) {
            getSparkView()?.setUnSpark(true)
            progressMessageModel.setSparkStatus(false)
            SparkManager.spark(
                requireActivity(),
                progressMessageModel,
                progressMessageModel.messageId!!,
                SparkContentType.CONVERSATION_VIDEO.value,
                false,
                "feed_loop"
            )
        } else {
            getSparkView()?.setSpark(true)
            if (!progressMessageModel.isSparked) {
                progressMessageModel.setSparkStatus(true)
            }
            SparkManager.spark(
                requireActivity(),
                progressMessageModel,
                progressMessageModel.messageId!!,
                SparkContentType.CONVERSATION_VIDEO.value,
                true,
                "feed_loop"
            )
        }

        if (!TextUtils.isEmpty(progressMessageModel.sparkCount)) {
            getSparkCountText()?.text = Utility.formatNumber(
                progressMessageModel.sparkCount!!.toLong()
            )
        }
    }

    fun openComments() {
        // Prevent multiple rapid clicks for 1 second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()

        if (isFromComment) {
            backManage()
        } else {
            if (loopsModel?.latestMessages != null && (loopsModel?.latestMessages?.size ?: 0) > feedScrollView?.currentItem!!) {
                val latestMessages = loopsModel?.latestMessages!!
                val latestMessage = latestMessages[feedScrollView?.currentItem!!]
                val intent = Intent(hostActivity, CommentsNewActivity::class.java)
                intent.putExtra("loop_model", loopsModel)
                intent.putExtra("chat_id", loopsModel?.chatId)
                intent.putExtra("video_id", latestMessage.messageId)
                intent.putExtra("message_model", latestMessage)
                if (!TextUtils.isEmpty(fromCommentId)) {
                    intent.putExtra("fromCommentId", fromCommentId)
                    fromCommentId = ""
                }
                intent.putExtra("loop_name", if (loopsModel?.group != null) loopsModel?.group?.name else "")
                intent.putExtra("isOwner", isLoopAdmin())
                hostActivity?.startActivity(intent)
                hostActivity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }

    var progressBar: ProgressBar? = null

    var tapIconView: CustomImageView? = null

    var feedScrollView: DiscreteScrollView? = null
    var feedAdapter: FeedLoopAdapter? = null
    var loopDrawerDialog: BottomSheetDialog? = null
    var lastClickTime: Long = 0
    var timerHandler: Handler? = null
    var isAutoPlayPending: Boolean = false
    var reportDialog: BottomSheetDialog? = null

    var chatId: String? = null
    var activityResultLauncher: ActivityResultLauncher<Intent>? = null
    var referenceId: String? = null
    var isFromComment: Boolean = false
    var initialPosition: Int = 0
    var pageIndex: Int = 0
    var hostActivity: FragmentActivity? = null
    var customStartTimer: CountDownTimer? = null
    var rootView: View? = null
    var bottomLayout2: LinearLayout? = null
    var communityHandleText: String? = null
    var linkOutTimer: CountDownTimer? = null
    var adLinkOutLayout: RelativeLayout? = null
    var adLinkOutTimer: CountDownTimer? = null
    var balanceCard: CustomCardView? = null
    var balanceText: CustomTextView? = null
    var overlayView: View? = null
    var selectedPosition = -1
    var loopsModel: LoopsModel? = LoopsModel()
    var messageList = ArrayList<MessageModel>()
    var isPaused2 = false

    var fromCommentId: String? = null

    companion object {

        @JvmStatic
        fun onLoopDrawerDetailsClick(bottomSheetLoopDrawer: BottomSheetDialog, fragment: FeedLoopFragment, view: View?) {
            bottomSheetLoopDrawer.dismiss()
            fragment.openLoopDetails()
        }

        @JvmStatic
        fun onReportVideoClick(fragment: FeedLoopFragment, view: View?) {
            if (Utility.isMultipleTimeClicked()) {
                return
            }
            fragment.loopDrawerDialog?.dismiss()
            fragment.sendVideoEvent("Report Video Clicked", Properties(), fragment.feedScrollView?.currentItem ?: 0)
            fragment.openBottomSheetDialogForReport()
        }

        @JvmStatic
        fun onDeleteLoopConfirmClick(errorDialog: Dialog, fragment: FeedLoopFragment, view: View?) {
            errorDialog.dismiss()
            try {
                val map = HashMap<String, Any>()
                map["chat_id"] = fragment.chatId ?: ""
                BaseAPIService(
                    fragment.hostActivity,
                    "conversation",
                    true,
                    map,
                    deleteLoopCallback(fragment),
                    "DELETE_WITH_QUERY",
                    true
                )
            } catch (e: Exception) {
                Utility.showLogException(e)
            }
        }

        @JvmStatic
        fun onLoopDetailsOptionClick(fragment: FeedLoopFragment, view: View?) {
            if (Utility.isMultipleTimeClicked()) {
                return
            }
            fragment.loopDrawerDialog?.dismiss()
            fragment.openLoopDetails()
        }

        @JvmStatic
        fun onDeleteVideoConfirmClick(videoDeleteDialog: Dialog, fragment: FeedLoopFragment, view: View?) {
            videoDeleteDialog.dismiss()
            try {
                val map = HashMap<String, Any>()
                val messageId = fragment.messageList[fragment.feedScrollView?.currentItem!!].messageId
                map["conversation_id"] = messageId ?: ""
                map["chat_id"] = fragment.chatId ?: ""
                BaseAPIService(
                    fragment.hostActivity,
                    "conversation/video",
                    true,
                    map,
                    deleteVideoCallback(messageId, fragment),
                    "DELETE_WITH_QUERY",
                    true
                )
            } catch (e: Exception) {
                Utility.showLogException(e)
            }
        }

        @JvmStatic
        fun subscribeRTIfNeeded(fragment: FeedLoopFragment) {
            if (fragment.messageList.size != 0) {
                try {
                    // Only users who are neither subscribers nor members can subscribe
                    if (fragment.loopsModel == null || !fragment.loopsModel!!.isSubscriber) {
                        if (fragment.loopsModel?.memberInfo == null) {
                            Utility.showCustomSubscribeToast(fragment.hostActivity)
                            fragment.sendVideoEvent("RT Subscribe Clicked", Properties(), fragment.feedScrollView?.currentItem!!)
                            fragment.loopsModel?.isSubscriber = true
                            val jsonObject = JSONObject()
                            jsonObject.put("subscribe", true)
                            jsonObject.put("chat_id", fragment.chatId)
                            BaseAPIService(
                                fragment.hostActivity,
                                "conversation/subscription",
                                Utility.getRequestBody(jsonObject.toString()),
                                true,
                                subscribeRTCallback(fragment),
                                "POST",
                                false
                            )
                        }
                    }
                } catch (e: Exception) {
                    Utility.showLogException(e)
                }
            }
        }

        @JvmStatic
        fun onMoreOptionsCancelClick(fragment: FeedLoopFragment, view: View?) {
            if (Utility.isMultipleTimeClicked()) {
                return
            }
            fragment.playCurrentVideo()
            fragment.loopDrawerDialog?.dismiss()
            Utility.sendSegmentMoreOptionCancelClicked("feed_loop")
        }

        @JvmStatic
        fun onReportDialogDismiss(fragment: FeedLoopFragment, dialogInterface: DialogInterface?) {
            fragment.playCurrentVideo()
            fragment.sendVideoEvent("Report Video Closed", Properties(), fragment.feedScrollView?.currentItem!!)
        }

        @JvmStatic
        fun onErrorDialogCloseClick(errorDialog: Dialog, fragment: FeedLoopFragment, view: View?) {
            errorDialog.dismiss()
            fragment.playCurrentVideo()
        }

        @JvmStatic
        fun resumeOnDismiss(fragment: FeedLoopFragment, dialogInterface: DialogInterface?) {
            fragment.playCurrentVideo()
        }

        @JvmStatic
        fun onVideoTapped(fragment: FeedLoopFragment) {
            if (fragment.isAutoPlayPending) {
                val currentItem = fragment.feedScrollView?.currentItem ?: 0
                val textureVideoView = fragment.getTextureVideoView(currentItem)
                if (textureVideoView != null && textureVideoView.player != null) {
                    if (TextUtils.isEmpty(fragment.messageList[currentItem].clickableURL)) {
                        if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                            if (fragment.isPaused2) {
                                fragment.isPaused2 = false
                                fragment.pauseCurrentVideo(false)
                            } else {
                                if (fragment.customStartTimer != null) {
                                    fragment.customStartTimer?.cancel()
                                    fragment.customStartTimer = null
                                }
                                fragment.isPaused2 = true
                                fragment.playCurrentVideo()
                            }
                            fragment.updatePlayOverlay()
                        } else {
                            if (GenuinAudioManager.currentAudioStatus != FeedAudioStatus.MUTED && GenuinAudioManager.currentAudioStatus != FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
                                fragment.applyAudioFocusMute(false)
                            } else {
                                fragment.unmuteAndPlay()
                            }
                        }
                    } else {
                        Utility.showLinkOpenDialog(fragment.activity, fragment.messageList[currentItem])
                    }
                }
            }
        }

        @JvmStatic
        fun onEditPostClick(fragment: FeedLoopFragment, view: View?) {
            if (Utility.isMultipleTimeClicked()) {
                return
            }
            fragment.loopDrawerDialog?.dismiss()
            val intent = Intent(fragment.hostActivity, EditLoopPostActivity::class.java)
            intent.putExtra("loop", fragment.loopsModel)
            intent.putExtra("community_model", fragment.loopsModel?.community)
            intent.putExtra("message", fragment.messageList[fragment.feedScrollView?.currentItem ?: 0] as Serializable)
            intent.putExtra("record_screen", "feed_loop")
            fragment.activityResultLauncher?.launch(intent)
            fragment.hostActivity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        @JvmStatic
        fun onReportSheetCloseClick(fragment: FeedLoopFragment, view: View?) {
            fragment.reportDialog?.dismiss()
            fragment.playCurrentVideo()
        }

        @JvmStatic
        fun resumeOnSheetDismiss(fragment: FeedLoopFragment, dialogInterface: DialogInterface?) {
            fragment.playCurrentVideo()
        }

        @JvmStatic
        fun onDeleteVideoCancelClick(videoDeleteDialog: Dialog, fragment: FeedLoopFragment, view: View?) {
            videoDeleteDialog.dismiss()
            fragment.playCurrentVideo()
        }

        @JvmStatic
        fun resumeOnDialogDismiss(fragment: FeedLoopFragment, dialogInterface: DialogInterface?) {
            fragment.playCurrentVideo()
        }
    }
}
