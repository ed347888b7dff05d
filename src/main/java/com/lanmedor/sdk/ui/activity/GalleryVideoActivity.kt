package com.lanmedor.sdk.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.lanmedor.sdk.R

/**
 * Started by the feeds/deep links with extras; shown as a plain screen (see [PlainScreenActivity]).
 * A video shared from another app (is_from_external_app) goes on with Next to the post flow,
 * CameraNewActivity with the video's file (path) as its sharedUrl.
 */
class GalleryVideoActivity : PlainScreenActivity("Trim video") {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!intent.getBooleanExtra("is_from_external_app", false)) return
        findViewById<Button>(R.id.btnPlainAction).apply {
            visibility = View.VISIBLE
            setText(R.string.next)
            setOnClickListener {
                startActivity(Intent(this@GalleryVideoActivity, CameraNewActivity::class.java)
                    .putExtra("is_from_external_app", true).putExtra("sharedUrl", intent.getStringExtra("path")))
                finish()
            }
        }
    }
}
