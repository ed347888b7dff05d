/*
 * Runs on a timer to track playback of the feed's current page and to fire one-off actions tied to
 * particular playback seconds. run() executes on the timer's thread, skips the tick while the feed
 * is refreshing or its list is empty, and posts updateVideoProgress to the UI thread. That method
 * reads the current page's player, writes feedPosition and lastPosition back into the fragment,
 * and then triggers events, read and view calls, gesture hints and link-outs. Several actions are
 * skipped when a flag on the fragment, the FeedViewModel or the latest message already marks them
 * done.
 */
package com.lanmedor.lanmedor

import android.app.Activity
import android.view.View

import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.GestureType
import com.lanmedor.sdk.core.enums.TapBehaviorType
import com.lanmedor.sdk.core.enums.VideoConvType
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.viewmodel.FeedViewModel

import java.util.TimerTask

class FeedFragmentSetProgressForVideoClosure(private val fragment: FeedFragment) : TimerTask() {

    override fun run() {
        if (fragment.isFeedRefreshing || (fragment.discoverList != null && fragment.discoverList!!.size==0)) return// Ignore the execution progress while refreshing the Feed
        val activity: Activity? = fragment.context
        // When context is null no UI work is posted and this tick does nothing.
        activity?.runOnUiThread { updateVideoProgress(fragment) }
    }

    private companion object {

        fun updateVideoProgress(fragment : FeedFragment) {
            try {
                val currentItem = fragment.feedViewPager!!.currentItem
                val pvCurrent = fragment.getTextureVideoView(currentItem)

                if (pvCurrent != null && pvCurrent.player != null && pvCurrent.player!!.isPlaying) {
                    // Every position here is in whole seconds, truncated from milliseconds: for a
                    // 20500 ms video totalVideoLength is 20, lastPosition (the halfway second) is
                    // 10 and threeFourthPosition is 15, and at 7800 ms feedPosition is 7.
                    val totalVideoLength = (pvCurrent.player!!.duration / 1000).toInt().toLong()
                    fragment.feedPosition = (pvCurrent.player!!.currentPosition / 1000).toInt()
                    fragment.lastPosition = ((pvCurrent.player!!.duration/2000f).toInt())//2=> to check half view. factor 2 is used to decrease this to half as video duration int is in milliseconds. so, (duration/1000)/2
                    val threeFourthPosition = (pvCurrent.player!!.duration * 3 / 4000f).toInt()
                    // The first-time event is sent at most once: on page 0 it waits until playback
                    // passes second 0 and reports the time since startLaunchMillis (0 when
                    // missing), while on any later page the flag is set without sending anything.
                    if (FeedViewModel.getInstance() != null && !FeedViewModel.getInstance()!!.isEventLogged) {
                        if (currentItem == 0 && fragment.feedPosition > 0) {
                            FeedViewModel.getInstance()?.isEventLogged = true
                            GenuInApplication.getInstance().sendEventLogs("First Time User Experience", FeedFragmentSetProgressForVideoRunMapClosure1x1x1(System.currentTimeMillis() - (FeedViewModel.getInstance()?.startLaunchMillis ?: 0L)))
                        } else if (currentItem > 0) {
                            FeedViewModel.getInstance()?.isEventLogged = true
                        }
                    }



                    // discoverList and currentItem must agree; a null list, an out-of-range index
                    // or an obj that is not a LoopsModel throws and ends in the catch below.
                    val discoverModel = fragment.discoverList!![currentItem]
                    if (discoverModel.type == ExploreVideoType.LOOP || discoverModel.type == ExploreVideoType.CLICKABLE_POST) {
                        val loopModel = discoverModel.obj as LoopsModel
                        if (loopModel.messages != null && loopModel.messages!!.size > 0) {
                            // Only the loop's last message drives the view, read, gesture,
                            // link-out and started steps below.
                            val messageModel = loopModel.messages!![loopModel.messages!!.size - 1]
                            // Equality rather than >= means the view call can only happen on a
                            // tick that lands on the halfway second itself.
                            if (fragment.feedPosition == fragment.lastPosition && !messageModel.isViewCountUpdated) {
                                messageModel.viewVideo(fragment.context, VideoConvType.LOOP.value, "home")
                            }
                            // The read call is made at second 1, and only for subscribers or users
                            // with member info.
                            if (fragment.feedPosition == 1 && !messageModel.isRead && (loopModel.isSubscriber || loopModel.getMemberInfo() != null)) {
                                messageModel.readVideo(fragment.context, fragment.userId, loopModel.chatId)
                            }

                            //check for Double Tap and Play/Pause gestures
                            if (!fragment.isDoubleTapGestureDone && fragment.feedPosition >= threeFourthPosition) {
                                // The double-tap hint is offered first, from the three-quarter
                                // second; the play/pause hint is considered only after it is done,
                                // from the halfway second, never for clickable posts, only while
                                // no other gesture is shown and only when tap behavior is
                                // PLAY_PAUSE.
                                fragment.gestureManagement(GestureType.DOUBLE_TAP_GESTURE)
                            } else if (discoverModel.type != ExploreVideoType.CLICKABLE_POST && fragment.feedPosition >= fragment.lastPosition
                                && fragment.isDoubleTapGestureDone && !fragment.anyGestureShown && !fragment.isPlayPauseGestureDone
                            ) {
                                if(SDKSettings.tapBehaviorType()==TapBehaviorType.PLAY_PAUSE)
                                    fragment.gestureManagement(GestureType.PLAY_PAUSE_GESTURE)
                            }

                            // At second 0 the link-out preview is either shown or hidden, and the
                            // flag is set in both cases so this runs once per message.
                            if (fragment.feedPosition == 0 && !messageModel.isLinkoutTimerInitiated) {
                                if (fragment.findLinkOutPreview() != null && messageModel.linkOuts != null && messageModel.linkOuts!!.size > 0) {
                                    fragment.showLinkOuts(messageModel)
                                } else {
                                    fragment.findLinkOutPreview()?.visibility = View.GONE
                                }

                                messageModel.isLinkoutTimerInitiated = true
                            }

                            //log event for Video Started
                            if (fragment.feedPosition == 1 && !messageModel.isEventLogged) {
                                messageModel.isEventLogged = true
                                // The reported delay subtracts 1000 ms because this fires at
                                // second 1: a swipe 2600 ms ago gives 1600.
                                GenuInApplication.getInstance().sendEventLogs("Video Started", FeedFragmentSetProgressForVideoRunMapClosure1x1x2(System.currentTimeMillis() - fragment.lastSwipeTime - 1000, messageModel, totalVideoLength))
                            }


                        }
                    }
                }
            } catch (e : Exception) {
                // Null assertions, casts and index errors in the steps above all land here and
                // only end the current tick.
                Utility.showLogException(e)
            }

        }
    }

}
