/*
 * Builds a shared link preview card from fetched MetaData and adds it to the sharedRichLinkPreview
 * container of the given view. The title, thumbnail and URL each appear only when their field is
 * not empty. The fragment keeps references to the card and link text, plus flags telling whether
 * an image and a URL were shown. Any exception is printed, and the progress dialog is dismissed in
 * every case.
 */
package com.lanmedor.sdk.ui.fragment

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.lanmedor.sdk.R
import com.lanmedor.sdk.custommodules.richlinkpreview.MetaData
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.ui.customview.CustomImageView
import com.lanmedor.sdk.ui.customview.CustomMaterialCardView
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.bumptech.glide.Glide

internal class CameraNewFragmentShowSharedRichLinkPreviewClosure(
    private val view: View,
    private val fragment: CameraNewFragment
) : (MetaData) -> Unit {
    override fun invoke(metaData: MetaData) {
        try {
            // ----- take ui component ---------
            val rlPreview: RelativeLayout = view.findViewById<RelativeLayout>(R.id.sharedRichLinkPreview)
            // Inflated with attachToRoot false, so the parent's layout params apply but the card
            // joins the container only at the end, after every field is set.
            val previewView: View =
                LayoutInflater.from(fragment.cameraActivity).inflate(R.layout.share_link_preview, rlPreview, false)
            // The card starts at 40% opacity.
            previewView.alpha = 0.4f
            fragment.sharedLinkContainer = previewView.findViewById<CustomMaterialCardView>(R.id.sharedLinkContainer)
            fragment.sharedMediaLink = previewView.findViewById<CustomTextView>(R.id.sharedMediaLink)
            val linkTitle: CustomTextView = previewView.findViewById<CustomTextView>(R.id.sharedLinkTitle)
            // An empty title hides the title view instead of showing blank text.
            if (metaData.title != "") {
                linkTitle.text = metaData.title
            } else {
                linkTitle.visibility = View.GONE
            }
            val linkImage: CustomImageView =
                previewView.findViewById<CustomImageView>(R.id.sharedLinkThumbnail)
            if (metaData.imageurl != "") {
                // On each layout pass the thumbnail height becomes half its right edge; with left
                // at 0 and right at 600 the height is 300, a 2:1 box.
                linkImage.addOnLayoutChangeListener { v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
                    val layoutParams: ViewGroup.LayoutParams = linkImage.layoutParams
                    layoutParams.height = (right * 0.5).toInt()

                    // Set the updated layout parameters back to the ImageView
                    linkImage.layoutParams = layoutParams
                }
                fragment.hasSharedLinkImage = true
                // Glide loads the image asynchronously; requireContext throws if the fragment is
                // not attached.
                Glide.with(fragment.requireContext()).load(metaData.imageurl)
                    .into(linkImage)
            } else {
                // Without an image URL the view stored as sharedLinkContainer is hidden.
                if (fragment.sharedLinkContainer != null) fragment.sharedLinkContainer!!.visibility = View.GONE
            }

            if (metaData.originalUrl != "") {
                if (fragment.sharedMediaLink != null) fragment.sharedMediaLink!!.text = metaData.originalUrl
                // The underline flag is added to the title's paint flags and the result is applied
                // to the link text.
                if (fragment.sharedMediaLink != null) fragment.sharedMediaLink!!.paintFlags = linkTitle.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                fragment.hasSharedLinkUrl = true
            } else {
                if (fragment.sharedMediaLink != null) fragment.sharedMediaLink!!.visibility = View.GONE
            }
            // Added last, so a failure in any step above leaves the container without a card.
            rlPreview.addView(previewView)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            // In finally, so the dialog closes whether the card was built or an exception was
            // caught.
            BaseAPIService.dismissProgressDialog()
        }
    }
}
