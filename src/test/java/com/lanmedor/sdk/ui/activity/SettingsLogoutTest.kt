/*
 * Reaches the account settings the way a user does: it loads the guest feed, signs in, taps the
 * avatar, and picks Settings in the popup, then builds whichever activity that popup started.
 * SDKSettings.isFromSdk is set just before the tap, and each test casts the result to the screen
 * it expects for that setting. The shared check taps Logout, then confirms the login and the
 * stored user are gone and the reloaded feed hides the avatar. isFromSdk is global, so it is
 * captured at construction and put back after each test.
 */
package com.lanmedor.sdk.ui.activity

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.lanmedor.lanmedor.AccountSDKSettingsActivity
import com.lanmedor.lanmedor.FeedActivity
import com.lanmedor.lanmedor.FeedFragment
import com.lanmedor.lanmedor.GenuinSDK
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.tap
import com.lanmedor.sdk.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Log out from the settings that the feed's profile popup opens (the SDK's, or the app's outside the
 * SDK): the logout request ends the session and the feed is a guest's again.
 */
@RunWith(HostTestRunner::class)
class SettingsLogoutTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var feed: FeedFragment
    /**
     * Read when the test instance is built, before any test changes it, so asBefore can restore
     * the value later tests expect.
     */
    private val wasFromSdk = SDKSettings.isFromSdk

    @Before
    fun pastTheGestureHints() {
        listOf("swipe_gesture", "double_tap_gesture", "play_pause_gesture", "mute_un_mute_gesture", "home_menu_gesture", "is_shown_intro_repost")
            .forEach { SharedPrefUtils.setBoolPreference(app, it, true) }   // their overlay takes the taps
        // Cleared so each test starts without any brand configuration left by an earlier one.
        SDKSettings.brandConfigs = null
    }

    @After
    fun asBefore() { SDKSettings.isFromSdk = wasFromSdk }

    /** Eve signs in on the feed, then opens Settings from the popup under her avatar. */
    private fun settingsFromTheFeed(fromSdk: Boolean): Activity {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val activity = Robolectric.buildActivity(FeedActivity::class.java).setup().get()
        feed = activity.supportFragmentManager.fragments.first { it is FeedFragment } as FeedFragment
        // The feed must have loaded as a guest before signing in, so that logging out later can be
        // seen as a return to that state.
        waitFor { feed.feedItems?.isNotEmpty() == true }
        var done = false
        GenuinSDK.ssoLogin(app, "sso-eve") { done = it }
        // The avatar appears only once the feed reflects the sign-in, and the next tap needs it on
        // screen.
        waitFor { done && feed.displayPictureView?.isShown == true }
        // Set after sign-in and before the popup tap, so the Settings entry opens the SDK's or the
        // app's screen for this test.
        SDKSettings.isFromSdk = fromSdk
        tap(feed.displayPictureView!!)   // the avatar
        tap(shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.tvPopupSettings))
        // The started class is loaded from the intent's component name, so one helper serves both
        // screens; the caller's cast fails if the wrong one opened.
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    private fun logOutAndSeeAGuestsFeed(settings: Activity) {
        tap(settings.findViewById(R.id.tvLogout))
        waitFor { settings.isFinishing }
        assertFalse(SDKSettings.isLoggedIn(app))
        // Logging out leaves "user_object" as an empty string rather than the previous user's
        // JSON.
        assertEquals("", SharedPrefUtils.getStringPreference(app, "user_object"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))   // the feed reloads half a second after the logout
        waitFor { feed.feedItems?.isNotEmpty() == true }
        // A guest's feed hides the avatar entirely (GONE), which is the sign that the reload ran
        // signed out.
        assertEquals(View.GONE, feed.displayPictureView!!.visibility)
    }

    @Test
    fun logOutFromTheSdksSettings() {
        logOutAndSeeAGuestsFeed(settingsFromTheFeed(fromSdk = true) as AccountSDKSettingsActivity)
    }

    @Test
    fun logOutFromTheAppsAccountSettings() {
        logOutAndSeeAGuestsFeed(settingsFromTheFeed(fromSdk = false) as SettingsAccountActivity)
    }
}
