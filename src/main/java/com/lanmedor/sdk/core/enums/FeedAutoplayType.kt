package com.lanmedor.sdk.core.enums

enum class FeedAutoplayType(val value: Int) {

    /**
     * Always autoplay the videos
     */
    ALWAYS(1),
    /**
     * Never auto-play the videos
     */
    NEVER(2),
    /**
     * The auto-play videos mode can be customized using proper configurations
     */
    CUSTOM(3)
}
