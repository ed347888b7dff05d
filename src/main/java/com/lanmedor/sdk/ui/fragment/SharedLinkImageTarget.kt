/*
 * Receives the link image from Glide for the preview card. A loaded bitmap goes to a
 * SharedLinkBitmapPreDrawListener on the thumbnail, which crops it once the view is measured; a
 * failed load finishes the preview at once.
 */
package com.lanmedor.sdk.ui.fragment

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.lanmedor.sdk.ui.customview.CustomImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class SharedLinkImageTarget(
    val imageView: CustomImageView,
    val fragment: VideoMergeAndPlayFragment,
    val previewLayout: LinearLayout,
    val previewContainer: RelativeLayout,
    val previewView: View
) : CustomTarget<Bitmap>() {

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        // the card without its image
        SharedLinkBitmapPreDrawListener.finishSharedLinkPreview(previewLayout, previewContainer, previewView, fragment)
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // Waiting for the pre-draw pass means the thumbnail's width and height are known when
        // cropping.
        imageView.viewTreeObserver.addOnPreDrawListener(
            SharedLinkBitmapPreDrawListener(
                imageView,
                resource,
                fragment,
                previewLayout,
                previewContainer,
                previewView
            )
        )
        imageView.requestLayout()   // a frame to come: the image may arrive after the card's last one
    }

    /**
     * No resource is kept here, so there is nothing to release.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}
