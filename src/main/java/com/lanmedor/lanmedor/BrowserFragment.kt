/*
 * Shows one link-out URL taken from the fragment arguments, so the arguments must be set before
 * the fragment is added. onCreateView builds a bare WebView, and onViewCreated reads CTA_URL_KEY
 * from the arguments. It then either loads that URL in the WebView or hands it to the system
 * browser and closes the host. The companion keys name the Bundle arguments and analytics fields
 * that the callers building this screen share.
 */
package com.lanmedor.lanmedor

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * In-app browser of a link-out / CTA, opened through StartActivity.openDetailActivity with
 * Constants.FRAGMENT_TYPE_BROWSER: shows CTA_URL_KEY in a web view, or hands it to the system
 * browser when IN_APP_BROWSER_KEY is false.
 */
class BrowserFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(inflater.context)
        // With a WebViewClient set, links tapped inside the page load in this WebView and are not
        // passed to another app.
        webView.webViewClient = WebViewClient()
        return webView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val url = arguments?.getString(CTA_URL_KEY)
        // A null or empty URL leaves an empty web view and starts no navigation.
        if (url.isNullOrEmpty()) return
        // A missing key reads as true, so only an explicit false sends the URL out. Finishing the
        // activity then keeps an empty host screen from staying behind the browser.
        if (arguments?.getBoolean(IN_APP_BROWSER_KEY, true) == false) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            activity?.finish()
        } else {
            (view as WebView).loadUrl(url)
        }
    }

    /**
     * Argument and event keys that callers use to build this screen's Bundle and its analytics
     * maps.
     */
    companion object {
        const val CTA_URL_KEY = "cta_url"
        const val CTA_COLOR_KEY = "cta_color"
        const val CTA_TEXT_COLOR_KEY = "cta_text_color"
        const val CTA_BTN_TEXT_KEY = "cta_btn_text"
        const val CTA_IMG_KEY = "cta_img"
        const val CTA_HOST_KEY = "cta_host"
        const val CTA_TITLE_KEY = "cta_title"
        const val IS_LINK_OUT_KEY = "is_link_out"
        const val EVENT_CONTENT_CATEGORY_KEY = "content_category"
        const val EVENT_CONTENT_NO_OF_LINKS = "no_of_links"
        const val EVENT_CONTENT_LINKOUT_ID = "linkout_id"
        const val EVENT_CONTENT_CTA_BUTTON = "cta_button"
        const val EVENT_CONTENT_LINKOUT_THUMBNAIL = "thumbnail"
        const val EVENT_CONTENT_LINKOUT_TITLE = "text"
        const val EVENT_LOOP_ID_KEY = "content_id"
        const val EVENT_TARGET_SCREEN_KEY = "event_target_screen"
        const val EVENT_TARGET_SCREEN_WEB_VALUE = "web"
        const val IS_FROM_FEED_KEY = "is_from_feed"
        const val IS_FROM_LOOP_DEEPLINK_KEY = "is_from_loop_deeplink"
        const val IN_APP_BROWSER_KEY = "in_app_browser"
    }
}
