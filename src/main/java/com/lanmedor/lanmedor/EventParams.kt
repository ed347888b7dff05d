package com.lanmedor.lanmedor

/**
 * Builds the mutable analytics map holding two key/value pairs (usually event_record_screen and
 * event_target_screen) that callers extend and pass to GenuInApplication.sendEventLogs.
 */
object EventParams {
    fun build(k1: String, v1: String, k2: String, v2: String): HashMap<String?, Any?> =
        hashMapOf<String?, Any?>(k1 to v1, k2 to v2)

    fun create(k1: String, v1: String, k2: String, v2: String): HashMap<String?, Any?> = build(k1, v1, k2, v2)

    fun createParams(k1: String, v1: String, k2: String, v2: String): HashMap<String?, Any?> = build(k1, v1, k2, v2)

    fun of(k1: String, v1: String, k2: String, v2: String): HashMap<String?, Any?> = build(k1, v1, k2, v2)
}
