package com.lanmedor.lanmedor

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanmedor.sdk.common.Constants
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.ui.activity.CameraNewActivity
import com.lanmedor.sdk.ui.activity.ViewProfileActivity
import androidx.test.core.app.ApplicationProvider
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.ui.activity.NotificationActivity
import com.lanmedor.sdk.ui.activity.SearchNewActivity
import com.lanmedor.sdk.ui.activity.WalletActivity
import com.lanmedor.sdk.ui.activity.WebViewActivity
import com.lanmedor.sdk.waitFor
import org.json.JSONObject
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The feed's top bar, overlays and hand-offs (J41–J51), from the app's start against the stand-in backend. */
@RunWith(HostTestRunner::class)
class FeedNavigationTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var activity: FeedActivity
    private val fragment get() = activity.supportFragmentManager.fragments.first { it is FeedFragment } as FeedFragment

    @Before @After
    fun guest() {
        listOf("genu_user", "gn-access-token", "user_object").forEach { SharedPrefUtils.setStringPreference(app, it, "") }
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-feedc")
        listOf("swipe_gesture", "double_tap_gesture", "play_pause_gesture", "mute_un_mute_gesture", "home_menu_gesture", "is_shown_intro_repost")
            .forEach { SharedPrefUtils.setBoolPreference(app, it, true) }   // past the gesture guidance, whose overlay takes the taps
        SDKSettings.brandConfigs = null   // read afresh: tests change its configs
        ShadowSystemClock.advanceBy(Duration.ofDays(1))   // the clock restarts each test; the app's double-tap guard keeps the last tap
    }

    private fun texts() = AppStartTest.visibleTexts(activity.window.decorView)
    private fun feed() {
        activity = Robolectric.buildActivity(FeedActivity::class.java).setup().get()
        waitFor { "@alex" in texts() }
    }
    private fun signIn(token: String) {
        var done = false
        GenuinSDK.ssoLogin(app, token) { done = it }
        waitFor { done }
    }
    private fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    private fun tap(view: View) { ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); assertTrue(view.performClick()) }
    private fun tap(id: Int) = tap(activity.findViewById<View>(id))
    private fun started(): Intent? = shadowOf(app).nextStartedActivity
    private fun shown(id: Int) = activity.findViewById<View>(id).isShown
    private fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }
    private fun tapText(root: View, text: String) {
        var v: View = find(root, text)!!
        while (!v.isClickable) v = v.parent as View
        tap(v)
    }
    private fun popup(): View { later(1); return shadowOf(app).latestPopupWindow.contentView }
    private fun pickFeed(name: String) { tap(R.id.cvFeedSelector); tapText(popup(), name) }
    private fun badge() = activity.findViewById<TextView>(R.id.tvNotificationCount)
    private fun current() = fragment.feedItems!!.map { (it.obj as LoopsModel).messages!!.last() }

    @Test
    fun topBarForAGuestThenAfterSignInCountsNotificationsAndWallet() {
        feed()
        assertFalse(shown(R.id.llNotifications))
        assertFalse(shown(R.id.cvWallet))
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        cm.setActiveNetworkInfo(null)   // offline, search stays shut
        tap(R.id.cvSearch)
        assertEquals(null, started())
        cm.setActiveNetworkInfo(network)
        tap(R.id.cvSearch)
        assertEquals(SearchNewActivity::class.java.name, started()!!.component!!.className)

        signIn("sso-alex")   // the feed takes the sign-in event: bell with alex's 2 unread, wallet balance
        waitFor { badge().text.isNotEmpty() && shown(R.id.cvWallet) }
        assertEquals("2", badge().text.toString())
        val balance = JSONObject(URL("${HostTestRunner.backendUrl}/go/wallet/balance").openConnection().apply { setRequestProperty("x-user-id", "u1") }
            .getInputStream().bufferedReader().readText()).getJSONObject("data").getDouble("current_balance")
        assertEquals(balance.toLong().toString(), activity.findViewById<TextView>(R.id.tvWalletAmount).text.toString())
        tap(R.id.llNotifications)
        started()!!.let { assertEquals(NotificationActivity::class.java.name, it.component!!.className); assertEquals(2L, it.getLongExtra("count", 0)) }
        tap(R.id.cvWallet)
        assertEquals(WalletActivity::class.java.name, started()!!.component!!.className)
        tap(fragment.displayPictureView!!)   // the mini popup shows who is signed in and opens the profile
        assertEquals(listOf("Alex Sample", "@alex"), AppStartTest.visibleTexts(popup()))
        tapText(popup(), "@alex")
        started()!!.let { assertEquals(ViewProfileActivity::class.java.name, it.component!!.className); assertEquals("u1", it.getStringExtra("userId")) }
    }

    @Test
    fun linkOutsSlideInAfterTheBrandsDelayAndOpenTheLinkOrTheCta() {
        feed()
        waitFor { current()[1].linkOuts != null }
        SDKSettings.mobileConfigs().linkoutDelay.type = 2   // "immediately": 50 ms (the stand-in's clip ends before 10 s)
        fragment.feedScrollView!!.smoothScrollToPosition(1)   // "Soups": a link-out with a CTA button
        waitFor { later(0); fragment.feedScrollView!!.currentItem == 1 && "Step one" in texts() }
        assertTrue("Open" in texts())
        tapText(activity.window.decorView, "Step one")
        started()!!.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("http://127.0.0.1/recipe/1", it.dataString) }
        tap(activity.window.decorView.findViewWithTag<View>("card_cta1"))
        started()!!.let {
            assertEquals(StartActivity::class.java.name, it.component!!.className)
            assertEquals(Constants.FRAGMENT_TYPE_BROWSER, it.getIntExtra("fragment_type", 0))
            assertEquals("http://127.0.0.1/recipe", it.getBundleExtra("fragment_args")!!.getString(BrowserFragment.CTA_URL_KEY))
        }
    }

    @Test
    fun feedSelectorSwitchesTabAndASignedInUserSwitchesCommunity() {
        feed()
        pickFeed("Latest")
        waitFor { "Latest" in texts() && fragment.feedItems!!.size > 1 }
        assertEquals(current().map { it.messageAt }.sortedDescending(), current().map { it.messageAt })
        signIn("sso-alex")   // communities are listed for a signed-in user
        waitFor { fragment.feedOptionsManager!!.getMasterBrands()?.isNotEmpty() == true }
        pickFeed("trails")
        waitFor { "Trails" in texts() && fragment.feedItems!!.isNotEmpty() }
        assertTrue(current().all { it.communityId == "m2" })
    }

    @Test
    fun anEmptyCommunityOffersItsMemberToStartALoop() {
        signIn("sso-alex")
        feed()
        waitFor { fragment.feedOptionsManager!!.getMasterBrands()?.isNotEmpty() == true }
        pickFeed("gardens")
        waitFor { shown(R.id.llNoCommunityLoops) && shown(R.id.llNewLoop) }
        tap(R.id.llNewLoop)
        val intent = started()!!
        assertEquals("loop", intent.getStringExtra("from"))
        val camera = Robolectric.buildActivity(CameraNewActivity::class.java, intent).setup().get()
        assertEquals("m3", camera.selectedCommunityId)
        assertEquals("Gardens", camera.communityModel!!.name)
    }

    @Test
    fun swipeHintShowsUntilTheFirstSwipeAndIsRememberedAfter() {
        SharedPrefUtils.setBoolPreference(app, "swipe_gesture", false)
        val hint = app.getString(R.string.swipe_up_gesture)
        feed()
        waitFor { later(0); hint in texts() }   // once the first video has played through
        fragment.feedScrollView!!.smoothScrollToPosition(1)
        waitFor { later(0); fragment.feedScrollView!!.currentItem == 1 }
        assertTrue(SharedPrefUtils.getBoolPreference(app, "swipe_gesture"))
        assertFalse(hint in texts())
        feed()
        later(3)
        assertFalse(hint in texts())
    }

    @Test
    fun linkIconOpensThePostsLinkInTheWebView() {
        feed()
        tap(activity.window.decorView.findViewWithTag<View>("link0"))
        started()!!.let { assertEquals(WebViewActivity::class.java.name, it.component!!.className); assertEquals("http://127.0.0.1/sourdough", it.getStringExtra("url")) }
    }
}
