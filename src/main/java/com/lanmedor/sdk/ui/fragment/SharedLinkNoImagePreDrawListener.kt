/*
 * Finishes a preview card that has no image: on its first pre-draw it snapshots the layout, passes
 * any bitmap to the fragment, removes the preview view, closes the progress dialog and enables the
 * shared-link overlay.
 */
package com.lanmedor.sdk.ui.fragment

import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService

class SharedLinkNoImagePreDrawListener(
    val previewView: View,
    val previewLayout: LinearLayout,
    val previewContainer: RelativeLayout,
    val fragment: VideoMergeAndPlayFragment
) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        // Removed at once so the snapshot is taken a single time.
        previewView.viewTreeObserver.removeOnPreDrawListener(this)

        val bitmap = Utility.loadBitmapFromView(previewLayout)
        bitmap?.let {
            fragment.addSharedLinkBitmap(it)
        }

        previewContainer.removeView(previewView)
        BaseAPIService.dismissProgressDialog()
        fragment.cameraActivity?.setSharedLinkOverlay(true)

        return true
    }
}
