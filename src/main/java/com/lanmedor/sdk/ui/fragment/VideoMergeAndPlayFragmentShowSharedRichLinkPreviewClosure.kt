/*
 * Builds a link preview card from fetched metadata inside the parent's sharedRichLinkPreview
 * container. It fills the title and link, hiding each when empty, and sizes the thumbnail to half
 * its width. With an image URL, Glide loads it into a SharedLinkImageTarget; without one the image
 * area is collapsed and a SharedLinkNoImagePreDrawListener snapshots the card on its first draw.
 * Both paths end by turning the card into a bitmap for the fragment and removing the view.
 */
package com.lanmedor.sdk.ui.fragment

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.lanmedor.sdk.R
import com.lanmedor.sdk.custommodules.richlinkpreview.MetaData
import com.lanmedor.sdk.ui.customview.CustomImageView
import com.lanmedor.sdk.ui.customview.CustomMaterialCardView
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.bumptech.glide.Glide

internal class VideoMergeAndPlayFragmentShowSharedRichLinkPreviewClosure(
    private val parentView: View,
    private val fragment: VideoMergeAndPlayFragment
) : (MetaData) -> Unit {

    override fun invoke(metaData: MetaData) {
        val container = parentView.findViewById<RelativeLayout>(R.id.sharedRichLinkPreview)
        // Inflated without attaching, then added to the container further down.
        val previewView = LayoutInflater.from(fragment.cameraActivity)
            .inflate(R.layout.share_link_preview, container, false)

        previewView.alpha = 1.0f
        // A color of 0 is fully transparent, so the preview view has no background of its own.
        previewView.setBackgroundColor(0)

        val previewLayout = previewView.findViewById<LinearLayout>(R.id.sharedLinearLayout)

        /* Title */
        val titleView = previewView.findViewById<CustomTextView>(R.id.sharedLinkTitle)
        // Only the empty string hides the title; a string of spaces is still shown.
        if (metaData.title != "") {
            titleView.text = metaData.title
        } else {
            titleView.visibility = View.GONE
        }

        /* Thumbnail */
        val imageView = previewView.findViewById<CustomImageView>(R.id.sharedLinkThumbnail)
        imageView.apply {
            viewTreeObserver.addOnPreDrawListener(
                SharedLinkThumbnailPreDrawListener(this)
            )

        }

        /* Link */
        val linkView = previewView.findViewById<CustomTextView>(R.id.sharedMediaLink)
        if (metaData.originalUrl != "") {
            linkView.text = metaData.originalUrl
            linkView.paintFlags = titleView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        } else {
            linkView.visibility = View.GONE
        }

        // The view must be in the container before its pre-draw listeners can fire.
        container.addView(previewView)

        if (metaData.imageurl != "") {
            Glide.with(fragment.requireContext())
                .asBitmap()
                .load(metaData.imageurl)
                .into(
                    SharedLinkImageTarget(
                        imageView,
                        fragment,
                        previewLayout,
                        container,
                        previewView
                    )
                )
        } else {
            previewView.findViewById<CustomMaterialCardView>(R.id.sharedLinkContainer).visibility =
                View.GONE
            // Zero width and height keep the thumbnail out of the layout when there is no image.
            val params = imageView.layoutParams
            params.width = 0
            params.height = 0
            imageView.layoutParams = params
            previewView.apply {
                viewTreeObserver.addOnPreDrawListener(
                    SharedLinkNoImagePreDrawListener(
                        previewView,
                        previewLayout,
                        container,
                        fragment
                    )
                )
            }
        }
    }
}
