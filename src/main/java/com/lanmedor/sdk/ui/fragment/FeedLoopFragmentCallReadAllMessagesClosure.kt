package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.core.interfaces.ResponseListener

/** All messages of the loop were marked as seen: [FeedLoopFragment] has no unread posts left. */
class FeedLoopFragmentCallReadAllMessagesClosure(private val fragment: FeedLoopFragment) : ResponseListener {
    override fun onSuccess(response: String) {
        fragment.unreadMessageCount = 0
        fragment.unseenPostsCount = 0
        fragment.hasUnseenPosts = false
    }

    override fun onFailure(error: String) {
    }
}
