package com.lanmedor.lanmedor

import android.app.Activity
import android.graphics.Typeface
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.TypefaceSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.DisplayPictureView
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.InterruptProfileCompletionManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.GestureType
import com.lanmedor.sdk.core.enums.SparkContentType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.interfaces.AudioMuteUnMuteInterface
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.OnVideoDownload
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LinkOutModel
import com.lanmedor.sdk.data.model.LinksModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.adapter.LinksPreviewAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.lanmedor.sdk.ui.customview.CustomLinearLayout
import com.lanmedor.sdk.ui.customview.ProfilePopupManager
import com.google.android.material.bottomsheet.BottomSheetDialog

class FeedFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder?>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder?>,
    FeedViewModelListener, OnVideoDownload, AudioMuteUnMuteInterface, EndOfFeedSuggestionPagerEventListener, BrandListInterface, FeedMenuListInterface {
    private var activity: FragmentActivity? = null
    private var feedPosition = 0
    private var isActive = false
    private var feedAdapter: FeedRTAdapter? = null
    private var emptyStateLayout: CustomLinearLayout? = null
    private var createLoopCard: CustomCardView? = null
    private var feedScrollView: DiscreteScrollView? = null
    private var adLinkOutTask: FeedFragmentShowAdLinkOutsClosure? = null
    private var adCard: CustomCardView? = null
    private var bottomContainer: RelativeLayout? = null
    private var walletCard: CustomCardView? = null
    private var customStartTimer: CountDownTimer? = null
    private var feedOptionsManager: FeedOptionsManager? = null
    private var interruptionCounter: Int = -1
    private var displayPictureView: DisplayPictureView? = null
    private var linkOutTimer: FeedFragmentShowLinkOutsClosure? = null
    private var interruptionCounter2 = 0
    private var profilePopupManager: ProfilePopupManager? = null
    private var rootView: View? = null
    private var headerTitleView: TextView? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var handler: Handler? = null
    private var headerLayout: LinearLayout? = null
    private var headerImage: ImageView? = null
    private var loadingAnimation: LottieAnimationView? = null
    private var infoTextView: TextView? = null
    private var feedItems: MutableList<ExploreViewModel>? = ArrayList()
    private var selectedPosition = -1
    private var isPlaying = true
    private var brandApiService: BaseAPIService? = null

    internal fun resetInterruptionCounters() {
        interruptionCounter2 = 1
        interruptionCounter = InterruptProfileCompletionManager.nextInterruptionCounter(
            requireActivity()
        )
    }

    internal fun sendLinkClickEvent(messageModel: MessageModel, linksModel: LinksModel, linkOutModel: LinkOutModel?) {
        val map = HashMap<String, Any>()
        map["content_id"] = messageModel.messageId ?: ""
        map["content_category"] = "loop"
        map["linkout_id"] = messageModel.linkOutsId ?: 0
        map["position"] = linksModel.position ?: 0
        map["no_of_links"] = linkOutModel?.links?.size ?: 0
        map["link"] = linksModel.link
        if (linkOutModel != null && linkOutModel.isCTAEnabled) {
            map["cta_button"] = "Yes"
        } else {
            map["cta_button"] = "No"
        }
        if (!TextUtils.isEmpty(linksModel.image)) {
            map["thumbnail"] = "Yes"
        } else {
            map["thumbnail"] = "No"
        }
        if (!TextUtils.isEmpty(linksModel.title)) {
            map["text"] = "Yes"
        } else {
            map["text"] = "No"
        }
        map["event_record_screen"] = "feed"
        map["event_target_screen"] = "web"
        GenuInApplication.getInstance().sendEventLogs("Link Clicked", map)
    }

    internal fun sendSDKLoadedEvent() {
        val map = HashMap<String, Any>()
        map["event_record_screen"] = "feed"
        map["event_target_screen"] = "none"
        GenuInApplication.getInstance().sendEventLogs("SDK Loaded", map)
    }

    /**
     * Shows the ad link preview card with a fade-in animation.
     */
    internal fun showAdLinkOutPreview(messageModel: MessageModel?) {
        val adLinkOut = messageModel?.adConfigModel?.adLinkOut
        getAdLinkOutPreviewCard()?.visibility = View.VISIBLE
        getAdLinkOutPreviewCard()?.alpha = 0f
        getAdLinkOutPreviewList()?.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        getAdLinkOutPreviewList()?.let { list ->
            val currentActivity = activity
            list.adapter = if (currentActivity != null) {
                LinksPreviewAdapter(
                    currentActivity,
                    adLinkOut?.links,
                    false,
                    true,
                    FeedFragmentShowAdLinkOutPreviewClosure1x1(this, messageModel)
                )
            } else {
                null
            }
        }
        getAdLinkOutPreviewCard()?.animate()?.alpha(1f)?.setDuration(500L)
            ?.setListener(FeedFragmentShowAdLinkOutPreviewClosure2(this))
    }

    internal fun showAdLinkOuts(messageModel: MessageModel?) {
        adLinkOutTask?.cancel()
        if (getAdLinkOutPreviewCard() != null) {
            val timer = FeedFragmentShowAdLinkOutsClosure(this, messageModel)
            adLinkOutTask = timer
            timer.start()
        }
    }

    internal fun showLinkOuts(messageModel: MessageModel?) {
        linkOutTimer?.cancel()
        if (getLinkOutCard() != null) {
            val card = getLinkOutCard()
            if (card == null || card.visibility != View.VISIBLE) {
                val timer = FeedFragmentShowLinkOutsClosure(
                    this,
                    messageModel,
                    SDKSettings.linkoutDelay(),
                    SDKSettings.linkoutDelay()
                )
                linkOutTimer = timer
                timer.start()
            }
        }
    }

    internal fun switchCommunitySuggestionPager(isVertical: Boolean, position: Int) {
        val model = feedItems!![position]
        if (isVertical) {
            model.type = ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL
        } else {
            model.type = ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL
        }
        if (feedAdapter != null) {
            feedAdapter!!.notifyItemChanged(position)
        }
    }

    /**
     * Checks whether an overlay (like ad LinkOut layout) is currently visible.
     *
     * @return True if overlay is visible, false otherwise.
     */
    val isOverlayVisible: Boolean
        get() = getAdLinkOutLayout() != null && getAdLinkOutLayout()!!.visibility == View.VISIBLE

    /**
     * Returns whether the currently scrolled item in the feed is an "end of feed" suggestion item
     * (like loops, horizontal or vertical community suggestions).
     *
     * @return true if the current item is an end-of-feed type, false otherwise
     */
    val isEndOfFeedShowing: Boolean
        get() {
            if (feedAdapter != null && feedItems!!.size > 0) {
                val type = feedItems!![feedScrollView!!.currentItem].type
                return type == ExploreVideoType.END_OF_FEED_LOOPS || type == ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL || type == ExploreVideoType.END_OF_FEED_COMMUNITIES_VERTICAL
            }
            return true
        }

    /**
     * Initiates loading of brand configurations from the server via API.
     * Displays a toast if API key is missing and fetches brand details.
     * If brand configs are already loaded, it directly continues to feed fetching process.
     */
    fun loadBrandConfigs() {
        val apiKey = SDKSettings.brandApiKey

        if (TextUtils.isEmpty(apiKey)) {
            Utility.showToast(activity, "API Key is missing")
            return
        }

        // If brand configs are empty, fetch from server
        val brandConfigs = SDKSettings.brandConfigs
        if (brandConfigs == null) {
            val params = HashMap<String, Any>()
            params["api_key"] = apiKey
            try {
                brandApiService?.cancelCall()
                brandApiService = BaseAPIService(
                    requireContext(),
                    "brand/detail",
                    false,
                    params,
                    FeedFragmentLoadBrandConfigsClosure(this),
                    "GET_DATA",
                    false
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            verifyTokenAndStartFetchFeed(false)
        }
    }

    // Shows the "not interested" options for the current feed item.
    fun showNotInterestedSheet() {
        val brandAppFont = Typeface.create(
            ResourcesCompat.getFont(
                requireContext(), R.font.avenir_next_demi_bold
            ), Typeface.NORMAL
        )
        val sheetView = layoutInflater.inflate(R.layout.bottom_sheet_not_interested, null)
        val dialog = BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme)
        val tvUserIssue = sheetView.findViewById<TextView>(R.id.tvUserIssue)
        val tvCommunityIssue = sheetView.findViewById<TextView>(R.id.tvCommunityIssue)
        val viewDividerCommunity = sheetView.findViewById<View>(R.id.viewDividerCommunity)
        val tvTopicIssue = sheetView.findViewById<TextView>(R.id.tvTopicIssue)
        val tvOtherIssue = sheetView.findViewById<TextView>(R.id.tvOtherIssue)
        val close = sheetView.findViewById<ImageView>(R.id.ivClose)
        val exploreViewModel = feedItems!![feedScrollView!!.currentItem]
        val labelMessage = SpannableStringBuilder()
        labelMessage.append(activity?.resources?.getString(R.string.do_not_suggest_posts_from))
        labelMessage.append(" ")
        Utility.spansAppend(
            labelMessage,
            "@" + exploreViewModel.nickName,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            TypefaceSpan(
                brandAppFont
            )
        )
        tvUserIssue.text = labelMessage
        val userId = exploreViewModel.userId
        var messageId: String = ""
        var sparkType: Int? = 0
        var communityId: String? = ""
        if (exploreViewModel.type === ExploreVideoType.LOOP || exploreViewModel.type === ExploreVideoType.CLICKABLE_POST) {
            val loopModel = exploreViewModel.obj as LoopsModel
            if (loopModel.messages != null && loopModel.messages!!.size > 0) {
                messageId =
                    (loopModel.messages!!.get(loopModel.messages!!.size - 1) as MessageModel).messageId ?: ""
            }
            sparkType = SparkContentType.CONVERSATION_VIDEO.value
            if (loopModel.community != null) {
                tvCommunityIssue.visibility = View.VISIBLE
                viewDividerCommunity.visibility = View.VISIBLE
                val labelMessage2 = SpannableStringBuilder()
                labelMessage2.append(activity?.resources?.getString(R.string.do_not_suggest_posts_from))
                labelMessage2.append(" ")
                Utility.spansAppend(
                    labelMessage2, loopModel.community!!.name,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, TypefaceSpan(
                        brandAppFont
                    )
                )
                tvCommunityIssue.text = labelMessage2
                communityId = loopModel.community!!.communityId
            } else {
                tvCommunityIssue.visibility = View.GONE
                viewDividerCommunity.visibility = View.GONE
            }
        }
        val finalMessageId = messageId
        val finalSparkType = sparkType
        val finalCommunityId = communityId
        tvUserIssue.setOnClickListener(
            FeedFragmentLambda67(
                dialog, this, finalMessageId, finalSparkType!!,
                tvUserIssue, userId, exploreViewModel
            )
        )
        tvCommunityIssue.setOnClickListener { clicked: View? ->
            onNotInterestedCommunityClick(
                dialog, this, finalMessageId, finalSparkType!!,
                tvCommunityIssue, finalCommunityId, exploreViewModel, clicked
            )
        }
        tvTopicIssue.setOnClickListener { clicked: View? ->
            onNotInterestedClick(
                dialog,
                this,
                finalMessageId,
                finalSparkType!!,
                tvTopicIssue,
                exploreViewModel,
                clicked
            )
        }
        tvOtherIssue.setOnClickListener { clicked: View? ->
            onNotInterestedClick2(
                dialog,
                this,
                finalMessageId,
                finalSparkType!!,
                tvOtherIssue,
                exploreViewModel,
                clicked
            )
        }
        close.setOnClickListener { clicked -> onSheetDismiss(dialog, this, clicked) }
        dialog.setContentView(sheetView)
        dialog.setCancelable(true)
        dialog.setOnCancelListener { d -> onDialogDismissResume(this, d) }
        dialog.show()
    }

    fun onEditResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            Utility.showPostEditedSnackBar(getActivity())
        }
    }

    fun reloadFeed() {
        handlePendingVideoAction()
    }

    fun resetFeed() {
        profilePopupManager = null
        adCard?.visibility = View.GONE
        displayPictureView?.visibility = View.GONE
        feedOptionsManager?.prepareStickyOption()
        feedItems?.clear()
        feedAdapter = null
        selectedPosition = -1
        loadingAnimation?.visibility = View.VISIBLE
        bindFeedAdapter(0)
        onBrandsLoaded(ArrayList())
        walletCard?.visibility = View.GONE
        interruptionCounter2 = 1
        interruptionCounter = InterruptProfileCompletionManager.nextInterruptionCounter(
            requireActivity()
        )
        interruptionCounter2 = 0

        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(
            ({ this.loadBrandConfigs() }),
            500
        )
    }

    fun refreshProfilePopup() {
        loadProfilePicture()
        if (profilePopupManager != null) {
            profilePopupManager!!.updateUser()
        }
    }

    private fun handleTapGesture() {
        if (isActive) {
            if (!feedItems.isNullOrEmpty()) {
                val curItem = feedItems!![feedScrollView?.currentItem ?: 0]

                when(curItem.type) {
                    ExploreVideoType.LOOP -> {
                        if(SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE){
                            markGestureShown(GestureType.PLAY_PAUSE_GESTURE)
                            if (isPlaying) {
                                isPlaying = false
                                pauseCurrentVideo(false)
                            } else {

                                //Reset custom start timer when handling tap gestures
                                if(customStartTimer !=null){
                                    customStartTimer!!.cancel()
                                    customStartTimer = null
                                }

                                isPlaying = true
                                playCurrentVideo()
                            }
                            updateItemIcons()
                        } else {
                            markGestureShown(GestureType.MUTE_UN_MUTE_GESTURE)
                            if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED || GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
                                unmuteCurrentItem()
                            } else {
                                muteAudio(false)
                            }
                        }
                    }
                    ExploreVideoType.CLICKABLE_POST -> {
                        val loopModel = curItem.obj as LoopsModel
                        if (loopModel.messages != null && loopModel.messages!!.size > 0) {
                            val lastMsg = loopModel.messages!!.get(loopModel.messages!!.size - 1) as MessageModel
                            Utility.showLinkOpenDialog(activity, lastMsg)
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    companion object

}
