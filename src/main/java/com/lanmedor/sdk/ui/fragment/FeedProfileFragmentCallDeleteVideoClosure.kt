package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.core.interfaces.ResponseListener

/** DELETE "conversation/video" in [FeedProfileFragment]: the item of that video leaves the feed; on failure playback resumes. */
class FeedProfileFragmentCallDeleteVideoClosure(
    private val convId: String?,
    private val fragment: FeedProfileFragment
) : ResponseListener {
    override fun onSuccess(response: String) {
        val position = fragment.profileFeeds.indexOfFirst { it.convId == convId }
        if (position >= 0) fragment.removeFeedItem(position)
    }

    override fun onFailure(error: String) {
        fragment.playCurrentVideo()
    }
}
