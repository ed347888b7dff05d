package com.lanmedor.sdk.ui.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.C
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.FeedActivity
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.common.VolumeObserver
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.ConversationSubscriptionChangeEvent
import com.lanmedor.sdk.data.eventbus.EditPostEvent
import com.lanmedor.sdk.data.eventbus.MessageScrollEvent
import com.lanmedor.sdk.data.eventbus.MessageUpdateEvent
import com.lanmedor.sdk.data.eventbus.RTUpdateEvent
import com.lanmedor.sdk.data.model.GroupModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.viewmodel.WalletManager
import com.lanmedor.sdk.ui.activity.CommentsNewActivity
import com.lanmedor.sdk.ui.activity.CommunityDetailsActivity
import com.lanmedor.sdk.ui.activity.FeedLoopActivity
import com.lanmedor.sdk.ui.activity.ViewProfileActivity
import com.lanmedor.sdk.ui.adapter.FeedLoopAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.lanmedor.sdk.ui.customview.CustomImageView
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.liquidrefreshlayout.LiquidRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.ArrayList
import java.util.Timer
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FeedLoopFragment : Fragment(),
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, View.OnClickListener,
    LiquidRefreshLayout.LiquidPullCallback {

    // Loop and video list
    var loopsModel: LoopsModel? = LoopsModel()
    var messageList: ArrayList<MessageModel> = ArrayList()
    var chatId: String? = null
    var group: GroupModel? = null
    var selectedPosition = -1
    var initialPosition = 0
    var currentTab = 0
    var pageIndex = 0

    var hostActivity: FragmentActivity? = null

    // View references
    var rootView: View? = null
    var descriptionView: CustomTextView? = null
    var subtitleText: CustomTextView? = null
    var newPostsText: TextView? = null
    var endOfLoopView: TextView? = null
    var thumbnailImage: ImageView? = null
    var bottomLayout: LinearLayout? = null

    var feedScrollView: DiscreteScrollView? = null
    var adLinkOutLayout: RelativeLayout? = null
    var bottomBarLayout: LinearLayout? = null
    var bottomBar: LinearLayout? = null
    var tapIconView: CustomImageView? = null

    var bottomContainer: LinearLayout? = null
    var refreshLayout: LiquidRefreshLayout? = null

    // Utility classes
    var feedAdapter: FeedLoopAdapter? = null

    var loopDrawerDialog: BottomSheetDialog? = null

    // Handlers and flags
    val mainHandler = Handler(Looper.getMainLooper())
    val pullReleaseRunnable = Runnable {

    }

    var lastClickTime = 0L
    var isActiveFragment = false
    var isFetchingMessages = false
    var isLinkOutDisplayed = false
    var isAltLayout = false
    var isPulling = false
    var isPaused = false
    var isFromComment = false
    var dragOffset = 0f
    var lastPositionChangeTime = 0L
    var pullProgress = 0f

    var customStartTimer: CountDownTimer? = null
    var adLinkOutTimer: FeedLoopFragmentShowAdLinkOutsClosure? = null

    var bottomBar2: RelativeLayout? = null
    var balanceText: CustomTextView? = null
    var ctaText: CustomTextView? = null
    var ctaCard: CustomCardView? = null
    var balanceCard: CustomCardView? = null

    var reportDialog: BottomSheetDialog? = null

    var communityHandleView: TextView? = null
    var communityHandleText: String? = null
    var extraText: String? = null
    // Volume Observer
    var volumeObserver: VolumeObserver? = null

    override fun onCurrentItemChanged(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        if (position == -1) return
        Utility.showLog("Position", position.toString())
        refreshLayout?.setLastItemReached(position == messageList.size - 1 && isActiveFragment && !isFetchingMessages)
        val model = messageList[position]
        subtitleText?.text =
            String.format("@%s's post", model.owner?.userName)


        if (selectedPosition != position) {
            hidePreviewsAround(position)
        }

        if (!isCurrentViewVisible()) {
            bottomContainer?.visibility = View.GONE
            if (selectedPosition != -1 && selectedPosition < messageList.size) {
                val previousModel = messageList[selectedPosition]
                if (!previousModel.isVideoDeleted && !TextUtils.isEmpty(previousModel.mediaUrl)) {
                    getRtBottomLayout(selectedPosition)?.visibility = View.VISIBLE
                }
            }
            if (!model.isVideoDeleted && !TextUtils.isEmpty(model.mediaUrl)) {
                getBottomLayout()?.visibility = View.VISIBLE
            }

            if (isAltLayout) {
                bottomBar2?.visibility = View.VISIBLE
            } else {
                adLinkOutLayout?.visibility = View.VISIBLE
            }
        }
        lastPositionChangeTime = System.currentTimeMillis()

        if (this.getNonDiscoverableLayout() != null && loopsModel?.settings != null && (this.loopsModel?.settings?.discoverable == true)) {
            this.getNonDiscoverableLayout()?.visibility =
                View.GONE
        }
        val holder = this.getTextureVideoView(selectedPosition)

        if (holder?.player != null) {
            try {
                val videoCurrentTime =
                    holder.player?.currentPosition
                        ?: 0L
                val videoDuration =
                    holder.player?.duration?.toFloat()
                        ?: 0f

                if (videoDuration != C.TIME_UNSET.toFloat()) {
                    val properties = Properties().apply {
                        putAll(
                            hashMapOf(
                                "video_length" to (videoDuration / 1000.0f),
                                "video_view_length" to (videoCurrentTime.toFloat() / 1000.0f)
                            )
                        )
                    }

                    if (selectedPosition != position) {
                        if (selectedPosition > position) {
                            sendVideoEvent(
                                "Swipe Down",
                                properties,
                                selectedPosition
                            )
                        } else {
                            sendVideoEvent(
                                "Swipe Up",
                                properties,
                                selectedPosition
                            )
                        }
                    }

                    val watchRatio = videoCurrentTime.toFloat() / videoDuration

                    if (watchRatio >= 0.02f) {
                        sendVideoEvent(
                            "Video Impression",
                            properties,
                            selectedPosition
                        )
                    }

                    if (watchRatio >= 0.25f) {
                        sendVideoEvent(
                            "Video First Quartile",
                            properties,
                            selectedPosition
                        )
                    }

                    if (watchRatio >= 0.5f) {
                        sendVideoEvent(
                            "Video Watched",
                            properties,
                            selectedPosition
                        )
                    }

                    if (watchRatio >= 0.75f) {
                        sendVideoEvent(
                            "Video Third Quartile",
                            properties,
                            selectedPosition
                        )
                    }
                }
            } catch (e: Exception) {
                Utility.showLogException(e)
            }
        }
        val audioManager = GenuinAudioManager
        if (audioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
            unmuteAndPlay()
            audioManager.manageAudioFocus(true)
        }
        if (this.selectedPosition != position) {
            // If this is a genuinely different item, update UI

            feedScrollView?.post {
                updatePlaybackUi(this, position, model)
            }
        }
        this.scheduleItemReset(position - 1)
        this.scheduleItemReset(position + 1)

        if (getRepostImageView() != null) {

            if (pageIndex % 5 == 0) {
                showRepostTooltip()
            }
            pageIndex++
        }


        if (this.selectedPosition != position && getCurrentAdLinkOutCard() != null) {
            if (model.adConfigModel?.adLinkOut != null) {
                adLinkOutTimer?.cancel()
                if (getCurrentAdLinkOutCard() != null) {
                    adLinkOutTimer = FeedLoopFragmentShowAdLinkOutsClosure(this, model)
                    adLinkOutTimer?.start()
                }

            } else {
                getCurrentAdLinkOutCard()?.visibility = View.GONE
            }
        }
        if (!isFetchingMessages) {

            if (position == 0 && selectedPosition != 0) {
                if (Utility.isNetworkAvailable(hostActivity)) {
                    fetchMessagePage(true)
                }
            } else if (!isActiveFragment && position >= messageList.size - 5) {
                if (Utility.isNetworkAvailable(hostActivity)) {
                    fetchMessagePage(false)
                } else if (feedScrollView != null && feedScrollView?.currentItem == messageList.size - 1) {
                    insertLoaderMessage()
                }
            }
        }
        selectedPosition = position
    }


    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        if (volumeObserver != null && hostActivity?.contentResolver != null) {
            hostActivity?.contentResolver?.unregisterContentObserver(volumeObserver!!)
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        try {
            val current = feedScrollView?.currentItem ?: 0
            var start = current - 5
            var end = current + 5
            if (start < 0) {
                start = 0
            }
            if (end >= messageList.size) {
                end = messageList.size - 1
            }
            for (i in start..end) {
                val holder = getTextureVideoView(i)
                if (holder?.player != null) {
                    holder.player?.stop()
                    holder.player?.clearMediaItems()
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // when loop user is not allow to post then clear the message data from database.
        if (loopsModel?.isPostAllowed == false && Utility.getDBHelper() != null) {
            Utility.getDBHelper().deleteMessagesForLoop(chatId)
        }
        super.onDetach()
    }

    //on edit event update
    @Subscribe
    fun onEditPostEvent(event: EditPostEvent) {
        hostActivity?.runOnUiThread {
            handleEditPostEvent(event, this)
        }
    }

    //On update event update
    @Subscribe
    fun onMessageAddDelete(messageUpdateEvent: MessageUpdateEvent?) {
        hostActivity?.runOnUiThread {
            handleMessageUpdateEvent(messageUpdateEvent, this)
        }
    }

    @Subscribe
    fun onMessageScrollEvent(messageScrollEvent: MessageScrollEvent?) {
        hostActivity?.runOnUiThread {
            handleMessageScrollEvent(messageScrollEvent, this)
        }
    }

    override fun onPause() {
        pauseCurrentVideo(false)

        customStartTimer?.cancel()
        customStartTimer = null
        isPaused = true

        super.onPause()
    }

    //Endof Loop listeners
    override fun onPull(progress: Float) {
        endOfLoopView?.alpha = progress
        pullProgress = progress
    }

    override fun onPullRelease() {
        mainHandler.removeCallbacks(pullReleaseRunnable)

        isPulling = false
        // Show bottom layout when user releases pull
        if (!isCurrentViewVisible()) {
            bottomContainer?.visibility = View.GONE
            getBottomLayout()?.visibility = View.VISIBLE
            if (isAltLayout) {
                bottomBar2?.visibility = View.VISIBLE
            } else {
                adLinkOutLayout?.visibility = View.VISIBLE
            }
        }
        // Fade out the end of loop message
        val fadeOut: Animation = AlphaAnimation(pullProgress, 0f)
        fadeOut.duration = 150

        endOfLoopView?.startAnimation(fadeOut)
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Hide the view
                endOfLoopView?.visibility = View.GONE
                playCurrentVideo()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    override fun onPullStart() {
        endOfLoopView?.visibility = View.VISIBLE
        isPulling = true
    }

    // RT Update event
    @Subscribe
    fun onRTUpdate(rtUpdate: RTUpdateEvent) {
        val isDelete = rtUpdate.isDelete
        val updateChatId = rtUpdate.chatId
        if (!isDelete && feedAdapter != null && updateChatId.equals(
                chatId,
                true
            )
        ) {
            val updatedGroup = rtUpdate.groupModel
            val updatedSettings = rtUpdate.settingsModel
            if (updatedGroup != null) {
                loopsModel?.group = updatedGroup
                group = loopsModel?.group
            }
            if (updatedSettings != null) {
                loopsModel?.settings = updatedSettings
            }
            //Update Adapter for currently loaded holder
            for (i in messageList.indices) {
                val handleHolder1 =
                    feedScrollView?.findViewHolderForAdapterPosition(i) as FeedLoopAdapter.ViewLoopHolder?
                if (handleHolder1 != null) {
                    feedAdapter?.showGroupInfo(
                        handleHolder1,
                        messageList[i]
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        val parent = hostActivity // Get the parent Activity

        if (parent is FeedActivity) {
            if (parent.shouldVideoPlay()
                && isTopOfBackStack()
            ) {
                if ((parent).currentIndex == currentTab) {
                    resumeOrShowVideo()
                }
            }
        } else if (parent is ViewProfileActivity) {
            resumeOrShowVideo()
        } else if (parent is FeedLoopActivity) {
            if (this.isVisible) {
                resumeOrShowVideo()
            }
        } else if (parent is CommunityDetailsActivity) {
            if (this.isVisible) {
                resumeOrShowVideo()
            }
        } else if (parent is CommentsNewActivity) {
            if (this.isVisible) {
                resumeOrShowVideo()
            }
        }
    }

    override fun onScroll(
        scrollPosition: Float,
        currentPosition: Int,
        newPosition: Int,
        currentHolder: RecyclerView.ViewHolder?,
        newCurrent: RecyclerView.ViewHolder?
    ) {
        // Check if scroll has passed the halfway threshold
        if (abs(scrollPosition) > 0.5) {
            bottomLayout?.visibility = View.GONE
            bottomBarLayout?.visibility = View.GONE
        }
    }

    override fun onScrollStart(currentItemHolder: RecyclerView.ViewHolder, adapterPosition: Int) {
        tapIconView?.let { Utility.clearTapIconAnimation(it) }
    }

    //Subscribe/Unsubscribe Events
    @Subscribe
    fun onSubscribeUnSubscribeEvent(event: ConversationSubscriptionChangeEvent) {
        hostActivity?.runOnUiThread {
            handleSubscriptionChangeEvent(this, event)
        }
    }

    // Function to bind all the views and initialize listeners and adapters
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dragOffset = Utility.dpToPx(54f, hostActivity).toFloat()
        volumeObserver =
            VolumeObserver(requireContext(), Handler(Looper.getMainLooper()), FeedLoopFragmentPrepareVolumeObserverClosure(this))
        hostActivity?.contentResolver?.registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver!!)
        bindViews()
        refreshLayout?.setCallback(this)
        callLoopDetails()
        if (!isFromComment) {
            val model = MessageModel()
            model.messageId = "-102"
            messageList.add(model)
            if (loopsModel?.latestMessages == null) {
                loopsModel?.latestMessages = ArrayList()
            }
            loopsModel?.latestMessages = messageList
            updateAdapter(0, false, 0)
            fetchNewMessages()
            thumbnailImage?.visibility = View.GONE
        } else if (initialPosition != -1) {


            Handler(Looper.getMainLooper()).postDelayed({
                restoreScrollPosition(this)
            }, 300)

            // Hide thumbnail after layout shows
            Handler(Looper.getMainLooper()).postDelayed({
                hideThumbnail(this)
            }, 500)

            descriptionView?.text = loopsModel?.group?.name ?: ""
            subtitleText?.text =
                String.format("@%s's post", messageList[initialPosition].owner?.userName)
        }

        Timer().schedule(FeedLoopFragmentSetProgressForVideoClosure(this), 0, 50)
        if (WalletManager.isWalletEnabled && !WalletManager.isBrandProfile && SDKSettings.canPerformLockedAction(requireContext())) {
            balanceCard?.visibility = View.VISIBLE
            ctaCard?.visibility = View.VISIBLE
            val walletBalance = Utility.formatBalance(WalletManager.walletModel?.currentBalance ?: 0.0)
            balanceText?.text = walletBalance
            ctaText?.text = walletBalance
        }
        registerPermissionLauncher()
        registerActivityResultLauncher()
    }
}
