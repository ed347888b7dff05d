package com.lanmedor.sdk.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Listener class for handling the animation of ad link outs.
 * This listener is responsible for managing the alpha state of the ad link out card.
 *
 * @property feedLoopFragment Reference to the FeedLoopFragment that hosts the ad link out views.
 */
class FeedLoopFragmentShowAdLinkOutPreviewClosure2(val feedLoopFragment: FeedLoopFragment) :
    AnimatorListenerAdapter() {

    /**
     * Called when the animation ends.
     * This method sets the alpha of the current ad link out card to fully opaque.
     *
     * @param animation The Animator that has ended.
     */
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Retrieve the current ad link out card and set its alpha to 1 (fully opaque)
        feedLoopFragment.getCurrentAdLinkOutCard()?.alpha = 1f
    }
}
