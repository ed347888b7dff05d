package com.lanmedor.lanmedor

import com.lanmedor.sdk.common.Properties

/** Analytics properties holding the two screen pairs, e.g. event_record_screen / event_target_screen. */
object EventPropertiesBuilder {
    fun build(k1: String, v1: String, k2: String, v2: String): Properties {
        val properties = Properties()
        properties.put(k1, v1)
        properties.put(k2, v2)
        return properties
    }

    fun buildProperties(k1: String, v1: String, k2: String, v2: String): Properties = build(k1, v1, k2, v2)
}
