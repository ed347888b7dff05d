/*
 * Listens to one feed item's Media3 player and drives its playback lifecycle. The video view
 * becomes fully opaque once playback is both requested and ready, and an idle player with no error
 * is prepared again. When a video ends, it is rewound and then replayed, paused or handed to
 * auto-swipe, based on the SDK loop settings and a play counter kept on the message model. Each
 * completion also notifies the feed listener and, when the duration is known, logs video progress
 * events and a wallet view event.
 */
package com.lanmedor.sdk.ui.adapter

import android.text.TextUtils
import androidx.media3.common.C
import androidx.media3.common.Player
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.WalletEventType
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.viewmodel.WalletManager

class FeedRTAdapterCreatePlayerClosure1x4(
    private val viewHolder: FeedRTAdapter.ViewHolder,
    private val adapter: FeedRTAdapter,
    private val exploreModel: ExploreViewModel<*>
) : Player.Listener {

    /**
     * The view is revealed only when play is requested and the player is already READY;
     * onPlaybackStateChanged covers the opposite order, where READY arrives after play was
     * requested.
     */
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super.onPlayWhenReadyChanged(playWhenReady, reason)
        if (playWhenReady && viewHolder.player != null) {
            if (viewHolder.player?.playbackState == Player.STATE_READY) {
                if (viewHolder.binding.videoView.alpha != 1f) viewHolder.binding.videoView.alpha = 1f
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY && viewHolder.player != null && viewHolder.player?.playWhenReady == true) {
            viewHolder.binding.videoView.alpha = 1f
        } else if (playbackState == Player.STATE_IDLE) {
            // A player left idle without an error is prepared again, but one that failed is not,
            // so a broken source is not retried over and over.
            if (viewHolder.player != null && viewHolder.player?.playerError == null) viewHolder.player?.prepare()
        } else if (playbackState == Player.STATE_ENDED) {
            val videoDuration = viewHolder.player?.duration ?: 0L   // the ended player's: a fresh one does not know it yet
            // With in-video streaming on, the holder's player is released and rebuilt before the
            // replay logic below runs, so the volume, seek and play calls act on whatever player
            // createPlayer leaves on the holder.
            if(SDKSettings.isInVideoStreamEnabled()){
                adapter.releasePlayer(viewHolder);
                adapter.createPlayer(viewHolder,exploreModel);
            }
            if (viewHolder.player != null) {
                val model: MessageModel? = adapter.getMessageModel(exploreModel)
                // The volume is set again on each completion so a replay follows the current
                // global mute state.
                viewHolder.player?.volume = if (GenuinAudioManager.getCurrentAudioStatus() === FeedAudioStatus.MUTED) 0f else 1f
                viewHolder.player?.seekTo(50)
                if (model != null) {
                    if (SDKSettings.isVideoLoopingConfigured()) {
                        // A max loop count of 0 means the video loops without limit; no counter is
                        // kept in that case.
                        if (SDKSettings.maxVideoLoopCount() == 0) {
                            viewHolder.player?.playWhenReady = true
                        } else {
                            // Example with a max of 3: the first two endings raise the count to 1
                            // and 2 and replay; the third reaches 3, resets the count to 0 and
                            // asks the listener to pause.
                            model.setVideoPlayCount(model.getVideoPlayCount() + 1)
                            if (model.getVideoPlayCount() >= SDKSettings.maxVideoLoopCount()) {
                                model.setVideoPlayCount(0)
                                adapter.feedListener?.shouldPauseVideo()
                            } else {
                                viewHolder.player?.playWhenReady = true
                            }
                        }
                    } else {
                        // Without looping, the same counter is compared to the auto-swipe
                        // threshold instead; below it, the video simply replays.
                        model.setVideoPlayCount(model.getVideoPlayCount() + 1)
                        if (model.getVideoPlayCount() >= SDKSettings.autoSwipeAfterCount()) {
                            // The outcome arrives through a callback: after a swipe the count is
                            // reset for the next time the item is shown, otherwise playback
                            // resumes on this item.
                            adapter.feedListener?.shouldAutoSwipe { isSwiped: Boolean ->
                                if (isSwiped) {
                                    model.setVideoPlayCount(0)
                                } else {
                                    viewHolder.player?.playWhenReady = true
                                }
                            }
                        } else {
                            viewHolder.player?.playWhenReady = true
                        }
                    }
                }
                adapter.feedListener?.onVideoCompleted()
                try {
                    // The events are skipped when the player reports no known duration, so no
                    // length is sent as C.TIME_UNSET.
                    if (videoDuration != C.TIME_UNSET) {
                        val params: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
                        // Both lengths are the full duration in seconds, so 12500 ms becomes 12.5
                        // for each; the view length is taken to be the whole video because the
                        // video ran to its end.
                        params.put("video_length", videoDuration / 1000f)
                        params.put("video_view_length", (videoDuration / 1000f))
                        params.put("content_id", exploreModel.getConvId())
                        params.put("content_category", exploreModel.type?.value)
                        params.put("event_record_screen", adapter.getEventRecordScreen())
                        params.put("event_target_screen", "none")
                        if (!TextUtils.isEmpty(adapter.embedId)) {
                            params.put("embed_id", adapter.embedId)
                        }
                        val properties: Properties = Properties()
                        properties.putAll(params)
                        // All five progress events are sent together, at completion, with the same
                        // properties.
                        GenuInApplication.getInstance().sendEventLogs("Video Impression", properties)
                        GenuInApplication.getInstance().sendEventLogs("Video First Quartile", properties)
                        GenuInApplication.getInstance().sendEventLogs("Video Watched", properties)
                        GenuInApplication.getInstance().sendEventLogs("Video Third Quartile", properties)
                        GenuInApplication.getInstance().sendEventLogs("Video Complete", properties)
                        // The wallet view event needs an activity, so it is skipped when the
                        // adapter has none.
                        adapter.activity?.let {
                            WalletManager.callAPIForWalletEvent(it, exploreModel.getConvId(), WalletEventType.VIEW);
                        }
                    }
                } catch (e: java.lang.Exception) {
                    Utility.showLogException(e)
                }
            }
        }
        super.onPlaybackStateChanged(playbackState)
    }

    /**
     * Every volume change, including the mute toggles above, is passed on to the shared audio
     * manager.
     */
    override fun onVolumeChanged(volume: Float) {
        GenuinAudioManager.manageAudioFocus(volume)
        super.onVolumeChanged(volume)
    }

}
