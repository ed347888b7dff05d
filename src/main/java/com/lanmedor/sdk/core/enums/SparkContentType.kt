package com.lanmedor.sdk.core.enums

/**
 * Content type code sent with spark (like) calls.
 */
enum class SparkContentType(val value: Int) {
    CONVERSATION_VIDEO(1)
}
