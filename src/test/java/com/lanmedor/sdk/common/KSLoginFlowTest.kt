package com.lanmedor.sdk.common

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.lanmedor.lanmedor.AppStartTest
import com.lanmedor.lanmedor.FeedActivity
import com.lanmedor.lanmedor.FeedFragment
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.R
import com.lanmedor.sdk.online
import com.lanmedor.sdk.tap
import com.lanmedor.sdk.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** A guest signs up from the login sheet and accepts the brand's guidelines (KSLoginFlow). */
@RunWith(HostTestRunner::class)
class KSLoginFlowTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun fay() = JSONObject(URL("${HostTestRunner.backendUrl}/api/users/mini_profile").openConnection()
        .apply { setRequestProperty("x-user-id", "u6") }.getInputStream().bufferedReader().readText()).getJSONObject("data")

    @Test
    fun aGuestSignsUpFromTheSparkAndAcceptsTheBrandsGuidelines() {
        for (key in listOf("swipe_gesture", "double_tap_gesture", "play_pause_gesture", "mute_un_mute_gesture", "home_menu_gesture", "is_shown_intro_repost"))
            SharedPrefUtils.setBoolPreference(app, key, true)
        online(app)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        SDKSettings.brandConfigs = null
        val activity = Robolectric.buildActivity(FeedActivity::class.java).setup().get()
        val feed = activity.supportFragmentManager.findFragmentById(android.R.id.content) as FeedFragment
        waitFor { feed.getSparkTextView() != null }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))

        tap(feed.feedViewPager!!.findViewWithTag("ll_parent_spark0"))
        val login = ShadowDialog.getLatestDialog()
        login.findViewById<EditText>(R.id.etEmailPhone).setText("fay@example.com")
        tap(login.findViewById(R.id.btnContinue))
        waitFor { login.findViewById<View>(R.id.stepOtp).isShown }
        login.findViewById<EditText>(R.id.otpView).setText("6666")
        tap(login.findViewById(R.id.btnVerify))

        waitFor { ShadowDialog.getLatestDialog() !== login }
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(AppStartTest.visibleTexts(sheet.window!!.decorView).containsAll(listOf("1.", "Be kind", "2.", "Post your own")))
        tap(sheet.findViewById(R.id.btnAccept))
        waitFor { fay().getBoolean("brand_guidelines") }
        assertEquals("u6", SharedPrefUtils.getStringPreference(app, "genu_user"))
    }
}
