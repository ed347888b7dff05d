package com.lanmedor.lanmedor

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.lanmedor.sdk.common.DownloadVideo
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.interfaces.AudioMuteUnMuteInterface
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.OnVideoDownload
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.CommunityCreateEvent
import com.lanmedor.sdk.data.eventbus.CommunityDeleteEvent
import com.lanmedor.sdk.data.eventbus.CommunityMembershipEvent
import com.lanmedor.sdk.data.eventbus.FeedCommentCountEvent
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.viewmodel.ContentSuggestionsViewModel
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.ui.activity.EditLoopPostActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.google.android.material.bottomsheet.BottomSheetDialog

class FeedFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder?>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder?>, FeedViewModelListener,
    OnVideoDownload, AudioMuteUnMuteInterface, EndOfFeedSuggestionPagerEventListener, BrandListInterface,
    FeedMenuListInterface {
    var feedScrollView: DiscreteScrollView? = null
    var feedItems: MutableList<Any?>? = ArrayList()
    var hostActivity: FragmentActivity? = null
    lateinit var reactionImageView: ImageView
    var playPauseIcon: ImageView? = null
    var rootView: View? = null
    var contentView: View? = null
    lateinit var adCard: CustomCardView
    var bottomSheetDialog2: BottomSheetDialog? = null
    var downloadUrl: String? = null
    var downloadVideo: DownloadVideo? = null
    var reportReason: String = ""
    var contentId: String = ""
    lateinit var walletCard: CustomCardView
    lateinit var loadingAnimation: LottieAnimationView
    var cardView: CardView? = null
    var constraintLayout: ConstraintLayout? = null
    var textView: TextView? = null
    var selectedPosition = -1
    var lastLinkOutTime: Long = 0
    var isSocialLinkOpen = false
    var editLoopLauncher: ActivityResultLauncher<Intent>? = null
    var permissionLauncher: ActivityResultLauncher<String>? = null
    var feedOptionsManager: FeedOptionsManager? = null
    var feedAdapter: FeedRTAdapter? = null

    companion object

    fun openAppSettings(dialog: DialogInterface, which: Int) {
        val intent = Intent()
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", hostActivity?.packageName, null)
        intent.setData(uri)
        startActivity(intent)
    }

    fun resumePlayback() {
        if (this.isSocialLinkOpen) {
            val holder = selectedPosition.let { getTextureVideoView(selectedPosition) }
            if (holder != null && holder.player != null) {
                holder.player?.playWhenReady = true
                holder.player?.seekTo(lastLinkOutTime)
            }
            lastLinkOutTime = 0
            isSocialLinkOpen = false
        }
    }

    // Runs when the launched activity returns; suggests communities again on success
    fun handleActivityResult(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) return
        FeedViewModel.getInstance()?.getViewModelBaseOnFeedId((feedOptionsManager?.feedMenuPosition ?: 0)
        )?.let {
            ContentSuggestionsViewModel.suggestCommunities(
                requireContext(), it, FeedFragmentRegisterActivityCallBackClosure1x1(this), true,
                feedAdapter!!.suggestedCommunities)
        }
    }

    fun dismissDialog(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }

    // DIALOG DISMISS AND ITS RESUME
    fun dismissDialog(dialogInterface: DialogInterface) {
        dialogInterface.dismiss()
    }

    fun resumeAfterDismiss(dialogInterface: DialogInterface) {
        playCurrentVideo()
    }

    fun resumeAfterDismissDialog(dialogInterface: DialogInterface) {
        playCurrentVideo()
    }

    fun resumeAfterDialogClose(dialog: DialogInterface) {
        playCurrentVideo()
    }

    fun onVideoDeleteCancelClicked(videoDeleteDialog: Dialog, view: View) {
        videoDeleteDialog.dismiss()
        playCurrentVideo()
    }

    fun onReportDialogClosed(dialog: DialogInterface) {
        playCurrentVideo()
        val properties = Properties()
        properties.put("content_id", contentId)
        properties.put("content_category", "loop")
        properties.put("event_record_screen", "feed")
        properties.put("event_target_screen", "none")
        if ("Report Video Closed".equals("Report Video Clicked", ignoreCase = true)) {
            properties.put("reason", reportReason)
        }
        GenuInApplication.getInstance().sendEventLogs("Report Video Closed", properties)
    }

    fun onMoreOptionCancelClicked(view: View) {
        if (Utility.isMultipleTimeClicked()) {
            return
        }
        playCurrentVideo()
        if (bottomSheetDialog2 != null) {
            bottomSheetDialog2!!.dismiss()
        }
        Utility.sendSegmentMoreOptionCancelClicked("feed")
    }

    fun onEditLoopClicked(exploreVideoModel: ExploreViewModel, view: View) {
        if (Utility.isMultipleTimeClicked()) {
            return
        }
        bottomSheetDialog2?.dismiss()
        val loop = exploreVideoModel.obj as LoopsModel
        val loopMessageList = loop.messages
        val message = loopMessageList?.get(loopMessageList.size - 1)
        val intent = Intent(hostActivity, EditLoopPostActivity::class.java)
        intent.putExtra("loop", loop)
        intent.putExtra("community_model", loop.community)
        intent.putExtra("message", message)
        intent.putExtra(
            "record_screen",
            "feed_profile"
        )
        editLoopLauncher?.launch(intent)
        activity?.overridePendingTransition(
            com.lanmedor.sdk.R.anim.slide_in_right,
            com.lanmedor.sdk.R.anim.slide_out_left
        )
    }

    fun onDownloadClicked(exploreVideoModel: ExploreViewModel, view: View) {
        if (Utility.isMultipleTimeClicked()) {
            return
        }
        bottomSheetDialog2?.dismiss()
        downloadUrl = ""
        val type = exploreVideoModel.type
        if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
            downloadUrl = (exploreVideoModel.obj as LoopsModel).mp4Url
        }
        downloadVideo = DownloadVideo(hostActivity)
        downloadVideo!!.setDownloadListener(FeedFragmentOpenBottomSheetDialogClosure4x1(this))
        if (!TextUtils.isEmpty(downloadUrl)) {
            if (downloadVideo != null && !downloadVideo!!.isPermissionGranted()) {
                permissionLauncher?.launch("android.permission.WRITE_EXTERNAL_STORAGE")
            } else {
                downloadVideo?.saveDownloadedLoopVideoToGallery(downloadUrl)
            }
        }
    }

    fun onReportClicked(view: View) {
        if (Utility.isMultipleTimeClicked()) return
        bottomSheetDialog2?.dismiss()
        val properties = Properties()
        logFeedEvent("Report Video Clicked", properties, feedScrollView?.currentItem ?: 0)

        // Guests using the SDK get the login dialog instead of the report sheet
        if (!SDKSettings.isFromSdk || SDKSettings.isLoggedIn(requireContext())) {
            openBottomSheetDialogForReport()
        } else {
            showLoginDialog()
        }
    }

    fun onNotInterestedUndoClicked(contentId: String, position: Int, view: View) {
        updateNotInterested(contentId, position, false, 0, "", "")
        val notInterestedList = SharedPrefUtils.getArrayPrefs(hostActivity, "not_interested_list")
        notInterestedList.remove(contentId)
        SharedPrefUtils.setArrayPrefs(hostActivity, "not_interested_list", notInterestedList)
    }

    // EVENT HANDLERS
    fun onCommunityCreated(event: CommunityCreateEvent) {
        feedOptionsManager?.addCommunity(event.communityModel)
    }

    fun onCommunityMembershipChanged(event: CommunityMembershipEvent) {
        if (event.isJoined) {
            feedOptionsManager?.addCommunity(event.communityModel)
        } else {
            feedOptionsManager?.removeCommunity(event.communityModel?.communityId ?: "")
        }
    }

    fun onCommunityDeleted(event: CommunityDeleteEvent) {
        feedOptionsManager?.removeCommunity(event.communityId)
    }

    fun onCommentCountUpdated(event: FeedCommentCountEvent) {
        try {
            // Find the loop whose first message matches the event
            val exploreVideoModel = feedItems?.firstOrNull { item ->
                val model = item as ExploreViewModel
                model.obj is LoopsModel &&
                    (model.obj as LoopsModel).messages?.get(0)?.messageId == event.messageId
            } as ExploreViewModel?
            (exploreVideoModel?.obj as LoopsModel).commentsCount = event.count.toString()
            val index = feedItems?.indexOf(exploreVideoModel)
            val tvCommentCount = feedScrollView?.findViewWithTag<TextView?>("tv_comment_count$index")
            tvCommentCount?.text = Utility.formatNumber(event.count)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun postPlayPauseIconRefresh() {
        playPauseIcon?.post { refreshPlayPauseIcon() }
    }

    fun muteAudio(muteUnMuteSelf: Boolean) {
        if (isEndOfFeedShowing()) {
            return
        }
        if (muteUnMuteSelf) {
            GenuinAudioManager.currentAudioStatus = FeedAudioStatus.MUTED_BY_AUDIO_FOCUS
        } else {
            GenuinAudioManager.currentAudioStatus = FeedAudioStatus.MUTED
        }
        val position =
            if (feedScrollView != null) feedScrollView!!.getCurrentItem() else 0
        val exploreVideoModel =
            if (feedItems != null) feedItems!![position] as ExploreViewModel? else null
        if (exploreVideoModel?.type == ExploreVideoType.LOOP) {
            applyAudioMuteState(true)
        } else if (exploreVideoModel?.type == ExploreVideoType.CLICKABLE_POST) {
            updateMuteState(true)
        }
    }

    val rtBottomLayout: RelativeLayout?
        get() {
            if (feedScrollView == null) return null
            val position = feedScrollView!!.getCurrentItem()
            return feedScrollView!!.findViewWithTag<RelativeLayout?>("ll_rt_bottom$position")
        }

    fun getSingleDescText(idx: Int): TextView? {
        return feedScrollView!!.findViewWithTag<TextView?>("tv_desc_single$idx")
    }

    val muteButton: ImageView?
        get() = feedScrollView!!.findViewWithTag<ImageView?>("iv_mute" + feedScrollView!!.getCurrentItem())

    fun getAdLinkOutPreview(): CardView? {
        if (feedScrollView == null) return null
        val position = feedScrollView!!.getCurrentItem()
        return feedScrollView!!.findViewWithTag<CardView?>("card_ad_link_out_preview$position")
    }

    fun getDescText(idx: Int): TextView? {
        return feedScrollView!!.findViewWithTag<TextView?>("tv_desc$idx")
    }

    fun getAdLinkOutPreviewAt(idx: Int): CardView? {
        if (feedScrollView == null) return null
        return feedScrollView!!.findViewWithTag<CardView?>("card_ad_link_out_preview$idx")
    }

    fun refreshFeed2(fromPosition: Int) {
        FeedViewModel.getInstance()?.getViewModelBaseOnFeedId((feedOptionsManager?.feedMenuPosition ?: 0))?.pageSession = ""
        FeedViewModel.getInstance()?.managementForRefreshFeed(fromPosition)

        // Keep only the last 10 items
        if (feedItems!!.size > 10) {
            val removeCount = feedItems!!.size - 10
            var firstPosition = selectedPosition
            if (firstPosition < 0) firstPosition = 0
            selectedPosition = firstPosition
            val rt = "$firstPosition"?.let { getTextureVideoView(firstPosition) }
            if (rt != null && rt.player != null) {
                lastLinkOutTime = rt.player!!.currentPosition
            }
            selectedPosition = selectedPosition - removeCount
            if (selectedPosition < 0) selectedPosition = 0
            feedItems!!.removeAll(feedItems!!.subList(0, removeCount))
            if (feedAdapter != null) {
                feedAdapter!!.notifyItemRangeRemoved(0, removeCount)
                feedAdapter!!.notifyItemRangeChanged(0, feedItems!!.size)
            }
        }
        this.isSocialLinkOpen = true
        discoverVideos(false)
    }

    fun updateDescVisibility(show: Boolean) {
        val tv = getCurrentDescriptionView()
        val singleLayout = getSingleDescLayout()
        val overlay = getCurrentOverlayLayout()
        if (tv == null || singleLayout == null || overlay == null) return
        if (show) {
            overlay.visibility = View.VISIBLE
            tv.visibility = View.VISIBLE
            // Defer scroll to top until after the layout pass
            tv.post { scrollToTop(tv) }

            singleLayout.visibility = View.GONE
        } else {
            overlay.visibility = View.GONE
            tv.visibility = View.GONE
            singleLayout.visibility = View.VISIBLE
        }
    }
}
