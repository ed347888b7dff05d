/*
 * Glide target that stores the loaded bitmap on the given video model.
 */
package com.lanmedor.sdk.ui.fragment

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.lanmedor.sdk.data.model.VideoFileModel
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class VideoMergeAndPlayFragmentAddSharedVideoClosure(val model: VideoFileModel) : CustomTarget<Bitmap>() {
    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {
        // Only the bitmap field is set; a failed or cleared load leaves it unchanged.
        model.bmp = resource
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}
