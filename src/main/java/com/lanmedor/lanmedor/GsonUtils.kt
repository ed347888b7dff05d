package com.lanmedor.lanmedor

/** Same as [JsonHelper.fromJson], under the name some callers use. */
object GsonUtils {
    fun <T> fromJson(json: String?, clazz: Class<T>): T = JsonHelper.fromJson(json, clazz)
}
