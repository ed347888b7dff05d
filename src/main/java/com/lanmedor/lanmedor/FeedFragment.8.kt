package com.lanmedor.lanmedor

import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.DisplayPictureView
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.common.VolumeObserver
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.SparkContentType
import com.lanmedor.sdk.core.interfaces.AudioMuteUnMuteInterface
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.OnVideoDownload
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.WalletPointsEvent
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.CustomMaterialButton
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.greenrobot.eventbus.Subscribe

class FeedFragment : Fragment(), View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder?>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder?>, FeedViewModelListener, OnVideoDownload,
    AudioMuteUnMuteInterface, EndOfFeedSuggestionPagerEventListener, BrandListInterface, FeedMenuListInterface {
    private var contentView: View? = null
    private var headerView: View? = null

    private var discoverDialog: BottomSheetDialog? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var bottomSheetDialog2: BottomSheetDialog? = null

    private var activity: FragmentActivity? = null
    private var feedItems: ArrayList<ExploreViewModel>? = ArrayList()
    private var isTooltipVisible = false


    private var mainHandler2: Handler? = null
    private var isFeedRefreshing = false

    private var feedScrollView: DiscreteScrollView? = null

    private var headerImageView: ImageView? = null
    private var actionImageView: ImageView? = null
    private var titleTextView: TextView? = null
    private var subtitleTextView: TextView? = null
    private var displayPictureView: DisplayPictureView? = null

    private var feedAdapter: FeedRTAdapter? = null


    private var feedOptionsManager: FeedOptionsManager? = null

    private var loadingAnimation: LottieAnimationView? = null
    private var volumeObserver: VolumeObserver? = null

    override fun onSuccessfullyDownloadVideo() {
        Utility.printErrorLog("download successfully")
        Utility.showToast(activity?.applicationContext, resources.getString(R.string.video_save_to_gallery))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        volumeObserver =
            VolumeObserver(
                requireContext(),
                Handler(Looper.getMainLooper())
            ) {
                activity?.runOnUiThread {
                    if (!isFeedRefreshing && volumeObserver != null) {
                        if (it == 0) {
                            if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.UNMUTED) {
                                muteAudio(false)
                            }
                        }
                        else {
                            if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED
                                || GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
                                unmuteCurrentItem()
                            }
                        }
                    }
                }
            }
        requireContext().contentResolver?.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            volumeObserver!!
        )
    }

    @Subscribe
    fun onWalletRewardsUpdated(event: WalletPointsEvent) {
        activity?.runOnUiThread { onWalletPointsEvent(this, event) }
    }

    override fun onWatchAgainClicked() {
        if (feedOptionsManager?.feedMenuPosition ?: 0 != 1000) {
            val dataObj = FeedViewModel.getInstance()?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
            if (dataObj != null) {
                if (dataObj.apiStatus != FeedViewModel.APIStatus.IN_PROGRESS) {
                    dataObj.feedItems.clear()
                    dataObj.pageSession = ""
                    isTooltipVisible = true
                    FeedViewModel.getInstance()
                        ?.feedForMenuItem(activity, feedOptionsManager?.feedMenuPosition ?: 0, true, true)
                    feedItems?.clear()
                    feedAdapter = null
                    bindFeedAdapter(0)
                    loadingAnimation?.visibility = View.VISIBLE
                }
            }
            GenuInApplication.instance.sendEventLogs("Watch Again Clicked", hashMapOf("event_record_screen" to "feed", "event_target_screen" to "none"))
        }
    }

    fun openBottomSheetDialog() {
        try {
            val viewSheet =
                layoutInflater.inflate(R.layout.alert_more_options, null)

            val txtReport = viewSheet?.findViewById<TextView>(R.id.txtReport)
            val txtNotInterested = viewSheet?.findViewById<TextView>(R.id.txtNotInterested)
            val viewDividerNotInterested = viewSheet?.findViewById<View>(R.id.viewDividerNotInterested)
            val tvRTDetails = viewSheet?.findViewById<TextView>(R.id.tvRTDetails)
            val viewDivider = viewSheet?.findViewById<View>(R.id.viewDivider)

            val tvDownload = viewSheet?.findViewById<TextView>(R.id.tvDownloadVideo)
            val viewDividerDownload = viewSheet?.findViewById<View>(R.id.viewDividerDownload)
            val txtDelete = viewSheet?.findViewById<TextView>(R.id.txtDelete)
            val viewDividerDelete = viewSheet?.findViewById<View>(R.id.viewDividerDelete)

            val tvEditPost = viewSheet.findViewById<CustomTextView>(R.id.tvEditPost)
            val viewDividerEditPost = viewSheet.findViewById<View>(R.id.viewDividerEditPost)

            val cardCancel = viewSheet.findViewById<CardView>(R.id.cardCancel)

            // Handle visibility of respective options based on users
            val data: ExploreViewModel = feedItems?.get(feedScrollView?.currentItem!!)!!
            if (SDKSettings.isLoggedIn(requireContext())) {
                if (feedAdapter != null && feedAdapter!!.isDeleteVideoEnable(data)) {
                    txtDelete?.visibility = View.VISIBLE
                    viewDividerDelete?.visibility = View.VISIBLE
                } else {
                    txtNotInterested?.visibility = View.VISIBLE
                    viewDividerNotInterested?.visibility = View.VISIBLE
                }
            }
            if (data.type == ExploreVideoType.LOOP || data.type == ExploreVideoType.CLICKABLE_POST){
                tvRTDetails?.visibility = View.VISIBLE
                viewDivider?.visibility = View.VISIBLE
                val obj: LoopsModel = data.obj as LoopsModel
                var messageModel: MessageModel? = null
                if (obj.messages != null){
                    messageModel = obj.messages?.get(obj.messages?.size!! - 1)
                }
                if (obj.ownerId != null && obj.ownerId.equals(getUserId(), true)){
                    tvDownload?.visibility = View.VISIBLE
                    if (messageModel?.repostModel == null) {
                        tvEditPost.visibility = View.VISIBLE
                        viewDividerEditPost.visibility = View.VISIBLE
                    }else {
                        tvEditPost.visibility= View.GONE
                        viewDividerEditPost.visibility = View.GONE
                    }
                    viewDividerDownload?.visibility = View.VISIBLE
                    txtReport?.visibility = View.GONE
                }else{
                    txtReport?.visibility = View.VISIBLE
                    tvDownload?.visibility = View.GONE
                    viewDividerDownload?.visibility = View.GONE
                    tvEditPost.visibility= View.GONE
                    viewDividerEditPost.visibility = View.GONE
                }
            }
            cardCancel?.setOnClickListener { view ->
                onMoreOptionCancelClicked(this, view) }
            txtReport?.setOnClickListener { view ->
                onReportClicked(this, view) }
            tvRTDetails?.setOnClickListener { view ->
                openLoopDetails(this, data, view) }
            tvDownload?.setOnClickListener { view ->
                onDownloadClicked(this, data, view) }
            txtDelete?.setOnClickListener { view ->
                onMoreOptionsActionClick(this, view) }
            tvEditPost?.setOnClickListener { view ->
                onEditLoopClicked(this, data, view) }
            val item: ExploreViewModel = feedItems?.get(feedScrollView?.currentItem!!)!!
            var type = 0
            var text_id = ""
            if (item.type == ExploreVideoType.LOOP || item.type == ExploreVideoType.CLICKABLE_POST) {
                val objectLoops: LoopsModel = item.obj as LoopsModel
                if (objectLoops.messages != null && objectLoops.messages!!.size > 0) {
                    text_id = objectLoops.messages!!.get(objectLoops.messages!!.size - 1).messageId ?: ""
                }
                type = SparkContentType.CONVERSATION_VIDEO.value
            }
            var isNotInterested = false
            val listNotInterested = SharedPrefUtils.getArrayPrefs(activity, "not_interested_list")
            if (listNotInterested.contains(text_id)) {
                // Already marked as not interested, so offer undo
                isNotInterested = true
                txtNotInterested?.text = activity?.resources?.getString(R.string.undo_not_interested)
            }
            txtNotInterested?.setOnClickListener { view ->
                onNotInterestedConfirm(this, isNotInterested, text_id, type, view
                ) }
            bottomSheetDialog2 = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogStyle)
            bottomSheetDialog2?.setContentView(viewSheet)

            bottomSheetDialog2?.setCancelable(true)
            bottomSheetDialog2?.setOnCancelListener { dialogInterface ->
                onMoreOptionsCancel(this, dialogInterface)
            }
            bottomSheetDialog2?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openBottomSheetDialogForPrivacyOptions(pos: Int) {
        pauseCurrentVideo(false)
        val view = activity?.layoutInflater?.inflate(R.layout.bottom_sheet_privacy_options, null)
        var rlEveryOne: RelativeLayout? = null
        var rlUnlisted: RelativeLayout? = null
        var ivEveryOne: ImageView? = null
        var ivUnlisted: ImageView? = null
        var tvUnlisted: TextView? = null
        var tvWhoCanSee: TextView? = null
        rlEveryOne = view?.findViewById(R.id.rlEveryOne)
        rlUnlisted = view?.findViewById(R.id.rlUnlisted)
        ivEveryOne = view?.findViewById(R.id.ivEveryOne)
        ivUnlisted = view?.findViewById(R.id.ivUnlisted)
        tvUnlisted = view?.findViewById(R.id.tvUnlisted)
        tvWhoCanSee = view?.findViewById(R.id.tvWhoCanSee)
        val data: ExploreViewModel = feedItems?.get(pos)!!
        if (data.type == ExploreVideoType.LOOP || data.type == ExploreVideoType.CLICKABLE_POST) {
            val obj: LoopsModel = data.obj as LoopsModel
            tvWhoCanSee?.setText(resources.getString(R.string.who_can_see_this_loop))
            tvUnlisted?.setText(resources.getString(R.string.unlisted_desc_rt))
            if (obj.settings != null && obj.settings?.discoverable == false) {
                ivEveryOne?.setImageResource(R.drawable.ic_untick)
                ivUnlisted?.setImageResource(R.drawable.ic_tick)
            } else {
                ivEveryOne?.setImageResource(R.drawable.ic_tick)
                ivUnlisted?.setImageResource(R.drawable.ic_untick)
            }
        }
        rlEveryOne?.setOnClickListener { view ->
            onMakeDiscoverableClicked(this, data, view) }
        rlUnlisted?.setOnClickListener { view ->
            onDialogOkClicked(this, view) }

        discoverDialog = BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme)
        if (view != null) {
            discoverDialog?.setContentView(view)
            discoverDialog?.setCancelable(true)
            discoverDialog?.setOnCancelListener { dialogInterface -> resumeAfterDialogClose(this, dialogInterface) }
            discoverDialog?.show()
        }
    }

    fun openBottomSheetDialogForReport() {
        val viewSheet: View = layoutInflater.inflate(R.layout.bottom_sheet_report_video, null)
        val reportUserIvClose = viewSheet.findViewById<ImageView>(R.id.report_user_iv_close)
        val radioGroup = viewSheet.findViewById<RadioGroup>(R.id.radioGroup)
        val btnContinue = viewSheet.findViewById<CustomMaterialButton>(R.id.btnContinue)
        btnContinue.setEnableDisable(false)
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            updateButtonState(
                btnContinue,
                group,
                checkedId
            )
        }
        btnContinue.setOnClickListener { view ->
            onBottomSheetResumeClick(this, radioGroup, viewSheet, view) }
        reportUserIvClose.setOnClickListener { view ->
            onReportCloseClicked(this, view) }


        bottomSheetDialog = BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme)
        bottomSheetDialog?.setContentView(viewSheet)
        bottomSheetDialog?.setCancelable(true)
        bottomSheetDialog?.setOnCancelListener { dialogInterface ->
            onReportDialogClosed(this, dialogInterface)
        }
        bottomSheetDialog?.show()
    }

    fun getRepostIcon(): ImageView? {
        return feedScrollView!!.findViewWithTag<ImageView>("ll_repost" + feedScrollView!!.currentItem)
    }

    private var idleTimer: CountDownTimer? = null


    fun pauseCurrentVideo(isFragmentSwitch: Boolean) {
        if (feedScrollView != null) {
            if (idleTimer != null) {
                idleTimer?.cancel()
            }
            Utility.showLog("Tag","Video paused")

            val textureVideoView = getTextureVideoView(feedScrollView!!.currentItem)
            if (textureVideoView != null) {
                if (textureVideoView.player != null) {
                    textureVideoView.player?.playWhenReady = false
                    Utility.showLog("Tag","Video paused $feedOptionsManager?.feedMenuPosition ?: 0")
                }
            }
        }
    }


    fun pauseFeed() {
        pauseCurrentVideo(false)
        cancelCustomStartTimer()
        isFeedRefreshing = true
    }


}
