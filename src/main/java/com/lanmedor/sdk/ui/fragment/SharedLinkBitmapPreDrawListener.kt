/*
 * Fits a downloaded link image into the preview thumbnail once it has a size, then snapshots the
 * whole card into a bitmap for the fragment. onPreDraw center-crops the image, rounds its top
 * corners and sets it, then posts finishSharedLinkPreview so the snapshot follows the view taking
 * the new image. finishSharedLinkPreview is the shared end point: it hands over the rounded
 * snapshot, removes the preview view, closes the progress dialog and turns the shared-link overlay
 * on.
 */
package com.lanmedor.sdk.ui.fragment

import android.graphics.Bitmap
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.lanmedor.sdk.common.ShareLinkManager
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.ui.customview.CustomImageView

class SharedLinkBitmapPreDrawListener(
    val imageView: CustomImageView,
    val bitmap: Bitmap,
    val fragment: VideoMergeAndPlayFragment,
    val previewLayout: LinearLayout,
    val previewContainer: RelativeLayout,
    val previewView: View
) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        // Removed first so the work runs for one frame only; returning true lets that frame draw.
        imageView.viewTreeObserver.removeOnPreDrawListener(this)

        val width = imageView.width
        val height = imageView.height

        // If the view is not measured yet, the image is not set and nothing is posted from here.
        if (width > 0 && height > 0) {
            val processedBitmap = ShareLinkManager.centerCropBitmap(bitmap, width, height)
            val roundedBitmap = Utility.getTopRoundedCornerBitmap(
                fragment.cameraActivity, 
                processedBitmap, 
                -1,
                16, 
                0
            )

            imageView.setImageBitmap(roundedBitmap)

            imageView.post {
                finishSharedLinkPreview(
                    previewLayout,
                    previewContainer,
                    previewView,
                    fragment
                )
            }
        }

        return true
    }

    companion object {

        fun finishSharedLinkPreview(
            previewLayout: LinearLayout,
            previewContainer: RelativeLayout,
            previewView: View,
            fragment: VideoMergeAndPlayFragment
        ) {

            val bitmap = Utility.loadBitmapFromView(previewLayout)

            // A null snapshot adds no bitmap, but the cleanup below still runs.
            bitmap?.let {
                val finalBitmap = Utility.getRoundedCornerBitmap(
                    fragment.cameraActivity,
                    it,
                    -1,
                    16,
                    0
                )

                fragment.addSharedLinkBitmap(finalBitmap)
            }

            previewContainer.removeView(previewView)
            BaseAPIService.dismissProgressDialog()
            fragment.cameraActivity?.setSharedLinkOverlay(true)
        }
    }
}
