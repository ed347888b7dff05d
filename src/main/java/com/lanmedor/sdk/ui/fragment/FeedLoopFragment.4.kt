package com.lanmedor.sdk.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.CommentsManager
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.enums.VideoConvType
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.ConversationDeleteEvent
import com.lanmedor.sdk.data.eventbus.FeedCommentCountEvent
import com.lanmedor.sdk.data.model.GroupModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MemberInfoModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.model.SettingsModel
import com.lanmedor.sdk.ui.activity.FeedLoopActivity
import com.lanmedor.sdk.ui.activity.WalletActivity
import com.lanmedor.sdk.ui.customview.CustomImageView
import com.lanmedor.sdk.ui.customview.liquidrefreshlayout.LiquidRefreshLayout
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FeedLoopFragment : Fragment(), DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder?>, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder?>, View.OnClickListener,
    LiquidRefreshLayout.LiquidPullCallback {
    var hostActivity: FragmentActivity? = null
    private var rootView: View? = null
    private var loopsModel: LoopsModel? = LoopsModel()
    var messageList = ArrayList<MessageModel>()
        private set
    private var feedScrollView: DiscreteScrollView? = null
    var actionBarLayout: LinearLayout? = null
    var bottomLayout2: LinearLayout? = null
    var errorLayout: LinearLayout? = null
    var adLinkOutLayout: RelativeLayout? = null
    var descriptionContainer: RelativeLayout? = null
    private var isPaused2 = false
    var isAutoPlayEnabled = false
    var isFromFeedLoopActivity = false
    var customStartTimer: ResetCustomStartTimer? = null
    private var initialPosition = 0
    private var group: GroupModel? = null
    var isCommentOpen = false
    var isCommentsOpen = false
    var isLinkOutDisplayed = false
    private var fromCommentId: String? = null
    var chatId: String? = null
    var messageId: String? = null
    private var currentTab: Int = 0
    var deviceId: String? = null
        private set
    private var communityHandleText: String? = null
    var newPostsText: TextView? = null
    var thumbnailImage: ImageView? = null
    var bottomBar: LinearLayout? = null
    var tapIconView: CustomImageView? = null
    var hasUnseenPosts = false
    var hasNewPosts = false
    var newPostsCount = 0
    var unseenPostsCount = 0
    var isAltLayout = false
    var isFromComment = false
    var longPressRunnable: Runnable? = null
    var reportDialog: BottomSheetDialog? = null
    var endOfLoopView: TextView? = null

    var isFirstPageFetch = false

    private fun updateNewPostsText() {
        if (hasNewPosts) {
            if (newPostsCount > 1) {
                newPostsText?.text = String.format(resources.getString(R.string.txt_n_new_posts), newPostsCount)
            } else {
                newPostsText?.text = getString(R.string.txt_1_new_post)
            }
        } else if (hasUnseenPosts) {
            if (unseenPostsCount > 1) {
                newPostsText?.text = String.format(resources.getString(R.string.txt_n_unseen_posts), unseenPostsCount)
            } else {
                newPostsText?.text = getString(R.string.txt_1_unseen_post)
            }
        }
    }

    fun autoActionManagement() {
        if (isCommentOpen) {
            isCommentOpen = false
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                refreshFeed(this)
            }, 300)
        } else if (isLinkOutDisplayed) {
            isLinkOutDisplayed = false
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                onRepostClicked(this)
            }, 300)
        } else if (isCommentsOpen) {
            isCommentsOpen = false
            if (SDKSettings.canPerformLockedAction(requireContext())) {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    onReportClicked(this)
                }, 300)
            }
        }
    }

    fun autoSubscribeManagement() {
        if (isAutoPlayEnabled) {
            isAutoPlayEnabled = false
            Handler(Looper.getMainLooper()).postDelayed({
                onSubscribeRtClick(this@FeedLoopFragment)
            }, 300)
        }
    }

    fun backManage() {
        if (!isFromComment) {
            hostActivity?.onBackPressed()
            if (isAltLayout) {
                hostActivity?.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down)
            } else {
                hostActivity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            }
        } else {
            val commentsManager = CommentsManager
            commentsManager.loopsModel = null
            commentsManager.loopsModel = loopsModel
            commentsManager.messageList.clear()
            commentsManager.messageList.addAll(messageList)
            loadThumbnail(feedScrollView?.currentItem ?: 0)
            thumbnailImage?.visibility = View.VISIBLE
            commentsManager.videoExitPosition = feedScrollView?.currentItem ?: 0
            val bundle = Bundle()
            bundle.putString("path", messageList[feedScrollView?.currentItem ?: 0].thumbnailUrl)
            bundle.putInt("position", feedScrollView?.currentItem ?: 0)
            parentFragmentManager.setFragmentResult("requestKey", bundle)
            parentFragmentManager.popBackStack()
        }
    }

    private fun resumeOrShowVideo() {
        if (bottomBar?.visibility != View.VISIBLE) { // resume or show video
            val videoPlayerView = getTextureVideoView(feedScrollView?.currentItem ?: 0)
            if (videoPlayerView != null && videoPlayerView.alpha == 0f) {
                applyAutoplayConfig(playerView = videoPlayerView, isNewPage = false)
            } else {
                playCurrentVideo()
            }
        }
    }

    fun getRtBottomLayout(position: Int): RelativeLayout? {
        return feedScrollView?.findViewWithTag<RelativeLayout>("ll_rt_bottom$position")
    }

    fun getSingleDescLayout(): TextView? {
        return feedScrollView?.findViewWithTag<TextView>("tv_desc_single${feedScrollView?.currentItem}")
    }

    fun getTextureVideoView(position: Int): PlayerView? {
        return feedScrollView?.findViewWithTag<PlayerView>("video$position")
    }

    val feedViewPager: DiscreteScrollView?
        get() = feedScrollView

    val userId: String
        get() = Utility.getLoggedInUserId(hostActivity)

    val overlayLayout: RelativeLayout?
        get() = feedScrollView?.findViewWithTag<RelativeLayout>("overlay${feedScrollView?.currentItem}")

    val previewImageView: ImageView?
        get() = feedScrollView?.findViewWithTag<ImageView>("iv_preview_image${feedScrollView?.currentItem}")

    val previewDurationView: TextView?
        get() = feedScrollView?.findViewWithTag<TextView>("tv_preview_duration${feedScrollView?.currentItem}")
    val linkOutPreviewCard: CardView?
        get() = feedScrollView?.findViewWithTag<CardView>("card_link_out_preview${feedScrollView?.currentItem}")


    private fun loadThumbnail(position: Int) {
        if ((loopsModel?.latestMessages?.size ?: 0) > position) {
            val thumnbnailUrl = loopsModel?.latestMessages?.get(position)?.thumbnailUrl
            thumbnailImage?.let {
                Glide.with(requireContext()).asDrawable().load(thumnbnailUrl)
                    .placeholder(R.color.tertiary200)
                    .error(R.drawable.ic_no_preivew).into(it)
            }
        }
    }


    override fun onClick(view: View) {
        if (view.id == R.id.cvWallet || view.id == R.id.cvWalletNew) {
            val intent = Intent(hostActivity, WalletActivity::class.java)
            hostActivity?.startActivity(intent)
            hostActivity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else if (view.id == R.id.tutorialRepost) {
            bottomBar?.visibility = View.GONE
            if (!SharedPrefUtils.getBoolPreference(hostActivity, "is_shown_intro_repost")) {
                SharedPrefUtils.setBoolPreference(hostActivity, "is_shown_intro_repost", true)
                bottomBar?.visibility = View.VISIBLE
                pauseCurrentVideo(false)
            } else {
                openRepostActivity()
            }
        } else if (view.id == R.id.llBack || view.id == R.id.cvCollapse) {
            backManage()
        } else if (view.id == R.id.llCommentBack) {
            activity?.finish()
            activity?.overridePendingTransition(
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
        } else if (view.id == R.id.btnTryAgain) {
            errorLayout?.visibility = View.GONE
            fetchNewMessages()

            if (group?.members == null || group?.members?.size == 0 || TextUtils.isEmpty(
                    group?.noOfVideos
                )) {
                callLoopDetails()
            }
        } else if (view.id == R.id.llClickablePostMuteUnMute || view.id == R.id.llClickablePostMuteUnMuteNew) {
            if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                if (isPaused2) {
                    isPaused2 = false
                    pauseCurrentVideo(false)
                } else {
                    isPaused2 = true
                    playCurrentVideo()
                }
                updatePauseIcons()

            } else {
                val status = GenuinAudioManager.currentAudioStatus

                // If currently muted or muted by audio focus, unmute and play
                if (status == FeedAudioStatus.MUTED || status == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
                    unmuteAndPlay()
                } else {
                    applyAudioFocusMute(false)
                }
            }
        }
    }



    @Subscribe
    fun onCommentCount(event: FeedCommentCountEvent) {
        activity?.runOnUiThread {
            handleCommentCountEvent(this, event)
        }
    }

    @Subscribe
    fun onConversationDelete(conversationDeleteEvent: ConversationDeleteEvent) {
        hostActivity?.runOnUiThread {
            handleConversationDeleteEvent(conversationDeleteEvent, this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostActivity = activity
        val currentActivity = hostActivity
        if (currentActivity != null) {
            Utility.changeWindowStatusBarColor(currentActivity, R.color.secondaryMain)
            deviceId = Settings.Secure.getString(currentActivity.contentResolver, Settings.Secure.ANDROID_ID)
            if (currentActivity is FeedLoopActivity) {
                isFromFeedLoopActivity = true
            }
        }
        EventBus.getDefault().register(this)
        if (arguments != null) {
            isFromComment = arguments?.getBoolean("isFromComment", false) ?: false
            if (isFromComment) {
                CommentsManager.apply {
                    initialPosition = videoEntryPosition
                    this@FeedLoopFragment.loopsModel = loopsModel
                    this@FeedLoopFragment.messageList.addAll(messageList)
                    // ✅ CLEAR previous messages
                    this@FeedLoopFragment.loopsModel?.latestMessages?.clear()
                    // ✅ ADD all new comment chat messages
                    this@FeedLoopFragment.loopsModel?.latestMessages = this@FeedLoopFragment.messageList
                }
                chatId = loopsModel?.chatId
                group = loopsModel?.group
                communityHandleText = loopsModel?.community?.name
                isFirstPageFetch = false

            } else {
                chatId = arguments?.getString("chatId")
                messageId = arguments?.getString("messageId")
                currentTab = arguments?.getInt("currentTab", 0) ?: 0
                val shareURL = arguments?.getString("shareURL", "")
                communityHandleText = arguments?.getString("communityName", "")
                isFirstPageFetch = arguments?.getBoolean("isFromOtherThanInbox", false) ?: false
                val isFromSubscribe = arguments?.getBoolean("isSubscriber", false) ?: false
                isAutoPlayEnabled = arguments?.getBoolean("shouldAutoSubscribe", false) ?: false
                isCommentOpen = arguments?.getBoolean("isCommentOpen", false) ?: false
                fromCommentId = arguments?.getString("fromCommentId", "") ?: ""
                isLinkOutDisplayed = arguments?.getBoolean("isRepostOpen", false) ?: false
                isCommentsOpen = arguments?.getBoolean("isReport", false) ?: false
                isAltLayout = arguments?.getBoolean("shouldShowClose", false) ?: false
                loopsModel?.welcomeLoop = arguments?.getBoolean("isWelcomeLoop", false) ?: false
                loopsModel?.chatId = chatId
                loopsModel?.shareUrl = shareURL
                loopsModel?.convType = VideoConvType.LOOP.value
                loopsModel?.subscriber = isFromSubscribe
                if (arguments?.containsKey("group") == true) {
                    group = arguments?.getSerializable("group") as GroupModel?
                    loopsModel?.group = group
                }
                if (arguments?.containsKey("settings") == true) {
                    val setting = arguments?.getSerializable("settings") as SettingsModel?
                    loopsModel?.settings = setting
                }
                if (arguments?.containsKey("memberInfo") == true) {
                    val memberInfo = arguments?.getSerializable("memberInfo") as MemberInfoModel?
                    loopsModel?.memberInfo = memberInfo
                }
            }
        }
        // Setup shared element transition only if from comment
        if (isFromComment) {
            sharedElementEnterTransition = TransitionInflater.from(requireContext())
                .inflateTransition(R.transition.change_image_transform)
            sharedElementReturnTransition = TransitionInflater.from(requireContext())
                .inflateTransition(R.transition.change_image_transform)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_feed_loop, container, false)
        return rootView
    }

}
