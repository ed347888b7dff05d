package com.lanmedor.sdk.ui.fragment

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.common.DownloadVideo
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.FeedAutoplayType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.DeleteLastPostEvent
import com.lanmedor.sdk.data.model.GroupModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MemberInfoModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.model.SettingsModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.ui.adapter.FeedLoopAdapter
import com.lanmedor.sdk.ui.customview.CustomMaterialButton
import com.lanmedor.sdk.ui.customview.liquidrefreshlayout.LiquidRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import java.util.ArrayList
import java.util.stream.Collectors
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class FeedLoopFragment : Fragment(), DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, View.OnClickListener,
    LiquidRefreshLayout.LiquidPullCallback {

    private var activity: FragmentActivity? = null
    private var feedScrollView: DiscreteScrollView? = null
    private var feedAdapter: FeedLoopAdapter? = null
    private var permissionLauncher: ActivityResultLauncher<String?>? = null
    private var downloadVideo: DownloadVideo? = null
    private var loopDrawerDialog: BottomSheetDialog? = null // Used for action sheets in loops
    private var deleteConfirmDialog: BottomSheetDialog? = null // Report reasons dialog
    private var currentVideoUrl: String? = null // Stores the URL of the current playing video for download
    private var chatId: String? = null
    private var messageId: String? = null // Message ID of the currently visible loop/story
    private var feedSource: String? = null // Reason text selected in the report dialog
    private var group: GroupModel? = null
    private var loopsModel: LoopsModel? = LoopsModel()
    private var messageList: ArrayList<MessageModel> = ArrayList()

    private var isAutoPlayEnabled = false // Flag to control if video autoplay is currently active
    private var customStartTimer: FeedLoopFragmentResetCustomStartTimerClosure? = null // Delays playback when custom autoplay is configured

    private var adLinkOutLayout: RelativeLayout? = null

    // Time of the last report request
    private var lastLinkOutTime: Long = 0L


    companion object {
        @JvmStatic
        fun newInstance(isFromComment: Boolean): FeedLoopFragment {
            val fragment = FeedLoopFragment()
            val args = Bundle()
            args.putBoolean("isFromComment", isFromComment)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(
            chatId: String?,
            messageId: String?,
            shouldAutoSubscribe: Boolean,
            isCommentOpen: Boolean,
            fromCommentId: String,
            isRepostOpen: Boolean,
            isReport: Boolean,
            isWelcomeLoop: Boolean,
            shouldShowClose: Boolean
        ): FeedLoopFragment {
            val fragment = FeedLoopFragment()
            val args = Bundle()
            args.putString("chatId", chatId)
            args.putString("messageId", messageId)
            args.putInt("currentTab", 1)
            args.putBoolean("isFromOtherThanInbox", false)
            args.putBoolean("shouldAutoSubscribe", shouldAutoSubscribe)
            args.putBoolean("isCommentOpen", isCommentOpen)
            args.putString("fromCommentId", fromCommentId)
            args.putBoolean("isRepostOpen", isRepostOpen)
            args.putBoolean("isReport", isReport)
            args.putBoolean("shouldShowClose", shouldShowClose)
            args.putBoolean("isWelcomeLoop", isWelcomeLoop)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(
            chatId: String?,
            messageId: String?,
            currentTab: Int,
            group: GroupModel?,
            settings: SettingsModel?,
            shareURL: String?,
            isSubscriber: Boolean,
            memberInfo: MemberInfoModel?,
            communityName: String?,
            isFromOtherThanInbox: Boolean,
            isWelcomeLoop: Boolean
        ): FeedLoopFragment {
            val fragment = FeedLoopFragment()
            val args = Bundle()
            args.putString("chatId", chatId)
            args.putString("messageId", messageId)
            args.putInt("currentTab", currentTab)
            if (group != null) {
                args.putSerializable("group", group)
            }
            if (settings != null) {
                args.putSerializable("settings", settings)
            }
            if (memberInfo != null) {
                args.putSerializable("memberInfo", memberInfo)
            }
            args.putBoolean("isSubscriber", isSubscriber)
            args.putString("shareURL", shareURL)
            args.putString("communityName", communityName)
            args.putBoolean("isFromOtherThanInbox", isFromOtherThanInbox)
            args.putBoolean("isWelcomeLoop", isWelcomeLoop)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(
            chatId: String?,
            messageId: String?,
            currentTab: Int,
            isFromOtherThanInbox: Boolean,
            isWelcomeLoop: Boolean
        ): FeedLoopFragment {
            val fragment = FeedLoopFragment()
            val args = Bundle()
            args.putString("chatId", chatId)
            args.putString("messageId", messageId)
            args.putInt("currentTab", currentTab)
            args.putBoolean("isFromOtherThanInbox", isFromOtherThanInbox)
            args.putBoolean("isWelcomeLoop", isWelcomeLoop)
            fragment.arguments = args
            return fragment
        }

        // Shows the mute icon only while audio is muted
        @JvmStatic
        fun updateMuteIcon(muteIcon: ImageView?) {
            muteIcon?.let { icon ->
                val audioManager = GenuinAudioManager
                icon.visibility = if (audioManager.currentAudioStatus != FeedAudioStatus.MUTED &&
                    audioManager.currentAudioStatus != FeedAudioStatus.MUTED_BY_AUDIO_FOCUS
                ) View.GONE else View.VISIBLE
            }
        }

        private fun doNothing() {}
    }

    override fun onScrollEnd(currentItemHolder: RecyclerView.ViewHolder, adapterPosition: Int) {
        // No action needed when scrolling ends.
    }

    /**
     * Applies the configured feed autoplay mode to the given player.
     * In custom mode, playback either starts now or is delayed by a timer.
     */
    private fun handleAutoplay(playerView: PlayerView?, playNow: Boolean) {
        try {
            when (SDKSettings.feedAutoplayConfig()) {
                FeedAutoplayType.ALWAYS -> {
                    playerView?.player?.playWhenReady = true
                    isAutoPlayEnabled = true
                }

                FeedAutoplayType.NEVER -> {
                    playerView?.player?.playWhenReady = false
                    isAutoPlayEnabled = false
                }

                FeedAutoplayType.CUSTOM -> {
                    if (playNow) {
                        if (adLinkOutLayout != null && adLinkOutLayout?.visibility == View.VISIBLE) {
                            playerView?.alpha = 1.0f
                            playerView?.player?.playWhenReady = true
                        }
                        isAutoPlayEnabled = true
                        if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                            val position = feedScrollView?.currentItem ?: 0
                            if (!TextUtils.isEmpty(messageList[position].clickableURL)) {
                                updatePauseIcons()
                            } else {
                                updatePlayOverlay()
                            }
                        }
                    } else {
                        if (customStartTimer != null) {
                            customStartTimer?.cancel()
                            customStartTimer = null
                        }
                        val delayMs = (SDKSettings.mobileConfigs().videoAutoplay.autoPlayAfter * 1000).toLong()
                        customStartTimer = FeedLoopFragmentResetCustomStartTimerClosure(this, delayMs, delayMs)
                        customStartTimer?.start()
                        playerView?.player?.playWhenReady = false
                        isAutoPlayEnabled = false
                    }
                }

                else -> {}
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateGroupSettings(chatId: String, groupSettings: SettingsModel) {
        try {
            val methodName = "update_conversation/$chatId"
            val jsonObject = JSONObject()
            val gson = Gson()
            val settingsJSONString = gson.toJson(groupSettings, SettingsModel::class.java)
            jsonObject.put("settings", settingsJSONString)
            BaseAPIService(
                activity,
                methodName,
                Utility.getRequestBody(jsonObject.toString()),
                true,
                FeedLoopFragmentCallForEditGroupDetailsClosure(),
                "PATCH",
                false
            )
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }

    private fun sendReport(type: Int) {
        try {
            if (loopDrawerDialog != null) deleteConfirmDialog?.dismiss()
            val messageModel: MessageModel = messageList.get(feedScrollView?.getCurrentItem()!!)
            lastLinkOutTime = System.currentTimeMillis()

            val dataObject = JSONObject()
            try {
                dataObject.put("content_id", messageModel.getMessageId())
                dataObject.put("type", 2)
                val feedback = JSONObject()
                feedback.put("type", type)
                feedback.put("text", feedSource)
                dataObject.put("feedback", feedback)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            BaseAPIService(
                getContext(),
                "report",
                Utility.getRequestBody(dataObject.toString()),
                true,
                FeedLoopFragmentCallSendReportClosure(this),
                "POST",
                true
            )
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }

    private fun removeVideoFromScreen(videoUrl: String, isDeleteCallFromServer: Boolean) {
        try {
            if (feedAdapter != null) {
                val index = feedScrollView?.getCurrentItem() ?: 0

                val delListFilter: (MessageModel) -> Boolean =
                    FeedLoopFragmentRemoveVideoFromScreenDelListClosure(videoUrl)
                val result: MutableList<MessageModel> = messageList.stream()
                    .filter(delListFilter)
                    .collect(Collectors.toList<MessageModel>())
                if (!result.isEmpty()) {
                    val deletedMsgObj = result[0]
                    val position = messageList.indexOf(deletedMsgObj)
                    if (!isDeleteCallFromServer) {
                        if (index > 0) {
                            if (index == (messageList.size - 1)) {
                                // Scroll down to the end or index-1
                                feedScrollView?.scrollToPosition(index - 1)
                            } else {
                                // Scroll down to the item at index+1
                                feedScrollView?.scrollToPosition(index + 1)
                            }
                        } else {
                            // Scroll down to index-0
                            feedScrollView?.scrollToPosition(0)
                        }
                    }
                    feedAdapter?.removeAt(position)
                    if (group != null) group!!.setNoOfVideos((group!!.getNoOfVideos()!!.toInt() - 1).toString())
                    if (messageList.isEmpty() == true) {
                        val eventBus = DeleteLastPostEvent()
                        eventBus.setChatId(chatId ?: "")
                        EventBus.getDefault().post(eventBus)
                        backManage()
                    }
                }
            }
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }

    private fun sendVideoEvent(eventName: String, videoEventParams: Properties, index: Int) {
        if (messageList.size > index) {
            when (eventName) {
                "Video Started", "Swipe Up", "Video Watched", "Video Third Quartile", "Video First Quartile", "Swipe Down" -> {
                    videoEventParams.put("content_id", messageList[index].messageId)
                }

                else -> {
                    videoEventParams.put("content_id", loopsModel?.chatId)
                }
            }
            videoEventParams.put("content_category", "loop")
            videoEventParams.put("event_record_screen", "feed_loop")
            videoEventParams.put("event_target_screen", "none")
            GenuInApplication.getInstance().sendEventLogs(eventName, videoEventParams)
        }
    }

    private fun enableReportButton(reportBtn: CustomMaterialButton, radioGroup: RadioGroup, id: Int) {
        reportBtn.setEnableDisable(true) // Enable submit button on selection
    }

    private fun submitReport(radioGroup: RadioGroup, dialogView: View, clickedView: View) {
        try {
            deleteConfirmDialog?.dismiss()
            if (messageList.size==0) return
            val selectedRadioButton = dialogView.findViewById<RadioButton>(
                radioGroup.checkedRadioButtonId
            )
            feedSource = selectedRadioButton.text.toString()
            val type = selectedRadioButton.tag.toString().toInt()
            messageId = messageList[feedScrollView?.getCurrentItem()!!].messageId // Get message ID from current item
            val videoEventParams = Properties()
            videoEventParams.put("reason", feedSource)
            sendVideoEvent("Video Reported", videoEventParams, feedScrollView?.currentItem!!)
            sendReport(type) // Send report data to server
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onMoreOptionsCancelled(drawerInterface: DialogInterface) {
        playCurrentVideo()
        Utility.sendSegmentMoreOptionCancelClicked("feed_loop")
    }

    private fun onErrorDialogOkClicked(errorMessageDialog: Dialog, drawerInterface: View) {
        errorMessageDialog.dismiss()
        playCurrentVideo()
    }

    /**
     * Handles the click event for the download button in the loop options drawer.
     * Initiates the video download process.
     */
    private fun onDownloadClicked(messageModel: MessageModel, drawerInterface: View) {
        if (Utility.isMultipleTimeClicked()) return // Prevent multiple clicks
        loopDrawerDialog?.dismiss() // Dismiss the drawer
        currentVideoUrl = messageModel.getMediaUrl() // Get video URL from the message model
        downloadVideo = DownloadVideo(activity) // Initialize DownloadVideo helper
        downloadVideo!!.setDownloadListener(FeedLoopFragmentOpenBottomSheetDialogClosure5x1(this)) // Set download listener for feedback
        if (!TextUtils.isEmpty(currentVideoUrl)) {
            // Check if permission is already granted for downloading videos
            if (downloadVideo != null && !downloadVideo!!.isPermissionGranted) {
                // Request permission if not granted
                permissionLauncher?.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else {
                // If permission granted, start saving the video to gallery
                downloadVideo?.saveDownloadedLoopVideoToGallery(currentVideoUrl)
            }
        }
    }

}
