package com.lanmedor.sdk.core.enums

/**
 * Type of an item in the feed; [value] is the feed JSON `type` for the kinds the server sends.
 */
enum class ExploreVideoType(val value: String) {
    LOOP("loop"),
    CLICKABLE_POST("clickable_post"),
    REPOST("repost"),
    END_OF_FEED_LOOPS("end_of_feed_loops"),
    END_OF_FEED_COMMUNITIES_HORIZONTAL("end_of_feed_communities_horizontal"),
    END_OF_FEED_COMMUNITIES_VERTICAL("end_of_feed_communities_vertical"),
    NO_INTERNET("no_internet")
}
