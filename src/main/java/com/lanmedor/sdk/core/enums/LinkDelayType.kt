package com.lanmedor.sdk.core.enums

enum class LinkDelayType(@JvmField val value: Int) {

    /**
     * Showing the link button with N seconds delay
     */
    CUSTOM(1),
    /**
     * Showing the link immediately after the loading the loop
     */
    IMMEDIATELY(2);

    fun getValue(): Int = value
}
