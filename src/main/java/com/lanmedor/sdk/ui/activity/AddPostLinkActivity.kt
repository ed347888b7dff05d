package com.lanmedor.sdk.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.facebook.shimmer.ShimmerFrameLayout

/** "Add link to post" screen; AddPostLinkActivityGenerateLinkPreviewRichPreviewClosure fills its preview views. */
class AddPostLinkActivity : AppCompatActivity() {
    var shimmerLayout: ShimmerFrameLayout? = null
    var linkPreviewView: View? = null
    var previewImageView: ImageView? = null
    var previewTitleView: TextView? = null
    var previewDescriptionView: TextView? = null
    var lastLinkPreviewTime = 0L
}
