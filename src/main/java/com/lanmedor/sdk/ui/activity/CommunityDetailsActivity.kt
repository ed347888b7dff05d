/*
 * Reads the launch flags once into public fields that CommunityDetailsFragment's closures read
 * back, then attaches that fragment. backManage closes the screen with a left-slide transition.
 */
package com.lanmedor.sdk.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanmedor.sdk.R
import com.lanmedor.sdk.ui.fragment.CommunityDetailsFragment

/** Community screen: hosts [CommunityDetailsFragment] for the "community_id" extra, with the flags its closures read. */
class CommunityDetailsActivity : AppCompatActivity() {
    var isFromCreate = false
    var isFromDeepLink = false
    var deepLinkType: String? = null
    var shouldOpenWelcomeLoop = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_host)
        isFromCreate = intent.getBooleanExtra("isFromCreate", false)
        isFromDeepLink = intent.getBooleanExtra("isFromDeepLink", false)
        deepLinkType = intent.getStringExtra("deepLinkType")
        shouldOpenWelcomeLoop = intent.getBooleanExtra("shouldOpenWelcomeLoop", false)
        // On recreation the fragment manager restores the existing fragment, so adding one only
        // when savedInstanceState is null avoids stacking a second copy over it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.content, CommunityDetailsFragment()).commit()
        }
    }

    fun backManage() {
        finish()
        // Comes after finish so the reverse slide replaces the default exit animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }
}
