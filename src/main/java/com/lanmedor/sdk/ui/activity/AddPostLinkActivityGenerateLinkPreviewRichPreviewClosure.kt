/*
 * Acts as the rich link preview callback for AddPostLinkActivity and writes the fetched metadata
 * straight into that activity's shimmer, preview card, image, title and description views. On
 * success it stops the shimmer, stamps the preview time and logs an analytics event. It then shows
 * each field only when it has content, and hides the whole card when none does. On error it hides
 * the card on the UI thread. Both callbacks return early once the activity is finishing.
 */
package com.lanmedor.sdk.ui.activity

import android.text.TextUtils
import android.view.View
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.custommodules.richlinkpreview.MetaData
import com.lanmedor.sdk.custommodules.richlinkpreview.ResponseListener
import com.bumptech.glide.Glide

/**
 * Touches the activity's nullable view fields with !!, so those views must already be set when
 * either callback arrives.
 */
class AddPostLinkActivityGenerateLinkPreviewRichPreviewClosure(private val activity: AddPostLinkActivity) : ResponseListener {

    override fun onData(metaData: MetaData) {
        if (activity.isFinishing) return
        //hide shimmer
        activity.shimmerLayout?.let {
            if (it.isShimmerVisible) {
                activity.shimmerLayout?.visibility = View.GONE
                activity.shimmerLayout?.stopShimmer()
            }
        }

        activity.lastLinkPreviewTime = System.currentTimeMillis()
        // The event payload is built from the stored genu_user preference and the device id.
        val eventValues = AddPostLinkActivityGenerateLinkPreviewRichPreviewOnDataMapClosure1x1(activity, SharedPrefUtils.getStringPreference(activity, "genu_user"), Utility.getDeviceId(activity))
        GenuInApplication.getInstance()
            .sendEventLogs("Link Add to Video with Preview", eventValues)
        activity.linkPreviewView!!.visibility = View.VISIBLE
        // Records whether any field got content. For example, a page with only a title leaves the
        // image and description gone but keeps the card shown.
        var isAnyFieldVisible = false
        // A null or empty image URL takes the else branch and hides the image view.
        if (metaData.imageurl?.isNotEmpty() == true) {
            activity.previewImageView!!.visibility = View.VISIBLE
            Glide.with(activity).load(metaData.imageurl)
                .into(activity.previewImageView!!)
            isAnyFieldVisible = true
        } else {
            activity.previewImageView!!.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(metaData.title)) {
            activity.previewTitleView!!.visibility = View.VISIBLE
            activity.previewTitleView!!.text = metaData.title
            isAnyFieldVisible = true
        } else {
            activity.previewTitleView!!.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(metaData.description)) {
            activity.previewDescriptionView!!.visibility = View.VISIBLE
            activity.previewDescriptionView!!.text = metaData.description
            isAnyFieldVisible = true
        } else {
            activity.previewDescriptionView!!.visibility = View.GONE
        }
        // The card was made visible above, so it is hidden again here when the image, title and
        // description are all empty.
        if (!isAnyFieldVisible) {
            activity.linkPreviewView!!.visibility = View.GONE
        }
    }

    override fun onError(e: Exception) {
        if (activity.isFinishing) return
        // The hide is posted through runOnUiThread because view changes must happen on the main
        // thread.
        activity.runOnUiThread {
            activity.linkPreviewView!!.visibility = View.GONE
        }
    }
}
