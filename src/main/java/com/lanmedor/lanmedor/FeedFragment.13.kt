package com.lanmedor.lanmedor

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.lanmedor.sdk.common.Constants
import com.lanmedor.sdk.common.DisplayPictureView
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.MiniViewManager
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.CBRequestStatus
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.interfaces.AudioMuteUnMuteInterface
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.OnVideoDownload
import com.lanmedor.sdk.customscrollview.DSVScrollConfig
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.EditPostEvent
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.model.UserModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.adapter.LinksPreviewAdapter
import com.lanmedor.sdk.ui.customview.CustomLinearLayout
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.ProfilePopupManager
import com.google.gson.Gson
import org.json.JSONObject

class FeedFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder?>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder?>, FeedViewModelListener,
    OnVideoDownload, AudioMuteUnMuteInterface,
    EndOfFeedSuggestionPagerEventListener, BrandListInterface, FeedMenuListInterface {
    var feedScrollView: DiscreteScrollView? = null
    var feedAdapter: FeedRTAdapter? = null
    var hostActivity: FragmentActivity? = null
    var handler: Handler? = null
    var feedItems: MutableList<ExploreViewModel<*>>? =
        ArrayList<ExploreViewModel<*>>()
    var isTooltipVisible: Boolean = false
    var apiService: BaseAPIService? = null
    var commentApiService: BaseAPIService? = null
    var linkOutTimer: FeedFragmentShowLinkOutsClosure? = null
    var feedLoadPending: Boolean = false
    var isJoinedCommunity: Boolean = false
    var endOfFeedResultCalled: Boolean = false
    var pendingFeedItems: ArrayList<ExploreViewModel<*>> =
        ArrayList<ExploreViewModel<*>>()
    var isScrollEnabled: Boolean = true
    var lastActionMillis: Long = 0
    var contentView: View? = null
    var headerView: View? = null
    var communityDisplayPicture: DisplayPictureView? = null
    var topLayout: LinearLayout? = null
    var isFeedRefreshing: Boolean = false
    var menuIcon: ImageView? = null
    var loadingAnimation: LottieAnimationView? = null
    var feedContainer: ConstraintLayout? = null
    var feedOptionsManager: FeedOptionsManager? = null
    var bottomLayout: LinearLayout? = null
    var titleText: TextView? = null
    var isCommentsOpen: Boolean = false
    var emptyStateLayout: CustomLinearLayout? = null
    var subtitleText: TextView? = null
    var captionText: CustomTextView? = null
    var profilePopupManager: ProfilePopupManager? = null
    var endOfFeedOverlay: RelativeLayout? = null
    var currentFeedKey: String = ""
    var selectedPosition: Int = -1
    val linkOutIds: ArrayList<Int?> = ArrayList()

    /**
     * Refreshes the feed when requested, otherwise resumes or reloads it for the current user.
     */
    fun resumeFeed2(doOnResume: Boolean) {
        MiniViewManager.dismissPIP()
        applyGestureSettings()

        if (doOnResume || isVisible) {

            isFeedRefreshing = false
            Utility.showLog("Tag", "On Resume Called $feedOptionsManager?.feedMenuPosition ?: 0")
            if (Constants.IS_FEED_REFRESH) {
                Constants.IS_FEED_REFRESH = false
                feedItems!!.clear()
                FeedViewModel.getInstance()?.startLaunchMillis = System.currentTimeMillis()
                if (childFragmentManager.backStackEntryCount == 0) {
                    FeedViewModel.getInstance()?.resetCurrentFeed(feedOptionsManager?.feedMenuPosition ?: 0)
                    discoverVideos(true)
                }
            }
            else if (SDKSettings.isLoggedIn(requireContext()) && SDKSettings.brandConfigs !=null) {
                updateNotificationCount()
                val userModel = Gson().fromJson(
                    SharedPrefUtils.getStringPreference(hostActivity, "user_object"),
                    UserModel::class.java
                )

                SDKSettings.cbRequestStatus = userModel.cbRequestStatus
                SDKSettings.isOnboardingTopicSelectionDone = userModel.onboardingTopics
                SDKSettings.isBrandGuidelinesAccept = userModel.isBrandGuidelinesAccept
                SDKSettings.isUsernameGenerated = userModel.isUsernameGenerated


                var isCommunityReqFlow = true
                if (!userModel.isUsernameGenerated && userModel.isBrandGuidelinesAccept && userModel.onboardingTopics && userModel.cbRequestStatus == CBRequestStatus.REQUEST_APPROVED.value) {
                    isCommunityReqFlow = false
                }
                if (isCommunityReqFlow && apiService == null) {
                    verifyTokenAndStartFetchFeed(true)
                    if (feedAdapter != null) {
                        resumeCurrentVideo()
                        updateOverlayVisibility()
                    }
                } else {
                    loadFeedData()
                }
            } else {
                loadFeedData()
            }
        }
    }

    fun switchFeedMenu(index: Int, communityModel: CommunityModel?) {
        endOfFeedOverlay?.visibility = View.GONE
        loadingAnimation?.visibility = View.GONE
        emptyStateLayout?.visibility = View.GONE

        selectedPosition = -1
        linkOutIds.clear()
        cancelCustomStartTimer()

        val menuVO = FeedViewModel.getInstance()
            ?.getViewModelBaseOnFeedId(feedOptionsManager?.feedMenuPosition ?: 0)
        if (menuVO != null) {
            if (feedItems!!.size > 0) {
                val currentPos = feedItems!![feedScrollView!!.currentItem]
                if (currentPos.type == ExploreVideoType.END_OF_FEED_LOOPS || currentPos.type == ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL || currentPos.type == ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL) {
                    menuVO.lastPos = feedScrollView!!.currentItem - 1
                } else {
                    menuVO.lastPos = feedScrollView!!.currentItem
                }
                if (menuVO.lastPos < 0) {
                    menuVO.lastPos = 0
                }
                menuVO.isEndOfResults = false
                selectedPosition = -1
            }
        }
        if (feedOptionsManager != null) feedOptionsManager!!.feedMenuPosition = index
        FeedViewModel.getInstance()?.clearFeedDataListeners()

        if (index == 1000) {
            if (communityModel != null) {
                captionText?.setText(communityModel.name)
                communityDisplayPicture!!.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(communityModel.dp)) communityDisplayPicture!!.setDpWithImage(
                    hostActivity,
                    false,
                    communityModel.dp,
                    communityModel.dp,
                    false
                )
                else communityDisplayPicture!!.setDpWithInitials(
                    hostActivity,
                    communityModel.name,
                    communityModel.colorCode,
                    communityModel.textColorCode
                )

                FeedViewModel.getInstance()?.feedCommunityVideoListener = this
                if (FeedViewModel.getInstance()?.currentlyLoadedCommunity != communityModel.communityId) {
                    FeedViewModel.getInstance()?.masterCommunityVideosArr?.clear()
                    FeedViewModel.getInstance()?.statusForCommunityVideos = FeedViewModel.APIStatus.NONE
                } else {
                    if (FeedViewModel.getInstance()?.masterCommunityVideosArr != null && FeedViewModel.getInstance()?.masterCommunityVideosArr?.isEmpty() ?: false) {
                        FeedViewModel.getInstance()?.statusForCommunityVideos = FeedViewModel.APIStatus.NONE
                    }
                }
            }
        } else {
            FeedViewModel.getInstance()?.feedForYouListener = this
            captionText?.text = FeedViewModel.getInstance()?.getTabTitle(index)
            communityDisplayPicture!!.visibility = View.GONE
        }

        isCommentsOpen = false
        feedScrollView!!.setScrollConfig(DSVScrollConfig.ENABLED)
        isScrollEnabled = true
        setLoadedFeedData(pendingFeedItems, true)
        endOfFeedResultCalled = false
        isJoinedCommunity = false
        feedLoadPending = false
        isTooltipVisible = false
        feedItems?.clear()
        feedAdapter = null
        FeedViewModel.getInstance()
            ?.getMasterDiscoverArr(feedOptionsManager?.feedMenuPosition ?: 0)
            ?.let { feedItems?.addAll(it) }
        bindFeedAdapter(0)
        collectLinkOutIds(0)
        loadFeedContent(true)

    }

    fun callGetLinkOutDetails() {
        try {
            commentApiService?.cancelCall()
            val parms: MutableMap<String?, Any?> =
                HashMap<String?, Any?>()
            for (i in linkOutIds.indices) {
                parms["linkouts_ids[$i]"] = linkOutIds.get(i) ?: 0
            }
            if (parms.isEmpty()) return
            commentApiService = BaseAPIService(
                hostActivity,
                "linkouts",
                true,
                parms,
                FeedFragmentCallGetLinkOutDetailsClosure(this),
                "GET_DATA",
                false
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showLinkOutPreview(messageModel: MessageModel) {
        val linkOut = messageModel.linkOuts?.get(0)
        val openLinkInInAppBrowser = messageModel.isLinkOutsInAppBrowser
        linkOut?.let {
            if (!TextUtils.isEmpty(it.ctaText) && !TextUtils.isEmpty(it.ctaLink)) {
                it.isCTAEnabled = true
            }
        }
        findLinkOutPreview()?.visibility = View.VISIBLE

        findLinkOutPreview()?.alpha = 0f
        val lr = LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false)

        linkPreviewList?.layoutManager = lr

        linkPreviewList?.adapter = hostActivity?.let { LinksPreviewAdapter(it, linkOut?.links, linkOut?.isCTAEnabled == true, true, FeedFragmentShowLinkOutPreviewClosure1x1(this, openLinkInInAppBrowser, messageModel, linkOut)) }

        if (linkOut != null && linkOut.isCTAEnabled) {
            ctaCard?.visibility = View.VISIBLE
            ctaCard?.setOnClickListener { view ->
                val args = Bundle()
                args.putString(BrowserFragment.CTA_URL_KEY, linkOut.ctaLink)
                args.putString(BrowserFragment.CTA_COLOR_KEY, linkOut.ctaBtnColor)
                args.putString(
                    BrowserFragment.CTA_TEXT_COLOR_KEY,
                    if (!TextUtils.isEmpty(linkOut.ctaTextColor)) linkOut.ctaTextColor else "#3F3E3E"
                )
                args.putString(BrowserFragment.CTA_BTN_TEXT_KEY, linkOut.ctaBtnText)
                args.putString(BrowserFragment.CTA_IMG_KEY, "")
                args.putString(BrowserFragment.CTA_HOST_KEY, linkOut.ctaText)
                args.putString(BrowserFragment.CTA_TITLE_KEY, linkOut.title)
                args.putBoolean(BrowserFragment.IS_LINK_OUT_KEY, true)
                args.putString(BrowserFragment.EVENT_CONTENT_CATEGORY_KEY, Constants.EVENT_CONTENT_CATEGORY_LOOP)
                args.putString(BrowserFragment.EVENT_CONTENT_NO_OF_LINKS, "1")
                args.putString(BrowserFragment.EVENT_CONTENT_LINKOUT_ID, linkOut.linkoutId.toString())
                args.putBoolean(BrowserFragment.EVENT_CONTENT_CTA_BUTTON, true)
                args.putString(BrowserFragment.EVENT_CONTENT_LINKOUT_THUMBNAIL, "No")
                args.putString(BrowserFragment.EVENT_CONTENT_LINKOUT_TITLE, "Yes")
                args.putString(BrowserFragment.EVENT_LOOP_ID_KEY, messageModel.messageId)
                args.putBoolean(BrowserFragment.IS_FROM_FEED_KEY, true)
                args.putBoolean(BrowserFragment.IS_FROM_LOOP_DEEPLINK_KEY, false)
                args.putBoolean(BrowserFragment.IN_APP_BROWSER_KEY, openLinkInInAppBrowser)
                args.putString(Constants.EVENT_RECORD_SCREEN, Constants.EVENT_RECORD_SCREEN_VALUE_FEED)
                args.putString(BrowserFragment.EVENT_TARGET_SCREEN_KEY, BrowserFragment.EVENT_TARGET_SCREEN_WEB_VALUE)
                StartActivity.openDetailActivity(
                    hostActivity,
                    Constants.FRAGMENT_TYPE_BROWSER,
                    args,
                    isSwipeup = false,
                    isForResult = false,
                    isClearTop = false, (hostActivity as StartActivity?)?.openInTab == false
                )
            }
            if (!TextUtils.isEmpty(linkOut.ctaText)) {
                ctaTextView?.text = linkOut.ctaText
            }
        } else {
            ctaCard?.visibility = View.GONE
        }
        findLinkOutPreview()?.animate()?.alpha(1f)?.setDuration(500)
            ?.setListener(FeedFragmentShowLinkOutPreviewClosure3(this))

        val dataMap: MutableMap<String?, Any?> =
            HashMap<String?, Any?>()
        dataMap.put("content_id", messageModel.messageId ?: "")
        dataMap.put("content_category", "loop")

        dataMap.put("linkout_id", messageModel.linkOutsId ?: 0)
        var count: Int = 0
        count = linkOut?.links?.size ?: 0
        dataMap.put("no_of_links", count)

        dataMap.put(
            "cta_button",
            if (linkOut != null && linkOut.isCTAEnabled) "Yes" else "No"
        )

        var flagThumbnail: Boolean = false
        var flagTile: Boolean = false
        val size: Int = linkOut?.links?.size ?: 0
        if (size == 1) {
            val singleLink =  linkOut?.links?.get(0)
            flagThumbnail = !TextUtils.isEmpty(singleLink?.image)
            flagTile = !TextUtils.isEmpty(singleLink?.title)
            dataMap.put("thumbnail", if (flagThumbnail) "Yes" else "No")
            dataMap.put("text", if (flagTile) "Yes" else "No")
        }

        dataMap.put("event_record_screen", "feed")
        dataMap.put("event_target_screen", "web")

        GenuInApplication.getInstance().sendEventLogs("Link Viewed", dataMap)
    }

    companion object {

        /**
         * apply the edited post
         *
         * @param editPostEvent EditPostEvent which provide edited message json object
         */
        @JvmStatic
        fun applyEditPostEvent(editPostEvent: EditPostEvent, fragment: FeedFragment) {
            val editPostTextJSON: JSONObject? = editPostEvent.messageJsonObj
            val messageId = editPostTextJSON?.optString("message_id", "")
            for (i in 0 until fragment.feedItems!!.size) {
                val exploreVO: ExploreViewModel<*> = fragment.feedItems!!.get(i)
                if (exploreVO.type == ExploreVideoType.LOOP || exploreVO.type == ExploreVideoType.CLICKABLE_POST) {
                    val loopsModel = exploreVO.obj as LoopsModel
                    val messageArr = loopsModel.messages
                    val messageModel = if (messageArr != null) messageArr[loopsModel.messages?.size!! - 1] else null
                    if (messageModel?.messageId == messageId) {
                        Utility.updateMessageModelAfterEditPost(editPostTextJSON, messageModel)
                        if (editPostTextJSON != null && editPostTextJSON.has("description_text")) {

                            val currentHolder = fragment.feedScrollView!!.findViewHolderForAdapterPosition(i) as FeedRTAdapter.ViewHolder?
                            if (currentHolder != null) {
                                if (fragment.feedAdapter != null) {
                                    fragment.feedAdapter!!.showLoopGroupInfo(currentHolder, loopsModel)
                                }
                            }
                        }
                        if (editPostTextJSON != null && editPostTextJSON.has("linkouts")) {
                            if (messageId == fragment.feedItems!!.get(fragment.feedScrollView?.currentItem ?: 0).getConvId() && fragment.findLinkOutPreview() != null) {
                                val linkPreviewAlreadyVisible: Boolean = (fragment.findLinkOutPreview()?.visibility) == View.VISIBLE
                                fragment.hideViewsAroundPosition(fragment.feedScrollView?.currentItem ?: 0)

                               messageModel?.linkoutTimerInitiated =false

                                if (messageModel?.linkOuts != null && (messageModel.linkOuts?.size ?: 0) > 0) {
                                    if (linkPreviewAlreadyVisible) {
                                        fragment.showLinkOutPreview(messageModel)
                                    } else {
                                        fragment.linkOutTimer?.cancel()
                                        if (fragment.findLinkOutPreview() == null) {
                                            break
                                        }
                                        if (fragment.findLinkOutPreview()?.visibility == View.VISIBLE) {
                                            break
                                        }
                                        fragment.linkOutTimer = fragment.let {
                                            FeedFragmentShowLinkOutsClosure(it, messageModel, SDKSettings.linkoutDelay(), SDKSettings.linkoutDelay())
                                        }
                                        fragment.linkOutTimer!!.start()
                                    }
                                    break
                                }
                                break
                            }
                        }
                        break
                    }
                }
            }
        }

        /**
         * Shows the profile popup when the user is logged in.
         */
        @JvmStatic
        fun showProfilePopup(fragment: FeedFragment, view: View) {
            if (SDKSettings.isLoggedIn(fragment.requireContext())) {
                fragment.profilePopupManager?.show()
            }
        }
    }

}
