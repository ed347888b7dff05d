package com.lanmedor.sdk.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.DownloadVideo
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.common.VolumeObserver
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.WalletPointsEvent
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LinkOutModel
import com.lanmedor.sdk.data.model.LinksModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.databinding.FragmentFeedProfileBinding
import com.lanmedor.sdk.ui.activity.CommentsNewActivity
import com.lanmedor.sdk.ui.activity.CommunityDetailsActivity
import com.lanmedor.sdk.ui.activity.TranscriptionShareActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.adapter.LinksPreviewAdapter
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.android.material.bottomsheet.BottomSheetDialog

class FeedProfileFragment : Fragment(),
    View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> {

    private var _binding: FragmentFeedProfileBinding? = null
    internal val binding: FragmentFeedProfileBinding
        get() = _binding!!

    private var isLongPressActive = false
    private var touchDownX = 0f
    private var touchDownY = 0f
    private var isDialogShowing = false
    private var isRefreshing = false
    private var currentItemView: View? = null
    private var reportDialog: BottomSheetDialog? = null
    private var shareDialog: BottomSheetDialog? = null
    private var alertDialog: Dialog? = null
    private var entryTime = 0
    private var previousPosition = 0
    private var videoStartTime = 0L
    private var deleteLauncher: ActivityResultLauncher<Intent>? = null
    private var editLauncher: ActivityResultLauncher<Intent>? = null
    private var downloadVideo: DownloadVideo? = null
    private var downloadPath: String? = null
    internal var linkOutTimer: CountDownTimer? = null
    private var apiService: BaseAPIService? = null
    private var adLinkOutTimer: CountDownTimer? = null
    private var volumeObserver: VolumeObserver? = null
    private var customStartTimer: CountDownTimer? = null
    private var isCommentOpen = false
    private var isBrand = false
    private var brandId = 0
    private var isFeedLoaded: Boolean = false
    private var isVisibleToUser = false
    private var currentTab = 0
    private var feedAdapter: FeedRTAdapter? = null
    private var isOwnProfile = false
    private lateinit var feedViewPager: DiscreteScrollView
    private var lastPosition = 0
    private var lastClickTime = 0L
    private var tooltip: SimpleTooltip? = null
    private var tapHandler: Handler? = null
    private var progressHandler: Handler? = null
    private var progressRunnable: Runnable? = null
    private var touchDownTime = 0L
    private var messageId: String = ""
    private var userName: String = ""
    private var userId: String = ""
    private var pageSession: String = ""
    private val profileFeeds = ArrayList<ExploreViewModel>()
    private var currentPosition = -1
    private val tapDelay = 200L
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private val holdRunnable = Runnable { handleLongPress() }
    private var lastMessageId = ""
    private val trackedItems = ArrayList<Any>()
    private var isVideoPlaying = true

    private fun updateWalletBalance(event: WalletPointsEvent) {
        binding.apply {
            cvWallet.visibility = View.VISIBLE
            tvWalletAmount.text = event.currentBalance
        }
    }

    internal fun commentClickManage() {
        // Ignore clicks that come within a second of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        val exploreViewModel = profileFeeds[feedViewPager.currentItem]
        val type = exploreViewModel.type
        if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
            val loopsModel = exploreViewModel.obj as LoopsModel
            if (loopsModel.messages != null && loopsModel.messages!!.size > 0) {
                val messageModel = loopsModel.messages?.get(loopsModel.messages?.size?.minus(1) ?: 0)
                val intent = Intent(context, CommentsNewActivity::class.java)
                intent.putExtra("loop_model", loopsModel)
                intent.putExtra("chat_id", loopsModel.chatId)
                intent.putExtra("video_id", messageModel?.messageId)
                intent.putExtra("message_model", messageModel)
                intent.putExtra("loop_name", if (loopsModel.group != null) loopsModel.group?.name else "")
                intent.putExtra(
                    "isOwner",
                    loopsModel.memberInfo != null && loopsModel.memberInfo?.role.equals("1", ignoreCase = true)
                )
                activity?.startActivity(intent)
                activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }

    internal fun dismissRepostTooltipIfVisible() {
        if (tooltip != null && tooltip!!.isShowing) {
            tooltip!!.dismiss()
        }
    }

    internal fun goToCommunity() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        val exploreViewModel = profileFeeds[feedViewPager.currentItem]
        val type = exploreViewModel.type
        if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
            val loopsModel = exploreViewModel.obj as LoopsModel
            if (loopsModel.community != null) {
                val intent = Intent(context, CommunityDetailsActivity::class.java)
                intent.putExtra("community_id", loopsModel.community?.communityId)
                activity?.startActivity(intent)
                activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }

    internal fun goToLoop() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        val position = feedViewPager.currentItem
        val exploreViewModel = profileFeeds[position]
        val type = exploreViewModel.type
        if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
            val loopsModel = exploreViewModel.obj as LoopsModel
            pauseCurrentVideo(true)
            val transaction = parentFragment?.childFragmentManager?.beginTransaction()
            transaction?.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
            val feedLoopFragment = FeedLoopFragment.newInstance(
                profileFeeds[position].feedId,
                profileFeeds[position].convId,
                currentTab,
                loopsModel.group,
                loopsModel.settings,
                loopsModel.shareUrl,
                loopsModel.isSubscriber,
                loopsModel.memberInfo,
                "",
                true,
                loopsModel.isWelcomeLoop
            )
            transaction?.add(R.id.child_fragment_container, feedLoopFragment, "feedloop")
            transaction?.addToBackStack("feedloop")
            transaction?.commit()
        }
    }

    internal fun goToTranscriptionShare() {
        val intent = Intent(requireActivity(), TranscriptionShareActivity::class.java)
        val exploreViewModel = profileFeeds[feedViewPager.currentItem]
        val messageModel = (exploreViewModel.obj as LoopsModel).messages?.get(0)
        val communityModel = (exploreViewModel.obj as LoopsModel).community
        intent.putExtra("entryTime", entryTime)
        intent.putExtra("fromRecordScreen", recordScreenName())
        intent.putExtra("messageModel", messageModel)
        intent.putExtra("communityModel", communityModel)
        startActivity(intent)
    }

    internal fun isLinkOutPreviewVisible(): Boolean {
        return linkOutPreviewCard() != null && linkOutPreviewCard()?.visibility == View.VISIBLE
    }

    internal fun linkClickManage() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        if (profileFeeds.isNotEmpty()) {
            if (Utility.isNetworkAvailable(context)) {
                Utility.openNormalLink(requireActivity(), profileFeeds[feedViewPager.currentItem].link)
                val exploreViewModel = profileFeeds[feedViewPager.currentItem]
                val map = HashMap<String, Any>()
                map["content_id"] = exploreViewModel.convId
                map["event_record_screen"] = recordScreenName()
                map["event_target_screen"] = "web_view"
                GenuInApplication.getInstance().sendEventLogs("Link Clicked", map)
            } else {
                Utility.showToast(context, context?.resources?.getString(R.string.no_internet))
            }
        }
    }

    internal fun manageLastVideoDelete() {
        try {
            val exploreViewModel = profileFeeds[feedViewPager.currentItem]
            if (feedAdapter?.isDeleteLoopEnable(exploreViewModel) == true) {
                showDeleteLoopDialog()
            } else {
                showDeleteVideoDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun openLink(link: String?, isNormalLink: Boolean) {
        if (!TextUtils.isEmpty(link)) {
            if (isNormalLink) {
                Utility.openNormalLink(requireActivity(), link)
            } else {
                Utility.openSocialLink(requireActivity(), link)
            }
        }
    }

    internal fun playPauseManagement() {
        if (isVideoPlaying) {
            isVideoPlaying = false
            pauseCurrentVideo(false)
        } else {
            if (customStartTimer != null) {
                customStartTimer?.cancel()
                customStartTimer = null
            }
            isVideoPlaying = true
            playCurrentVideo()
        }
        updatePlayPauseIcon()
    }

    internal fun playPauseManagementForClickablePost() {
        if (isVideoPlaying) {
            isVideoPlaying = false
            pauseCurrentVideo(false)
        } else {
            isVideoPlaying = true
            playCurrentVideo()
        }
        updateClickablePostPlayPauseIcon()
    }

    internal fun sendLinkClickEvent(
        messageModel: MessageModel,
        linksModel: LinksModel,
        linkOutModel: LinkOutModel?
    ) {
        val map = HashMap<String, Any>()
        map["content_id"] = messageModel.messageId ?: ""
        map["content_category"] = "loop"
        map["linkout_id"] = messageModel.linkOutsId ?: 0
        map["position"] = linksModel.position ?: 0
        map["no_of_links"] = linkOutModel?.links?.size ?: 0
        map["link"] = linksModel.link
        map["cta_button"] = if (linkOutModel != null && linkOutModel.isCTAEnabled) "Yes" else "No"
        map["thumbnail"] = if (!TextUtils.isEmpty(linksModel.image)) "Yes" else "No"
        map["text"] = if (!TextUtils.isEmpty(linksModel.title)) "Yes" else "No"
        map["event_record_screen"] = "feed_profile"
        map["event_target_screen"] = "web"
        GenuInApplication.getInstance().sendEventLogs("Link Clicked", map)
    }

    internal fun showAdLinkOutPreview(messageModel: MessageModel?) {
        val adLinkOut = messageModel?.adConfigModel?.adLinkOut
        adLinkOutPreviewCard()?.visibility = View.VISIBLE
        adLinkOutPreviewCard()?.alpha = 0f
        adLinksRecyclerView()?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adLinksRecyclerView()?.adapter = activity?.let {
            LinksPreviewAdapter(
                it,
                adLinkOut?.links,
                false,
                true,
                FeedProfileFragmentShowAdLinkOutPreviewClosure1x1(this, messageModel)
            )
        }
        // Fade the preview in
        adLinkOutPreviewCard()?.animate()?.alpha(1f)?.setDuration(500L)
            ?.setListener(FeedProfileFragmentShowAdLinkOutPreviewClosure2(this))
    }

}
