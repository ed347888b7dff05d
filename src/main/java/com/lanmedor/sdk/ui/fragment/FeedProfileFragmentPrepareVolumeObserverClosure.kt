/*
 * Volume callback whose work is skipped when the fragment has no activity, and skipped again on
 * the UI thread while the feed is hidden.
 */
package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.core.enums.FeedAudioStatus

/** Reacts to a volume change on the activity UI thread by muting or resuming playback. */
internal class FeedProfileFragmentPrepareVolumeObserverClosure(private val fragment: FeedProfileFragment) :
        (Int) -> Unit {
        override fun invoke(value: Int) {
            fragment.activity?.runOnUiThread {
                if (!fragment.isFeedHidden) {
                        // A value of zero while audio is unmuted calls setAudioMuted(false). Any
                        // non-zero value while muted, including muted by audio focus, restarts the
                        // current item through playCurrentItemByType.
                        if (value == 0) {
                            if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.UNMUTED) {
                                fragment.setAudioMuted(false)
                            }
                        } else if (GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED || GenuinAudioManager.getCurrentAudioStatus() == FeedAudioStatus.MUTED_BY_AUDIO_FOCUS) {
                            fragment.playCurrentItemByType()
                        }
                    }
            }
        }
    }
