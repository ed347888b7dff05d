/*
 * When the ad link-out preview's animation ends, sets its alpha to 1 if the view still exists,
 * leaving it fully visible.
 */
package com.lanmedor.lanmedor

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class FeedFragmentShowAdLinkOutPreviewClosure2(private val fragment: FeedFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        if (fragment.adLinkOutPreview != null) {
            //after completing animation, updating alpha of the view to 1
            fragment.adLinkOutPreview!!.alpha = 1f
        }
    }
}
