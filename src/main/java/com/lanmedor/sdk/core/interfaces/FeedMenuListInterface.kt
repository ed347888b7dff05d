package com.lanmedor.sdk.core.interfaces

/**
 * FeedViewModel tells the feed that the feed menu list is loaded.
 */
interface FeedMenuListInterface {
    fun onMenuLoaded()
}
