package com.lanmedor.sdk.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Animator listener for AdLinkOut preview card animations.
 * Ensures card is fully visible when animation ends.
 */
public class FeedProfileFragmentShowAdLinkOutPreviewClosure2(val fragment: FeedProfileFragment) :
    AnimatorListenerAdapter() {
    public override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        val card = fragment.getAdLinkOutPreviewCard()
        card?.alpha = 1.0f
    }
}
