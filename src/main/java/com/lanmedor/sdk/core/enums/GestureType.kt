/*
 * Lists gesture kinds as plain constants that carry no numeric value.
 */
package com.lanmedor.sdk.core.enums

enum class GestureType {
    SWIPE_GESTURE,
    DOUBLE_TAP_GESTURE,
    PLAY_PAUSE_GESTURE,
    MUTE_UN_MUTE_GESTURE,
    HOME_MENU_GESTURE,
    COMMUNITY_CREATE_GESTURE
}
