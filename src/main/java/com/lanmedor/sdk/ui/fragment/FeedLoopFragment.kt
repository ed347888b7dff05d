package com.lanmedor.sdk.ui.fragment

import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.FeedActivity
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.DownloadVideo
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.common.VolumeObserver
import com.lanmedor.sdk.core.enums.CommunityMemberRole
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.GroupModel
import com.lanmedor.sdk.data.model.LinkOutModel
import com.lanmedor.sdk.data.model.LinksModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MembersModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.ui.activity.TranscriptionShareActivity
import com.lanmedor.sdk.ui.adapter.FeedLoopAdapter
import com.lanmedor.sdk.ui.adapter.LinksPreviewAdapter
import com.lanmedor.sdk.ui.adapter.LoopVideoDescRecyclerAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.lanmedor.sdk.ui.customview.CustomImageView
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.liquidrefreshlayout.LiquidRefreshLayout
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.android.material.bottomsheet.BottomSheetDialog

class FeedLoopFragment : Fragment(), DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, View.OnClickListener, LiquidRefreshLayout.LiquidPullCallback {
    private var progressBar: ProgressBar? = null
    private var isFragmentVisible = false
    private var closeImage: CustomImageView? = null
    private var feedScrollView: DiscreteScrollView? = null
    private var errorLayout: LinearLayout? = null
    private var refreshLayout: LiquidRefreshLayout? = null
    private var feedAdapter: FeedLoopAdapter? = null
    private var isMuted = false
    private var optionsDialog: BottomSheetDialog? = null
    private var isFromDeepLink = false
    private var lastClickTime: Long = 0
    private var isDescriptionExpanded = false
    private var startTime: Long = 0
    private var isLinkOutShown = false
    private var endTime: Long = 0
    private var descRecyclerView: RecyclerView? = null
    private var progressHandler: Handler? = null
    private var descAdapter: LoopVideoDescRecyclerAdapter? = null
    private var progressRunnable: Runnable? = null
    private var isScrolling = false
    private var isApiCalling = false
    private var isLoadingMore = false
    private var videoCount = 0
    private var isLastPage = false
    private var isAdShown = false
    private var isRefreshing = false
    private var isAdLinkOutShown = false
    private var touchDownX = 0f
    private var isJoinRequested = false
    private var touchDownY = 0f
    private var isDownloading = false
    private var isSwiping = false
    private var isVolumeChanged = false
    private var totalMessageCount = 0
    private var unreadMessageCount = 0
    private var moreOptionsDialog: BottomSheetDialog? = null
    private var profileClickListener: View.OnClickListener? = null
    private var reportDialog: BottomSheetDialog? = null
    private var videoTimer: CountDownTimer? = null
    private var tooltip: SimpleTooltip? = null
    private var cameraLauncher: ActivityResultLauncher<Intent>? = null
    private var loopId: String? = null
    private var unreadCountText: TextView? = null
    private var editLoopLauncher: ActivityResultLauncher<Intent>? = null
    private var fromScreen: String? = null
    private var videoStartTime: Long = 0
    private var downloadVideo: DownloadVideo? = null
    private var targetMessageId: String? = null
    private var videoWatchTime: Long = 0
    private var downloadPath: String? = null
    private var group: GroupModel? = null
    private var newPostsText: TextView? = null
    private var isDownloadCancelled = false
    private var viewType = 0
    private var repostLayout: LinearLayout? = null
    private var downloadProgress = 0
    private var shareLayout: LinearLayout? = null
    private var volumeObserver: VolumeObserver? = null
    private var previousPosition = 0
    private var likeCountText: TextView? = null
    internal var context: FragmentActivity? = null
    private var commentCountText: TextView? = null
    private var customStartTimer: CountDownTimer? = null
    private var rootView: View? = null
    private var repostCountText: TextView? = null
    private var isFirstLoad = false
    private var communityHeaderText: TextView? = null
    private var shareCountText: TextView? = null
    private var isDataLoaded = false
    private var loopNameText: TextView? = null
    private var viewCountText: TextView? = null
    private var repostIntroLayout: LinearLayout? = null
    private var linkOutLayout: LinearLayout? = null
    private var isCommunityLoop = false
    private var bottomLayout: RelativeLayout? = null
    private var muteImage: ImageView? = null
    private var isPrivateLoop = false
    private var actionsLayout: LinearLayout? = null
    private var muteLayout: LinearLayout? = null
    private var communityModel: CommunityModel? = null
    private var replyLayout: LinearLayout? = null
    private var playPauseImage: ImageView? = null
    private var communityId: String? = null
    private var joinText: CustomTextView? = null
    private var thumbnailImage: ImageView? = null
    private var followText: CustomTextView? = null
    private var linkOutHandler: Handler? = null
    private var joinCard: CustomCardView? = null
    internal var linkOutTimer: CountDownTimer? = null
    private var descriptionTranslationY = 0f
    private var headerLayout: RelativeLayout? = null
    private var adLinkOutTimer: CountDownTimer? = null
    private var overlayLayout: RelativeLayout? = null
    private var entryTime = 0
    private var subscribeCard: CustomCardView? = null
    private var scrollState = 0
    private var subscribeText: CustomTextView? = null
    private var loopDetailsApi: BaseAPIService? = null
    private var requestCard: CustomCardView? = null
    private var unreadMessagesApi: BaseAPIService? = null
    private var requestText: CustomTextView? = null
    private var messageDetailsApi: BaseAPIService? = null
    private var noDataView: View? = null
    private var actionApi: BaseAPIService? = null
    private var noDataText: TextView? = null
    private var selectedPosition = -1
    private var loopModel: LoopsModel? = LoopsModel()
    private var messages: ArrayList<MessageModel> = ArrayList()
    private val linkOutDelayMs = 200L
    private var pendingMessageId: String = ""
    // Number of message ids requested per message details call
    private var prefetchCount = 1
    private val messageCache = LinkedHashMap<String, MessageModel>()
    private val messageIdsToFetch = ArrayList<String?>()
    private val requestedMessageIds = ArrayList<String?>()
    private val viewedMessageIds = ArrayList<String>()
    private val seenMessageIds = ArrayList<String>()
    private val videoProgressMap = LinkedHashMap<String, Long>()
    private var lastPlayedMessageId: String = ""
    private var isVideoPlaying = true
    private var lastLinkOutMessageId: String = ""
    private val mainHandler = Handler(Looper.getMainLooper())

    private val pullReleaseRunnable = Runnable {
        onOverlayDismissed()
    }

    internal fun callGetMessageDetails(list: List<String>) {
        try {
            messageDetailsApi?.cancelCall()
            val map = HashMap<String, Any>()
            map["loop_id"] = loopId ?: ""
            messageDetailsApi = BaseAPIService(context, "feed/loop", true, map, list, FeedLoopFragmentCallGetMessageDetailsClosure(this), "GO_GET_DATA", false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun callGetUnreadMessageId() {
        try {
            val map = HashMap<String, Any>()
            map["chat_id"] = loopId ?: ""
            map["oldest_message_id"] = "true"
            if (unreadMessageCount == 0) {
                map["unread_message_count"] = "true"
            }
            unreadMessagesApi?.cancelCall()
            unreadMessagesApi = BaseAPIService(context, "conversation/unread_messages_info", true, map, FeedLoopFragmentCallGetUnreadMessageIdClosure(this), "GET_DATA", false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun callReadAllMessages() {
        val map = HashMap<String, Any>()
        map["chat_id"] = loopId ?: ""
        map["is_mark_all_messages_as_seen"] = "true"
        BaseAPIService(context, "conversation/message_ids", true, map, FeedLoopFragmentCallReadAllMessagesClosure(this), "GET_DATA", false)
    }

    internal fun dismissRepostTooltipIfVisible() {
        if (tooltip != null && tooltip!!.isShowing) {
            tooltip!!.dismiss()
        }
    }

    internal fun getVideoPosition(messageId: String?): Int {
        val size = messages.size
        for (i in 0 until size) {
            if (messageId.equals(messages[i].messageId, true)) {
                return i
            }
        }
        return -1
    }

    internal fun goToTranscriptionShare() {
        val intent = Intent(requireActivity(), TranscriptionShareActivity::class.java)
        val messageModel = loopModel?.latestMessages?.get(feedScrollView?.currentItem ?: 0)
        intent.putExtra("entryTime", entryTime)
        intent.putExtra("fromRecordScreen", "feed_loop")
        intent.putExtra("messageModel", messageModel)
        intent.putExtra("communityModel", communityModel)
        startActivity(intent)
    }

    internal fun isLinkOutPreviewVisible(): Boolean {
        return getLinkOutPreviewCard() != null && getLinkOutPreviewCard()?.visibility == View.VISIBLE
    }

    internal fun isLoopMember(): Boolean {
        return loopModel?.memberInfo != null
    }

    internal fun loopClickManage() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        if (feedScrollView != null && group != null && group?.members != null) {
            if (group?.members?.size == 0) {
                return
            }
            if (!TextUtils.isEmpty(group?.noOfVideos)) {
                val currentItem = feedScrollView?.currentItem
                openLoopDetails(currentItem!!)
            }
        }
    }

    internal fun manageLastVideoDelete() {
        val isLeader = communityModel?.loggedInUserRole == CommunityMemberRole.LEADER.value
        val isModerator = communityModel?.loggedInUserRole == CommunityMemberRole.MODERATOR.value
        if (!isLoopOwner() && !isLeader && !isModerator) {
            showMemberLastVideoDeleteDialog()
        } else {
            showAdminLastVideoDeleteDialog()
        }
    }

    internal fun openLink(link: String?, isNormalLink: Boolean) {
        if (!TextUtils.isEmpty(link)) {
            if (isNormalLink) {
                Utility.openNormalLink(context, link)
            } else {
                Utility.openSocialLink(context, link)
            }
        }
    }

    internal fun playPauseManagement() {
        if (isVideoPlaying) {
            isVideoPlaying = false
            pauseCurrentVideo(false)
        } else {
            customStartTimer?.let {
                it.cancel()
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

    internal fun postClickManage() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        if (messages.size != 0) {
            Utility.goToCameraForReply(context, loopModel, false, loopModel?.settings, loopModel?.community, false, "feed_loop")
        }
    }

    internal fun prepareMapForMessageDetails(): List<String> {
        requestedMessageIds.clear()
        var count = prefetchCount
        if (messageIdsToFetch.size < prefetchCount) {
            count = messageIdsToFetch.size
        }
        val list = ArrayList<String>()
        for (i in 0 until count) {
            list.add(messageIdsToFetch[i] ?: "")
            requestedMessageIds.add(messageIdsToFetch[i])
        }
        return list
    }

    internal fun redirectToProfile(member: MembersModel?) {
        pauseCurrentVideo(false)
        if (context is FeedActivity) {
            if (member?.brand != null) {
                Utility.openProfile(requireActivity(), member)
            } else if (member != null && parentFragment != null) {
                val transaction = parentFragment?.childFragmentManager?.beginTransaction()
                transaction?.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                val profileFragment = NewProfileFragment.newInstance(false, member.userId, viewType)
                transaction?.add(R.id.child_profile_fragment_container, profileFragment, "profile")
                transaction?.addToBackStack("profile")
                transaction?.commit()
            }
        } else {
            Utility.openProfile(requireActivity(), member)
        }
    }

    internal fun removeFillerCellIfExisting() {
        // A message with id "-102" is the placeholder cell shown before real data arrives
        if (messages.size > 0 && messages[0].messageId.equals("-102", true)) {
            messages.removeAt(0)
            feedAdapter = null
            messages.clear()
        }
    }

    internal fun repostVideoManagement() {
        if (!SharedPrefUtils.getBoolPreference(context, "is_shown_intro_repost")) {
            SharedPrefUtils.setBoolPreference(context, "is_shown_intro_repost", true)
            repostIntroLayout?.visibility = View.VISIBLE
            pauseCurrentVideo(false)
        } else {
            repostVideo()
        }
    }

    internal fun sendLinkClickEvent(messageModel: MessageModel, linksModel: LinksModel, linkOutModel: LinkOutModel?) {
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
        map["event_record_screen"] = "feed_loop"
        map["event_target_screen"] = "web"
        GenuInApplication.getInstance().sendEventLogs("Link Clicked", map)
    }

    internal fun setGroupInfo() {
        try {
            feedAdapter?.notifyItemRangeChanged(0, messages.size, "group_detail")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun setLoopCommunityHeader() {
        if (communityHeaderText != null && communityModel != null && !TextUtils.isEmpty(communityModel?.handle)) {
            communityHeaderText?.text = communityModel?.name
        }
    }

    internal fun showAdLinkOutPreview(messageModel: MessageModel?) {
        val adLinkOut = messageModel?.adConfigModel?.adLinkOut
        getAdLinkOutPreviewCard()?.visibility = View.VISIBLE
        getAdLinkOutPreviewCard()?.alpha = 0f
        getAdLinksRecyclerView()?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        getAdLinksRecyclerView()?.adapter = activity?.let {
            LinksPreviewAdapter(it, adLinkOut?.links, false, true, FeedLoopFragmentShowAdLinkOutPreviewClosure1x1(this, messageModel))
        }
        getAdLinkOutPreviewCard()?.animate()?.alpha(1f)?.setDuration(500L)?.setListener(FeedLoopFragmentShowAdLinkOutPreviewClosure2(this))
    }

    internal fun showAdLinkOuts(messageModel: MessageModel?) {
        adLinkOutTimer?.cancel()
        if (getAdLinkOutPreviewCard() != null) {
            adLinkOutTimer = FeedLoopFragmentShowAdLinkOutsClosure(this, messageModel)
            (adLinkOutTimer as CountDownTimer).start()
        }
    }
}
