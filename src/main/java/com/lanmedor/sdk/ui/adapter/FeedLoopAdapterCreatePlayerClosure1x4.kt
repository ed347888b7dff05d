/*
 * Player listener for one feed loop row that reveals the video, restarts it and counts plays. The
 * video view is made fully opaque once the player is both ready and set to play. Because either
 * callback can be the last to satisfy this, both handlers check it. An idle player with no error
 * is prepared again. When playback ends, the listener may rebuild the player and seeks near the
 * start. It then replays, pauses or asks for an auto swipe based on the model's play count, and
 * logs completion events with the video's length.
 */
package com.lanmedor.sdk.ui.adapter

import androidx.media3.common.C
import androidx.media3.common.Player
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.core.enums.VideoConvType
import com.lanmedor.sdk.core.enums.WalletEventType
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.viewmodel.WalletManager
import com.lanmedor.sdk.databinding.DiscoverVideoItemBinding

class FeedLoopAdapterCreatePlayerClosure1x4(
    private val holder: FeedLoopAdapter.ViewLoopHolder,
    private val binding: DiscoverVideoItemBinding,
    private val adapter: FeedLoopAdapter,
    private val model: MessageModel?,
) :
    Player.Listener {
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super.onPlayWhenReadyChanged(playWhenReady, reason)
        // Needs both playWhenReady and STATE_READY; onPlaybackStateChanged covers the case where
        // readiness arrives after playWhenReady.
        if (playWhenReady && holder.player != null && holder.player?.playbackState == Player.STATE_READY) {
            if (binding.videoView.alpha != 1.0f) {
                binding.videoView.alpha = 1.0f
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY && holder.player != null && holder.player?.playWhenReady == true) {
            binding.videoView.alpha = 1.0f
        } else if (playbackState == Player.STATE_IDLE) {
            // A player that went idle because of an error is left idle instead of being prepared
            // again.
            if (holder.player?.playerError == null) {
                holder.player?.prepare()
            }
        } else if (playbackState == Player.STATE_ENDED) {
            val durationMs: Long = holder.player?.duration ?: 0L   // the ended player's: a fresh one does not know it yet
            if (SDKSettings.isInVideoStreamEnabled()) {
                // With in-video streams enabled the ended player is released and a new one bound,
                // so holder.player may be a different instance from here on.
                adapter.releasePlayer(holder)
                adapter.bindPlayer(holder, model)
            }
            // bindPlayer may leave the holder without a player, in which case nothing below runs,
            // including the completion callback and events.
            if (holder.player != null) {
                holder.player?.volume = if (GenuinAudioManager.currentAudioStatus == FeedAudioStatus.MUTED) 0f else 1f
                holder.player?.seekTo(50)

                model?.let {
                    if (SDKSettings.isVideoLoopingConfigured()) {
                        // A maximum of 0 means loop without limit.
                        if (SDKSettings.maxVideoLoopCount() == 0) {
                            holder.player?.playWhenReady = true
                        } else {
                            // With a maximum of 3, the first two endings raise the count to 1 and
                            // 2 and replay. The third raises it to 3, resets it to 0 and asks the
                            // listener to pause.
                            model.videoPlayCount = model.videoPlayCount + 1
                            if (model.videoPlayCount >= SDKSettings.maxVideoLoopCount()) {
                                model.videoPlayCount = 0
                                adapter.interfaceListener?.shouldPauseVideo()
                            } else {
                                holder.player?.playWhenReady = true
                            }
                        }
                    } else {
                        // With an auto-swipe count of 2, the first ending replays. The second asks
                        // to swipe: success resets the count, failure replays. With no
                        // interfaceListener the callback never runs and the video stays stopped.
                        model.videoPlayCount = model.videoPlayCount + 1
                        if (model.videoPlayCount >= SDKSettings.autoSwipeAfterCount()) {
                            adapter.interfaceListener?.shouldAutoSwipe { success ->
                                if (success) {
                                    model.videoPlayCount = 0
                                } else {
                                    holder.player?.playWhenReady = true
                                }
                            }
                        } else {
                            holder.player?.playWhenReady = true
                        }
                    }
                }

                // Called on every ending, whichever loop decision was taken above.
                adapter.interfaceListener?.onVideoCompleted()
                try {
                    // Events are skipped when the duration is unknown (TIME_UNSET); a missing
                    // player gives 0, which is still sent.
                    if (durationMs != C.TIME_UNSET) {
                        val props: MutableMap<String, Any?> = java.util.HashMap()
                        // Milliseconds to seconds, for example 12500 ms gives 12.5. View length
                        // equals the full length because playback reached the end.
                        val video_duration = durationMs / 1000f
                        props["video_length"] = video_duration
                        props["video_view_length"] = video_duration
                        props["content_id"] = model?.messageId
                        props["content_category"] = VideoConvType.LOOP.value
                        props["event_record_screen"] = adapter.getEventRecordScreen()
                        props["event_target_screen"] = "none"
                        val properties = Properties()
                        properties.putAll(props)
                        // All five quartile and completion events carry the same properties and
                        // are sent together at the end.
                        GenuInApplication.getInstance().sendEventLogs("Video Impression", properties)
                        GenuInApplication.getInstance().sendEventLogs("Video First Quartile", properties)
                        GenuInApplication.getInstance().sendEventLogs("Video Watched", properties)
                        GenuInApplication.getInstance().sendEventLogs("Video Third Quartile", properties)
                        GenuInApplication.getInstance().sendEventLogs("Video Complete", properties)
                        // The wallet view event is sent only when the message has an id.
                        model?.messageId?.let { WalletManager.callAPIForWalletEvent(adapter.activity, it, WalletEventType.VIEW) }
                    }
                } catch (exception: Exception) {
                    // Failures while logging are recorded and swallowed, so the playback-state
                    // handling still completes.
                    Utility.showLogException(exception)
                }
            }
        }
        super.onPlaybackStateChanged(playbackState)
    }

    override fun onVolumeChanged(volume: Float) {
        // Every volume change, including the mute and unmute set above, is passed to the audio
        // manager to handle focus.
        GenuinAudioManager.manageAudioFocus(volume)
        super.onVolumeChanged(volume)
    }
}
