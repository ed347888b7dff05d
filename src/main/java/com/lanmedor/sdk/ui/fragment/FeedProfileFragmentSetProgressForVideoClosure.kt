/*
 * Polls playback of the visible profile feed item from a timer and, on the UI thread, fires
 * analytics and message actions when the position in whole seconds reaches set points. Each tick
 * updates the fragment's entryTime and brandId. It then checks them against the newest message of
 * a loop or clickable post: link-outs at second 0, read and "Video Started" at second 1, and the
 * view at half the duration. Flags on the message and on FeedViewModel gate each step.
 */
package com.lanmedor.sdk.ui.fragment

import android.app.Activity
import android.view.View
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.VideoConvType
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import java.util.TimerTask

public class FeedProfileFragmentSetProgressForVideoClosure(val fragment: FeedProfileFragment) :
    TimerTask() {
    public override fun run() {
        // TimerTask.run executes on the timer's background thread, so view work is posted to the
        // activity's UI thread; a hidden feed, an empty list or a missing activity skips the tick.
        if (!fragment.isFeedHidden) {
            if (fragment.profileFeeds.size != 0) {
                val activity: Activity? = fragment.activity
                if (activity != null) {
                    activity.runOnUiThread { updateProgress(fragment) }
                }
            }
        }
    }

    /**
     * Tracks playback of the current item and, at fixed seconds of playback,
     * logs first-launch, view, read, link-out and video-started events.
     */
    private fun updateProgress(profileFragment: FeedProfileFragment) {
        try {
            val pos: Int = profileFragment.feedViewPager.currentItem
            val videoView = profileFragment.getTextureVideoView(pos)
            if (videoView != null) {
                val player = videoView.player
                if (player != null && player.isPlaying) {
                    // Durations are in milliseconds and truncated to whole seconds: a 9500 ms
                    // video gives totalDuration 9 and brandId 9500/2000 = 4, so the view step runs
                    // while the position is between 4000 and 4999 ms.
                    val totalDuration = (player.duration / 1000).toInt()
                    profileFragment.entryTime = ((player.currentPosition / 1000)).toInt()
                    profileFragment.brandId = (player.duration / 2000).toInt()
                    val feedViewModel = FeedViewModel.getInstance()
                    // The first-launch event is sent once per FeedViewModel instance, only from
                    // item 0 after its first full second; reaching any later item first marks it
                    // logged without sending.
                    if (feedViewModel != null && !feedViewModel.isEventLogged) {
                        if (pos == 0 && profileFragment.entryTime > 0) {
                            FeedViewModel.getInstance()?.isEventLogged = true
                            val millis = System.currentTimeMillis()
                            val startLaunchMillis = FeedViewModel.getInstance()?.startLaunchMillis ?: 0L
                            val map = FeedProfileFragmentSetProgressForVideoRunMapClosure1x1x1(millis - startLaunchMillis)
                            GenuInApplication.getInstance().sendEventLogs("First Time User Experience", map)
                        } else if (pos > 0) {
                            FeedViewModel.getInstance()?.isEventLogged = true
                        }
                    }
                    val model = profileFragment.profileFeeds[pos]
                    val type = model.type
                    if (type == ExploreVideoType.LOOP || type == ExploreVideoType.CLICKABLE_POST) {
                        // LOOP and CLICKABLE_POST items are cast to LoopsModel; any other object
                        // throws and is logged by the catch below.
                        val loopsModel = model.getObj() as LoopsModel
                        if ((loopsModel.getMessages() != null) && loopsModel.getMessages()!!.size > 0) {
                            // Only the newest message is tracked: with 3 messages, index 2 is
                            // used.
                            val messageModel = loopsModel.getMessages()!![loopsModel.getMessages()!!.size - 1]
                            if (profileFragment.entryTime == profileFragment.brandId && !messageModel.isViewCountUpdated()) {
                                messageModel.viewVideo(
                                    profileFragment.activity,
                                    VideoConvType.LOOP.value,
                                    "home"
                                )
                            }
                            if (profileFragment.entryTime == 1 && !messageModel.isRead()) {
                                // Reads are sent only when isSubscriber is true or member info
                                // exists.
                                if (loopsModel.isSubscriber() == true || loopsModel.getMemberInfo() != null) messageModel.readVideo(
                                    profileFragment.activity,
                                    profileFragment.getLoggedInUserId(),
                                    loopsModel.getChatId()
                                )
                            }
                            // At second 0 the link-out preview is either filled with the message's
                            // link-outs or hidden when it has none; the flag is set even without a
                            // preview view, so this runs once per message.
                            if (profileFragment.entryTime == 0 && !messageModel.isLinkoutTimerInitiated()) {
                                if (profileFragment.getLinkOutPreviewView() != null) {
                                    if (messageModel.getLinkOuts() != null && (messageModel.getLinkOuts()?.size
                                            ?: 0) > 0
                                    ) {
                                        profileFragment.showLinkOuts(messageModel)
                                    } else {
                                        profileFragment.getLinkOutPreviewView()?.visibility = View.GONE
                                    }
                                }
                                messageModel.setLinkoutTimerInitiated(true)
                            }
                            if (profileFragment.entryTime == 1 && !messageModel.isEventLogged()) {
                                messageModel.setEventLogged(true)
                                val exeTime =
                                    System.currentTimeMillis() - profileFragment.lastVideoChangeTime - 1000
                                val map = FeedProfileFragmentSetProgressForVideoRunMapClosure1x1x2(
                                    exeTime, messageModel, totalDuration.toLong()
                                )
                                GenuInApplication.getInstance().sendEventLogs("Video Started", map)
                            }
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            Utility.showLogException(exception)
        }
    }
}
