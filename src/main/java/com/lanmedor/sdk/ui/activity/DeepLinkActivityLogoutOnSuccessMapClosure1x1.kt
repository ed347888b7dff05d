/*
 * Builds analytics parameters for a feed event, with latency in milliseconds since startTiming, or
 * 1 when startTiming isn't positive.
 */
package com.lanmedor.sdk.ui.activity

class DeepLinkActivityLogoutOnSuccessMapClosure1x1(startTiming: Long) :
    HashMap<String, Any>() {
    init {
        val finalBeginTimeMs =
            if (startTiming > 0) System.currentTimeMillis() - startTiming else 1L
        put("latency", finalBeginTimeMs)
        put("event_record_screen", "feed")
        put("event_target_screen", "none")
    }
}
