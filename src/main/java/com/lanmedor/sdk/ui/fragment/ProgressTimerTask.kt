/*
 * Runs on a timer, hops to the UI thread and, while the current page's player is playing, turns
 * its position into whole seconds. These seconds drive one-shot actions on the fragment and on the
 * last message of a loop: first-time-user and video-started events, view and read updates, gesture
 * hints and link-outs. Each one-shot is guarded by a flag on the feed view model or the message,
 * so repeated ticks within the same second do not refire it. The current seconds and half duration
 * are stored on the fragment.
 */
package com.lanmedor.sdk.ui.fragment

import android.view.View
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.GestureType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.enums.VideoConvType
import com.lanmedor.sdk.data.model.LoopsModel
import java.util.TimerTask

class ProgressTimerTask(private val fragment: FeedEmbedFragment) : TimerTask() {

    private fun updateVideoProgress(fragment: FeedEmbedFragment) {
        try {
            val currentIndex = fragment.feedViewPager.currentItem
            val videoView = fragment.getTextureVideoView(currentIndex)
            // Nothing happens unless the current item has a video view whose player exists and is
            // playing.
            if (videoView != null) {
                val player = videoView.player
                if (player != null && player.isPlaying) {
                    // Division truncates; for example, a 9,500 ms video gives 9 duration seconds,
                    // a half of 4 (from 4.75) and three quarters of 7 (from 7.125).
                    val durationSeconds = (player.duration / 1000).toInt()
                    fragment.currentSeconds = (player.currentPosition / 1000).toInt()
                    fragment.halfDurationSeconds = (player.duration / 2000.0f).toInt()
                    val threeQuarterSeconds = (player.duration * 3 / 4000.0f).toInt()

                    //Fire event for first time user
                    val feedViewModel = fragment.feedViewModel
                    if (feedViewModel != null && !feedViewModel.isEventLogged) {
                        // The first-time event fires once, only when the first item has played
                        // past second zero; starting on a later item marks it logged without
                        // sending.
                        if (currentIndex == 0 && fragment.currentSeconds > 0) {
                            feedViewModel.isEventLogged = true

                            //Send First time user experience event
                            val map = FirstTimeUserExperienceMap(System.currentTimeMillis() - feedViewModel.startLaunchMillis)
                            GenuInApplication.getInstance()
                                .sendEventLogs("First Time User Experience", map)
                        } else if (currentIndex > 0) {
                            feedViewModel.isEventLogged = true
                        }
                    }
                    //Manage Analytics
                    val exploreViewModel = fragment.embedFeeds[currentIndex]
                    // Only loop and clickable post items get analytics; their obj is cast to
                    // LoopsModel, and the last message in its list is the one tracked.
                    if (exploreViewModel.type === ExploreVideoType.LOOP || exploreViewModel.type === ExploreVideoType.CLICKABLE_POST) {
                        val loopsModel = exploreViewModel.obj as LoopsModel
                        if (!loopsModel.messages.isNullOrEmpty()) {
                            val messageModel =
                                loopsModel.messages!![loopsModel.messages!!.size - 1]
                            // The view update is tied to the exact halfway second and is skipped
                            // once the message's view count flag is set.
                            if (fragment.currentSeconds == fragment.halfDurationSeconds && !messageModel.isViewCountUpdated) {
                                // view(play) count update
                                messageModel.viewVideo(fragment.activity, VideoConvType.LOOP.value, "home")
                            }
                            // At second 1, an unread message is marked read only for a subscriber
                            // or when member info is present.
                            if (fragment.currentSeconds == 1 && !messageModel.isRead) {
                                if (loopsModel.isSubscriber || loopsModel.memberInfo != null) {
                                    // read status update for loop recipient
                                    messageModel.readVideo(
                                        fragment.activity,
                                        fragment.loggedInUserId,
                                        loopsModel.chatId
                                    )
                                }
                            }
                            //handle double tap
                            if (!fragment.isDoubleTapGestureShown && fragment.currentSeconds >= threeQuarterSeconds) {
                                // Reaching three quarters with the double tap hint not yet shown
                                // takes priority over the play/pause hint below.
                                fragment.gestureManagement(GestureType.DOUBLE_TAP_GESTURE)
                            }
                            //handle play/pause
                            else if (exploreViewModel.type !== ExploreVideoType.CLICKABLE_POST && fragment.currentSeconds >= fragment.halfDurationSeconds && fragment.isDoubleTapGestureShown && !fragment.isScrubbing && !fragment.isPlayPauseGestureShown && SDKSettings.tapBehaviorType() === TapBehaviorType.PLAY_PAUSE) {
                                // The play/pause hint needs halfway reached, double tap already
                                // shown, no scrubbing, no clickable post and taps set to
                                // play/pause.
                                fragment.gestureManagement(GestureType.PLAY_PAUSE_GESTURE)
                            }
                            // link outs
                            if (fragment.currentSeconds == 0 && !messageModel.isLinkoutTimerInitiated) {
                                if (fragment.linkOutCardView() != null) {
                                    if (messageModel.linkOuts != null && (messageModel.linkOuts?.size ?: 0) > 0) {
                                        fragment.showLinkOuts(messageModel)
                                    } else {
                                        fragment.linkOutCardView()?.visibility = View.GONE
                                    }
                                }
                                messageModel.isLinkoutTimerInitiated = true
                            }
                            //Send Video started event
                            if (fragment.currentSeconds == 1 && !messageModel.isEventLogged) {
                                messageModel.isEventLogged = true
                                val map = VideoStartedMap(
                                    System.currentTimeMillis() - fragment
                                        .videoStartMillis - 1000,
                                    messageModel,
                                    durationSeconds.toLong(),
                                    fragment
                                )
                                GenuInApplication.getInstance()
                                    .sendEventLogs("Video Started", map)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception during a tick is logged and swallowed.
            Utility.showLogException(e)
        }
    }

    override fun run() {
        // Skipping an empty feed also keeps embedFeeds[currentIndex] from being read on an empty
        // list.
        if (fragment.isViewDestroyed || fragment.embedFeeds.size == 0) return
        // Player and view access happens on the UI thread; without an activity the tick is
        // dropped.
        fragment.activity?.runOnUiThread {
            updateVideoProgress(fragment)
        }
    }
}
