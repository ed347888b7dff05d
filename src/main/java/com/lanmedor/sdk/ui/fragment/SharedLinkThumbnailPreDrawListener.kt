/*
 * Sets the thumbnail's height to half its measured width on the first pre-draw.
 */
package com.lanmedor.sdk.ui.fragment

import android.view.ViewTreeObserver
import com.lanmedor.sdk.ui.customview.CustomImageView

class SharedLinkThumbnailPreDrawListener(
    val view: CustomImageView
) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        view.viewTreeObserver.removeOnPreDrawListener(this)

        val width = view.width
        if (width > 0) {
            val params = view.layoutParams
            // A width of 601 gives 300, since the product is truncated to an Int.
            params.height = (width * 0.5).toInt()
            view.layoutParams = params
        }

        return true
    }
}
