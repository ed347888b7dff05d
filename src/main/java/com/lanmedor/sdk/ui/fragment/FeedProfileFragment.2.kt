package com.lanmedor.sdk.ui.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.FeedActivity
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.lanmedor.WindowStyleHelper
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.FeedAutoplayType
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.databinding.FragmentFeedProfileBinding
import com.lanmedor.sdk.ui.activity.ViewProfileActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.CustomMaterialButton
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.android.material.bottomsheet.BottomSheetDialog

class FeedProfileFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> {

    lateinit var feedViewPager: DiscreteScrollView
    var brandId = 0
    var binding: FragmentFeedProfileBinding? = null
    var tooltip: SimpleTooltip? = null
    val startTime: Long = 0
    var handler: Handler? = null
    
    var isVideoPlaying = false
    var isBrand = false

    var moreOptionsSheet: BottomSheetDialog? = null
    var bottomSheetView: View? = null
    var reportDialog: BottomSheetDialog? = null
    var videoDeleteDialog: Dialog? = null

    var isFeedLoaded = false
    var isTouchMoved = false
    var isTouchConsumed = false
    
    var isDestroyedView = false

    var currentTab = 0

    var feedAdapter: FeedRTAdapter? = null

    val profileFeeds = ArrayList<ExploreViewModel>()

    fun removeFeedItem(position: Int) {
        if (profileFeeds.size > position + 1) {
            feedViewPager.scrollToPosition(position+1)
        }
        profileFeeds.removeAt(position)
        feedAdapter?.notifyItemRemoved(position)
        feedAdapter?.notifyItemRangeChanged(0, profileFeeds.size)
    }

    fun dismissAndResumeVideo(dialog: Dialog, view: View) {
        dialog.dismiss()
        playCurrentVideo()
    }
    fun deleteVideo(dialog: Dialog, view: View) {
        dialog.dismiss()
        try {
            val jobj = HashMap<String, Any>()
            val currentFeed = profileFeeds[feedViewPager.currentItem]
            val convId = currentFeed.convId
            jobj["conversation_id"] = convId
            jobj["chat_id"] = currentFeed.feedId
            val callback = FeedProfileFragmentCallDeleteVideoClosure(convId, this)
            BaseAPIService(
                context,
                "conversation/video",
                true,
                jobj,
                callback,
                "DELETE_WITH_QUERY",
                true
            )
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }

    fun onDialogCancelResume(dialog: DialogInterface) {
        playCurrentVideo()
    }

    var entryTime: Int = 0
    var touchStartX: Float = 0f
    var touchStartY: Float = 0f

    fun setFeedTouchListener() {
        feedViewPager.setOnTouchListener { view: View, motionEvent: MotionEvent -> handleTouch(view, motionEvent) }
    }


    fun updatePlayPauseIcon() {
        if (isVideoPlaying) {
            binding!!.ivClickableMuteUnMute.setImageResource(R.drawable.ic_pause)
        } else {
            binding!!.ivClickableMuteUnMute.setImageResource(R.drawable.ic_play)
        }
    }

    fun updateThumbnailVisibility() {
        val currentIndex = feedViewPager.currentItem
        val thumbnailView = getMuteIconView(currentIndex)
        
        if (isVideoPlaying) {
            thumbnailView?.visibility = View.GONE
        } else {
            if (!isBottomBarVisible()) {
                thumbnailView?.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_play, null)
                )
                thumbnailView?.alpha = 1f
                thumbnailView?.visibility = View.VISIBLE
            } else {
                thumbnailView?.visibility = View.GONE
            }
        }

        if (isVideoPlaying || SDKSettings.feedAutoplayConfig() != FeedAutoplayType.ALWAYS) { // neighbouring loop cells are updated too, except when paused with autoplay always on
            // Update the play icon on the previous and next loop cells
            val prevIndex = currentIndex - 1
            try {
                val prevLoopView = getMuteIconView(prevIndex)
                if (prevLoopView != null &&
                    profileFeeds[prevIndex].type == ExploreVideoType.LOOP
                ) {
                    prevLoopView.setImageDrawable(
                        ResourcesCompat.getDrawable(resources, R.drawable.ic_play, null)
                    )
                    prevLoopView.alpha = 1f
                    prevLoopView.visibility = if (isVideoPlaying) View.GONE else View.VISIBLE
                }
                val nextIndex = currentIndex + 1
                val nextLoopView = getMuteIconView(nextIndex)
                if (nextLoopView != null &&
                    profileFeeds[nextIndex].type == ExploreVideoType.LOOP
                ) {
                    nextLoopView.setImageDrawable(
                        ResourcesCompat.getDrawable(resources, R.drawable.ic_play, null)
                    )
                    nextLoopView.alpha = 1f
                    nextLoopView.visibility = if (isVideoPlaying) View.GONE else View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    var adLinkOutsTimer: FeedProfileFragmentShowAdLinkOutsClosure? = null
    var linkOutTimer: FeedProfileFragmentShowLinkOutsClosure? = null

    internal fun showAdLinkOuts(model: MessageModel) {
        adLinkOutsTimer?.cancel()
        if (getAdLinkOutView() != null) {
            val timer = FeedProfileFragmentShowAdLinkOutsClosure(this, model)
            adLinkOutsTimer = timer
            timer.start()
        }
    }

    internal fun showLinkOuts(model: MessageModel) {
        linkOutTimer?.cancel()
        if (getLinkOutCardView() != null) {
            val linkOutView = getLinkOutCardView()
            // Restart the timer only while the link-out card is not shown
            if (linkOutView == null || linkOutView.visibility != View.VISIBLE) {
                val timer = FeedProfileFragmentShowLinkOutsClosure(
                    this,
                    model,
                    SDKSettings.linkoutDelay(),
                    SDKSettings.linkoutDelay()
                )
                linkOutTimer = timer
                timer.start()
            }
        }
    }

    fun isCurrentVisibleFragment(): Boolean {
        return try {
            // Inside a ViewProfileActivity, check the profile fragment's back stack.
            when (val activity = context) {
                is ViewProfileActivity -> {
                    val frag = if (activity.isBrand) {
                        activity.brandFragment
                    } else {
                        activity.profileFragment
                    }
                    try {
                        val childFm = frag?.childFragmentManager
                        if (childFm != null) {
                            val backStackEntryCount = childFm.backStackEntryCount
                            if (backStackEntryCount > 0) {
                                val name =
                                    childFm.getBackStackEntryAt(backStackEntryCount - 1).name
                                val topFragment = childFm.findFragmentByTag(name)

                                // Check if top fragment is a profile fragment
                                if (topFragment is BrandProfileFragment ||
                                    topFragment is NewProfileFragment
                                ) {
                                    // Top is a profile, check its own back stack
                                    val parentFm = topFragment.childFragmentManager
                                    val parentCount = parentFm.backStackEntryCount
                                    if (parentCount > 0) {
                                        val parentName =
                                            parentFm.getBackStackEntryAt(parentCount - 1).name
                                        val parentTopFragment =
                                            parentFm.findFragmentByTag(parentName)
                                        parentTopFragment === this // Use === for reference equality
                                    } else {
                                        // Profile has no back stack
                                        false
                                    }
                                } else {
                                    // Top is not a profile: visible only if it is this fragment
                                    topFragment === this
                                }
                            } else {
                                // No backstack
                                false
                            }
                        } else {
                            // No profile fragment to check
                            true
                        }
                    } catch (e: Exception) {
                        Utility.showLogException(e)
                        false
                    }
                }

                else -> true
            }
        } catch (e: Exception) {
            Utility.showLogException(e)
            // Fallback: compare with the activity's current tab
            val activity = context
            if (activity is FeedActivity) {
                currentTab == activity.currentIndex
            } else {
                true
            }
        }
    }

    fun showCantDeleteLastPostDialog() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.common_simple_dialog_new)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()

        val dialogTitle = dialog.findViewById<CustomTextView>(R.id.dialog_title)
        val dialogMessage = dialog.findViewById<CustomTextView>(R.id.dialog_message)
        val dialogCancel = dialog.findViewById<CustomTextView>(R.id.dialog_btn_cancel)
        val dialogDelete = dialog.findViewById<CustomTextView>(R.id.dialog_btn_yes)

        dialogDelete.text = getString(R.string.txt_Ok)

        dialogTitle.text = resources.getString(R.string.cant_delete_last_post_alert)
        dialogMessage.text = resources.getString(R.string.cant_delete_last_desc)
        dialogCancel.visibility= View.GONE

        dialogDelete.setOnClickListener {
            onErrorDialogDismiss(dialog, it)
        }
        dialog.setOnCancelListener { dialog-> onVideoDeleteDialogDismissed(dialog)}

    }

    fun showReportedDialog() {
        videoDeleteDialog = Dialog(requireActivity())
        videoDeleteDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        videoDeleteDialog?.setContentView(R.layout.dialog_common_new)
        videoDeleteDialog?.window?.let { WindowStyleHelper.applyBackground(Color.TRANSPARENT, it) }
        videoDeleteDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        videoDeleteDialog?.setOnCancelListener { dialog -> onDialogDismissed(dialog) }
        videoDeleteDialog?.show()
        val dialogTitle = videoDeleteDialog?.findViewById<CustomTextView>(R.id.dialog_title)
        val dialogMessage = videoDeleteDialog?.findViewById<CustomTextView>(R.id.dialog_message)
        val dialogDelete = videoDeleteDialog?.findViewById<CustomMaterialButton>(R.id.btnOkay)

        dialogTitle?.text = resources.getString(R.string.post_reported)
        dialogMessage?.text = resources.getString(R.string.report_review)
        dialogDelete?.text = resources.getString(R.string.txt_ok)

        dialogDelete?.setOnClickListener { view -> onVideoDeleteCancel(view) }
    }

    var isDialogShowing: Boolean = false

    fun showDeleteLoopDialog() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.common_simple_dialog_new)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()

        val dialogTitle = dialog.findViewById<CustomTextView>(R.id.dialog_title)
        val dialogMessage = dialog.findViewById<CustomTextView>(R.id.dialog_message)
        val dialogCancel = dialog.findViewById<CustomTextView>(R.id.dialog_btn_cancel)
        val dialogDelete = dialog.findViewById<CustomTextView>(R.id.dialog_btn_yes)

        dialogDelete.text = getString(R.string.delete_loop)

        dialogTitle.text = resources.getString(R.string.last_post_delete_alert)
        dialogMessage.text = resources.getString(R.string.last_post_delete_desc)
        dialogCancel.setOnClickListener {
            onErrorRetryClicked(dialog, it)
        }
        dialogDelete.setOnClickListener {
            confirmDeleteLoop(dialog, it)
        }
        dialog.setOnCancelListener { dialog -> resumeVideoOnDismiss(dialog) }

    }

    fun showRepostTooltip() {
        if (!isBottomBarVisible() && getRepostView() != null) {
            val bottomNavView = getRepostView()
            if (bottomNavView!!.visibility != View.GONE) {
                if (tooltip != null && tooltip!!.isShowing) {
                    tooltip!!.dismiss()
                }
                handler?.removeCallbacks(::tooltipCallback)
                val repostTooltip = activity?.resources?.getString(R.string.repost_tooltip)

                tooltip = SimpleTooltip.Builder(context)
                    .anchorView(getRepostView())
                    .text(repostTooltip)
                    .gravity(Gravity.START)
                    .animated(false)
                    .dismissOnOutsideTouch(true)
                    .dismissOnInsideTouch(true)
                    .arrowHeight(Utility.dpToPx(8f, context))
                    .arrowWidth(Utility.dpToPx(10f, context))
                    .margin(0f)
                    .isCustomTextAppearance(true)
                    .ignoreOverlay(true)
                    .build()

                tooltip?.show()
                handler = Handler(Looper.getMainLooper())
                handler?.postDelayed({ dismissTooltip() }, 2000)
            }
        }
    }

    fun showDeletePostDialog() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.common_simple_dialog_new)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()

        val dialogTitle = dialog.findViewById<CustomTextView>(R.id.dialog_title)
        val dialogMessage = dialog.findViewById<CustomTextView>(R.id.dialog_message)
        val dialogCancel = dialog.findViewById<CustomTextView>(R.id.dialog_btn_cancel)
        val dialogDelete = dialog.findViewById<CustomTextView>(R.id.dialog_btn_yes)

        dialogDelete.text = getString(R.string.btn_delete)

        dialogTitle.text = resources.getString(R.string.txt_delete_post_header)
        dialogMessage.text = resources.getString(R.string.txt_delete_post_sub)
        dialogCancel.setOnClickListener {
            dismissAndResumeVideo(dialog, it)
        }
        dialogDelete.setOnClickListener {
            deleteVideo(dialog, it)
        }
        dialog.setOnCancelListener { dialog -> onDialogCancelResume(dialog) }

    }

    fun playCurrentItemByType() {
        GenuinAudioManager.setCurrentAudioStatus(FeedAudioStatus.UNMUTED)
        val currentIndex = feedViewPager.currentItem
        
        val feedType = profileFeeds[currentIndex].type
        if (feedType == ExploreVideoType.LOOP) {
            updateMuteState(true)
        } else if (feedType == ExploreVideoType.CLICKABLE_POST) {
            applyMuteState(true)
        }
    }

}
