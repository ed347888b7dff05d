package com.lanmedor.sdk.core.interfaces

/**
 * A hashtag suggestion was picked.
 */
interface HashtagListener {
    fun onHashTagSelected(hashtag: String)
}
