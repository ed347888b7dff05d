package com.lanmedor.sdk.core.enums

/**
 * Type of the entity a deep link points to; [value] is sent as `type` to deep_link/meta_data.
 */
enum class DeepLinkType(val value: String) {
    BRAND("brand"),
    BRAND_DETAIL("brand_detail"),
    CB_INVITE("cb_invite"),
    COMMUNITY("community"),
    CONVERSATION("conversation"),
    CONVERSATION_VIDEO("conversation_video"),
    USER("user")
}
