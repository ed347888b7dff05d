/*
 * Calls GenuinSDK's public functions the way a host app would, under Robolectric against the
 * runner's backend. Each test checks stored preferences, SDKSettings, started intents, posted
 * notifications or the backend's device record. Preferences outlive a single test, so guest()
 * clears the session keys both before and after each one. started() pops the next intent the
 * application started, so every call consumes one.
 */
package com.lanmedor.lanmedor

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.GenuinInterface
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.ui.activity.DeepLinkActivity
import com.lanmedor.sdk.ui.activity.LoopDetailsActivity
import com.lanmedor.sdk.waitFor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The SDK's public entry points as a host app calls them, against the stand-in backend. */
@RunWith(HostTestRunner::class)
class GenuinSDKTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private fun pref(key: String) = SharedPrefUtils.getStringPreference(app, key)
    /**
     * A plain Activity, standing in for the host app's own screen when the SDK is handed one.
     */
    private fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Returns the oldest started intent not yet read, or null when none remain.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    @Before @After   // the SDK keeps its preferences in a static across tests: start and leave as a guest
    fun guest() = listOf("genu_user", "gn-access-token", "device_token", "device_uuid", "nick_name", "user_object").forEach { SharedPrefUtils.setStringPreference(app, it, "") }

    /** The stand-in's record of this device (an update that changes nothing answers with it). */
    private fun device(): JSONObject {
        // The base URL comes from the lanmedor.backend system property. The body is a PUT carrying
        // only device_uuid.
        val read = Request.Builder().url(System.getProperty("lanmedor.backend") + "/api/users/device/update")
            .put(JSONObject().put("device_uuid", pref("device_uuid")).toString().toRequestBody("application/json".toMediaType())).build()
        // The call is synchronous; the !! fails the test if the response has no body.
        return JSONObject(OkHttpClient().newCall(read).execute().body!!.string()).getJSONObject("data")
    }

    @Test
    fun initSdkPreparesTheSdkAndLoadSdkOpensTheFeed() {
        waitFor { pref("geo_type") == "2" }   // the app's own start looked the location up already
        // Clears both values, so the wait below proves initSDK repeats the location lookup itself.
        listOf("loc_city", "geo_type").forEach { SharedPrefUtils.setStringPreference(app, it, "") }
        GenuinSDK.initSDK(app, "YOUR_GENUIN_API_KEY")   // as the host's Application.onCreate does
        assertEquals("YOUR_GENUIN_API_KEY", SDKSettings.brandApiKey)
        // After initSDK, the SDK runs in SDK mode and the login flag is set.
        assertTrue(SDKSettings.isFromSdk && SharedPrefUtils.getBoolPreference(app, "login"))
        assertNotNull(GenuInApplication.dbHelper)
        assertTrue(FirebaseApp.getApps(app).isNotEmpty())
        waitFor { pref("geo_type") == "2" }   // the ip lookup at the stand-in, stored last
        assertEquals("Sample City", pref("loc_city"))
        // An implementation that overrides nothing, so every callback keeps its default.
        val callbacks = object : GenuinInterface {}
        GenuinSDK.registerInterface(callbacks)
        // The SDK keeps the very instance it was given, not a copy.
        assertTrue(SDKSettings.genuinInterface === callbacks)

        GenuinSDK.loadSDK(host())
        // loadSDK opens FeedActivity from the host activity.
        assertEquals(FeedActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun registerFcmTokenCreatesTheDeviceThenUpdatesItWithTheNewToken() {
        GenuinSDK.registerFCMToken(app, "fcm-guest")   // not logged in: only stored
        assertEquals("fcm-guest", pref("firebase_token"))
        // A guest's token creates no device.
        assertEquals("", pref("device_uuid"))
        // Setting genu_user alone is enough for the next call to create a device.
        SharedPrefUtils.setStringPreference(app, "genu_user", "u1")
        GenuinSDK.registerFCMToken(app, "fcm-1")
        waitFor { pref("device_uuid").isNotEmpty() }
        GenuinSDK.registerFCMToken(app, "fcm-2")
        // The second token updates the device's push_id at the backend.
        waitFor { device().optString("push_id") == "fcm-2" }
    }

    @Test
    fun foregroundNotificationIsPostedWithATapTargetCarryingTheIds() {
        // Only some notification types are handled, and an intent without a type is refused.
        assertTrue(GenuinSDK.willHandleForegroundNotification(mapOf("type" to "rt_comment")))
        assertFalse(GenuinSDK.willHandleForegroundNotification(mapOf("type" to "promo_banner")))
        assertTrue(GenuinSDK.willHandleNotification(Intent().putExtra("type", "loop_detail")))
        assertFalse(GenuinSDK.willHandleNotification(Intent()))

        val data = mapOf("type" to "rt_comment", "notificationId" to "n1", "sourceId" to "c1", "parentId" to "v1", "commentId" to "k9")
        GenuinSDK.handleForegroundNotifications(app, data, "Bea commented", "New comment", android.R.drawable.sym_def_app_icon)
        // A second push must not retarget the first one's tap.
        GenuinSDK.handleForegroundNotifications(app, mapOf("type" to "loop_detail", "sourceId" to "c2"), "Soups", null, android.R.drawable.sym_def_app_icon)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // Both pushes produce their own notification.
        assertEquals(2, posted.size)
        // Picks the comment notification by its title.
        val n = posted.single { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == "New comment" }
        assertEquals("101", n.channelId)
        assertEquals("Bea commented", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(DeepLinkActivity::class.java.name, tap.component!!.className)
        // Every entry of data, including notificationId and commentId, comes back as a string
        // extra on the tap intent.
        data.forEach { (k, v) -> assertEquals(v, tap.getStringExtra(k)) }
    }

    @Test
    fun backgroundNotificationOpensDeepLinkActivityWhichOpensItsScreen() {
        val push = Intent().putExtra("type", "loop_detail").putExtra("sourceId", "c2")
        // A background push starts DeepLinkActivity and nothing else yet.
        GenuinSDK.handleBackgroundNotifications(host(), push)
        val opened = started()!!
        assertEquals(DeepLinkActivity::class.java.name, opened.component!!.className)
        // Running DeepLinkActivity with the push's intent makes it route to the screen for that
        // type.
        Robolectric.buildActivity(DeepLinkActivity::class.java, opened).setup()   // the push's route
        // peek leaves the intent in place; started() consumes it on the next line.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val screen = started()!!
        assertEquals(LoopDetailsActivity::class.java.name, screen.component!!.className)
        // The loop screen receives the push's sourceId as chat_id.
        assertEquals("c2", screen.getStringExtra("chat_id"))
    }

    @Test
    fun handleDeepLinkPassesDataAndExtrasOnlyAfterInitSdk() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://sample.example/loop/soups")).putExtra("utm", "mail")
        GenuinSDK.handleDeepLink(host(), link)
        val opened = started()!!
        assertEquals(DeepLinkActivity::class.java.name, opened.component!!.className)
        // The intent must resolve to an activity declared in the manifest.
        assertNotNull(app.packageManager.resolveActivity(opened, 0))   // registered in the manifest
        // Both the link's data URI and its extras are passed through unchanged.
        assertEquals(link.data, opened.data)
        assertEquals("mail", opened.getStringExtra("utm"))

        // A host that forgot initSDK: the calls return with the SDK's log and open nothing.
        val key = SDKSettings.brandApiKey
        // An empty key is how the SDK sees a host that has not called initSDK.
        SDKSettings.brandApiKey = ""
        // finally puts the key back, so a failure here does not leave later tests without one.
        try {
            // Clears earlier logs, so the count below covers only these three calls.
            ShadowLog.clear()
            GenuinSDK.handleDeepLink(host(), link)
            GenuinSDK.handleBackgroundNotifications(app, Intent().putExtra("type", "loop_detail"))
            GenuinSDK.handleForegroundNotifications(app, mapOf("type" to "notification"), "m", "t", android.R.drawable.sym_def_app_icon)
            assertNull(started())
            assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
            // Each of the three calls logs the message once under the GenuinSDK tag.
            assertEquals(3, ShadowLog.getLogsForTag("GenuinSDK").count { it.msg == "initSDK is not called yet" })
        } finally {
            SDKSettings.brandApiKey = key
        }
    }

    @Test
    fun ssoLoginStoresTheUserAndAnEmptyTokenOnlyLoadsTheBrand() {
        // Cleared first, so the assertion after the call proves the empty token loaded the brand.
        SDKSettings.brandConfigs = null
        var empty: Boolean? = null
        GenuinSDK.ssoLogin(app, "") { empty = it }
        waitFor { empty != null }
        assertNotNull(SDKSettings.brandConfigs)
        // The callback reports false because nobody signed in.
        assertEquals(false, empty)   // brand loaded, no login
        assertEquals("", pref("genu_user"))

        var done: Boolean? = null
        // An extra parameter map is passed alongside the token; the login still succeeds.
        GenuinSDK.ssoLogin(app, "sso-bea", hashMapOf("source" to "host")) { done = it }
        waitFor { done != null }
        assertEquals(true, done)
        assertEquals("u2", pref("genu_user"))
        assertEquals("bea", pref("nick_name"))
        assertEquals("u2", JSONObject(pref("user_object")).getString("user_id"))
        // A device token is stored and the login flag is set.
        assertTrue(pref("device_token").isNotEmpty() && SharedPrefUtils.getBoolPreference(app, "login"))
    }

    @Test
    fun ssoLogoutSignsOutAndClearsTheLocalDataButTheDevicesPushToken() {
        // Registered as a guest, so the token is only stored.
        GenuinSDK.registerFCMToken(app, "fcm-device")
        // A user logged in from a token link (v4 session): signs out at auth/signout.
        mapOf("genu_user" to "u3", "nick_name" to "cy", "gn-access-token" to "sso-cy").forEach { (k, v) -> SharedPrefUtils.setStringPreference(app, k, v) }
        // Stores a loop c5 in the local database for the signed-in user.
        Utility.getDBHelper().updateLoop(LoopsModel().apply { chatId = "c5" }, 0)   // a loop of hers kept on the device
        var done: Boolean? = null
        GenuinSDK.ssoLogout(app) { done = it }
        waitFor { done != null }
        assertEquals(true, done)
        // All three session keys are empty after logout.
        assertEquals("", pref("genu_user") + pref("nick_name") + pref("gn-access-token"))
        // The local loop is gone for the current user.
        assertFalse(Utility.isLoopAvailableForCurrentLoggedInUser("c5"))
        assertFalse(SharedPrefUtils.getBoolPreference(app, "login"))
        // the next user's device is created with the device's push token
        GenuinSDK.ssoLogin(app, "sso-bea") { done = it }
        waitFor { pref("device_uuid").isNotEmpty() }
        // The device created at the next login carries the token that was registered before the
        // logout.
        assertEquals(listOf("u2", "fcm-device"), device().let { listOf(it.optString("user_id"), it.optString("push_id")) })
    }
}
