/*
 * Hosts an embedded, swipeable feed in a DiscreteScrollView pager, with one page per entry of
 * embedFeeds at the same index. Per-page views such as the mute icon, descriptions, comment counts
 * and link-out cards are found by tag, a fixed prefix plus the page index, so they resolve only
 * while that page is attached. Audio state lives in the shared
 * GenuinAudioManager.currentAudioStatus; callers set it first and then call updateMuteState, which
 * applies it to the player, the icons and the adapter. Dialog dismiss and cancel callbacks resume
 * playback, and menu actions such as delete, download and undo not-interested act on the current
 * pager item.
 */
package com.lanmedor.sdk.ui.fragment

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.JsonHelper
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.DownloadVideo
import com.lanmedor.sdk.common.FeedOptionsManager
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.eventbus.CommunityCreateEvent
import com.lanmedor.sdk.data.eventbus.CommunityDeleteEvent
import com.lanmedor.sdk.data.eventbus.CommunityMembershipEvent
import com.lanmedor.sdk.data.eventbus.FeedCommentCountEvent
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.UserModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.databinding.FragmentFeedEmbedBinding
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Receives scroll-state and item-change callbacks from the pager, and acts as the embed,
 * feed-menu, brand-list, view-model and end-of-feed-suggestion listener.
 */
class FeedEmbedFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, EmbedInterface, FeedMenuListInterface,
    BrandListInterface, FeedViewModelListener, EndOfFeedSuggestionPagerEventListener {
    /**
     * Options sheet that onDownloadClicked dismisses before it starts a download.
     */
    private var bottomSheetDialog2: BottomSheetDialog? = null
    /**
     * Reset to empty on every download click, and filled only for loop and clickable-post entries.
     */
    private var downloadUrl = ""
    /**
     * Nulled after cancelling, so a second cancelCustomStartTimer call does nothing.
     */
    private var customStartTimer: CountDownTimer? = null
    /**
     * Cancelled together with the link-out cards in hideLinkOuts.
     */
    private var linkOutTimer: CountDownTimer? = null
    private var adLinkOutTimer: CountDownTimer? = null
    /**
     * Chooses between showing the stored user's picture and hiding the picture view in
     * updateUserDp.
     */
    private var isUserDpVisible = false
    /**
     * When true, captureSparkScreenshot does nothing.
     */
    private var skipSparkScreenshot = false

    private var tooltip: SimpleTooltip? = null
    /**
     * Nullable, but most methods dereference it with !!, so calling them while it is null throws.
     */
    private var binding: FragmentFeedEmbedBinding? = null
    /**
     * Must be assigned before any tag lookup or currentItem read, or access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var feedViewPager: DiscreteScrollView
    /**
     * Index i here is pager position i and the numeric suffix of every per-page view tag.
     */
    private val embedFeeds = ArrayList<ExploreViewModel>()

    private var feedOptionsManager: FeedOptionsManager? = null
    private var feedAdapter: FeedRTAdapter? = null

    private var downloadVideo: DownloadVideo? = null
    private var activityResultLauncher: ActivityResultLauncher<String>? = null

    /**
     * Reads the stored "user_object" JSON and draws its profile image into llUserDp; a null
     * isAvatar counts as false.
     */
    fun updateUserDp() {
        if (isUserDpVisible) {
            val userModel = JsonHelper.fromJson(
                SharedPrefUtils.getStringPreference(context, "user_object"),
                UserModel::class.java
            ) as UserModel
            binding!!.llUserDp.visibility = View.VISIBLE
            binding!!.llUserDp.setDpWithImage(
                context,
                userModel.isAvatar == true,
                userModel.profileImage,
                userModel.profileImage,
                false
            )
        } else {
            binding!!.llUserDp.visibility = View.GONE
        }
    }

    /**
     * Looks up the tag "iv_mute" plus position, so neighbour indexes such as -1, or pages not
     * attached, return null.
     */
    fun getMuteIcon(position: Int): ImageView? {
        val pageView = feedViewPager.findViewWithTag<ImageView>("iv_mute$position")
        if (pageView == null) {
            return null
        }
        return pageView
    }

    /**
     * Uses the pager's current item, not an argument, to build the "card_ad_link_out_preview" tag.
     */
    fun getCurrentAdLinkOutPreviewCard(): CardView? {
        return feedViewPager.findViewWithTag<CardView>("card_ad_link_out_preview${feedViewPager.currentItem}")
    }

    /**
     * Returns early on an empty feed so that embedFeeds[currentItem] cannot fail. The status is
     * set before the update because updateMuteState reads it; byAudioFocus=true stores
     * MUTED_BY_AUDIO_FOCUS, which later mutes the volume without showing a tap toast.
     */
    fun muteAudio(byAudioFocus: Boolean) {
        if (embedFeeds.isEmpty()) return
        GenuinAudioManager.currentAudioStatus =
            if (byAudioFocus) FeedAudioStatus.MUTED_BY_AUDIO_FOCUS else FeedAudioStatus.MUTED
        val position = feedViewPager.currentItem
        val type = embedFeeds[position].type
        // Only loops and clickable posts get a view update; other types change only the shared
        // status.
        if (type == ExploreVideoType.LOOP) {
            updateMuteState(true)
        } else if (type == ExploreVideoType.CLICKABLE_POST) {
            updateMuteState2(true)
        }
    }

    fun onCommunityCreated(event: CommunityCreateEvent) {
        feedOptionsManager?.addCommunity(event.communityModel)
    }

    fun onCommunityDeleted(event: CommunityDeleteEvent) {
        feedOptionsManager?.removeCommunity(event.communityId)
    }

    /**
     * When the user leaves a community whose model is null, removeCommunity receives an empty id.
     */
    fun onCommunityMembershipChanged(event: CommunityMembershipEvent) {
        if (event.isJoined) {
            feedOptionsManager?.addCommunity(event.communityModel)
        } else {
            feedOptionsManager?.removeCommunity(event.communityModel?.communityId ?: "")
        }
    }

    /**
     * The dialog argument is ignored; any dismissal resumes the current video.
     */
    fun playCurrentVideoOnDismiss(dialog: DialogInterface) {
        playCurrentVideo()
    }

    fun getSingleDescriptionView(position: Int): TextView? {
        return feedViewPager.findViewWithTag<TextView>("tv_desc_single$position")
    }

    /**
     * Writes the new count into the model first and then into the on-screen label, if that page is
     * attached. Any exception, including no matching entry, is caught and printed, and nothing is
     * updated after it.
     */
    fun updateCommentCount(event: FeedCommentCountEvent) {
        try {
            // First loop whose first message is the one the event refers to
            val exploreViewModel = embedFeeds.firstOrNull {
                it.obj is LoopsModel && (it.obj as LoopsModel).messages?.get(0)?.messageId == event.messageId
            }
            (exploreViewModel?.obj as LoopsModel).commentsCount = event.count.toString()
            val index = embedFeeds.indexOf(exploreViewModel)
            // Pages that are not attached have no view with this tag, so only the model change
            // remains.
            val tvCommentCount = feedViewPager.findViewWithTag<TextView>("tv_comment_count$index") ?: return
            tvCommentCount.text = Utility.formatNumber(event.count)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getCurrentLinkOutPreviewCard(): CardView? {
        return feedViewPager.findViewWithTag<CardView>("card_link_out_preview${feedViewPager.currentItem}")
    }

    /**
     * The dialog closes before the request is sent.
     */
    fun onDeleteVideoConfirmed(videoDeleteDialog: Dialog) {
        videoDeleteDialog.dismiss()
        callDeleteVideo()
    }

    /**
     * Sends conversation_id and chat_id of the current item with the "DELETE_WITH_QUERY" method.
     * Both response callbacks are empty, so embedFeeds and the pager are left unchanged here.
     */
    private fun callDeleteVideo() {
        try {
            val map = HashMap<String, Any?>()
            val exploreViewModel = embedFeeds[feedViewPager.currentItem]
            val convId = exploreViewModel.convId
            map["conversation_id"] = convId
            map["chat_id"] = exploreViewModel.feedId
            BaseAPIService(context, "conversation/video", true, map, object : ResponseListener {
                override fun onSuccess(response: String?) {
                }

                override fun onFailure(error: String?) {
                }
            }, "DELETE_WITH_QUERY", true)
        } catch (e: Exception) {
            // An empty feed makes the index lookup throw, and the exception is logged here.
            Utility.showLogException(e)
        }
    }

    fun getDescriptionView(position: Int): TextView? {
        return feedViewPager.findViewWithTag<TextView>("tv_desc$position")
    }

    fun getCurrentDescriptionView(): TextView? {
        return feedViewPager.findViewWithTag<TextView>("tv_desc${feedViewPager.currentItem}")
    }

    /**
     * Hides link-out and ad link-out cards on the current page and on position-1 and position+1,
     * then stops both countdowns so they cannot reveal a card again.
     */
    fun hideLinkOuts(position: Int) {
        val exploreViewModel = embedFeeds[position]
        getCurrentLinkOutPreviewCard()?.visibility = View.GONE
        getLinkOutPreviewCard(position - 1)?.visibility = View.GONE
        getLinkOutPreviewCard(position + 1)?.visibility = View.GONE
        linkOutTimer?.cancel()
        getCurrentAdLinkOutPreviewCard()?.visibility = View.GONE
        getAdLinkOutPreviewCard(position - 1)?.visibility = View.GONE
        getAdLinkOutPreviewCard(position + 1)?.visibility = View.GONE
        adLinkOutTimer?.cancel()
    }

    /**
     * Reverses a not-interested mark by calling the API with the flag false and removing contentId
     * from the stored "not_interested_list".
     */
    fun undoNotInterested(contentId: String, position: Int) {
        callNotInterestedApi(contentId, position, false, 0, "", "")
        val arrayPrefs = SharedPrefUtils.getArrayPrefs(context, "not_interested_list")
        arrayPrefs.remove(contentId)
        SharedPrefUtils.setArrayPrefs(context, "not_interested_list", arrayPrefs)
    }

    /**
     * Acts only while the fragment is attached and the tooltip is showing.
     */
    fun dismissTooltip() {
        if (isAdded) {
            if (tooltip?.isShowing == true) {
                tooltip?.dismiss()
            }
        }
    }

    fun playCurrentVideoOnCancel(dialog: DialogInterface) {
        playCurrentVideo()
    }

    /**
     * Applies GenuinAudioManager.currentAudioStatus to the current player's volume (0 when muted
     * or muted by focus, otherwise 1). Under MUTE_UNMUTE tap behaviour it also updates the mute
     * icons on this page and its neighbours, the adapter's muted flag and, when isProgrammatic is
     * true, a "Muted" or "Unmuted" feed event.
     */
    fun updateMuteState(isProgrammatic: Boolean) {
        if (isProgrammatic) {
            // Tap feedback icon for the current audio state
            if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED) {
                Utility.showTapIconToast(binding!!.ivTapIcon, R.drawable.ic_mute)
            } else if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.UNMUTED) {
                Utility.showTapIconToast(binding!!.ivTapIcon, R.drawable.ic_unmute)
            }
        }
        val currentPosition = feedViewPager.currentItem

        val playerView = getTextureVideoView(currentPosition)
        if (playerView != null && playerView.player != null) {
            playerView.player?.volume = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) 0f else 1f
        }
        // Any other tap behaviour returns here, which skips the icons, the adapter flag and the
        // event.
        if (SDKSettings.tapBehaviorType() != TapBehaviorType.MUTE_UNMUTE) return
        val ivMuteCurrent = getMuteIcon(currentPosition)
        if (GenuinAudioManager.currentAudioStatus== FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus== FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
            // Muted — show mute icon only if feed loader is not visible
            if (!isFeedLoaderVisible()) {
                // The icon appears after 300 ms, using the view captured now; it stays hidden
                // while the feed loader is visible.
                Handler(Looper.getMainLooper()).postDelayed({
                    updateAudioIcon(ivMuteCurrent)
                }, 300)
            } else {
                ivMuteCurrent?.visibility = View.GONE
            }
        } else {
            // Unmuted — hide mute icon immediately
            ivMuteCurrent?.visibility = View.GONE
        }
        try {
            // Previous and next loops show the mute icon only while audio is muted
            // We need to check if the view exists before setting visibility
            val prevIndex = currentPosition - 1
            // At position 0 the previous index is -1, which has no view, so the list is never read
            // at -1; other range errors fall into the catch.
            val viewPrev = getMuteIcon(prevIndex)
            if (viewPrev != null) {
                if (embedFeeds[prevIndex].type == ExploreVideoType.LOOP) {
                    viewPrev.visibility =
                        if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS
                        ) View.VISIBLE else View.GONE
                }
            }

            val nextIndex = currentPosition + 1
            val viewNext = getMuteIcon(nextIndex)
            if (viewNext != null) {
                if (embedFeeds[nextIndex].type == ExploreVideoType.LOOP) {
                    viewNext.visibility =
                        if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS
                        ) View.VISIBLE else View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (feedAdapter != null) {
            // Keeps the adapter's flag in line with the status, so it matches the volume set
            // above.
            feedAdapter!!.muted =
                (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS
                        )
        }
        if (isProgrammatic) {
            // Example: status MUTED_BY_AUDIO_FOCUS with isProgrammatic=true gives volume 0 and no
            // toast, but the event name is still "Muted".
            val eventName =
                if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED || GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS
            ) "Muted" else "Unmuted"
            val props = Properties()
            sendFeedEvent(eventName, props, feedViewPager.currentItem)
        }
    }

    /**
     * Debounced against repeated taps. If storage permission is missing, it launches the
     * permission request instead of saving; otherwise it saves mp4Url to the gallery. Other entry
     * types leave the URL empty, so nothing happens.
     */
    fun onDownloadClicked(exploreVideoModel: ExploreViewModel) {
        if (Utility.isMultipleTimeClicked()) return
        bottomSheetDialog2?.dismiss()
        downloadUrl = ""
        val type = exploreVideoModel.type
        if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
            downloadUrl = (exploreVideoModel.obj as LoopsModel).mp4Url.toString()
        }
        downloadVideo = DownloadVideo(activity)
        // Both download callbacks are empty, so success or failure is not shown to the user here.
        downloadVideo!!.setDownloadListener(object : DownloadVideo.DownloadListener {
            override fun onDownloadSuccess() {
            }

            override fun onDownloadFailed() {
            }
        })
        if (!TextUtils.isEmpty(downloadUrl)) {
            // Storage permission is requested first when not yet granted
            if (downloadVideo != null && !downloadVideo!!.isPermissionGranted()) {
                activityResultLauncher?.launch("android.permission.WRITE_EXTERNAL_STORAGE")
            } else {
                downloadVideo?.saveDownloadedLoopVideoToGallery(downloadUrl)
            }
        }
    }

    /**
     * Shows the edited snackbar only when the edit screen returns RESULT_OK.
     */
    fun onEditPostResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            Utility.showPostEditedSnackBar(activity)
        }
    }

    /**
     * Copies the timer into a local first so the null check and the cancel act on the same object.
     */
    fun cancelCustomStartTimer() {
        val timer = customStartTimer
        if (timer != null) {
            timer.cancel()
            customStartTimer = null
        }
    }

    /**
     * Renders the spark layout to a bitmap and shows it in ivSparkScreenshot. It is skipped when
     * the flag is set or no layout is found, and any failure is printed.
     */
    fun captureSparkScreenshot() {
        try {
            if (!skipSparkScreenshot) {
                val sparkLayout = getSparkParentLayout()
                if (sparkLayout != null) {
                    val bitmap = Utility.loadReactionBitmap(sparkLayout)
                    binding!!.ivSparkScreenshot.setImageBitmap(bitmap)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
