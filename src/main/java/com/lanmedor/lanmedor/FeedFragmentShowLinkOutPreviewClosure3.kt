/*
 * When the link-out preview's animation ends, looks the preview view up again and, if it is found,
 * sets its alpha to fully visible.
 */
package com.lanmedor.lanmedor

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class FeedFragmentShowLinkOutPreviewClosure3 (private val fragment: FeedFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        if (fragment.findLinkOutPreview() != null) {
            //after completing animation, updating alpha of the view to 1
            fragment.findLinkOutPreview()!!.alpha = 1f
        }
    }
}
