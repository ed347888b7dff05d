package com.lanmedor.sdk.ui.fragment

import android.content.DialogInterface
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.InterruptProfileCompletionManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.CommunityMemberRole
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.FeedCommentCountEvent
import com.lanmedor.sdk.data.eventbus.WalletPointsEvent
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.GroupModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.ui.adapter.FeedLoopAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.lanmedor.sdk.ui.customview.CustomImageView
import com.lanmedor.sdk.ui.customview.CustomMaterialButton
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.SparkView
import com.lanmedor.sdk.ui.customview.liquidrefreshlayout.LiquidRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.greenrobot.eventbus.Subscribe

class FeedLoopFragment : Fragment(), DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>,
    View.OnClickListener, LiquidRefreshLayout.LiquidPullCallback {

    var feedViewPager: DiscreteScrollView? = null
    private var feedAdapter: FeedLoopAdapter? = null

    private var loopDrawerDialog: BottomSheetDialog? = null
    var isDrawerOpening = false
    var isFragmentDetached = false
    var hasUnseenPosts = false
    var hasNewPosts = false
    var isPaused = false
    private var deleteConfirmDialog: BottomSheetDialog? = null
    private var reportDialog: BottomSheetDialog? = null
    private var repostTooltipTimer: CountDownTimer? = null
    var chatId: String? = null
    var messageId: String? = null
    var deviceId: String? = null
    var group: GroupModel? = null
    private var initialPosition = 0
    private var selectedPosition = -1
    var pageIndex = 0
    var hostActivity: FragmentActivity? = null
    var rootView: View? = null
    private var isAutoPlayEnabled = false
    private var isLinkOutDisplayed = false
    private var communityModel: CommunityModel? = null
    private var bottomLayout2: LinearLayout? = null
    private var descriptionView: CustomTextView? = null
    private var subtitleText: CustomTextView? = null
    private var adCardView: CustomCardView? = null
    private var adLinkOutLayout: RelativeLayout? = null
    private var bottomBar2: RelativeLayout? = null
    private var balanceCard: CustomCardView? = null
    private var balanceText: CustomTextView? = null
    private var ctaCard: CustomCardView? = null
    private var ctaText: CustomTextView? = null

    private var overlayView: View? = null
    private var newPostsText: TextView? = null

    private var loopsModel: LoopsModel? = LoopsModel()
    var messageList = ArrayList<MessageModel>()
    var isPaused2 = false


    @Subscribe
    fun onWalletRewardsUpdated(event: WalletPointsEvent) {
        hostActivity?.runOnUiThread {
            handleWalletPointsEvent(this, event)
        }
    }


    fun openBottomSheetDialog() {
        try {
            val view: View = layoutInflater.inflate(R.layout.alert_more_options, null)
            val txtReport = view.findViewById<CustomTextView>(R.id.txtReport)
            val txtDelete = view.findViewById<CustomTextView>(R.id.txtDelete)
            val tvRTDetails = view.findViewById<CustomTextView>(R.id.tvRTDetails)
            val tvEditPost = view.findViewById<CustomTextView>(R.id.tvEditPost)
            val viewDividerEditPost = view.findViewById<View>(R.id.viewDividerEditPost)
            val viewDivider = view.findViewById<View>(R.id.viewDivider)
            val viewDividerDelete = view.findViewById<View>(R.id.viewDividerDelete)
            val tvDownloadVideo = view.findViewById<CustomTextView>(R.id.tvDownloadVideo)
            val viewDividerDownload = view.findViewById<View>(R.id.viewDividerDownload)
            val cardCancel = view.findViewById<CardView>(R.id.cardCancel)
            tvRTDetails.visibility = View.VISIBLE
            val selectedModel = messageList[feedViewPager?.getCurrentItem()!!]
            if (selectedModel.owner == null || group == null) {
                return
            }
            if (SDKSettings.canPerformLockedAction(requireContext())) {
                viewDivider.visibility = View.VISIBLE
                val isOwner = selectedModel.owner?.userId.equals(userId, ignoreCase = true)
                if (isOwner) {
                    txtReport.visibility = View.GONE
                    tvDownloadVideo.visibility = View.VISIBLE
                    if (selectedModel.repostModel == null) {
                        tvEditPost.visibility = View.VISIBLE
                        viewDividerEditPost.visibility = View.VISIBLE
                    } else {
                        tvEditPost.visibility = View.GONE
                        viewDividerEditPost.visibility = View.GONE
                    }
                    viewDividerDownload.visibility = View.VISIBLE
                } else {
                    tvDownloadVideo.visibility = View.GONE
                    tvEditPost.visibility = View.GONE
                    viewDividerDownload.visibility = View.GONE
                    viewDividerEditPost.visibility = View.GONE
                }
                val isLeader = communityModel?.loggedInUserRole == CommunityMemberRole.LEADER.value
                val isModerator = communityModel?.loggedInUserRole == CommunityMemberRole.MODERATOR.value
                if (isOwner || isLoopOwner() || isLeader || isModerator) {
                    txtDelete.visibility = View.VISIBLE
                    if (txtReport.getVisibility() == View.VISIBLE) {
                        viewDividerDelete.visibility = View.VISIBLE
                    }
                }
            } else {
                txtReport.visibility = View.GONE
            }
            cardCancel.setOnClickListener { view1: View? ->
                onMoreOptionsDismissClick(
                    this,
                    view1
                )
            }
            txtReport.setOnClickListener { view1: View? ->
                onReportVideoClick(
                    this,
                    view1
                )
            }
            tvEditPost.setOnClickListener { view1: View? ->
                onEditPostClick(
                    this,
                    view1
                )
            }
            tvRTDetails.setOnClickListener { view1: View? ->
                onMoreOptionsCancelClick(
                    this,
                    view1
                )
            }
            tvDownloadVideo.setOnClickListener { view1: View? ->
                onDownloadClicked(
                    this,
                    selectedModel,
                    view1
                )
            }
            txtDelete.setOnClickListener { view1: View? ->
                onLoopCloseClick(
                    this,
                    view1
                )
            }
            loopDrawerDialog = BottomSheetDialog(
                requireContext(),
                R.style.BottomSheetDialogStyle
            )
            loopDrawerDialog!!.setContentView(view)
            loopDrawerDialog!!.setCancelable(true)
            loopDrawerDialog!!.setOnCancelListener { di: DialogInterface ->
                onMoreOptionsCancelled(
                    this,
                    di
                )
            }
            loopDrawerDialog!!.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun openBottomSheetDialogForPrivacyOptions() {
        pauseCurrentVideo(false)
        val viewLayouts = hostActivity?.layoutInflater?.inflate(R.layout.bottom_sheet_privacy_options, null)
        val rlEveryOne = viewLayouts?.findViewById<RelativeLayout>(R.id.rlEveryOne)
        val rlUnListed = viewLayouts?.findViewById<RelativeLayout>(R.id.rlUnlisted)
        val ivEverOne = viewLayouts?.findViewById<CustomImageView>(R.id.ivEveryOne)
        val ivUnlisted = viewLayouts?.findViewById<CustomImageView>(R.id.ivUnlisted)
        val tvUnListed = viewLayouts?.findViewById<CustomTextView>(R.id.tvUnlisted)
        val tvWhoCanSee = viewLayouts?.findViewById<CustomTextView>(R.id.tvWhoCanSee)
        tvWhoCanSee?.text = resources.getString(R.string.who_can_see_this_loop)
        tvUnListed?.text = resources.getString(R.string.unlisted_desc_rt)
        val settings = loopsModel?.settings
        if (settings != null && settings.discoverable == false) {
            ivEverOne?.setImageResource(R.drawable.ic_untick)
            ivUnlisted?.setImageResource(R.drawable.ic_tick)
        } else {
            ivEverOne?.setImageResource(R.drawable.ic_tick)
            ivUnlisted?.setImageResource(R.drawable.ic_untick)
        }
        rlEveryOne?.setOnClickListener { view -> onDiscoverableToggled(this, view) }
        rlUnListed?.setOnClickListener { view -> onLoopDrawerCancelClick(this, view) }
        reportDialog = BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme)
        if (viewLayouts!=null) {
            reportDialog!!.setContentView(viewLayouts)
            reportDialog!!.setCancelable(true)
            reportDialog!!.setOnCancelListener { di -> onDialogDismissPlayback(this, di) }
            reportDialog!!.show()
        }
    }

    fun openBottomSheetDialogForReport() {
        val view: View = layoutInflater.inflate(R.layout.bottom_sheet_report_video, null)
        val radioGroup = view.findViewById<RadioGroup>(R.id.radioGroup)
        val btnContinue = view.findViewById<CustomMaterialButton>(R.id.btnContinue)
        btnContinue.setEnableDisable(false)
        radioGroup.setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
            enableReportButton(
                btnContinue,
                group,
                checkedId
            )
        }
        btnContinue.setOnClickListener { view1: View? ->
            submitReport(
                this,
                radioGroup,
                view,
                view1
            )
        }
        deleteConfirmDialog = BottomSheetDialog(
            requireContext(),
            R.style.AppBottomSheetDialogTheme
        )
        deleteConfirmDialog!!.setContentView(view)
        deleteConfirmDialog!!.setCancelable(true)
        deleteConfirmDialog!!.setOnCancelListener { di: DialogInterface ->
            onReportVideoDismiss(
                this,
                di
            )
        }
        deleteConfirmDialog!!.show()
    }

    fun getRepostIcon(): ImageView? {
        return feedViewPager?.findViewWithTag("ll_repost" + feedViewPager?.getCurrentItem())
    }

    fun pauseCurrentVideo(isFragmentSwitch: Boolean) {
        if (isFragmentSwitch) isPaused = true
        val position = feedViewPager?.getCurrentItem()
        val textureVideoView = getTextureVideoView(position!!)
        if (textureVideoView != null && textureVideoView.getPlayer() != null) {
            val player = textureVideoView.getPlayer()
            player?.setPlayWhenReady(false)
            GenuinAudioManager.manageAudioFocus(false)
        }
    }

    fun playCurrentVideo(isFragmentSwitch: Boolean) {
        if ((feedViewPager?.getCurrentItem()?:0) == -1) return
        if (isFragmentSwitch) isPaused = false
        val position = feedViewPager?.getCurrentItem()
        val textureVideoView = getTextureVideoView(position!!)
        if (isTopOfBackStack() && isPaused2 && !InterruptProfileCompletionManager.isInterruptionFlowActive()) {
            if (textureVideoView != null && textureVideoView.getPlayer() != null) {
                val player = textureVideoView.getPlayer()
                player?.setPlayWhenReady(true)
                GenuinAudioManager.manageAudioFocus(true)
            }
        }
        if (TextUtils.isEmpty(messageList[feedViewPager?.getCurrentItem()?:0].clickableURL)) {
            updateMuteState(false)
        } else {
            applyMuteState(false)
        }
    }

    fun getAdLinkOutsLayout(): RelativeLayout? {
        return feedViewPager?.findViewWithTag("rl_ad_linkOuts" + feedViewPager?.getCurrentItem())
    }

    fun getAdLinkOutPreviewList(): RecyclerView? {
        return feedViewPager?.findViewWithTag("rv_ad_link_out_preview" + feedViewPager?.getCurrentItem())
    }

    fun getLinkOutPreviewList(): RecyclerView? {
        return feedViewPager?.findViewWithTag("rv_link_out_preview" + feedViewPager?.getCurrentItem())
    }

    fun shareClickManage() {
        if (messageList.size == 0) {
            return
        }
        val shareURL = messageList[feedViewPager?.getCurrentItem()?:0].shareURL
        if (!TextUtils.isEmpty(shareURL)) {
            Utility.shareVideoLink(
                hostActivity,
                shareURL,
                messageList[feedViewPager?.getCurrentItem()?:0].messageId,
                "loop",
                "feed_loop"
            )
        }
    }

    fun getShimmerFiller(): ShimmerFrameLayout? {
        return feedViewPager?.findViewWithTag("shimmer_filler" + feedViewPager?.getCurrentItem())
    }

    fun getSparkView(): SparkView? {
        return feedViewPager?.findViewWithTag("ll_spark" + feedViewPager?.getCurrentItem())
    }

    fun getSparkCountView(): TextView? {
        return feedViewPager?.findViewWithTag("tv_spark" + feedViewPager?.getCurrentItem())
    }

    fun getCtaTextView(): TextView? {
        return feedViewPager?.findViewWithTag("tv_cta_text" + feedViewPager?.getCurrentItem())
    }

    fun getVideoUnavailableLayout(): LinearLayout? {
        return feedViewPager?.findViewWithTag(
            "ll_video_unavailable" + feedViewPager?.getCurrentItem(),
        )
    }

    // On-screen vertical center of the current video, measured below the status bar.
    fun getPlaybackCenterY(): Int {
        val textureVideoView = getTextureVideoView(feedViewPager?.getCurrentItem()?:0)
        val viewHeight = textureVideoView?.getHeight() ?: 0
        val location = IntArray(2)
        textureVideoView?.getLocationOnScreen(location)
        return location[1] + viewHeight / 2 - Utility.getStatusBarHeight(hostActivity)
    }

    fun getWhoCanSeeLayout(): LinearLayout? {
        return feedViewPager?.findViewWithTag("who_can_see_ll" + feedViewPager?.getCurrentItem())
    }

    fun dismissUnwatchedVideosCount() {
        if (!hasNewPosts && !hasUnseenPosts) return
        repostTooltipTimer?.cancel()
        // Slides the banner up by its own height plus the link-out bar's height.
        ViewCompat.animate(overlayView!!)
            .translationY(-(adLinkOutLayout!!.height + overlayView!!.height).toFloat())
            .setDuration(500)
            .setInterpolator(FastOutSlowInInterpolator())
            .setListener(DismissUnwatchedVideosCountListener(this))
            .start()
    }


    fun getSingleDescView(position: Int): TextView? {
        return feedViewPager?.findViewWithTag("tv_desc_single$position")
    }

    fun handleCommentCountEvent(fragment: FeedLoopFragment, event: FeedCommentCountEvent) {
        try {
            val model = fragment.messageList.firstOrNull { it.messageId == event.messageId }
            model?.noOfComments = event.count.toString()
            val position = fragment.messageList.indexOf(model)
            val tvCommentCount = fragment.feedViewPager?.findViewWithTag<TextView>("tv_comment_count$position")
            tvCommentCount?.text = Utility.formatNumber(event.count.toLong())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun scrollFeedTo(fragment: FeedLoopFragment, position: Int) {
        fragment.feedViewPager?.smoothScrollToPosition(position)
    }

    fun onDrawerDismissed(fragment: FeedLoopFragment, di: DialogInterface) {
        fragment.isDrawerOpening = false
    }

}
