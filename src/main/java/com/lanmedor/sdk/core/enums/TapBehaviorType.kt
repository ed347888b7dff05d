package com.lanmedor.sdk.core.enums

enum class TapBehaviorType(@JvmField val value: Int) {

    /**
     * Tap on the feed videos will mute un-mute them
     */
    MUTE_UNMUTE(1),
    /**
     * Tap on the feed videos will play/pause them
     */
    PLAY_PAUSE(2);

    fun getValue(): Int = value
}
