package com.lanmedor.sdk.core.enums

/**
 * Audio state of the feed.
 */
enum class FeedAudioStatus {
    MUTED,
    UNMUTED,
    MUTED_BY_AUDIO_FOCUS
}
