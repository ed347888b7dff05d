/*
 * Runs on a java.util.Timer thread, drops the tick when the fragment is paused or has no messages,
 * and otherwise posts the work to the UI thread. The UI-thread step reads the current page's
 * player, mirrors its position onto the progress bar in milliseconds, and turns the position into
 * whole seconds (entryTime). That value triggers one-off milestones, each guarded by a flag on the
 * MessageModel: link-out setup at second 0, read marking and the "Video Started" event at second
 * 1, and the view count at half the duration. Read marking also adjusts the fragment's unseen and
 * new-post counters and their banner text.
 */
package com.lanmedor.sdk.ui.fragment

import android.view.View
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.VideoConvType
import com.lanmedor.sdk.data.model.MessageModel
import java.util.TimerTask

/**
 * A TimerTask implementation that manages the progress of video playback in the feed loop.
 * It updates the video progress bar and handles view tracking
 * and UI updates based on video playback state.
 *
 * @property feedLoopFragment The fragment containing the video player.
 */
class FeedLoopFragmentSetProgressForVideoClosure(val feedLoopFragment: FeedLoopFragment) : TimerTask() {

    /**
     * Executes the task that updates the video progress and handles related UI changes.
     */
    override fun run() {
        // Both checks run on the timer thread before posting, and they are not repeated when the
        // posted block runs.
        if (feedLoopFragment.isPaused) {
            return
        }
        if (feedLoopFragment.messageList.size == 0) {
            return
        }
        feedLoopFragment.context?.runOnUiThread {
            updateVideoProgress(feedLoopFragment)
        }
    }

    /**
     * Updates the video progress based on the current playback position.
     *
     * @param fragment The FeedLoopFragment instance containing the video progress bar.
     */
    private fun updateVideoProgress(fragment: FeedLoopFragment) {
        try {
            // A null pager makes currentItem!! throw, which the catch below logs.
            val textureVideoView = fragment.getTextureVideoView(fragment.feedViewPager?.currentItem!!)
            if (textureVideoView != null) {
                val mediaPlayer = textureVideoView.player

                if (mediaPlayer != null && mediaPlayer.isPlaying) {
                    if (fragment.isFromComment) {
                        fragment.thumbnailImage?.visibility = View.GONE
                    }
                    var timeToStart = 0L
                    // All of these use integer division, e.g. a duration of 95,400 ms gives
                    // videoDuration 95 and videoDurationLimit 47, and a position of 47,800 ms
                    // gives entryTime 47, which triggers the view count.
                    val videoDuration = (mediaPlayer.duration / 1000).toInt().toLong()
                    fragment.entryTime = (mediaPlayer.currentPosition / 1000).toInt()
                    fragment.videoDurationLimit = (mediaPlayer.duration / 2000).toInt()
                    fragment.progressBar?.max = mediaPlayer.duration.toInt()
                    fragment.progressBar?.progress = mediaPlayer.currentPosition.toInt()
                    val message: MessageModel = fragment.messageList[fragment.feedViewPager!!.currentItem]

                    if (fragment.entryTime == fragment.videoDurationLimit && !message.isViewCountUpdated) {
                        message.viewVideo(fragment.context, VideoConvType.LOOP.value, "feed_loop")
                    }

                    if (fragment.entryTime == 1 && !message.isRead) {
                        // Only subscribers or loop members mark a video as read.
                        if ((fragment.loopsModel?.isSubscriber == true) || (fragment.loopsModel?.memberInfo != null)) {
                            message.readVideo(fragment.context, fragment.userId, fragment.chatId)
                            if (fragment.hasUnseenPosts) {
                                // In unseen mode the count drops only for messages whose id is not
                                // in newMessageIds, and the banner is dismissed once it reaches
                                // zero.
                                if(!fragment.newMessageIds.contains(message.messageId)) {
                                    fragment.unseenPostsCount--
                                }
                                if (fragment.unseenPostsCount > 0) fragment.updateNewPostsText() else fragment.dismissUnwatchedVideosCount()
                            } else {
                                // The counter drops only while it exceeds the current index, e.g.
                                // newPostsCount 3 at index 1 becomes 2, while at index 3 it stays
                                // 3.
                                if (fragment.newPostsCount > fragment.feedViewPager?.currentItem!!) fragment.newPostsCount--
                                fragment.newMessageIds.remove(message.messageId)
                                if (fragment.hasNewPosts) {
                                    if (fragment.newPostsCount > 0) fragment.updateNewPostsText() else fragment.dismissUnwatchedVideosCount()
                                }
                            }
                        }
                    }
                    if (fragment.entryTime == 0 && !message.isLinkoutTimerInitiated) {
                        if (fragment.getLinkOutPreviewCard() != null) {
                            if (message.linkOuts != null && (message.linkOuts?.size ?: 0) > 0) {
                                fragment.showLinkOuts(message)
                            } else {
                                fragment.getLinkOutPreviewCard()?.visibility = View.GONE
                            }
                        }
                        // The flag is set even when no preview card exists, so setup runs at most
                        // once per message.
                        message.isLinkoutTimerInitiated = true
                    }
                    if (fragment.entryTime == 1 && !message.isEventLogged) {
                        message.isEventLogged = true
                        // Subtracts the one second already played, e.g. a page change at time T
                        // with this tick at T+1800 ms gives 800 ms.
                        timeToStart = System.currentTimeMillis() - fragment.lastPositionChangeTime - 1000
                        val videoStartedEventMap = FeedLoopFragmentSetProgressForVideoRunMapClosure1x1x1(timeToStart, message, videoDuration)
                        GenuInApplication.getInstance().sendEventLogs("Video Started", videoStartedEventMap)
                    }
                }
            } else {
                // The bar resets only when there is no video view; a view whose player is null or
                // paused leaves the bar as it was.
                fragment.progressBar?.progress = 0
            }
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }
}
