package com.lanmedor.sdk.ui.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.DownloadVideo
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.KSLoginFlow
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.SparkManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.SparkContentType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.FeedCommentCountEvent
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.databinding.FragmentFeedProfileBinding
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.android.material.bottomsheet.BottomSheetDialog

class FeedProfileFragment : Fragment(), View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> {
    lateinit var feedViewPager: DiscreteScrollView
    var binding: FragmentFeedProfileBinding? = null
    var feedAdapter: FeedRTAdapter? = null
    @Suppress("unused")
    var currentPosition2 = 0

    var isBrand: Boolean = false
    var isDestroyedView: Boolean = false
    var isFeedLoaded: Boolean = false
    var tooltip: SimpleTooltip? = null
    var lastClickTime = 0L
    var moreOptionsSheet: BottomSheetDialog? = null

    @Suppress("unused")
    var userName = ""

    @Suppress("unused")
    val startTime = 0L
    val profileFeeds = ArrayList<ExploreViewModel>()
    var linkOutUrl: String? = null
    var customStartTimer: CountDownTimer? = null

    var commentLauncher: ActivityResultLauncher<String>? = null

    var downloadVideo: DownloadVideo? = null

    @Suppress("unused")
    var entryTime = 0

    companion object {
        fun updateCommentCount(fragment: FeedProfileFragment, event: FeedCommentCountEvent) {
            try {
                val loopsModel = fragment.profileFeeds.firstOrNull { it.obj is LoopsModel && (it.obj as LoopsModel).messages?.get(0)?.messageId == event.messageId }
                (loopsModel?.obj as LoopsModel).commentsCount = event.count.toString()
                val position = fragment.profileFeeds.indexOf(loopsModel!!)
                val commentCountView = fragment.feedViewPager.findViewWithTag<TextView>("tv_comment_count" + position)
                commentCountView?.text = com.lanmedor.sdk.common.Utility.formatNumber(event.count)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun onDownloadClick(fragment: FeedProfileFragment, exploreVideoModel: ExploreViewModel, @Suppress("UNUSED_PARAMETER") v: View?) {
            if (com.lanmedor.sdk.common.Utility.isMultipleTimeClicked()) return

            fragment.moreOptionsSheet?.dismiss()
            fragment.linkOutUrl = ""
            if (exploreVideoModel.type == ExploreVideoType.LOOP || exploreVideoModel.type == ExploreVideoType.CLICKABLE_POST) {
                fragment.linkOutUrl = (exploreVideoModel.obj as LoopsModel).mp4Url.toString()
            }
            fragment.downloadVideo = DownloadVideo(fragment.activity)
            fragment.downloadVideo?.setDownloadListener(FeedProfileFragmentOpenBottomSheetDialogClosure5x1(fragment))

            if (!TextUtils.isEmpty(fragment.linkOutUrl)) {
                if (fragment.downloadVideo?.isPermissionGranted() == false) {
                    fragment.commentLauncher?.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else {
                    fragment.downloadVideo?.saveDownloadedLoopVideoToGallery(fragment.linkOutUrl)
                }
            }
        }

        @Suppress("UNUSED_PARAMETER")
        fun onOptionViewClick(fragment: FeedProfileFragment, v: View?) {
            if (com.lanmedor.sdk.common.Utility.isMultipleTimeClicked()) return

            fragment.moreOptionsSheet?.dismiss()
            fragment.showDeletePostDialog()
        }

        fun confirmDeleteLoop(errorPopup: Dialog, fragment: FeedProfileFragment, @Suppress("UNUSED_PARAMETER") v: View?) {
            errorPopup.dismiss()
            try {
                val model = fragment.profileFeeds[fragment.feedViewPager.currentItem]
                val map = HashMap<String, Any?>().apply {
                    put("chat_id", model.feedId)
                }
                BaseAPIService(fragment.context, "conversation", true, map, FeedProfileFragmentCallDeleteLoopClosure(model, fragment), "DELETE_WITH_QUERY", true)
            } catch (e: Exception) {
                com.lanmedor.sdk.common.Utility.showLogException(e)
            }
        }

        @Suppress("UNUSED_PARAMETER")
        fun resumeVideoOnDismiss(f: FeedProfileFragment, di: DialogInterface?) {
            f.playCurrentVideo()
        }
    }

    // Requests the page before the first item, or after the last item that is not a no-internet placeholder.
    fun loadMoreFeeds(isPrevious: Boolean) {
        if (isPrevious) {
            fetchProfileFeed(previousConvId = profileFeeds[0].convId)
        } else {
            fetchProfileFeed(nextConvId = profileFeeds.last { it.type != ExploreVideoType.NO_INTERNET }.convId)
        }
    }

    fun manageSparkUnSpark(sparked: Boolean) {
        val position = feedViewPager.currentItem
        val model = profileFeeds[position]

        if (SDKSettings.isFromSdk && !SDKSettings.isLoggedIn(context as Context)) {
            pauseCurrentVideo(false)
            customStartTimer?.cancel()
            customStartTimer = null
            KSLoginFlow(context as Activity, FeedProfileFragmentManageSparkUnSparkClosure(this, sparked), "feed", "SPARK", model)
            return
        }

        if ((model.type == ExploreVideoType.LOOP) || (model.type == ExploreVideoType.CLICKABLE_POST)) {
            if (sparked) {
                val textureView = getTextureVideoView(feedViewPager.currentItem)
                val toastY = (textureView?.height ?: 0)/2 + (IntArray(2).also {
                    textureView?.getLocationOnScreen(it)
                })[1] - Utility.getStatusBarHeight(context)
                Utility.showReactionToast(requireActivity(), toastY)
            }
            val loopsModel = model.obj as LoopsModel
            if (loopsModel.messages != null && loopsModel.messages!!.size > 0) {
                val botMessage = loopsModel.messages!![loopsModel.messages!!.size - 1]
                if (botMessage.isSparked && !sparked) {
                    getSparkView()!!.setUnSpark(true)
                    botMessage.sparkStatus = false
                    SparkManager.spark(activity as Activity, botMessage, botMessage.messageId!!, SparkContentType.CONVERSATION_VIDEO.value, false, "feed")
                } else {
                    getSparkView()!!.setSpark(true)
                    if (!botMessage.isSparked) botMessage.sparkStatus = true
                    SparkManager.spark(activity as Activity, botMessage, botMessage.messageId!!, SparkContentType.CONVERSATION_VIDEO.value, true, "feed")
                }
                if (!TextUtils.isEmpty(botMessage.sparkCount)) {
                    findSparkView()!!.text = Utility.formatNumber(botMessage.sparkCount.toLong())
                }
            }
        }
    }

    fun getMuteIconView(position: Int): ImageView? {
        return feedViewPager.findViewWithTag("iv_mute" + position)
    }

    fun getLinkOutPreviewView(): CardView? {
        return feedViewPager.findViewWithTag("card_link_out_preview" + feedViewPager.currentItem)
    }

    fun getRtBottomLayout(position: Int): RelativeLayout? {
        return feedViewPager.findViewWithTag("ll_rt_bottom" + position)
    }

    fun getCtaCardView(): CardView? {
        return feedViewPager.findViewWithTag("card_cta" + feedViewPager.currentItem)
    }

    fun getOverlayView(position: Int): RelativeLayout? {
        return feedViewPager.findViewWithTag("overlay" + position)
    }

    fun getDescriptionView(): TextView? {
        return feedViewPager.findViewWithTag("tv_desc" + feedViewPager.currentItem)
    }

    fun setAudioMuted(isMuted: Boolean) {
        GenuinAudioManager.currentAudioStatus = if (isMuted) FeedAudioStatus.MUTED_BY_AUDIO_FOCUS else FeedAudioStatus.MUTED
        val pos = feedViewPager.currentItem
        val model = profileFeeds[pos]
        if (model.type == ExploreVideoType.LOOP) {
            updateMuteState(true)
        } else if (model.type == ExploreVideoType.CLICKABLE_POST) {
            applyMuteState(true)
        }
    }

    fun updateMuteState(showTapIcon: Boolean) {
        if (showTapIcon) {
            when (GenuinAudioManager.currentAudioStatus) {
                FeedAudioStatus.MUTED -> {
                    Utility.showTapIconToast(binding!!.ivTapIcon, R.drawable.ic_mute)
                }
                FeedAudioStatus.UNMUTED -> {
                    Utility.showTapIconToast(binding!!.ivTapIcon, R.drawable.ic_unmute)
                }
                else -> {}
            }
        }

        val position = feedViewPager.currentItem

        val textureView = getTextureVideoView(position)
        textureView?.player?.let { player ->
            player.volume = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED ||
                               GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) 0.0f else 1.0f
        }

        if (SDKSettings.tapBehaviorType() != TapBehaviorType.MUTE_UNMUTE) {
            return
        }

        val viewCurrent = getMuteIconView(position)

        if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
            if (!isBottomBarVisible()) {
                Handler(Looper.getMainLooper()).postDelayed({ updateMuteIcon(viewCurrent)}, 300)
            } else {
                viewCurrent?.visibility = View.GONE
            }
        } else {
            viewCurrent?.visibility = View.GONE
        }

        try {
            var viewPrevious = getMuteIconView(position - 1)
            if (viewPrevious != null && profileFeeds[position-1].type == ExploreVideoType.LOOP) viewPrevious.visibility = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) View.VISIBLE else View.GONE

            var viewNext = getMuteIconView(position + 1)
            if (viewNext != null && profileFeeds[position+1].type == ExploreVideoType.LOOP) viewNext.visibility = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }

        feedAdapter?.setMuted(GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS)

        if (showTapIcon) {
            val action = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) "Muted" else "Unmuted"
            val props = Properties()
            sendFeedEvent(action, props, feedViewPager.currentItem)
        }
    }

    fun getCurrentMuteIconView(): ImageView? {
        return feedViewPager.findViewWithTag("iv_mute${feedViewPager.currentItem}")
    }
}
