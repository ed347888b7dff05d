/*
 * Copies each launch extra into a public field once in onCreate, so FeedEmbedFragment can read the
 * embed's settings from its host activity, then adds that fragment at the tapped position. Missing
 * string extras stay null, except interactionDeepLink, which falls back to "", and missing flags
 * are false.
 */
package com.lanmedor.sdk.ui.activity

import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanmedor.sdk.R
import com.lanmedor.sdk.ui.fragment.FeedEmbedFragment

/**
 * Full-screen embed feed opened from CarouselEmbedView: keeps the embed's settings from the extras
 * (FeedEmbedFragment reads them from here) and hosts [FeedEmbedFragment] at the tapped position.
 */
class FeedEmbedActivity : AppCompatActivity() {
    var embedId: String? = null
    var uniqueId: String? = null
    var interactionDeepLink: String = ""
    var isDirectDeepLinkEnabled = false
    var isDirectDeepLinkWithLoginEnabled = false
    var isShowProfileEnabled = false
    var ssoToken: String? = null

    // Activity.getParams() (API 35) returns ContextParams; this property keeps another JVM name.
    @get:JvmName("getEmbedParams")
    @set:JvmName("setEmbedParams")
    var params: HashMap<String, Any>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_host)
        embedId = intent.getStringExtra("embedId")
        uniqueId = intent.getStringExtra("uniqueId")
        interactionDeepLink = intent.getStringExtra("interactionDeepLink") ?: ""
        isDirectDeepLinkEnabled = intent.getBooleanExtra("isDirectDeepLinkEnabled", false)
        isDirectDeepLinkWithLoginEnabled = intent.getBooleanExtra("isDirectDeepLinkWithLoginEnabled", false)
        isShowProfileEnabled = intent.getBooleanExtra("isShowProfileEnabled", false)
        ssoToken = intent.getStringExtra("ssoToken")
        @Suppress("UNCHECKED_CAST")
        params = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("params", HashMap::class.java) as HashMap<String, Any>?
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("params") as HashMap<String, Any>?
        }
        if (savedInstanceState == null) {
            // A missing "position" opens at index 0. Only a fresh start adds the fragment; after
            // recreation the restored one stays.
            val fragment = FeedEmbedFragment.newInstance(intent.getIntExtra("position", 0))
            supportFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
        }
    }
}
