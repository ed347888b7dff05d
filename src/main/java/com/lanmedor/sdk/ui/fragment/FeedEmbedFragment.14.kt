/*
 * Hosts a swipeable feed of embed items in a DiscreteScrollView and keeps its on-screen state in
 * sync with dialogs, bottom sheets and event-bus events. The companion functions take the fragment
 * as an explicit argument and work directly on its public fields, mostly the `embedFeeds` list
 * indexed by `feedViewPager.currentItem`, the options sheet in `bottomSheetDialog2` and the
 * pending `linkOutTimer`. A typical action dismisses whatever sheet or dialog is open, calls into
 * the fragment (an API call, an analytics event, a new dialog), and then resumes playback with
 * `playCurrentVideo`. Per-position child views are found by string tags that combine a prefix with
 * the adapter position.
 */
package com.lanmedor.sdk.ui.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.InterruptProfileCompletionManager
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.EditPostEvent
import com.lanmedor.sdk.data.eventbus.KSLoginFlowEvent
import com.lanmedor.sdk.data.eventbus.MessageUpdateEvent
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.EmbedManager
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.data.viewmodel.SocketManager
import com.lanmedor.sdk.data.viewmodel.SwitchProfileManager
import com.lanmedor.sdk.data.viewmodel.WalletManager
import com.lanmedor.sdk.databinding.FragmentFeedEmbedBinding
import com.lanmedor.sdk.ui.activity.LoopDetailsActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.ProfilePopupManager
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The fragment is itself the listener for the pager's scroll-state and item-changed callbacks and
 * for the embed, menu, brand, view-model and end-of-feed suggestion interfaces, so all of these
 * callbacks arrive on this one instance.
 */
class FeedEmbedFragment : Fragment(), View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, EmbedInterface, FeedMenuListInterface, BrandListInterface, FeedViewModelListener, EndOfFeedSuggestionPagerEventListener {

    companion object {
        @JvmStatic
        fun markNotInterestedWithCommunity(
            bottomSheetDialogNotInterested: BottomSheetDialog,
            fragment: FeedEmbedFragment,
            contentId: String,
            i: Int,
            view: TextView,
            communityId: String,
            model: ExploreViewModel,
            clickView: View
        ) {
            // The sheet is closed and playback resumed before the API call, so the feed keeps
            // playing while the request is sent.
            bottomSheetDialogNotInterested.dismiss()
            fragment.playCurrentVideo()
            // Passes 2 as the reason code, together with the text of the tapped option and the
            // community id; `markNotInterested` passes 4 and an empty community id instead.
            fragment.callNotInterestedApi(contentId, i, true, 2, view.text.toString(), communityId)
            Utility.showNotInterestedSnackBar(fragment.requireActivity(), model.feedThumbnail) { v: View ->
                undoNotInterested(fragment,contentId, i, v)
            }
        }

        @JvmStatic
        fun onCancelDialogClick(fragment: FeedEmbedFragment, view: View?) {
            // Returns early on rapid repeat taps, so a double tap cannot open the delete dialog
            // twice.
            if (Utility.isMultipleTimeClicked())
                return
            if (fragment.bottomSheetDialog2 != null) {
                fragment.bottomSheetDialog2!!.dismiss()
            }
            fragment.showDeletePostDialog()
        }

        @JvmStatic
        fun onDeleteLoopConfirmed(
            errorDialog: Dialog,
            fragment: FeedEmbedFragment,
            view: View
        ) {
            errorDialog.dismiss()

            try {
                // The item to delete is whichever one is on screen when the user confirms. An
                // index outside `embedFeeds` throws, and the catch below logs it without deleting
                // anything.
                val exploreVideoModel = fragment.embedFeeds[fragment.feedViewPager.currentItem]
                val actionsParams = HashMap<String, Any>()
                actionsParams["chat_id"] = exploreVideoModel.feedId
                val getCommunityFeeds = object : ResponseListener {
                    override fun onSuccess(response: String?) {
                        // Removal is by object reference, not by index, so the right model is
                        // removed even if the list shifted while the request was in flight. On
                        // failure nothing happens and the item stays in the feed.
                        fragment.embedFeeds.remove(exploreVideoModel)
                        fragment.feedAdapter?.notifyDataSetChanged()
                    }

                    override fun onFailure(error: String?) {
                    }
                }
                // The request uses the "conversation" endpoint with method "DELETE_WITH_QUERY" and
                // passes the feed id as `chat_id`. The instance is not kept; only the listener
                // above sees the outcome.
                BaseAPIService(
                    fragment.context,
                    "conversation",
                    true,
                    actionsParams,
                    getCommunityFeeds,
                    "DELETE_WITH_QUERY",
                    true
                )
            } catch (e1: Exception) {
                Utility.showLogException(e1)
            }
        }

        @JvmStatic
        fun markNotInterested(
            bottomSheetDialogNotInterested: BottomSheetDialog,
            fragment: FeedEmbedFragment,
            contentId: String,
            i: Int,
            view: TextView,
            model: ExploreViewModel,
            clickView: View
        ) {
            bottomSheetDialogNotInterested.dismiss()
            fragment.playCurrentVideo()
            // Sends reason code 4 and an empty community id. The snackbar action for this path
            // runs `removeNotInterested`, not `undoNotInterested`.
            fragment.callNotInterestedApi(contentId, i, true, 4, view.text.toString(),"")
            Utility.showNotInterestedSnackBar(fragment.requireActivity(), model.feedThumbnail) { v: View ->
                removeNotInterested(fragment,contentId, i, v)
            }
        }

        @JvmStatic
        fun undoNotInterested(fragment: FeedEmbedFragment, contentId: String, i: Int, view: View) {
            // Undo sends the API call with the flag false and empty reason fields, then rewrites
            // the stored "not_interested_list" without this id. If the id is not in the list,
            // `remove` does nothing and the same list is saved back.
            fragment.callNotInterestedApi(contentId, i, false, 0, "", "")
            val notInterestList = SharedPrefUtils.getArrayPrefs(fragment.context, "not_interested_list")
            notInterestList.remove(contentId)
            SharedPrefUtils.setArrayPrefs(fragment.context, "not_interested_list", notInterestList)
        }

        @JvmStatic
        fun resumeVideoOnDialogDismiss(fragment: FeedEmbedFragment, di: DialogInterface) {
            fragment.playCurrentVideo()
        }

        @JvmStatic
        fun openLoopDetails(
            fragment: FeedEmbedFragment,
            exploreVideoModel: ExploreViewModel,
            view: View
        ) {
            if (Utility.isMultipleTimeClicked()) return
            if (fragment.bottomSheetDialog2 != null) {
                fragment.bottomSheetDialog2!!.dismiss()
            }


            // Only LOOP and CLICKABLE_POST items carry a `LoopsModel` in `obj`, so the cast is
            // reached only for those types. Every other type opens the details screen with
            // `is_welcome_loop` set to false.
            val isWelcomeLoop = if ((exploreVideoModel.type == ExploreVideoType.LOOP || exploreVideoModel.type == ExploreVideoType.CLICKABLE_POST)) (exploreVideoModel.obj as LoopsModel).isWelcomeLoop else false
            val loopIdToRefer = exploreVideoModel.feedId


            val intent = Intent(fragment.context, LoopDetailsActivity::class.java)
            intent.putExtra("chat_id", loopIdToRefer)
            intent.putExtra("is_welcome_loop", isWelcomeLoop)
            // Both the `startActivity` call and the transition use `activity?.`, so nothing
            // happens if the fragment is no longer attached to an activity.
            fragment.activity?.startActivity(intent)
            fragment.activity?.overridePendingTransition(
                R.anim.slide_in_right,
                R.anim.slide_out_left
            )
        }

        @JvmStatic
        fun onReportDialogDismiss(fragment: FeedEmbedFragment, di: DialogInterface?) {
            // Dismissing the report dialog in any way resumes playback and logs "Report Video
            // Closed" with empty properties for the current position.
            fragment.playCurrentVideo()
            val properties = Properties()
            fragment.sendFeedEvent(
                "Report Video Closed",
                properties,
                fragment.feedViewPager.currentItem
            )
        }

        // Reloads the feed of the selected menu item unless it is already loading
        @JvmStatic
        fun reloadMenuFeed(fragment: FeedEmbedFragment) {
            // A menu position of 1000 skips the reload entirely. If `feedOptionsManager` is null,
            // the comparison null != 1000 passes and position 0 is used for both the lookup and
            // the request.
            if (fragment.feedOptionsManager?.feedMenuPosition != 1000) {
                val menuViewModel = fragment.feedViewModel?.getViewModelBaseOnFeedId(
                    fragment.feedOptionsManager?.feedMenuPosition ?: 0
                )
                // The IN_PROGRESS check stops a second request from starting while one is pending.
                // Otherwise the items and `pageSession` are cleared before the request, so the
                // response replaces the list instead of adding to it.
                if (menuViewModel != null && menuViewModel.apiStatus != FeedViewModel.APIStatus.IN_PROGRESS) {
                    menuViewModel.feedItems.clear()
                    menuViewModel.pageSession = ""
                    fragment.isCommunityLoading = false
                    // The contextual params come from the `EmbedManager` model that matches this
                    // fragment's `embedId` and `uniqueId`; if the manager or that model is
                    // missing, null is passed.
                    fragment.feedViewModel?.feedForMenuItem(
                        fragment.context,
                        fragment.feedOptionsManager?.feedMenuPosition ?: 0,
                        true,
                        contextualParams = EmbedManager.getInstance()
                            ?.getViewModelBaseOnEmbedId(fragment.embedId, fragment.uniqueId)
                            ?.contextualParams
                    )
                }
            }
        }


        @JvmStatic
        fun onReportVideoClick(fragment: FeedEmbedFragment, view: View?) {
            if (Utility.isMultipleTimeClicked())
                return
            if (fragment.bottomSheetDialog2 != null) {
                fragment.bottomSheetDialog2!!.dismiss()
            }

            // SEND FEED EVENT : Report Video Clicked
            val properties1 = Properties()
            // The "Report Video Clicked" event is sent before the login check, so it is logged
            // whether the report sheet or the login prompt opens.
            fragment.sendFeedEvent(
            "Report Video Clicked",
            properties1,
            fragment.feedViewPager.currentItem)

            // CHECK FOR LOGGED IN
            if (SDKSettings.isFromSdk && !SDKSettings.isLoggedIn(fragment.requireContext())) {
                // Inside the SDK, a user who is not logged in gets the login-to-report dialog
                // instead of the report sheet.
                fragment.showLoginToReportDialog()
            } else {
                fragment.openBottomSheetDialogForReport()
            }
        }

        @JvmStatic
        fun onErrorDialogRetryClick(
            errorDialog: Dialog,
            fragment: FeedEmbedFragment,
            view: View
        ) {
            // Retry only closes the dialog and resumes the current video; no request is sent
            // again.
            errorDialog.dismiss()
            fragment.playCurrentVideo()
        }


        @JvmStatic
        fun onEditPostEvent2(event: EditPostEvent, fragment: FeedEmbedFragment) {
            val messageId: String?
            val messageJsonObj = event.messageJsonObj
            // `optString` gives an empty string when `message_id` is absent, and a null JSON
            // object leaves `messageId` null.
            messageId = messageJsonObj?.optString("message_id", "")
            for (i in fragment.embedFeeds.indices) {
                val exploreVideoModel = fragment.embedFeeds[i]
                // Only loop-type items are checked, and only against their last message, because
                // that is the message an edit is matched to.
                if (exploreVideoModel.type == ExploreVideoType.LOOP || exploreVideoModel.type == ExploreVideoType.CLICKABLE_POST) {
                    val loopsModel = exploreVideoModel.obj as LoopsModel
                    var loopMessageModel: MessageModel? = null

                    loopMessageModel = if (loopsModel.messages != null) {
                        loopsModel.messages?.get(loopsModel.messages!!.size - 1)
                    } else {
                        null
                    }
                    // On the first loop whose last message matches, the model is updated in place
                    // and the search stops at the `break` below.
                    if (loopMessageModel?.messageId == messageId) {
                        Utility.updateMessageModelAfterEditPost(messageJsonObj, loopMessageModel)

                        if(messageJsonObj!=null && messageJsonObj.has("description_text")) {
                            // A view holder exists only for positions that are currently laid out,
                            // so items off screen get only the model update and no immediate
                            // redraw.
                            val itemCarousel =
                                fragment.feedViewPager.findViewHolderForAdapterPosition(i) as FeedRTAdapter.ViewHolder?
                            if (itemCarousel != null && fragment.feedAdapter!=null) {
                                // DESCRIPTION UPDATE RENDER
                                fragment.feedAdapter!!.showLoopGroupInfo(itemCarousel,loopsModel)
                            }
                        }

                        // LINK OUT UPDATE RENDER
                        if(messageJsonObj!=null && messageJsonObj.has("linkouts") && messageId == (fragment.embedFeeds[fragment.feedViewPager.currentItem].convId)) {
                            // The link-out branch runs only when the edited message id equals the
                            // `convId` of the item on screen, so edits to other items never touch
                            // the previews.
                            if (fragment.getLinkOutPreview() != null) {
                                // Visibility is read before `hidePreviewsAt` runs, because hiding
                                // would otherwise always make it look hidden.
                                val previewVisible = fragment.getLinkOutPreview()?.visibility == View.VISIBLE
                                fragment.hidePreviewsAt(fragment.feedViewPager.currentItem)
                                // Resetting `linkoutTimerInitiated` lets the preview timer start
                                // again for the edited link-outs.
                                loopMessageModel?.linkoutTimerInitiated = false
                                if (loopMessageModel?.linkOuts != null && loopMessageModel.linkOuts?.size ?: 0 > 0) {
                                    // A preview that was already showing is redrawn at once with
                                    // the new link-outs; a hidden one waits for the delayed timer
                                    // instead.
                                    if (previewVisible) {
                                        fragment.showLinkOutPreview(loopMessageModel)
                                    } else {
                                        // Any earlier timer is cancelled first, so at most one
                                        // delayed preview is pending.
                                        if(fragment.linkOutTimer!=null) {
                                            fragment.linkOutTimer!!.cancel()
                                        }
                                        //if already showing, don't show again
                                        if (fragment.getLinkOutPreview() == null || (fragment.getLinkOutPreview() != null && fragment.getLinkOutPreview()!!.visibility == View.VISIBLE)) {
                                            // This `return` leaves the whole handler, not just the
                                            // loop, so no later feed item is looked at.
                                            return
                                        }
                                        // Interval and duration are both `linkoutDelay()`, so
                                        // `onTick` does no real work and only `onFinish` matters.
                                        // For example, a delay of 3000 ms shows the preview about
                                        // three seconds after `start()`.
                                        fragment.linkOutTimer = object : CountDownTimer(
                                            SDKSettings.linkoutDelay().toLong(),
                                            SDKSettings.linkoutDelay().toLong()
                                        ) {
                                            override fun onTick(millisUntilFinished: Long) {
                                            }

                                            override fun onFinish() {
                                                loopMessageModel?.let { fragment.showLinkOutPreview(it) }
                                            }
                                        }
                                        fragment.linkOutTimer!!.start()
                                    }
                                }
                            }
                        }
                        break
                    }
                }
            }
        }


        @JvmStatic
        fun onMessageUpdateEvent(messageUpdateEvent: MessageUpdateEvent, fragment: FeedEmbedFragment) {
            // Only deletions are handled here. Updates without a message id, or that are not
            // deletions, are ignored.
            if(!TextUtils.isEmpty(messageUpdateEvent.messageId)) {
                //if you already know delete message type, call remove feed item from here
                if(messageUpdateEvent.isDeleted) {
                    fragment.removeFeedItem(messageUpdateEvent.messageId.toString(),true)
                }
            }
        }

        @JvmStatic
        fun onLoginFlowEvent(
            event: KSLoginFlowEvent,
            fragment: FeedEmbedFragment
        ) {

            if (event.isLogin) {
                // INITIALIZE SOCKET IF NOT DONE YET
                if (!event.isIdentityAndSocketDone) {
                    // Socket connection and identity setup run only when the event reports they
                    // have not been done yet, so an earlier setup is not repeated.
                    SocketManager.socketConnectDisconnect(fragment.requireContext())
                    GenuInApplication.getInstance().setIdentity()
                }
                // UPDATE USER PROFILE PIC
                fragment.profilePopupManager = null
                // The popup is rebuilt for the newly logged-in user. `binding!!` throws if the
                // view binding has already been cleared.
                fragment.profilePopupManager = ProfilePopupManager(
                    fragment.requireActivity(),
                    fragment.binding!!.llUserDp
                )
                fragment.updateUserDp()

                // VIDEO LIST CALL ON SUCCESSFUL LOGIN FLOW WITH TC CHECK
                if (SDKSettings.isBrandGuidelinesAccept) {
                    // A pending video action waits until the brand guidelines are accepted;
                    // without that acceptance it is left pending.
                    fragment.handlePendingVideoAction()
                }

                // CALL BRANDS API ONLY FOR BRANDS LIST ONLY FEED ON SUCCESSFUL LOGIN FLOW
                if (fragment.brandFeed) {
                    fragment.updateNotificationCount()
                    if (fragment.feedViewModel != null) {
                        fragment.feedViewModel!!.feedBrandsList(fragment.context)
                    }
                }
                fragment.feedOptionsManager?.prepareStickyOption()

                WalletManager.isBrandProfile = fragment.context?.let { SwitchProfileManager.isCurrentUserBrandProfile(it) } != null
                // The wallet balance is fetched only when the wallet is enabled and the flag set
                // on the line above is false.
                if (WalletManager.isWalletEnabled && !WalletManager.isBrandProfile) {
                    fragment.context?.let { WalletManager.callAPIToGetWalletBalance(it) }
                }

                // INITIALIZE INTERRUPT VALUE
                fragment.interruptionCounter = 1
                // The second counter is taken from `InterruptProfileCompletionManager`, while the
                // first one is reset to 1.
                fragment.interruptionCounter2 = InterruptProfileCompletionManager.nextInterruptionCounter(fragment.requireActivity())
            } else if (event.isBrandGuidelineAccept) {
                // When guidelines are accepted without a login, the feed is refreshed 300 ms later
                // on the main thread instead of immediately.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    refreshFeedFromFragment(fragment)
                }, 300)
            }
        }
    }

    /**
     * Nullable view binding; the login handler dereferences it with `!!`, so it must be set while
     * the view exists.
     */
    var binding: FragmentFeedEmbedBinding?=null
    var isPaused = false
    var feedViewModel: FeedViewModel?=null
    var interruptionCounter = 0
    var interruptionCounter2 = 0
    /**
     * Must be assigned before any companion handler that reads `currentItem` runs; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var feedViewPager: DiscreteScrollView
    var currentPosition = 0
    var contextualParams: HashMap<String,Any>? = null
    var profilePopupManager: ProfilePopupManager? = null
    /**
     * Holds the single pending link-out preview timer, so it can be cancelled before a new one
     * starts.
     */
    var linkOutTimer: CountDownTimer? = null
    var feedAdapter: FeedRTAdapter? = null
    /**
     * Positions in this list match the pager's adapter positions, which is why the handlers index
     * it with `feedViewPager.currentItem`.
     */
    val embedFeeds: ArrayList<ExploreViewModel> = ArrayList()
    var pendingFeeds: ArrayList<ExploreViewModel> = ArrayList()
    var brandFeed: Boolean = false
    var timestamp: Long= 0
    var feedOptionsManager: FeedOptionsManager? = null
    var isCommunityLoading = false
    var embedId: String? = null

    /**
     * The options sheet currently open, if any. Handlers dismiss it before opening another dialog
     * or screen.
     */
    var bottomSheetDialog2: BottomSheetDialog? = null
    private val initTime: Long = 0
    var uniqueId: String? = null

    /**
     * Looks up the bottom layout by the tag "ll_rt_bottom" plus the position. It returns null when
     * that position is not laid out in the pager.
     */
    fun getFeedItemLayout(position: Int): RelativeLayout? {
        return feedViewPager.findViewWithTag("ll_rt_bottom$position")
    }

    /**
     * The same tag lookup for the link-out preview card; null when the item at that position is
     * not laid out.
     */
    fun getLinkOutPreviewCard(position: Int): CardView? {
        return feedViewPager.findViewWithTag("card_link_out_preview$position")
    }
    /**
     * The same tag lookup for the ad link-out preview card, using its own tag prefix so it never
     * matches the plain preview card.
     */
    fun getAdLinkOutPreviewCard(position: Int): CardView? {
        return feedViewPager.findViewWithTag("card_ad_link_out_preview$position")
    }
}
