package com.lanmedor.sdk.core.enums

enum class FeedPlayType(@JvmField val value: Int) {

    /**
     * Loop the current video before going to the next one
     */
    LOOP(1),
    /**
     * Just go to the next video
     */
    AUTO_SWIPE(2);

    fun getValue(): Int = value
}
