package com.lanmedor.sdk.core.interfaces

/**
 * Lets the audio manager mute the feed when audio focus is lost and unmute it again.
 */
interface AudioMuteUnMuteInterface {
    fun muteViaFocusLoss()
    fun unMuteSound()
}
