package com.lanmedor.sdk.ui.fragment

import android.view.View
import androidx.core.view.ViewPropertyAnimatorListenerAdapter

/** End of the slide-up of the "unwatched videos" banner of [FeedLoopFragment]: the banner is gone. */
class DismissUnwatchedVideosCountListener(private val fragment: FeedLoopFragment) : ViewPropertyAnimatorListenerAdapter() {
    override fun onAnimationEnd(view: View) {
        view.visibility = View.GONE
        view.translationY = 0f
        fragment.hasNewPosts = false
        fragment.hasUnseenPosts = false
        fragment.newPostsCount = 0
        fragment.unseenPostsCount = 0
    }
}
