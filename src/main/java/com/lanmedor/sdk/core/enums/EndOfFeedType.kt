package com.lanmedor.sdk.core.enums

/**
 * Kind of end-of-feed suggestion of a feed menu (`feedEndType`).
 */
enum class EndOfFeedType(val value: Int) {
    JOIN_COMMUNITY(1)
}
