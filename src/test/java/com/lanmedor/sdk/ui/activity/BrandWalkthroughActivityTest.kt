/*
 * Opens BrandWalkthroughActivity with a stored nickname and checks its three-page pager with
 * matching tabs. It then checks the two exits. The web button starts a browser VIEW intent whose
 * URL carries the nickname and an app source tag, and the activity stays open. Not-now finishes
 * the activity.
 */
package com.lanmedor.sdk.ui.activity

import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.lanmedor.lanmedor.URLConstants
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(HostTestRunner::class)
class BrandWalkthroughActivityTest {
    private val app: Context = ApplicationProvider.getApplicationContext()

    private fun open() = Robolectric.buildActivity(
        BrandWalkthroughActivity::class.java, Intent(app, BrandWalkthroughActivity::class.java)
    ).setup().get()

    @Test
    fun pagesThenContinuesOnTheWebOrCloses() {
        // Stored before the activity opens, because the continue-on-web URL takes from_username
        // from it.
        SharedPrefUtils.setStringPreference(app, "nick_name", "alex")
        val activity = open()
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(3, activity.findViewById<TabLayout>(R.id.tabs).tabCount)
        // Jumping without smooth scroll and then idling the looper lets the tabs follow the page
        // change before their selection is read.
        pager.setCurrentItem(2, false)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(2, activity.findViewById<TabLayout>(R.id.tabs).selectedTabPosition)

        tap(activity.findViewById(R.id.btnContinueOnWeb))
        // Reads the started intent from the activity's shadow; no browser is actually launched, so
        // the activity is still in the foreground afterwards.
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(URLConstants.BRAND_UPGRADE_URL + "/signup?from_username=alex&utm_source=app_android", browser.dataString)
        assertFalse(activity.isFinishing)

        tap(activity.findViewById(R.id.tvNotNow))
        assertTrue(activity.isFinishing)
    }
}
