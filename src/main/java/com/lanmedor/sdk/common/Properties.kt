package com.lanmedor.sdk.common

/**
 * Property bag of an analytics event, sent with GenuInApplication.sendEventLogs.
 */
class Properties {
    val hashMap = HashMap<String?, Any?>()

    fun put(key: String?, value: Any?) {
        hashMap[key] = value
    }

    operator fun set(key: String?, value: Any?) {
        hashMap[key] = value
    }

    fun putAll(map: Map<out String?, Any?>) {
        hashMap.putAll(map)
    }
}
