package com.lanmedor.lanmedor

import android.app.Dialog
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.sdk.common.DisplayPictureView
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.InterruptProfileCompletionManager
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.GestureType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.interfaces.AudioMuteUnMuteInterface
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.OnVideoDownload
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.CommunityJoinUnJoinEvent
import com.lanmedor.sdk.data.eventbus.KSLoginFlowEvent
import com.lanmedor.sdk.data.eventbus.WalletPointsEvent
import com.lanmedor.sdk.data.model.BrandModel
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.data.viewmodel.SocketManager
import com.lanmedor.sdk.data.viewmodel.SwitchProfileManager
import com.lanmedor.sdk.data.viewmodel.WalletManager
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.lanmedor.sdk.ui.customview.CustomImageView
import com.lanmedor.sdk.ui.customview.ProfilePopupManager
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.android.material.bottomsheet.BottomSheetDialog

class FeedFragment : Fragment(), View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, FeedViewModelListener, OnVideoDownload, AudioMuteUnMuteInterface, EndOfFeedSuggestionPagerEventListener, BrandListInterface, FeedMenuListInterface{

    private var feedScrollView: DiscreteScrollView? = null
    private var activity: FragmentActivity? = null

    private var walletCard: CustomCardView? = null
    private var titleText: TextView? = null
    private var tapIconView: CustomImageView? = null

    private var relativeLayout: RelativeLayout? = null
    private var fragmentView: View? = null
    private var contentView: View? = null
    private var linearLayout: LinearLayout? = null
    private var constraintLayout: ConstraintLayout? = null
    private var textView: TextView? = null
    private var labelTextView: TextView? = null
    private var profilePictureView: DisplayPictureView? = null
    private var profilePopupManager: ProfilePopupManager? = null
    private var gestureTooltip: SimpleTooltip? = null
    private var feedOptionsManager: FeedOptionsManager? = null
    private var feedAdapter: FeedRTAdapter? = null
    private var feedLoadPending: Boolean = false
    private var pendingJoinCommunityId: String? = null
    private var postLoginState: Int = 0
    private var feedItems: MutableList<ExploreViewModel>? = ArrayList()
    private var interruptionCounter: Int = -1

    companion object

    fun onDialogDismissResume(fragment: FeedFragment, di: DialogInterface) {
        fragment.playCurrentVideo()
    }

    fun onDeleteLoopClick(errorDialog: Dialog, fragment: FeedFragment, view: View) {
        errorDialog.dismiss()
        //deleting a loop
        try{
            val feedItem = fragment.feedItems!![fragment.feedScrollView!!.currentItem]

            val parameters: MutableMap<String, Any?> = HashMap()
            parameters["chat_id"] = feedItem.feedId
            BaseAPIService(
                fragment.activity,
                "conversation",
                true,
                parameters,
                fragment.callDeleteLoop(feedItem),
                "DELETE_WITH_QUERY",
                true
            )
        }catch (e:Exception){
            Utility.showLogException(e)
        }
    }

    fun onBottomSheetDismissed(fragment: FeedFragment, di: DialogInterface){
        fragment.playCurrentVideo()
    }

    fun onBottomSheetResumeClick(fragment: FeedFragment, view: View) {
        fragment.bottomSheetDialog?.dismiss()
        fragment.playCurrentVideo()
    }

    fun onErrorDialogRetry(errorDialog: Dialog, fragment: FeedFragment, view: View) {
        errorDialog.dismiss()
        fragment.playCurrentVideo()
    }

    fun restoreNotInterested(
        fragment: FeedFragment,
        contentId: String,
        position: Int,
        view: View
    ) {
        fragment.sendNotInterested(contentId, position, false, 0, "", "")
        // save in shared prefs
        val notInterestedPostIds = SharedPrefUtils.getArrayPrefs(
            fragment.activity,
            "not_interested_list"
        )
        // remove if already present
        notInterestedPostIds.remove(contentId)
        SharedPrefUtils.setArrayPrefs(
            fragment.activity,
            "not_interested_list",
            notInterestedPostIds
        )
    }

    // Reloads the selected menu feed from its first page unless a load is already running
    fun refreshFeedForMenu(fragment: FeedFragment){
        if((fragment.feedOptionsManager?.feedMenuPosition ?: 0) != 1000){
            val feed = FeedViewModel.instance?.getViewModelBaseOnFeedId(fragment.feedOptionsManager?.feedMenuPosition ?: 0)
            if(feed != null && feed.apiStatus != FeedViewModel.APIStatus.IN_PROGRESS) {
                feed.feedItems.clear()
                feed.pageSession = ""
                fragment.feedLoadPending = false
                FeedViewModel.instance?.feedForMenuItem(
                    fragment.activity,
                    fragment.feedOptionsManager?.feedMenuPosition ?: 0,
                    true
                )
            }
        }
    }

    fun applyAudioMuteState(isMuteByAudioFocus: Boolean) {
        if (isMuteByAudioFocus) {
            if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED) {
                tapIconView?.let { Utility.showTapIconToast(it, com.lanmedor.sdk.R.drawable.ic_mute) }
            } else if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.UNMUTED) {
                tapIconView?.let { Utility.showTapIconToast(it, com.lanmedor.sdk.R.drawable.ic_unmute) }
            }
        }
        val position = feedScrollView!!.currentItem
        val textureVideoView = getTextureVideoView(position)
        if (textureVideoView != null) {
            if (textureVideoView.player != null) {
                textureVideoView.player!!.volume =
                    if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) 0f else 1f
            }
        }
        if (SDKSettings.tapBehaviorType() != TapBehaviorType.MUTE_UNMUTE) return

        //for current video
        val view = findMuteIcon(position)
        if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
            if (!isOverlayVisible()) {
                Handler(Looper.getMainLooper()).postDelayed({
                        updateAudioIcon(view)
                    }, 300)
            } else{
                view?.visibility = View.GONE
            }
        } else {
            view?.visibility = View.GONE
        }

        //for previous video icon
        try {
            var siblingView = findMuteIcon(position - 1)
            if (siblingView != null) {
                val viewType = feedItems?.get(position - 1)?.type
                if (viewType == ExploreVideoType.LOOP) {
                    siblingView.visibility = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }

            // for next video icon
            siblingView = findMuteIcon(position + 1)
            if (siblingView != null) {
                val viewType = feedItems?.get(position + 1)?.type
                if (viewType == ExploreVideoType.LOOP) {
                    siblingView.visibility = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        feedAdapter?.setMuted(GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS)

        if (isMuteByAudioFocus) {
            val status =
                if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) "Muted" else "Unmuted"
            logFeedEvent(status, Properties(), feedScrollView!!.currentItem)
        }
    }

    fun onNotInterestedCommunityClick(
        bottomSheetDialogNotInterested: BottomSheetDialog,
        fragment: FeedFragment,
        contentId: String,
        position: Int,
        view: TextView,
        communityId: String,
        feedItem: ExploreViewModel,
        bottomNotInterestedView: View
    ) {
        bottomSheetDialogNotInterested.dismiss()
        fragment.playCurrentVideo()

        // send not interested api
        fragment.sendNotInterested(contentId, position, true, 2, view.text.toString(), communityId)

        Utility.showNotInterestedSnackBar(
            fragment.activity,
            feedItem.feedThumbnail,
            View.OnClickListener { clickedView ->
                restoreNotInterested(fragment, contentId, position, clickedView)
            })
    }

    fun onNotInterestedClick2(
        bottomSheetDialogNotInterested: BottomSheetDialog,
        fragment: FeedFragment,
        contentId: String,
        position: Int,
        view: TextView,
        feedItem: ExploreViewModel,
        bottomNotInterestedView: View
    ) {
        bottomSheetDialogNotInterested.dismiss()
        fragment.playCurrentVideo()

        // send not interested api
        fragment.sendNotInterested(contentId, position, true, 4, view.text.toString(), "")
        Utility.showNotInterestedSnackBar(
            fragment.activity,
            feedItem.feedThumbnail,
            View.OnClickListener { clickedView ->
                undoNotInterestedPost(fragment, contentId, position, clickedView)
            })

    }

    fun undoNotInterested2(
        fragment: FeedFragment,
        contentId: String,
        position: Int,
        view: View
    ) {
        // revert not interested
        fragment.sendNotInterested(contentId, position, false, 0, "", "")
        // save in shared prefs
        val notInterestedPostIds = SharedPrefUtils.getArrayPrefs(
            fragment.activity,
            "not_interested_list"
        )
        // remove if already present
        notInterestedPostIds.remove(contentId)
        SharedPrefUtils.setArrayPrefs(
            fragment.activity,
            "not_interested_list",
            notInterestedPostIds
        )

    }

    fun onMoreOptionsActionClick(fragment: FeedFragment, view: View){
        if (Utility.isMultipleTimeClicked()) return
        fragment.bottomSheetDialog2?.dismiss()
        fragment.showDeletePostDialog()
    }

    private var bottomSheetDialog: BottomSheetDialog? = null
    private var bottomSheetDialog2: BottomSheetDialog? = null

    fun onSheetDismissed(fragment: FeedFragment, di: DialogInterface) {
        fragment.playCurrentVideo()
    }

    fun onDeleteVideoClick(mVideoDeleteDialog: Dialog, fragment: FeedFragment, view: View) {
        mVideoDeleteDialog.dismiss()
        //deleting a video
        try{
            val parameters: MutableMap<String, Any?> = HashMap()
            val feedItem = fragment.feedItems!![fragment.feedScrollView!!.currentItem]
            val videoId = feedItem.convId
            parameters["videoId"] = videoId
            parameters["chat_id"] = feedItem.feedId
            BaseAPIService(
                fragment.activity,
                "conversation/video",
                true,
                parameters,
                fragment.callDeleteVideo(videoId),
                "DELETE_WITH_QUERY",
                true
            )
        }catch (e:Exception){
            Utility.showLogException(e)
        }

    }

    fun getCurrentPreviewImage(): ImageView? {
        val scrollView = feedScrollView
        var previewImage: ImageView? = null
        if (scrollView != null) {
            previewImage = scrollView.findViewWithTag<ImageView>("iv_preview_image" + scrollView.currentItem)
        }
        return previewImage
    }

    fun dismissGestureTooltip(fragment: FeedFragment) {
        if (fragment.isAdded) {
            if (fragment.gestureTooltip?.isShowing == true) {
                fragment.gestureTooltip?.dismiss()
            }
            fragment.markGestureShown(GestureType.HOME_MENU_GESTURE)
        }
    }

    fun getLinkOutPreviewCard(position: Int): CardView? {
        return feedScrollView?.findViewWithTag<CardView>("card_link_out_preview$position")
    }

    fun getCurrentCtaCard(): CardView? {
        val scrollView = feedScrollView
        var ctaCard: CardView? = null
        if (scrollView != null) {
            ctaCard = scrollView.findViewWithTag<CardView>("card_cta" + scrollView.currentItem)
        }
        return ctaCard
    }

    fun getBottomLayoutAt(position: Int): RelativeLayout? {
        return feedScrollView?.findViewWithTag<RelativeLayout>("ll_rt_bottom$position")
    }

    fun onWalletPointsEvent(fragment: FeedFragment, event: WalletPointsEvent) {
        if (SDKSettings.isLoggedIn(fragment.requireContext())) {
            fragment.walletCard?.visibility = View.VISIBLE
            fragment.titleText?.setText(event.currentBalance)
        } else {
            fragment.walletCard?.visibility = View.GONE
        }
    }

    fun onLoginFlowEvent(event: KSLoginFlowEvent, fragment: FeedFragment) {
        if (event.isLogin) {
            FeedViewModel.instance?.feedBrandsList(fragment.activity)
            if (!event.isIdentityAndSocketDone) {
                SocketManager.socketConnectDisconnect(fragment.requireContext())
                GenuInApplication.instance.setIdentity()
            }
            fragment.profilePopupManager = null
            fragment.profilePopupManager = fragment.profilePictureView?.let {
                ProfilePopupManager(fragment.requireActivity(), it)
            }
            fragment.feedOptionsManager?.prepareStickyOption()
            fragment.loadProfilePicture()
            fragment.updateNotificationCount()
            if (SDKSettings.isBrandGuidelinesAccept) {
                fragment.handlePendingVideoAction()
            }
            val brandModel: BrandModel? = fragment.activity?.let {
                SwitchProfileManager.isCurrentUserBrandProfile(it)
            }
            WalletManager.isBrandProfile = brandModel != null
            if (WalletManager.isWalletEnabled() && !WalletManager.isBrandProfile) {
                fragment.activity?.let { WalletManager.callAPIToGetWalletBalance(it) }
            }
            fragment.postLoginState = 1
            fragment.interruptionCounter =
                InterruptProfileCompletionManager.nextInterruptionCounter(fragment.requireActivity())
        } else if (event.shouldCallMiniProfile) {
            fragment.verifyTokenAndStartFetchFeed(false)
        } else if (event.isBrandGuidelineAccept) {
            Handler(Looper.getMainLooper()).postDelayed({
                reloadFeed(fragment)
            }, 300)
        }
    }

    fun onCommunityJoinUnJoin(event: CommunityJoinUnJoinEvent, fragment: FeedFragment) {
        if (!event.isJoin) {
            val communityId = event.communityId
            val selectedCommunityId = fragment.feedOptionsManager?.selectedCommunityId ?: ""
            // the left community is the one on screen, so fall back to the first tab
            if (communityId == selectedCommunityId) {
                fragment.switchFeedMenu(FeedViewModel.instance?.firstTabId ?: 0, null)
                fragment.feedOptionsManager?.selectedCommunityId = ""
                fragment.feedOptionsManager?.selectedCommunity = null
            }
        } else if (event.communityId.equals(fragment.pendingJoinCommunityId, true)) {
            fragment.onApiComplete(true)
            fragment.pendingJoinCommunityId = ""
        }
    }
}
