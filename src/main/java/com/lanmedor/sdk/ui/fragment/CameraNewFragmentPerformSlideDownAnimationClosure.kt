/*
 * When the slide-down animation ends, tells the fragment the custom question view closed, then
 * leaves the list fully opaque and the custom view transparent and gone.
 */
package com.lanmedor.sdk.ui.fragment

import android.animation.Animator
import android.view.View

class CameraNewFragmentPerformSlideDownAnimationClosure(private val fragment: CameraNewFragment) : Animator.AnimatorListener {
    override fun onAnimationEnd(animator: Animator) {
        fragment.onCustomQuestionViewClosed()
        fragment.customQuestionLayout?.alpha = 0f
        fragment.questionListLayout?.alpha = 1f
        fragment.customQuestionLayout?.visibility = View.GONE
    }

    override fun onAnimationStart(animator: Animator) {
        // No-op
    }

    override fun onAnimationCancel(animator: Animator) {
        // No-op
    }

    override fun onAnimationRepeat(animator: Animator) {
        // No-op
    }
}
