package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.core.enums.FeedAudioStatus

/**
 * An observer implementation that listens for changes in the volume level and updates the audio state accordingly.
 */
internal class FeedLoopFragmentPrepareVolumeObserverClosure(private val fragment: FeedLoopFragment) : (Int) -> Unit {

    /**
     * Called when the volume level changes.
     *
     * @param volume The new volume level.
     */
    override fun invoke(volume: Int) {
        fragment.context?.runOnUiThread {
            if (!fragment.isPaused) {
                if (volume == 0) {
                    if(GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.UNMUTED) {
                        fragment.applyAudioFocusMute(false)
                    }
                } else {
                    if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED || GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
                        fragment.unmuteAndPlay()
                    }
                }
            }
        }
    }
}
