package com.lanmedor.sdk.core.enums

/**
 * Privacy type of a community.
 */
enum class CommunityType(val value: Int) {
    PRIVATE_COMMUNITY(2)
}
