/*
 * Restores full opacity on the fragment's ad link-out card when an animation ends, doing nothing
 * if the card is null.
 */
package com.lanmedor.sdk.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class AdLinkOutAnimatorListener(private val fragment: FeedEmbedFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        fragment.adLinkOutCardView()?.alpha = 1f
    }
}
