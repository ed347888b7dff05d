package com.lanmedor.lanmedor

import com.google.gson.Gson

/** Gson deserialisation of a stored JSON string (e.g. the "user_object" preference) into [clazz]. */
object JsonHelper {
    private val gson = Gson()

    fun <T> fromJson(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)
}
