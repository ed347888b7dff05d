package com.lanmedor.sdk.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.lanmedor.sdk.R
import com.lanmedor.sdk.ui.fragment.NewProfileFragment

/**
 * Profile screen of a user or a brand ("userId", "userName", "isBrand", "brand", "isFromDeepLink", …): hosts
 * the profile ([NewProfileFragment], whose feed is FeedProfileFragment) and tells the child feeds
 * whether they may play.
 */
class ViewProfileActivity : AppCompatActivity() {
    var brandFragment: Fragment? = null
    var profileFragment: Fragment? = null
    private var inForeground = false

    // callers use both isBrand and isBrand(); the property keeps another JVM name
    @get:JvmName("isBrandProfile")
    val isBrand: Boolean
        get() = intent.getBooleanExtra("isBrand", false)

    fun isBrand(): Boolean = isBrand

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_host)
        val fragment = if (savedInstanceState == null) {
            NewProfileFragment.newInstance(isBrand, intent.getStringExtra("userId"), 0, intent.getStringExtra("userName")).also {
                supportFragmentManager.beginTransaction().replace(R.id.content, it, "profile").commit()
            }
        } else {
            supportFragmentManager.findFragmentByTag("profile")
        }
        if (isBrand) brandFragment = fragment else profileFragment = fragment
    }

    override fun onResume() {
        inForeground = true
        super.onResume()
    }

    override fun onPause() {
        inForeground = false
        super.onPause()
    }

    /** Videos of the child feeds play only while this screen is in the foreground. */
    fun shouldVideoPlay(): Boolean = inForeground
}
