/*
 * Shows a three-page brand walkthrough in a ViewPager2 with tab indicators. From here the user can
 * leave by close, Not Now or back, or open a brand sign-up page in the browser. onCreate inflates
 * the binding, colours the status bar, registers the result callback, wires the pager and tabs,
 * and attaches the click and back handlers. Not Now and Continue on Web each log an analytics
 * event before acting. Close, Not Now and back all finish with the same slide-down animation.
 */
package com.lanmedor.sdk.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.URLConstants
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.databinding.ActivityBrandWalkthroughBinding
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.util.HashMap

class BrandWalkthroughActivity : AppCompatActivity() {

    private lateinit var binding: ActivityBrandWalkthroughBinding
    private lateinit var viewPager: ViewPager2
    /**
     * The pages are shown in this order, and the size of the list sets both the page count and the
     * number of tabs.
     */
    private val bwList = listOf(
        BrandWalkthroughViewPagerAdapter.Page("Create your brand", "Give your brand its own profile, with its name and logo."),
        BrandWalkthroughViewPagerAdapter.Page("Build communities", "Start communities and loops around your brand and invite your audience."),
        BrandWalkthroughViewPagerAdapter.Page("Continue on the web", "Finish setting up your brand on the web.")
    )

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            binding = ActivityBrandWalkthroughBinding.inflate(layoutInflater)
            setContentView(binding.root)

            Utility.changeWindowStatusBarColor(this@BrandWalkthroughActivity, R.color.colorWhite)

            // The pager and tabs are looked up with findViewById on the layout set just above, not
            // through the binding.
            viewPager = findViewById(R.id.viewPager)
            val tabLayout: TabLayout = findViewById(R.id.tabs)
            // Registration happens inside onCreate because the Activity Result API requires it
            // before the activity is started.
            registerResultCallback()
            intent?.extras?.let {
                val isFromSignUp = it.getBoolean("isFromSignUp")
            }
            viewPager.apply {
                adapter = BrandWalkthroughViewPagerAdapter(bwList, this@BrandWalkthroughActivity)
            }
            // Margin and offset both come from dimen_10dp. The transformer shifts each page by
            // position * -(2 * offset + margin), so if both resolve to 10 px, the page at position
            // 1 moves 30 px toward the current page.
            val pageMarginPx =
                viewPager.resources.getDimensionPixelOffset(R.dimen.dimen_10dp)
            val offsetPx =
                viewPager.resources.getDimensionPixelOffset(R.dimen.dimen_10dp)
                   viewPager.apply {
                // Keeps up to two pages on each side laid out, so all three pages stay attached
                // and the transformer applies to each of them.
                offscreenPageLimit = 2
                setPageTransformer { page, position ->
                    val offset = position * -(2 * offsetPx + pageMarginPx)
                    page.translationX = offset
                }
            }
            // The tab configuration lambda is empty, so the tabs get no text; the mediator creates
            // one tab per page and keeps the tab selection in step with the pager.
            TabLayoutMediator(tabLayout, viewPager) { _, _ ->
            }.attach()

            binding.btnContinueOnWeb.setOnClickListener {
                openWebUpgrade()
            }

            binding.ivClose.setOnClickListener {
                finish()
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down)
            }

            // Not Now click
            binding.tvNotNow.setOnClickListener {
                // Event - Create Brand Not Now Clicked
                val eventValues = HashMap<String, Any>()
                // The screen keys tell analytics this tap goes from the walkthrough to the feed.
                eventValues["event_record_screen"] = "brand_walkthrough"
                eventValues["event_target_screen"] = "feed"
                GenuInApplication.getInstance().sendEventLogs("Create Brand Not Now Clicked",eventValues)
                finish()
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down)
            }
            // System back is routed to manageBack, so it gets the same slide-down exit as the
            // close button.
            onBackPressedDispatcher.addCallback(this) {
                manageBack()
            }
    }

    internal fun manageBack() {
        finish()
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down)
    }

    /**
     * Builds a sign-up URL on BRAND_UPGRADE_URL that carries the logged-in user name and a
     * utm_source tag, and opens it with ACTION_VIEW. Any exception, such as no app being able to
     * handle the intent, is printed and shown as a generic error toast. The walkthrough itself
     * stays open.
     */
    fun openWebUpgrade() {
        try {
            // Event - Continue On Web Clicked
            val eventValues = HashMap<String, Any>()
            eventValues["event_record_screen"] = "brand_walkthrough"
            eventValues["event_target_screen"] = "web"
            GenuInApplication.getInstance().sendEventLogs("Continue On Web Clicked", eventValues)

            val userName = Utility.getLoggedInUserName(this)
            val browserIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(
                    "${URLConstants.BRAND_UPGRADE_URL}/signup?from_username=$userName&utm_source=app_android"
                )
            )
            startActivity(browserIntent)
        } catch (e: Exception) {
            e.printStackTrace()
            Utility.showToast(this, getString(R.string.generic_error_msg))
        }
    }

    private fun registerResultCallback() {
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                finish()
            }
        }
    }
}
