package com.lanmedor.sdk.ui.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.lanmedor.FeedActivity
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.GlideThumbnailTransformation
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.FeedAutoplayType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.databinding.FragmentFeedProfileBinding
import com.lanmedor.sdk.ui.activity.EditLoopPostActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.ui.customview.tooltip.SimpleTooltip
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File
import kotlin.math.abs

class FeedProfileFragment : Fragment(), View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>{

    /**
     * Stores the starting Y coordinate of a touch event.
     * Used to tell a tap from a swipe when the touch ends.
     */
    var touchStartX = 0f

    /**
     * Size of the zones at the left and right edges of the feed.
     * A touch that begins inside them is treated as a side touch.
     */
    var touchStartY = 0f
    var isFirstLoad = false
    var isDialogShowing = false
    val mainHandler: Handler
    val holdRunnable: Runnable
    var isVideoPlaying = false
    var currentTab = 0;
    val profileFeeds = ArrayList<ExploreViewModel>()
    var feedAdapter: FeedRTAdapter? = null
    var tooltip: SimpleTooltip? = null

    var handler2: Handler? = null
    var pendingRunnable: Runnable? = null
    val startTime: Long
    var lastActionTime = 0L

    var binding: FragmentFeedProfileBinding? = null
    lateinit var feedViewPager: DiscreteScrollView

    var customStartTimer: FeedProfileFragmentResetCustomStartTimerClosure? = null

    var moreOptionsSheet: BottomSheetDialog? = null

    var currentPosition = -1

    var deleteLauncher: ActivityResultLauncher<Intent>? = null

    fun showSeekPreview(progress: Long) {
        val previewImageView = getPreviewImageView()
        if (getPreviewImageView() == null) return
        val position = feedViewPager.currentItem
        val exploreVideoModel = profileFeeds[position]
        if(!TextUtils.isEmpty(exploreVideoModel.spriteImagePath)) {
            val durationTextView = getPreviewDurationTextView()
            durationTextView?.text = Utility.formatMinutesSeconds((progress / 1000).toInt())
            val spriteImage = exploreVideoModel.spriteImagePath.substring(exploreVideoModel.spriteImagePath.lastIndexOf('/') + 1)
            val file = (requireContext().cacheDir.absolutePath + File.separator + spriteImage)
            val spriteFile = File(file)
            if (spriteFile.exists()) {
                if (previewImageView != null) {
                    Glide.with(previewImageView)
                        .asBitmap()
                        .load(spriteFile.absolutePath)
                        .transform(GlideThumbnailTransformation(progress))
                        .into(FeedProfileFragmentShowSeekPreviewClosure1x1(previewImageView))
                }
            } else if (previewImageView != null) {
                Glide.with(previewImageView)
                    .asBitmap()
                    .load(exploreVideoModel.spriteImagePath)
                    .transform(GlideThumbnailTransformation(progress))
                    .into(FeedProfileFragmentShowSeekPreviewClosure2x1(previewImageView))
            }
        }
    }

    /**
     * Starts playback of the video at the given position and refreshes the
     * mute and play controls of the current item.
     */
    private fun playVideoAt(position: Int) {
        val textureVideoView = getTextureVideoView(position)
        if (textureVideoView != null && textureVideoView.player != null) {
            textureVideoView.player?.volume =
                if (GenuinAudioManager.getCurrentAudioStatus() != FeedAudioStatus.MUTED
                    && GenuinAudioManager.getCurrentAudioStatus() != FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) 1f else 0f
            if (context is FeedActivity) {
                if ((context as FeedActivity).shouldVideoPlay()) {
                    if (currentTab == (context as FeedActivity).currentIndex && isCurrentVisibleFragment()) {
                        applyAutoplay(textureVideoView, false)
                    }
                }
            } else {
                applyAutoplay(textureVideoView, false)
            }
        }
        if (profileFeeds.isNotEmpty()) {
            when (profileFeeds[feedViewPager.currentItem].type) {
                ExploreVideoType.LOOP -> {
                    if (SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE) {
                        if (isBottomBarVisible()) {
                            getCurrentMuteIconView()?.visibility = View.GONE
                        } else if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED) {
                            getCurrentMuteIconView()?.visibility = View.VISIBLE
                        } else if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.UNMUTED) {
                            getCurrentMuteIconView()?.visibility = View.GONE
                        }
                    } else if (isBottomBarVisible()) {
                        getCurrentMuteIconView()?.visibility = View.GONE
                    } else {
                        updateThumbnailVisibility()
                    }
                    binding!!.llClickablePostMuteUnMute.visibility = View.GONE
                }

                ExploreVideoType.CLICKABLE_POST -> {
                    binding!!.llClickablePostMuteUnMute.visibility = View.VISIBLE
                    getCurrentMuteIconView()?.visibility = View.GONE
                    if (SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE) {
                        updatePlayPauseIcon()
                    } else if (SDKSettings.tapBehaviorType() == TapBehaviorType.MUTE_UNMUTE) {
                        val currentBinding = binding!!
                        if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.UNMUTED) {
                            currentBinding.ivClickableMuteUnMute.setImageResource(R.drawable.ic_unmute)
                        } else {
                            currentBinding.ivClickableMuteUnMute.setImageResource(R.drawable.ic_mute)
                        }
                    }
                }

                else -> {
                    binding!!.llClickablePostMuteUnMute.visibility = View.GONE
                    getCurrentMuteIconView()?.visibility = View.GONE
                }
            }
        }
        if (currentPosition != -1) {
            try {
                val exploreViewModel = profileFeeds[currentPosition]
                val type = exploreViewModel.type
                if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
                    val loopsModel = exploreViewModel.obj as LoopsModel
                    if (loopsModel.messages != null && (loopsModel.messages?.size ?: 0) > 0) {
                        // Reset the counters of the last message in the loop
                        val message = loopsModel.messages?.get((loopsModel.messages?.size ?: 0) - 1)
                        message?.videoPlayCount = 0
                        message?.isLinkoutTimerInitiated = false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun applyAutoplay(playerView: PlayerView?, isCurrentVideoSurface: Boolean) {
        try {
            val autoplayType = SDKSettings.feedAutoplayConfig()
            when (autoplayType) {
                FeedAutoplayType.ALWAYS -> {
                    playerView?.player?.playWhenReady = true
                    isVideoPlaying = true
                }

                FeedAutoplayType.NEVER -> {
                    playerView?.player?.playWhenReady = false
                    isVideoPlaying = false
                }

                FeedAutoplayType.CUSTOM -> {
                    if (isCurrentVideoSurface) {
                        if(binding!!.rlTop.visibility == View.VISIBLE) playerView?.player?.playWhenReady = true
                        isVideoPlaying = true
                        if(SDKSettings.tapBehaviorType() == TapBehaviorType.PLAY_PAUSE){
                            if(profileFeeds[feedViewPager.currentItem].type == ExploreVideoType.CLICKABLE_POST) {
                                updatePlayPauseIcon()
                            } else {
                                updateThumbnailVisibility()
                            }
                        }
                    } else {
                        if (customStartTimer != null) {
                            customStartTimer?.cancel()
                            customStartTimer = null
                        }
                        val totalDurationMs = (SDKSettings.mobileConfigs().videoAutoplay.autoPlayAfter * 1000).toLong()

                        customStartTimer = FeedProfileFragmentResetCustomStartTimerClosure(this, totalDurationMs, totalDurationMs)
                        customStartTimer?.start()

                        playerView?.player?.playWhenReady = false
                        isVideoPlaying = false
                    }
                }

                else -> {}
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Handles touches on the feed: taps, double taps, long presses and swipes.
     */
    private fun handleFeedTouch(view: View, event: MotionEvent): Boolean {
        val width = view.width
        val consumed = when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.y

                // Check if touch begins in the side zone
                val isLeftSide = event.x <= touchStartY
                val isRightSide = event.x >= (width - touchStartY)

                isFirstLoad = false
                feedTouchListenerSet = isLeftSide || isRightSide

                mainHandler.postDelayed(holdRunnable, 500L)
                true // Consume event
            }

            MotionEvent.ACTION_UP -> {
                val touchEndX = event.y
                val deltaX = touchEndX - touchStartX
                val swipeThreshold = 10

                mainHandler.removeCallbacks(holdRunnable)

                if (abs(deltaX) < swipeThreshold) {
                    // This is a tap, not a swipe
                    val currentTime = SystemClock.elapsedRealtime()

                    // Check for Double Tap
                    if (currentTime - lastActionTime < startTime) {
                        // --- DOUBLE TAP DETECTED ---
                        isDialogShowing = false

                        pendingRunnable?.let { handler2?.removeCallbacks(it) }
                        if (profileFeeds.size > 0) manageSparkUnSpark(true)

                    } else {
                        if (isFirstLoad) {
                            // Release after a long press
                            isFirstLoad = false
                            if (feedTouchListenerSet) {
                                feedTouchListenerSet = false
                                getTextureVideoView(feedViewPager.currentItem)?.player?.setPlaybackSpeed(1f)
                                binding!!.llPlaybackSpeed.visibility = View.GONE
                            }
                            pendingRunnable?.let { handler2?.removeCallbacks(it) }

                            findBottomLayout()?.visibility = View.VISIBLE
                            binding!!.rlTop.visibility = View.VISIBLE
                            updateTapIconState()
                            playCurrentVideo()

                        } else {
                            // Real Single Tap (wait for double tap window)
                            isDialogShowing = true
                            pendingRunnable?.let { handler2?.postDelayed(it, startTime) }
                            lastActionTime = SystemClock.elapsedRealtime()
                        }
                    }

                } else {
                    isFirstLoad = false
                    if (profileFeeds.isNotEmpty()) {
                        playCurrentVideo()
                    }
                }
                false
            }

            MotionEvent.ACTION_CANCEL -> {
                isFirstLoad = false
                feedTouchListenerSet = false
                mainHandler.removeCallbacks(holdRunnable)
                playCurrentVideo()
                false
            }

            else -> {
                false
            }
        }
        handler2 = Handler(Looper.getMainLooper())
        pendingRunnable = Runnable {
            handleSingleTap()
        }
        return consumed
    }

    // Set when a touch begins in a side zone of the feed
    private var feedTouchListenerSet = false

    /**
     * Handles the edit action for a user's post in the feed.
     */
    private fun onEditPostClick(item: ExploreViewModel, view: View) {
        if (Utility.isMultipleTimeClicked())
            return

        moreOptionsSheet?.dismiss()

        val loopsModel: LoopsModel = item.obj as LoopsModel
        val message = loopsModel.messages?.let { it[loopsModel.messages?.size!! - 1] }

        val intent = Intent(context, EditLoopPostActivity::class.java)
        intent.putExtra("loop", loopsModel)
        intent.putExtra("community_model", loopsModel.community)
        intent.putExtra("message", message)
        intent.putExtra("record_screen", "feed_profile")
        deleteLauncher?.launch(intent)

        activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    private fun onMoreOptionsCancelClick(view: View) {
        if (Utility.isMultipleTimeClicked())
            return
        playCurrentVideo()
        moreOptionsSheet?.dismiss()
        Utility.sendSegmentMoreOptionCancelClicked(getProfileSourceType())
    }

    private fun onMoreOptionsDismiss(di: DialogInterface?) {
        playCurrentVideo()
        Utility.sendSegmentMoreOptionCancelClicked(getProfileSourceType())
    }

    private fun onErrorDialogConfirm(errorDialog: Dialog, view: View) {
        errorDialog.dismiss()
        playCurrentVideo()
    }
}
