/*
 * Sets the fragment's link-out card back to full opacity when an animation ends, skipping it when
 * the card is null.
 */
package com.lanmedor.sdk.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class LinkOutAnimatorListener(private val fragment: FeedEmbedFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        fragment.linkOutCardView()?.alpha = 1f
    }
}
