/*
 * Forwards swipe gestures on the camera tabs to the fragment: left and right swipes call its
 * matching handlers, and a cancelled swipe re-syncs the tab position from the tab layout. Scroll
 * and vertical swipe callbacks do nothing.
 */
package com.lanmedor.sdk.ui.fragment

import android.os.Handler
import android.os.Looper
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.OnSwipeGestureListener

class CameraNewFragmentSetUpTabDataSwipeGestureClosure(private val fragment: CameraNewFragment) : OnSwipeGestureListener {
    override fun onSwipeLeft() {
        Utility.printErrorLog("On Swipe Left")
        fragment.onSwipeLeft()
    }

    override fun onSwipeRight() {
        Utility.printErrorLog("On Swipe Right")
        fragment.onSwipeRight()
    }

    override fun onScroll(diffY: Float) {
        // no-op overrides in OnSwipeGestureListener
    }

    override fun onSwipeCancel() {
        // The fragment's stored tab position is reset from the tab layout's selected tab;
        // tabLayout must be non-null here or the !! throws.
        fragment.setCurrentTabPosition(fragment.tabLayout!!.selectedTabPosition)
        // The text reply check runs 100 ms later on the main looper, after the tab position above
        // is set.
        Handler(Looper.getMainLooper()).postDelayed({ handleTextReplySwipe(fragment) }, 100)
    }

    override fun onScrollDown(diffY: Float) {
        // no-op overrides in OnSwipeGestureListener
    }

    override fun onSwipeTop() {
        // no-op overrides in OnSwipeGestureListener
    }

    override fun onSwipeBottom() {
        // no-op overrides in OnSwipeGestureListener
    }

    companion object {
        private fun handleTextReplySwipe(fragment: CameraNewFragment) {
            // Only on tab position 2 with a text reply: recording is switched off, and when at
            // least one video exists the controls are updated and the text reply preview is shown.
            if (fragment.getCurrentTabPosition() == 2 && fragment.cameraActivity!!.isTextReply()) {
                fragment.updateRecordingState(false)
                if (fragment.cameraActivity!!.videoList!!.size > 0) {
                    fragment.updateVideoControls(false)
                    fragment.showTextReplyPreview()
                }
            }
        }
    }
}
