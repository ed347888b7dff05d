package com.lanmedor.sdk.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Animator listener for linkout preview animations.
 * Makes the linkout preview fully visible when the animation ends.
 */
public class FeedProfileFragmentShowLinkOutPreviewClosure3(
    val fragment: FeedProfileFragment
) : AnimatorListenerAdapter() {
    public override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        val linkOutPreview = fragment.getLinkOutPreviewView()
        linkOutPreview?.alpha = 1.0f
    }
}
