/*
 * Runs once the open animation of the custom question view finishes. It hides the question list,
 * focuses the custom question input, forces the soft keyboard up and then tells the fragment the
 * view is open; the other callbacks do nothing.
 */
package com.lanmedor.sdk.ui.fragment

import android.animation.Animator
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.lanmedor.sdk.common.Utility

class CameraNewFragmentOpenViewWithAnimationClosure(private val fragment: CameraNewFragment) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
        // no-op overrides in Animator.AnimatorListener
    }

    override fun onAnimationEnd(animator: Animator) {
        Utility.printErrorLog("onTransitionEnd")
        Utility.printErrorLog("onTransitionEnd for rlAddCustomQuestion")
        fragment.questionListLayout?.visibility = View.GONE
        fragment.customQuestionInput?.requestFocus()
        // With a null cameraActivity the as cast throws, so this needs the fragment attached;
        // focus is requested first so the keyboard targets the input field.
        val imm =
            fragment.cameraActivity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1)
        fragment.onCustomQuestionViewOpened()
    }

    override fun onAnimationCancel(animator: Animator) {
        // no-op overrides in Animator.AnimatorListener
    }

    override fun onAnimationRepeat(animator: Animator) {
        // no-op overrides in Animator.AnimatorListener
    }

}
