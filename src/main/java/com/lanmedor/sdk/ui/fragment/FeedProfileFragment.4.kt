package com.lanmedor.sdk.ui.fragment

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.FeedActivity
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.InterruptProfileCompletionManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.common.VolumeObserver
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.EditPostEvent
import com.lanmedor.sdk.data.eventbus.MessageUpdateEvent
import com.lanmedor.sdk.data.eventbus.MuteViaFocusLossEvent
import com.lanmedor.sdk.data.eventbus.WalletPointsEvent
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.viewmodel.WalletManager
import com.lanmedor.sdk.databinding.FragmentFeedProfileBinding
import com.lanmedor.sdk.ui.activity.ViewProfileActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.CustomMaterialButton
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.SparkView
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Timer
import org.greenrobot.eventbus.Subscribe

class FeedProfileFragment : Fragment(), DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, View.OnClickListener {
    private var _binding: FragmentFeedProfileBinding? = null
    private val binding get() = _binding!!
    private var reportDialog: BottomSheetDialog? = null
    private var communityId: String = ""
    private var userName: String = ""
    private var currentTab: Int = 0
    private var feedAdapter: FeedRTAdapter? = null
    private var isOwnProfile: Boolean = false
    private lateinit var feedViewPager: DiscreteScrollView
    var currentPosition: Int = -1
    private var currentPosition2: Int = 0

    var tooltip: SimpleTooltip? = null
    private var handler2: Handler? = null
    val profileFeeds = ArrayList<Any>()
    private var isVideoPlaying: Boolean = false
    private var isFeedLoaded: Boolean = false
    private var touchStartY: Float = 0f
    private var isFirstLoad: Boolean = false
    private var bottomSheetView: View? = null
    private var moreOptionsSheet: BottomSheetDialog? = null
    private var volumeObserver: VolumeObserver? = null

    private var customStartTimer: CountDownTimer? = null

    @Subscribe
    fun onEditPostEvent(event: EditPostEvent) {
        activity?.runOnUiThread {
            handleEditPostEvent(event, this)
        }
    }

    @Subscribe
    fun onMessageDelete(messageUpdateEvent: MessageUpdateEvent) {
        activity?.runOnUiThread {
            handleMessageDeleted(messageUpdateEvent, this)
        }
    }

    @Subscribe
    fun onMuteViaFocusLoss(event: MuteViaFocusLossEvent) {
        activity?.runOnUiThread {
            handleFocusGained(this)
        }
    }

    override fun onPause() {
        pauseCurrentVideo(false)

        customStartTimer?.cancel()
        customStartTimer = null

        isFeedLoaded = true
        super.onPause()
    }


    override fun onResume() {
        super.onResume()
        isFeedLoaded = false

        if (activity !is FeedActivity && context is ViewProfileActivity) {
            if (activity is FeedActivity) {
                if ((activity as FeedActivity).shouldVideoPlay() && isCurrentVisibleFragment()
                    && ((activity as FeedActivity).currentIndex == currentTab)) {
                    if(isVisible){

                        playOrRestoreCurrentVideo()

                    }
                }
            } else if (activity is ViewProfileActivity) {
                if ((activity as ViewProfileActivity).shouldVideoPlay() && isVisible) {

                    playOrRestoreCurrentVideo()
                }
            }
        }
    }

    @Subscribe
    fun onWalletRewardsUpdated(event: WalletPointsEvent) {
        activity?.runOnUiThread {
            updateWalletBalance(this, event)
        }
    }

    override fun onScroll(scrollPosition: Float, currentIndex: Int, newIndex: Int, currentHolder: RecyclerView.ViewHolder?, newCurrent: RecyclerView.ViewHolder?) {
        Utility.showLog("Scroll", scrollPosition.toString()+" "+currentIndex+" "+newIndex)
    }

    override fun onScrollStart(currentItemHolder: RecyclerView.ViewHolder, adapterPosition: Int) {
        Utility.clearTapIconAnimation(binding.ivTapIcon)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        touchStartY =
            Utility.dpToPx(54f, context)
        volumeObserver = VolumeObserver(
            requireContext(),
            Handler(Looper.getMainLooper()),
            FeedProfileFragmentPrepareVolumeObserverClosure(this)
        )

        context?.contentResolver?.registerContentObserver(
            android.provider.Settings.System.CONTENT_URI,
            true,
            volumeObserver!!
        )

        registerResultLaunchers()

        binding.llBack.setOnClickListener(this)
        binding.tutorialRepost.setOnClickListener(this)
        binding.cvWallet.setOnClickListener(this)
        binding.llClickablePostMuteUnMute.setOnClickListener(this)

        Timer().schedule(FeedProfileFragmentSetProgressForVideoClosure(this), 0L, 50L)

        if (WalletManager.isWalletEnabled && !WalletManager.isBrandProfile && SDKSettings.canPerformLockedAction(requireContext())) {
            binding.cvWallet.visibility = View.VISIBLE
            binding.tvWalletAmount.text = Utility.formatBalance(WalletManager.getWalletModel()?.currentBalance ?: 0.0)
        }

        if (isOwnProfile) {
            binding.tvFeedHeader.text = activity?.resources?.getString(R.string.your_posts)
        } else {
            binding.tvFeedHeader.text = activity?.resources?.getString(R.string.other_user_posts)?.let { String.format(it, userName) }
        }
        fetchProfileFeed(communityId)
    }

    fun openBottomSheetDialog() {
        try {
            bottomSheetView = layoutInflater.inflate(R.layout.alert_more_options, null)

            val txtReport = bottomSheetView?.findViewById<TextView>(R.id.txtReport)
            val tvRTDetails = bottomSheetView?.findViewById<TextView>(R.id.tvRTDetails)
            val viewDivider = bottomSheetView?.findViewById<View>(R.id.viewDivider)
            val tvDownloadVideo = bottomSheetView?.findViewById<TextView>(R.id.tvDownloadVideo)
            val viewDividerDownload = bottomSheetView?.findViewById<View>(R.id.viewDividerDownload)
            val txtDelete = bottomSheetView?.findViewById<TextView>(R.id.txtDelete)
            val viewDividerDelete = bottomSheetView?.findViewById<View>(R.id.viewDividerDelete)
            val tvEditPost = bottomSheetView?.findViewById<CustomTextView>(R.id.tvEditPost)
            val viewDividerEditPost = bottomSheetView?.findViewById<View>(R.id.viewDividerEditPost)
            val cardCancel = bottomSheetView?.findViewById<CardView>(R.id.cardCancel)
            val data: ExploreViewModel = profileFeeds[feedViewPager.currentItem] as ExploreViewModel

            if (data.type == ExploreVideoType.LOOP || data.type == ExploreVideoType.CLICKABLE_POST) {
                val daobjj: LoopsModel = data.obj as LoopsModel

                val indexToFind = if (daobjj.messages != null) daobjj.messages!!.size - 1 else 0
                val messageModel = daobjj.messages?.get(indexToFind)

                tvRTDetails?.visibility = View.VISIBLE
                if (SDKSettings.canPerformLockedAction(requireContext())) {
                    viewDivider?.visibility = View.VISIBLE
                    if (daobjj.ownerId != null && daobjj.ownerId.equals(loggedInUserId, true)) {
                        tvDownloadVideo?.visibility= View.VISIBLE
                        viewDividerDownload?.visibility = View.VISIBLE
                        txtReport?.visibility = View.GONE

                        if (messageModel?.repostModel != null) {
                            tvEditPost?.visibility = View.GONE
                            viewDividerEditPost?.visibility = View.GONE
                        } else {
                            tvEditPost?.visibility = View.VISIBLE
                            viewDividerEditPost?.visibility = View.VISIBLE
                        }
                    } else {
                        txtReport?.visibility = View.VISIBLE
                        tvDownloadVideo?.visibility= View.GONE
                        viewDividerDownload?.visibility = View.GONE

                        tvEditPost?.visibility = View.GONE
                        viewDividerEditPost?.visibility = View.GONE
                    }

                    feedAdapter?.let {
                        if (it.isDeleteVideoEnable(data)) {
                            txtDelete?.visibility = View.VISIBLE
                            if (txtReport?.visibility == View.VISIBLE) {
                                viewDividerDelete?.visibility = View.VISIBLE
                            }
                        }
                    }
                } else {
                    txtReport?.visibility = View.GONE
                }
            }

            tvEditPost?.setOnClickListener { v->
                onEditPostClick(this, data, v)
            }

            tvRTDetails?.setOnClickListener { v ->
                openLoopDetails(this, data, v)
            }

            cardCancel?.setOnClickListener {v ->
                onMoreOptionsCancelClick(this, v)
            }

            txtReport?.setOnClickListener {v->
                onReportVideoClicked(this, v)
            }

            tvDownloadVideo?.setOnClickListener {v->
                onDownloadClick(this, data, v)
            }

            txtDelete?.setOnClickListener {v->
                onOptionViewClick(this, v)
            }

            moreOptionsSheet = BottomSheetDialog(activity as Context, R.style.BottomSheetDialogStyle)

            moreOptionsSheet?.setContentView(bottomSheetView as View)
            moreOptionsSheet?.setCancelable(true)
            moreOptionsSheet?.setOnCancelListener { dialog ->
                onMoreOptionsDismiss(this, dialog)
            }
            moreOptionsSheet?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openBottomSheetDialogForReport() {
        bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_report_video, null)
        val radioGroup = bottomSheetView?.findViewById<RadioGroup>(R.id.radioGroup)
        val btnContinue = bottomSheetView?.findViewById<CustomMaterialButton>(R.id.btnContinue)
        btnContinue?.setEnableDisable(false)

        radioGroup?.setOnCheckedChangeListener { group, checkedId ->
            enableSubmitButton(
                btnContinue,
                group,
                checkedId
            )
        }

        btnContinue?.setOnClickListener {v->
            submitReport(this, radioGroup, v)
        }

        reportDialog = BottomSheetDialog(activity as Context, R.style.AppBottomSheetDialogTheme)
        reportDialog?.setContentView(bottomSheetView as View)
        reportDialog?.setCancelable(true)
        reportDialog?.setOnCancelListener { dialog ->
            onReportDialogClosed(this, dialog)
        }
        reportDialog?.show()
    }

    fun getLinkOutPreviewView2(): RecyclerView {
        return feedViewPager.findViewWithTag<RecyclerView>("rv_link_out_preview" +feedViewPager.currentItem)
    }

    fun pauseCurrentVideo(isFragmentSwitch: Boolean) {
        if (isFragmentSwitch)
            isFeedLoaded = true
        Utility.showLog("Tag", "Video paused")
        val pvTarget = getTextureVideoView(feedViewPager.currentItem)
        if (pvTarget != null && pvTarget.player != null) {
            pvTarget.player?.playWhenReady = false
            GenuinAudioManager.manageAudioFocus(false)
        }
    }
    fun playCurrentVideo(isFragmentSwitch: Boolean) {
        if (isFragmentSwitch)
            isFeedLoaded = false
        val pvTarget = getTextureVideoView(feedViewPager.currentItem)
        if (isCurrentVisibleFragment() && isVideoPlaying &&
            !InterruptProfileCompletionManager.isInterruptionFlowActive
            && pvTarget != null && pvTarget.player != null
        ) {
            pvTarget.player?.playWhenReady = true
            GenuinAudioManager.manageAudioFocus(true)
        }

        try {
            if (profileFeeds.isNotEmpty()) {
                val data: ExploreViewModel = profileFeeds[feedViewPager.currentItem] as ExploreViewModel
                if (data.type == ExploreVideoType.LOOP) {
                    updateMuteState(false)
                } else if (data.type == ExploreVideoType.CLICKABLE_POST) {
                    applyMuteState(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getSparkView(): SparkView {
        return feedViewPager.findViewWithTag<SparkView>("ll_spark" +feedViewPager.currentItem)
    }
}
