/*
 * Lets the user type a URL, previews it while typing and returns the trimmed text to the caller.
 * onCreate looks up the preview views into public fields, and a text watcher calls
 * generateLinkPreview after every edit. That method starts a RichPreview request whose callback
 * receives this activity.
 */
package com.lanmedor.sdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.facebook.shimmer.ShimmerFrameLayout
import com.lanmedor.sdk.R
import com.lanmedor.sdk.custommodules.richlinkpreview.RichPreview

/**
 * "Add link to post" screen: a typed URL is previewed through the rich-link module, whose answer
 * AddPostLinkActivityGenerateLinkPreviewRichPreviewClosure shows in the preview views; Done returns
 * it to the post as the "link" extra.
 */
class AddPostLinkActivity : AppCompatActivity() {
    /**
     * Nullable and filled in onCreate, so they are null until it has run.
     */
    var shimmerLayout: ShimmerFrameLayout? = null
    var linkPreviewView: View? = null
    var previewImageView: ImageView? = null
    var previewTitleView: TextView? = null
    var previewDescriptionView: TextView? = null
    var lastLinkPreviewTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_post_link)
        shimmerLayout = findViewById(R.id.shimmerLinkPreview)
        linkPreviewView = findViewById(R.id.llLinkPreview)
        previewImageView = findViewById(R.id.ivLinkPreviewImage)
        previewTitleView = findViewById(R.id.tvLinkPreviewTitle)
        previewDescriptionView = findViewById(R.id.tvLinkPreviewDescription)
        val etLink = findViewById<EditText>(R.id.etLink)
        etLink.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every edit, so each change that leaves a valid URL starts another preview
            // request. Surrounding whitespace is trimmed first.
            override fun afterTextChanged(s: Editable?) = generateLinkPreview(s.toString().trim())
        })
        findViewById<View>(R.id.btnDone).setOnClickListener {
            // The link is returned as typed and trimmed, whether or not it matched a URL or a
            // preview was shown. An empty field returns an empty string.
            setResult(Activity.RESULT_OK, Intent().putExtra("link", etLink.text.toString().trim()))
            finish()
        }
    }

    private fun generateLinkPreview(url: String) {
        // The previous preview is hidden first, so text that is not a URL leaves no stale preview
        // on screen.
        linkPreviewView?.visibility = View.GONE
        // Patterns.WEB_URL must match the whole string, so text made of two words separated by a
        // space returns here without a request.
        if (!Patterns.WEB_URL.matcher(url).matches()) return
        shimmerLayout?.visibility = View.VISIBLE
        shimmerLayout?.startShimmer()
        RichPreview(AddPostLinkActivityGenerateLinkPreviewRichPreviewClosure(this)).getPreview(url)
    }
}
