package com.lanmedor.sdk.core.enums

/**
 * Category of an analytics log sent through GenuInApplication.sendEventLogs.
 */
enum class LogType {
    EVENT,
    INTERACTION
}
