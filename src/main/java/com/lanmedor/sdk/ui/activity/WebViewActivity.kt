/*
 * Loads the "url" extra into a bare WebView that fills the screen; Back first steps through the
 * page history, and closes the screen only when no earlier page is left.
 */
package com.lanmedor.sdk.ui.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

/** Plain web view of the "url" extra (FeedFragmentSetAdapterClosure.onLinkClick). */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // A WebViewClient keeps taps on links inside this WebView instead of handing them to
        // another app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // With no "url" extra, the screen stays blank.
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
        // The callback is tied to this activity's lifecycle and stays enabled, so it handles every
        // Back press.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) webView.goBack() else finish()
            }
        })
    }
}
