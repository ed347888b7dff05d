package com.lanmedor.sdk.ui.fragment

import android.app.Dialog
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.FeedActivity
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.lanmedor.WindowStyleHelper
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.FeedAutoplayType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.GroupModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.ui.activity.ViewProfileActivity
import com.lanmedor.sdk.ui.customview.CustomMaterialButton
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.liquidrefreshlayout.LiquidRefreshLayout
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Displays a vertically-scrollable feed of loop posts inside a [DiscreteScrollView].
 */
class FeedLoopFragment() : Fragment(),
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, View.OnClickListener,
    LiquidRefreshLayout.LiquidPullCallback {
    var feedScrollView: DiscreteScrollView? = null
    lateinit var refreshLayout: LiquidRefreshLayout
    var lastPositionChangeTime: Long = 0

    var timerHandler: Handler? = null

    var longPressRunnable: Runnable? = null

    var isAutoPlayPending = false

    var isViewDetached: Boolean = false

    var isDeleteEnabled = false

    var touchDownY = 0f
    var hasNewPosts = false
    var dragOffset = 0f
    var isPaused = false
    var isAltLayout: Boolean = false

    val delayMillis: Long

    var feedSource: String? = null

    var deleteConfirmDialog: BottomSheetDialog? = null
    var reportDialog: BottomSheetDialog? = null
    var tooltip: SimpleTooltip? = null
    var chatId: String? = null

    var endOfLoopView: TextView? = null
    var messageId: String? = null
    var group: GroupModel? = null

    var commentCountText: TextView? = null
    var initialPosition = 0
    var selectedPosition = -1
    var pageIndex = 0

    var groupDescriptionView: TextView? = null

    var isPaused2: Boolean = false
    var hostActivity: FragmentActivity? = null
    var binding: View? = null
    var likesCountText: TextView? = null

    var customStartTimer: CountDownTimer? = null
    var isAutoPlayEnabled = false
    var postsLabelView: TextView? = null
    var communityHandleView: TextView? = null
    var collaboratorsCountView: TextView? = null
    var collaboratorsLabelView: TextView? = null
    lateinit var bottomBar: LinearLayout
    var muteUnmuteIcon: ImageView? = null
    var altSoundIconView: ImageView? = null
    var descriptionView: CustomTextView? = null

    var playbackHandler: Handler? = null

    var adLinkOutLayout: RelativeLayout? = null
    lateinit var bottomBar2: RelativeLayout
    var ctaText: CustomTextView? = null
    var overlayView: View? = null

    var messageList: ArrayList<Any> = ArrayList()

    fun updateTapIcon() {
        if (SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE) {
            if (GenuinAudioManager.currentAudioStatus != FeedAudioStatus.UNMUTED) {
                getCurrentMuteIcon()?.setAlpha(0.4f)
                getCurrentMuteIcon()?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_mute, null))
                getCurrentMuteIcon()?.setVisibility(View.VISIBLE)
            }
        } else {
            var currentPosition = if (feedScrollView != null) feedScrollView!!.getCurrentItem() else 0
            if (!isPaused2 && TextUtils.isEmpty((messageList[currentPosition] as MessageModel).clickableURL)) {
                getCurrentMuteIcon()?.setAlpha(1.0f)
                getCurrentMuteIcon()?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_play, null))
                getCurrentMuteIcon()?.setVisibility(View.VISIBLE)
            }
        }
    }

    /** Sets the mute/unmute icon from the current audio status when tapping toggles mute. */
    fun updateMuteIcons() {
        if (SDKSettings.tapBehaviorType() != TapBehaviorType.MUTE_UNMUTE) return
        if (isAltLayout) {
            if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.UNMUTED) {
                altSoundIconView?.setImageResource(R.drawable.ic_unmute)
            } else {
                altSoundIconView?.setImageResource(R.drawable.ic_mute)
            }
        } else {
            if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.UNMUTED) {
                muteUnmuteIcon?.setImageResource(R.drawable.ic_unmute)
            } else {
                muteUnmuteIcon?.setImageResource(R.drawable.ic_mute)
            }
        }
    }

    /** Updates the icon to show Play or Pause based on [isPaused2]. */
    fun updatePauseIcons() {
        if (isAltLayout) {
            if (isPaused2) {
                altSoundIconView?.setImageResource(R.drawable.ic_pause)
            } else {
                altSoundIconView?.setImageResource(R.drawable.ic_play)
            }
        } else {
            if (isPaused2) {
                muteUnmuteIcon?.setImageResource(R.drawable.ic_pause)
            } else {
                muteUnmuteIcon?.setImageResource(R.drawable.ic_play)
            }
        }
    }

    fun updatePlayOverlay() {
        val position = feedScrollView?.currentItem ?: 0
        val centerIcon = getMuteIcon(position)

        // Show centre play indicator.
        if (!isPaused2) {
            if (!isCurrentViewVisible()) {
                centerIcon?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_play, null))
                centerIcon?.setAlpha(1.0f)
                centerIcon?.setVisibility(View.VISIBLE)
            } else {
                centerIcon?.setVisibility(View.GONE)
            }
        } else {
            centerIcon?.setVisibility(View.GONE)
        }

        // Neighbour play icons are refreshed when paused or when autoplay is not ALWAYS.
        val shouldShowNeighbours = isPaused2 ||
            SDKSettings.feedAutoplayConfig() != FeedAutoplayType.ALWAYS
        if (shouldShowNeighbours) {
            val previousPosition = position - 1
            try {
                val tvMute = getMuteIcon(previousPosition)
                // Only items without a clickable URL get the play icon.
                if (tvMute != null && TextUtils.isEmpty(
                        (messageList[previousPosition] as MessageModel).clickableURL
                    )
                ) {
                    tvMute.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_play, null))
                    tvMute.setAlpha(1.0f)
                    tvMute.setVisibility(if (isPaused2) View.GONE else View.VISIBLE)
                }
                val nextPosition = position + 1
                val tvMuteNext = getMuteIcon(nextPosition)
                if (tvMuteNext != null && TextUtils.isEmpty(
                        (messageList[nextPosition] as MessageModel).clickableURL
                    )
                ) {
                    tvMuteNext.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_play, null))
                    tvMuteNext.setAlpha(1.0f)
                    tvMuteNext.setVisibility(if (isPaused2) View.GONE else View.VISIBLE)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns `true` when the fragment is on top of the relevant back-stack.
     * Outside ViewProfileActivity this is always `true`; inside it, the child back-stack of the
     * profile/brand fragment is checked, one level deeper for a profile fragment.
     */
    val isTopOfBackStack: Boolean
        get() {
            var isTopOfBackStack = true
            try {
                val currentActivity = hostActivity
                if (currentActivity !is FeedActivity && currentActivity is ViewProfileActivity) {
                    val profileFragment: Fragment? = if (currentActivity.isBrand()) {
                        currentActivity.brandFragment
                    } else {
                        currentActivity.profileFragment
                    }
                    if (profileFragment != null) {
                        try {
                            val childFragmentManager: FragmentManager =
                                profileFragment.childFragmentManager
                            val backStackEntryCount: Int = childFragmentManager.backStackEntryCount
                            if (backStackEntryCount > 0) {
                                val topEntry: FragmentManager.BackStackEntry =
                                    childFragmentManager.getBackStackEntryAt(backStackEntryCount - 1)
                                val topFragment: Fragment? =
                                    childFragmentManager.findFragmentByTag(topEntry.name)
                                if (topFragment is NewProfileFragment || topFragment is BrandProfileFragment) {
                                    // Profile fragment is top — check its inner stack.
                                    val innerFm: FragmentManager =
                                        topFragment!!.childFragmentManager
                                    val innerCount: Int = innerFm.backStackEntryCount
                                    if (innerCount > 0) {
                                        val innerEntry: FragmentManager.BackStackEntry =
                                            innerFm.getBackStackEntryAt(innerCount - 1)
                                        if (innerFm.findFragmentByTag(innerEntry.name) === this) {
                                            return true
                                        }
                                    }
                                } else if (topFragment === this) {
                                    return true
                                }
                                return false
                            }
                        } catch (e: Exception) {
                            Utility.showLogException(e)
                        }
                        isTopOfBackStack = false
                    }
                }
            } catch (ex: Exception) {
                Utility.showLogException(ex)
            }
            return isTopOfBackStack
        }

    fun showCantDeleteLastPostDialog() {
        val deleteLastItemDialog = Dialog(requireContext())
        deleteLastItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        deleteLastItemDialog.setContentView(R.layout.common_simple_dialog_new)
        if (deleteLastItemDialog.getWindow() != null) {
            var window: Window? = deleteLastItemDialog.getWindow()
            if (window != null) {
                WindowStyleHelper.applyBackground(0, window)
            }
            window = deleteLastItemDialog.getWindow()
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        deleteLastItemDialog.show()

        val dialog_title = deleteLastItemDialog.findViewById<CustomTextView>(R.id.dialog_title)
        val dialog_message = deleteLastItemDialog.findViewById<CustomTextView>(R.id.dialog_message)
        val dialog_btn_cancel = deleteLastItemDialog.findViewById<CustomTextView>(R.id.dialog_btn_cancel)
        val dialog_btn_yes = deleteLastItemDialog.findViewById<CustomTextView>(R.id.dialog_btn_yes)
        deleteLastItemDialog.findViewById<View>(R.id.emptyView).visibility = View.VISIBLE

        dialog_btn_yes.setText(getString(R.string.txt_Ok))
        dialog_title.text = resources.getString(R.string.cant_delete_last_post_alert)
        dialog_message.text = resources.getString(R.string.cant_delete_last_desc)
        dialog_btn_cancel.visibility = View.GONE
        dialog_btn_yes.setOnClickListener { onErrorDialogOkClicked(deleteLastItemDialog, this, it) }
        deleteLastItemDialog.setOnCancelListener { onDialogDismissResume(this, it) }
    }

    fun showReportedDialog() {
        val materialDialog = Dialog(requireContext())
        materialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        materialDialog.setContentView(R.layout.dialog_common_new)
        if (materialDialog.getWindow() != null) {
            var window: Window? = materialDialog.getWindow()
            if (window != null) {
                WindowStyleHelper.applyBackground(0, window)
            }
            window = materialDialog.getWindow()
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
        materialDialog.setOnCancelListener { onLoopDrawerDismissed(this, it) }
        materialDialog.show()

        val tvDialogTitle = materialDialog.findViewById<CustomTextView>(R.id.dialog_title)
        val tvDialogMessage = materialDialog.findViewById<CustomTextView>(R.id.dialog_message)
        val btnOK = materialDialog.findViewById<CustomMaterialButton>(R.id.btnOkay)
        tvDialogTitle.text = resources.getString(R.string.post_reported)
        tvDialogMessage.text = resources.getString(R.string.report_review)
        btnOK.text = resources.getString(R.string.txt_ok)
        btnOK.setOnClickListener { onPlayVideoDialogConfirm(materialDialog, this, it) }
    }

    fun showDeleteLoopDialog() {
        val deleteLastItemDialog = Dialog(requireContext())
        deleteLastItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        deleteLastItemDialog.setContentView(R.layout.common_simple_dialog_new)
        if (deleteLastItemDialog.getWindow() != null) {
            var window: Window? = deleteLastItemDialog.getWindow()
            if (window != null) {
                WindowStyleHelper.applyBackground(0, window)
            }
            window = deleteLastItemDialog.getWindow()
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
        deleteLastItemDialog.show()

        val dialog_title = deleteLastItemDialog.findViewById<CustomTextView>(R.id.dialog_title)
        val dialog_message = deleteLastItemDialog.findViewById<CustomTextView>(R.id.dialog_message)
        val dialog_btn_cancel = deleteLastItemDialog.findViewById<CustomTextView>(R.id.dialog_btn_cancel)
        val dialog_btn_yes = deleteLastItemDialog.findViewById<CustomTextView>(R.id.dialog_btn_yes)

        dialog_btn_yes.setText(getString(R.string.delete_loop))
        dialog_title.text = resources.getString(R.string.last_post_delete_alert)
        dialog_message.text = resources.getString(R.string.last_post_delete_desc)
        dialog_btn_cancel.setOnClickListener { onErrorDialogOkClick(deleteLastItemDialog, this, it) }
        dialog_btn_yes.setOnClickListener { onDeleteLoopConfirm(deleteLastItemDialog, this, it) }
        deleteLastItemDialog.setOnCancelListener { onDeleteDialogDismissed(this, it) }
    }

    fun handleNewPosts() {
        if (hasNewPosts) {
            showNewPosts()
        } else {
            loadNewPosts(true) { onNewPostsViewClick(this, it) }
        }
    }

    fun showRepostTooltip() {

        if (isCurrentViewVisible() || getRepostButton() == null) return
        if (getRepostButton()?.visibility == View.GONE) return
        if (getShimmerLayout() != null && getShimmerLayout()?.visibility == View.VISIBLE) return
        if (getBannerLayout() != null && getBannerLayout()?.visibility == View.VISIBLE) return
        if (tooltip != null && tooltip?.isShowing() == true) tooltip?.dismiss()
        if (playbackHandler != null) {
            playbackHandler?.removeCallbacks(Runnable { doNothing() })
        }
        tooltip =
            SimpleTooltip.Builder(hostActivity)
                .anchorView(getRepostButton())
                .text(hostActivity?.resources?.getString(R.string.repost_tooltip))
                .gravity(Gravity.START)
                .animated(false)
                .dismissOnOutsideTouch(true).dismissOnInsideTouch(true)
                .arrowHeight(Utility.dpToPx(8f, hostActivity))
                .arrowWidth(Utility.dpToPx(10f, hostActivity))
                .margin(0f)
                .isCustomTextAppearance(true).ignoreOverlay(true).build()
        tooltip?.show()
        playbackHandler = Handler(Looper.getMainLooper())
        playbackHandler?.postDelayed({ dismissTooltip(this) }, 2000)
    }

    fun animateOverlayIn() {
        overlayView?.translationY = -(adLinkOutLayout!!.getHeight() + overlayView!!.height).toFloat()
        overlayView?.visibility = View.VISIBLE
        overlayView?.post { animateUnwatchedCount(this) }
    }

    fun showDeletePostDialog() {
        val deletePostDialog = Dialog(requireContext())
        deletePostDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        deletePostDialog.setContentView(R.layout.common_simple_dialog_new)
        if (deletePostDialog.getWindow() != null) {
            var window: Window? = deletePostDialog.getWindow()
            if (window != null) {
                WindowStyleHelper.applyBackground(0, window)
            }
            window = deletePostDialog.getWindow()
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
        deletePostDialog.show()

        val dialog_title = deletePostDialog.findViewById<CustomTextView>(R.id.dialog_title)
        val dialog_message = deletePostDialog.findViewById<CustomTextView>(R.id.dialog_message)
        val dialog_btn_cancel = deletePostDialog.findViewById<CustomTextView>(R.id.dialog_btn_cancel)
        val dialog_btn_yes = deletePostDialog.findViewById<CustomTextView>(R.id.dialog_btn_yes)

        dialog_btn_yes.setText(getString(R.string.btn_delete))
        dialog_title.text = resources.getString(R.string.txt_delete_post_header)
        dialog_message.text = resources.getString(R.string.txt_delete_post_sub)
        dialog_btn_cancel.setOnClickListener { onDeleteDialogCancelClick(deletePostDialog, this, it) }
        dialog_btn_yes.setOnClickListener { onDeleteVideoConfirm(deletePostDialog, this, it) }
        deletePostDialog.setOnCancelListener { onDialogDismissPlay(this, it) }
    }

    fun unmuteAndPlay() {
        GenuinAudioManager.currentAudioStatus = FeedAudioStatus.UNMUTED
        val currentPosition = if (feedScrollView != null) feedScrollView!!.getCurrentItem() else 0
        val item = messageList[currentPosition] as MessageModel
        val hasNoClickableUrl = TextUtils.isEmpty(item.clickableURL)
        if (hasNoClickableUrl) updateMuteState(true) else applyMuteState(true)
    }

    fun updateGroupInfo() {
        if (group == null) return
        if (commentCountText != null) {
            commentCountText?.setText(group?.name)
            if (!TextUtils.isEmpty(group?.description)) {
                if (groupDescriptionView != null) groupDescriptionView?.setVisibility(View.VISIBLE)
                if (groupDescriptionView != null) groupDescriptionView?.setText(group?.description)
            } else if (groupDescriptionView != null) {
                groupDescriptionView?.setVisibility(View.GONE)
            }
            if (!TextUtils.isEmpty(group?.noOfVideos)) {
                likesCountText?.setText(group?.noOfVideos)

                if ("1".equals(group?.noOfVideos, ignoreCase = true)) {
                    postsLabelView?.text = hostActivity?.resources?.getString(R.string.post)
                } else {
                    postsLabelView?.text = hostActivity?.resources?.getString(R.string.posts)
                }
            }

            if (!TextUtils.isEmpty(group?.noOfMembers)) {
                collaboratorsCountView?.text = group?.noOfMembers
                if ("1".equals(group?.noOfMembers, ignoreCase = true)) {
                    collaboratorsLabelView?.text = hostActivity?.resources?.getString(R.string.collaborator)
                } else {
                    collaboratorsLabelView?.text = hostActivity?.resources?.getString(R.string.collaborators)
                }
            }
            if (!TextUtils.isEmpty(group?.noOfSubscribers)) {
                if ("1".equals(group?.noOfSubscribers, ignoreCase = true)) {
                } else {
                }
            }
        }
    }
}
