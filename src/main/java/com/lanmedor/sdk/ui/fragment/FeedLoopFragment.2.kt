package com.lanmedor.sdk.ui.fragment

import android.content.Intent
import android.os.CountDownTimer
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.remote.webservices.ResponseListener
import com.lanmedor.sdk.ui.activity.LoopDetailsActivity
import com.lanmedor.sdk.ui.activity.RepostNewActivity
import com.lanmedor.sdk.ui.adapter.FeedLoopAdapter
import com.lanmedor.sdk.ui.customview.CustomCardView
import com.lanmedor.sdk.ui.customview.CustomImageView
import com.lanmedor.sdk.ui.customview.CustomLinearLayout
import com.lanmedor.sdk.ui.customview.CustomMaterialButton
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.liquidrefreshlayout.LiquidRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.ArrayList
import java.util.HashMap

@Suppress("PrivatePropertyName", "DEPRECATION")
class FeedLoopFragment :
    Fragment(),
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder?>,
    View.OnClickListener, LiquidRefreshLayout.LiquidPullCallback {
    @JvmField
    var bottomBar: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    var tapIconView: CustomImageView? = null
    var feedScrollView: DiscreteScrollView? = null
    private var bottomContainer: LinearLayout? = null
    var refreshLayout: LiquidRefreshLayout? = null
    private var feedAdapter: FeedLoopAdapter? = null
    private var loopDrawerDialog: BottomSheetDialog? = null
    private var lastClickTime: Long = 0
    private var lastPostClickTime: Long = 0
    private var isAltLayout = false
    private var newPostsCount = 0
    private var unseenPostsCount = 0
    private var permissionLauncher: ActivityResultLauncher<String>? = null
    private var endOfLoopView: TextView? = null
    private var activityResultLauncher: ActivityResultLauncher<Intent>? = null
    @JvmField
    var messageId: String? = null
    private var extraValue: String? = null
    var isFromComment = false
    private var errorLayout: LinearLayout? = null
    private var initialPosition = 0
    private var ctaContainer: LinearLayout? = null
    private var currentPosition = 0
    var fragmentActivity: FragmentActivity? = null
    private var customStartTimer: CountDownTimer? = null
    private var rootView: View? = null
    private var isPendingRefresh = false
    private var communityHandleView: TextView? = null
    private var noAccessMessageView: TextView? = null
    private var bottomLayout: LinearLayout? = null
    private var descriptionContainer: RelativeLayout? = null
    private var muteUnmuteIcon: ImageView? = null
    private var actionBarLayout: LinearLayout? = null
    private var bottomBarLayout: LinearLayout? = null
    private var bottomLayout2: LinearLayout? = null
    private var altSoundIconView: ImageView? = null
    private var communityHandleText: String? = null
    private var descriptionView: CustomTextView? = null
    private var thumbnailImage: ImageView? = null
    private var subtitleText: CustomTextView? = null
    private var adCardView: CustomCardView? = null
    private var linkOutTimer: CountDownTimer? = null
    private var adLinkOutLayout: RelativeLayout? = null
    private var bottomBar2: RelativeLayout? = null
    private var balanceCard: CustomCardView? = null
    private var balanceText: CustomTextView? = null
    private var ctaCard: CustomCardView? = null
    private var ctaText: CustomTextView? = null
    private var overlayView: View? = null
    private var newPostsText: TextView? = null
    private var selectedPosition = -1
    var loopsModel: LoopsModel? = LoopsModel()
    var messageList = ArrayList<MessageModel>()
    private val newMessageIds = ArrayList<String>()

    // Shows the link-out card for the given post after the SDK's link-out delay
    private fun showLinkOuts(model: MessageModel) {
        linkOutTimer?.cancel()
        if (linkOutCardView != null) {
            if (linkOutCardView?.visibility != View.VISIBLE) {
                linkOutTimer = object : CountDownTimer(SDKSettings.linkoutDelay(), SDKSettings.linkoutDelay()) {
                    override fun onTick(millisUntilFinished: Long) {}

                    override fun onFinish() {
                        linkOutCardView?.visibility = View.VISIBLE
                    }
                }
                (linkOutTimer as CountDownTimer).start()
            }
        }
    }

    private fun onRepostSelected() {
        openRepostActivity()
    }

    private fun onReportSelected() {
        pauseCurrentVideo(false)
        openBottomSheetDialogForReport()
    }

    private fun onBackSelected() {
        backManage()
    }

    private fun resetToInitialPosition() {
        refreshFeed(0, false, 0)
        feedScrollView?.scrollToPosition(initialPosition)
    }

    private fun hideThumbnail() {
        thumbnailImage?.visibility = View.GONE
    }

    private fun onMarkAllAsSeenClick(view: View) {
        newPostsCount = 0
        newMessageIds.clear()
        unseenPostsCount = 0
        updateUnwatchedCount()
        feedScrollView?.scrollToPosition(0)
        callReadAllMessages()
    }

    private fun callReadAllMessages() {
        val map = HashMap<String, String>()
        map["chat_id"] = messageId ?: ""
        map["is_mark_all_messages_as_seen"] = "true"
        BaseAPIService(
            fragmentActivity,
            "conversation/message_ids",
            true,
            map,
            object : ResponseListener {
                override fun onSuccess(response: String) {}

                override fun onFailure(error: String) {}
            },
            "GET_DATA",
            false,
        )
    }

    private fun slideOutUnwatchedVideosView() {
        ViewCompat.animate(overlayView!!)
            .translationY(Utility.dpToPx(24f, fragmentActivity))
            .setDuration(500)
            .setInterpolator(FastOutSlowInInterpolator())
            .setListener(object : ViewPropertyAnimatorListenerAdapter() {
                override fun onAnimationEnd(view: View) {
                    overlayView?.visibility = View.GONE
                }
            })
            .start()
    }

    fun openLoopDetails() {
        val intent = Intent(fragmentActivity, LoopDetailsActivity::class.java)
        intent.putExtra("chat_id", loopsModel?.chatId)
        intent.putExtra("is_welcome_loop", loopsModel?.isWelcomeLoop)

        fragmentActivity?.startActivity(intent)
        fragmentActivity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    fun openRepostActivity() {
        // Ignore taps within a second of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return
        lastClickTime = SystemClock.elapsedRealtime()
        val intent = Intent(fragmentActivity, RepostNewActivity::class.java)
        intent.putExtra("sourceVideoId", messageList[feedScrollView?.currentItem!!].messageId)
        intent.putExtra("sourceParentId", loopsModel?.chatId)
        intent.putExtra("sourceThumbnail", messageList[feedScrollView?.currentItem!!].thumbnailUrl)
        intent.putExtra("sourceContentType", 2)
        fragmentActivity?.startActivity(intent)
        fragmentActivity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    private fun bindViews() {
        val backView = rootView?.findViewById<CustomLinearLayout>(R.id.llBack)

        tapIconView = rootView?.findViewById(R.id.ivTapIcon)
        feedScrollView = rootView?.findViewById(R.id.feedViewPager)
        refreshLayout = rootView?.findViewById(R.id.liquidLayout)
        bottomBar = rootView?.findViewById(R.id.tutorialRepost)
        descriptionContainer = rootView?.findViewById(R.id.rlGroup)
        actionBarLayout = rootView?.findViewById(R.id.llCommentHeader)
        bottomLayout2 = rootView?.findViewById(R.id.llCommentBack)
        descriptionView = rootView?.findViewById(R.id.tvLoopName)
        subtitleText = rootView?.findViewById(R.id.tvUsersPost)
        adCardView = rootView?.findViewById(R.id.cvCollapse)
        val collapseIcon = rootView?.findViewById<CustomImageView>(R.id.ivCollapse)
        adLinkOutLayout = rootView?.findViewById(R.id.rlTop)
        overlayView = rootView?.findViewById(R.id.viewUnwatchedVideos)
        newPostsText = overlayView?.findViewById(R.id.tvUnwatchedVideoCounter)
        progressBar = rootView?.findViewById(R.id.progressTimer)
        endOfLoopView = rootView?.findViewById(R.id.tvEndOfLoop)
        errorLayout = rootView?.findViewById(R.id.llVideoSyncFailed)
        val tryAgainBtn = rootView?.findViewById<CustomMaterialButton>(R.id.btnTryAgain)
        communityHandleView = rootView?.findViewById(R.id.tvCommunityHandle)
        balanceCard = rootView?.findViewById(R.id.cvWallet)
        balanceText = rootView?.findViewById(R.id.tvWalletAmount)
        ctaCard = rootView?.findViewById(R.id.cvWalletNew)
        ctaText = rootView?.findViewById(R.id.tvWalletAmountNew)
        ctaContainer = rootView?.findViewById(R.id.llNoAccessToLoop)
        noAccessMessageView = rootView?.findViewById(R.id.tvNoAccessMessage)
        bottomBar2 = rootView?.findViewById(R.id.rlTopCross)
        bottomLayout = rootView?.findViewById(R.id.llClickablePostMuteUnMute)
        muteUnmuteIcon = rootView?.findViewById(R.id.ivClickableMuteUnMute)
        bottomBarLayout = rootView?.findViewById(R.id.llClickablePostMuteUnMuteNew)
        altSoundIconView = rootView?.findViewById(R.id.ivClickableMuteUnMuteNew)
        thumbnailImage = rootView?.findViewById(R.id.ivThumbnail)
        bottomContainer = rootView?.findViewById(R.id.llPlaybackSpeed)
        if (isAltLayout) {
            adLinkOutLayout?.visibility = View.GONE
            bottomBar2?.visibility = View.VISIBLE
            bottomBar2?.setOnClickListener(::onBackClick)
        }
        if (isFromComment) {
            descriptionContainer?.visibility = View.INVISIBLE
            actionBarLayout?.visibility = View.VISIBLE
            adCardView?.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(communityHandleText)) {
            communityHandleView?.text = communityHandleText
        }
        if (isFromComment) {
            loadThumbnail(initialPosition)
        }
        bottomBar?.setOnClickListener(this)
        backView?.setOnClickListener(this)
        bottomLayout2?.setOnClickListener(this)
        adCardView?.setOnClickListener(this)
        tryAgainBtn?.setOnClickListener(this)
        balanceCard?.setOnClickListener(this)
        ctaCard?.setOnClickListener(this)
        bottomLayout?.setOnClickListener(this)
        bottomBarLayout?.setOnClickListener(this)
    }

    private fun insertLoaderMessage() {
        if (loopsModel?.latestMessages != null) {
            // "-1001" marks the loader / try-again cell
            val failedLoaderCount =
                loopsModel?.latestMessages?.count { it.messageId == "-1001" } ?: 0
            if (failedLoaderCount > 0) {
                feedScrollView?.let { feedAdapter?.manageTryAgainLoader(it, false) }
                return
            }
        }
        if (messageList.isNotEmpty() && messageList[0].messageId.equals("-102", true)) {
            messageList.removeAt(0)
            feedAdapter = null
            messageList.clear()
        }
        if (loopsModel?.latestMessages == null) loopsModel?.latestMessages = ArrayList()
        val position = (loopsModel?.latestMessages?.size ?: 0)
        val loaderMessage = MessageModel().apply {
            messageId = "-1001"
        }
        loopsModel?.latestMessages?.add(loaderMessage)
        feedScrollView?.post { scrollToMessagePosition(position) }
    }

    private val isCurrentViewVisible: Boolean
        get() = null != topLayout && topLayout?.visibility == View.VISIBLE

    private val isLoopOwner: Boolean
        get() {
            if (loopsModel != null && loopsModel?.owner != null) {
                return loopsModel?.owner?.userId.equals(
                    userId,
                    true,
                )
            }
            return false
        }

    private val isLoopAdmin: Boolean
        get() {
            if (loopsModel?.memberInfo != null) {
                return loopsModel?.memberInfo?.role.equals(
                    "1",
                    true,
                )
            }
            return false
        }

    private fun showPrivacyOptionsDialog() {
        pauseCurrentVideo(false)
        val view: View = layoutInflater.inflate(
            R.layout.bottom_sheet_direct_options,
            null,
        )
        val title: CustomTextView = view.findViewById(R.id.tvDirectOptionTitle)
        val message: CustomTextView = view.findViewById(R.id.tvDirectOptionMsg)
        val icon: CustomImageView = view.findViewById(R.id.ivPrivacyType)
        if (loopsModel?.settings?.discoverable == true) {
            icon.setImageResource(R.drawable.ic_globe)
            title.text = fragmentActivity?.resources?.getString(R.string.everyone)
            message.text = fragmentActivity?.resources?.getString(R.string.everyone_desc)
        } else {
            icon.setImageResource(R.drawable.ic_icon_link)
            title.text = fragmentActivity?.resources?.getString(R.string.unlisted)
            message.text = fragmentActivity?.resources?.getString(R.string.unlisted_desc_rt)
        }
        val privacyOptionsBS = BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme)
        privacyOptionsBS.setContentView(view)
        privacyOptionsBS.setCancelable(true)
        privacyOptionsBS.setOnCancelListener {
            onPostDialogDismissed(it)
        }
        privacyOptionsBS.show()
    }

    private fun registerActivityResultLauncher() {
        activityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onSettingsActivityResult(result)
        }
    }

    private fun registerPermissionLauncher() {
        permissionLauncher =
            registerForActivityResult(
                ActivityResultContracts.RequestPermission(),
            ) { isGranted: Boolean ->
                onStoragePermissionResult(
                    isGranted,
                )
            }
    }

    private fun scrollToUnwatchedMarker() {
        val position = messageList.indexOfFirst { it.messageId == "-1001" }
        if (position != RecyclerView.NO_POSITION) {
            feedScrollView?.post { removeItemAt(position) }
        }
    }
}
