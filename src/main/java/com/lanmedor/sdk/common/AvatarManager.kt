package com.lanmedor.sdk.common

/** In-memory cache of avatar images by URL; cleared on logout. */
object AvatarManager {
    private val avatarCache = HashMap<String, android.graphics.Bitmap>()

    fun clearAllData() {
        avatarCache.clear()
    }
}
