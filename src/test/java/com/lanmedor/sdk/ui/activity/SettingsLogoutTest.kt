package com.lanmedor.sdk.ui.activity

import android.app.Activity
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lanmedor.lanmedor.AccountSDKSettingsActivity
import com.lanmedor.lanmedor.AccountSDKSettingsActivityCallApiLogoutClosure
import com.lanmedor.lanmedor.GenuinSDK
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.eventbus.KSLogoutEvent
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.waitFor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/**
 * Log out from the two settings screens: their logout listeners, given the answer of the logout
 * request (the request the SDK's logout sends, users/logout), end the session and tell the app.
 */
@RunWith(HostTestRunner::class)
class SettingsLogoutTest {
    private val app: Context = ApplicationProvider.getApplicationContext()
    private var logoutEvents = 0

    @Subscribe
    fun onLogout(event: KSLogoutEvent) { logoutEvents++ }

    @After
    fun stopListening() = EventBus.getDefault().unregister(this)

    private fun signIn() {
        var ok: Boolean? = null
        GenuinSDK.ssoLogin(app, "sso-bea") { ok = it }
        waitFor { ok != null }
        assertTrue(SDKSettings.isLoggedIn(app))
    }

    private fun logOut(screen: Activity, listener: ResponseListener) {
        signIn()
        val before = logoutEvents
        BaseAPIService(screen, "users/logout", null, true, listener, "DELETE", true)
        waitFor { screen.isFinishing }
        assertFalse(SDKSettings.isLoggedIn(app))
        assertEquals("", com.lanmedor.sdk.common.SharedPrefUtils.getStringPreference(app, "user_object"))
        assertEquals(before + 1, logoutEvents)
    }

    @Test
    fun bothSettingsScreensEndTheSessionAndPostTheLogoutEvent() {
        EventBus.getDefault().register(this)
        val account = Robolectric.buildActivity(SettingsAccountActivity::class.java).setup().get()
        logOut(account, SettingsLogoutListener(account))
        val sdkSettings = Robolectric.buildActivity(AccountSDKSettingsActivity::class.java).setup().get()
        logOut(sdkSettings, AccountSDKSettingsActivityCallApiLogoutClosure(sdkSettings))
    }
}
