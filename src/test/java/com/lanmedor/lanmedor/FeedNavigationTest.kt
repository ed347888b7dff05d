/*
 * Drives FeedActivity under Robolectric against the HTTP backend at HostTestRunner.backendUrl,
 * covering the top bar, the feed selector, link-outs, gesture hints and the login, interest,
 * username and profile prompts. guest() runs around each test to sign out and mark hints as seen;
 * feed() builds the activity and waits for the first video, and helpers tap after moving the
 * clock, pop intents started on the application and read texts through AppStartTest.visibleTexts.
 * Tests that change SDKSettings.mobileConfigs first call brand() or signIn so the configs exist
 * before the feed reads them. The main looper only runs when idled, so waits go through waitFor
 * and later.
 */
package com.lanmedor.lanmedor

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.lanmedor.sdk.common.Constants
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.ui.activity.CameraNewActivity
import com.lanmedor.sdk.ui.activity.ViewProfileActivity
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.InterruptProfileCompletionManager
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.data.model.CompleteProfilePopup
import com.lanmedor.sdk.data.model.IdleTimeInterruption
import com.lanmedor.sdk.data.model.InterestSelectionPopup
import com.lanmedor.sdk.data.model.LoginSignupPopup
import com.lanmedor.sdk.data.model.UsernamePopup
import com.lanmedor.sdk.ui.fragment.BottomSheetCategorySelectionFragment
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
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The feed's top bar, overlays and hand-offs, from the app's start against the stand-in backend. */
@RunWith(HostTestRunner::class)
class FeedNavigationTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var activity: FeedActivity
    /**
     * Looked up on each use because feed() can replace the activity; first throws if no
     * FeedFragment is attached.
     */
    private val fragment get() = activity.supportFragmentManager.fragments.first { it is FeedFragment } as FeedFragment

    /**
     * Runs both before and after each test, so a signed-in user or prompt state never carries into
     * the next one; strings are cleared to empty rather than removed.
     */
    @Before @After
    fun guest() {
        listOf("genu_user", "gn-access-token", "user_object").forEach { SharedPrefUtils.setStringPreference(app, it, "") }
        listOf("swipe_gesture", "double_tap_gesture", "play_pause_gesture", "mute_un_mute_gesture", "home_menu_gesture", "is_shown_intro_repost")
            .forEach { SharedPrefUtils.setBoolPreference(app, it, true) }   // past the gesture guidance, whose overlay takes the taps
        SDKSettings.brandConfigs = null   // read afresh: tests change its configs
        // A static flag outlives each test in the same process; clearing it keeps an unfinished
        // prompt flow from an earlier test from holding back the next.
        InterruptProfileCompletionManager.isInterruptionFlowActive = false
        ShadowSystemClock.advanceBy(Duration.ofDays(1))   // the clock restarts each test; the app's double-tap guard keeps the last tap
    }

    private fun texts() = AppStartTest.visibleTexts(activity.window.decorView)
    private fun feed() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)   // a finger swipes: no view takes focus (and scrolls the feed to it)
        activity = Robolectric.buildActivity(FeedActivity::class.java).setup().get()
        // The creator handle appears only once the first page has loaded and bound.
        waitFor { "@alex" in texts() }
    }
    /**
     * Waits for the login callback to report true; a false result keeps polling until waitFor
     * gives up.
     */
    private fun signIn(token: String) {
        var done = false
        GenuinSDK.ssoLogin(app, token) { done = it }
        waitFor { done }
    }
    /**
     * Runs every main-looper task due within the given seconds, so timers and delayed posts fire.
     */
    private fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    /**
     * Each tap first moves the clock 2 s so consecutive taps in one test are not taken as a double
     * tap.
     */
    private fun tap(view: View) { ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); com.lanmedor.sdk.tap(view) }
    private fun tap(id: Int) = tap(activity.findViewById<View>(id))
    /**
     * Pops the next intent started on the application; each call consumes one, and null means
     * nothing was started.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity
    private fun shown(id: Int) = activity.findViewById<View>(id).isShown
    /**
     * Depth-first search for the first TextView whose text equals the given string exactly; null
     * when none matches.
     */
    private fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }
    /**
     * Labels inside rows are often not clickable themselves, so this climbs to the nearest
     * clickable ancestor; a missing label fails at the non-null assertion.
     */
    private fun tapText(root: View, text: String) {
        var v: View = find(root, text)!!
        while (!v.isClickable) v = v.parent as View
        tap(v)
    }
    /**
     * Waits a second for the popup to open, then takes the content of the latest popup window the
     * application showed.
     */
    private fun popup(): View { later(1); return shadowOf(app).latestPopupWindow.contentView }
    private fun pickFeed(name: String) { tap(R.id.cvFeedSelector); tapText(popup(), name) }
    private fun badge() = activity.findViewById<TextView>(R.id.tvNotificationCount)
    /**
     * Waits until the feed holds position pos, scrolls there, then idles on each poll so the
     * scroll runs until the fragment marks pos selected.
     */
    private fun swipeTo(pos: Int) {
        waitFor { fragment.feedItems!!.size > pos }
        fragment.feedScrollView!!.smoothScrollToPosition(pos)
        waitFor { later(0); fragment.selectedPosition == pos }
    }
    /**
     * Whether the selected page's player is set to play; fails if that page has no video view or
     * player.
     */
    private fun playing() = fragment.getTextureVideoView(fragment.selectedPosition)!!.player!!.playWhenReady
    private fun dialogTexts() = AppStartTest.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)
    /**
     * Collects EditTexts depth-first in child order, so index 0 is the first field on screen and
     * index 1 the next.
     */
    private fun edits(v: View): List<EditText> = if (v is EditText) listOf(v) else (0 until ((v as? ViewGroup)?.childCount ?: 0)).flatMap { edits((v as ViewGroup).getChildAt(it)) }
    private fun touchFeed(action: Int) {
        val v = fragment.feedScrollView!!
        val now = SystemClock.uptimeMillis()
        // One event at the feed's centre whose down time and event time are both now.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, v.width / 2f, v.height / 2f, 0))
    }
    /**
     * Down then up at the same instant reads as a single tap on the feed.
     */
    private fun tapFeed() { touchFeed(MotionEvent.ACTION_DOWN); touchFeed(MotionEvent.ACTION_UP) }
    /** The brand alone (as the SDK loads it before a login), for a test to change its configs before the feed starts. */
    private fun brand() { GenuinSDK.ssoLogin(app, "") {}; waitFor { SDKSettings.brandConfigs != null } }
    /**
     * The newest message of each loop, in feed order; an item whose obj is not a LoopsModel would
     * throw.
     */
    private fun current() = fragment.feedItems!!.map { (it.obj as LoopsModel).messages!!.last() }

    /**
     * A guest sees neither bell nor wallet, and search needs a network; after sign-in the badge,
     * wallet amount, notifications, wallet and profile popup are checked against the backend's own
     * data.
     */
    @Test
    fun topBarForAGuestThenAfterSignInCountsNotificationsAndWallet() {
        feed()
        assertFalse(shown(R.id.llNotifications))
        assertFalse(shown(R.id.cvWallet))
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Kept so the network can be restored after the offline check.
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
        // Reads the balance straight from the backend as user u1 to compare with what the top bar
        // shows.
        val balance = JSONObject(URL("${HostTestRunner.backendUrl}/go/wallet/balance").openConnection().apply { setRequestProperty("x-user-id", "u1") }
            .getInputStream().bufferedReader().readText()).getJSONObject("data").getDouble("current_balance")
        // toLong drops the fraction, so a balance of 12.75 must show as "12".
        assertEquals(balance.toLong().toString(), activity.findViewById<TextView>(R.id.tvWalletAmount).text.toString())
        tap(R.id.llNotifications)
        // The notification screen gets the badge number as a long extra; 0 is the default when it
        // is missing.
        started()!!.let { assertEquals(NotificationActivity::class.java.name, it.component!!.className); assertEquals(2L, it.getLongExtra("count", 0)) }
        tap(R.id.cvWallet)
        assertEquals(WalletActivity::class.java.name, started()!!.component!!.className)
        tap(fragment.displayPictureView!!)   // the mini popup shows who is signed in and opens the profile
        assertEquals(listOf("Alex Sample", "@alex", "Settings"), AppStartTest.visibleTexts(popup()))
        tapText(popup(), "@alex")
        started()!!.let { assertEquals(ViewProfileActivity::class.java.name, it.component!!.className); assertEquals("u1", it.getStringExtra("userId")) }
    }

    @Test
    fun linkOutsSlideInAfterTheBrandsDelayAndOpenTheLinkOrTheCta() {
        feed()
        // Waits for the second loop's link-outs to load before the delay setting is changed.
        waitFor { current()[1].linkOuts != null }
        SDKSettings.mobileConfigs().linkoutDelay.type = 2   // "immediately": 50 ms (the stand-in's clip ends before 10 s)
        fragment.feedScrollView!!.smoothScrollToPosition(1)   // "Soups": a link-out with a CTA button
        // Idles on each poll so the scroll finishes and the delayed link-out card slides in.
        waitFor { later(0); fragment.feedScrollView!!.currentItem == 1 && "Step one" in texts() }
        assertTrue("Open" in texts())
        tapText(activity.window.decorView, "Step one")
        // Tapping the link text opens its URL with a plain ACTION_VIEW intent.
        started()!!.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("http://127.0.0.1/recipe/1", it.dataString) }
        // The CTA button, found by its tag, opens StartActivity on the browser fragment with the
        // CTA URL in its argument bundle.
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
        // Latest must be newest first: the messageAt values, read in feed order, already equal
        // their descending sort.
        assertEquals(current().map { it.messageAt }.sortedDescending(), current().map { it.messageAt })
        signIn("sso-alex")   // communities are listed for a signed-in user
        // Communities join the selector only after the signed-in user's master brands load.
        waitFor { fragment.feedOptionsManager!!.getMasterBrands()?.isNotEmpty() == true }
        pickFeed("trails")
        waitFor { "Trails" in texts() && fragment.feedItems!!.isNotEmpty() }
        // Every loop shown after the switch belongs to community m2.
        assertTrue(current().all { it.communityId == "m2" })
    }

    @Test
    fun anEmptyCommunityOffersItsMemberToStartALoop() {
        signIn("sso-alex")
        feed()
        waitFor { fragment.feedOptionsManager!!.getMasterBrands()?.isNotEmpty() == true }
        pickFeed("gardens")
        // The empty-community state and its New loop button both show for a member.
        waitFor { shown(R.id.llNoCommunityLoops) && shown(R.id.llNewLoop) }
        tap(R.id.llNewLoop)
        val intent = started()!!
        assertEquals("loop", intent.getStringExtra("from"))
        // Builds the camera from the very intent started, proving the extras carry community m3
        // and its name.
        val camera = Robolectric.buildActivity(CameraNewActivity::class.java, intent).setup().get()
        assertEquals("m3", camera.selectedCommunityId)
        assertEquals("Gardens", camera.communityModel!!.name)
    }

    @Test
    fun swipeHintShowsUntilTheFirstSwipeAndIsRememberedAfter() {
        // Cleared so the swipe hint counts as not yet seen.
        SharedPrefUtils.setBoolPreference(app, "swipe_gesture", false)
        val hint = app.getString(R.string.swipe_up_gesture)
        feed()
        waitFor { later(0); hint in texts() }   // once the first video has played through
        fragment.feedScrollView!!.smoothScrollToPosition(1)
        waitFor { later(0); fragment.feedScrollView!!.currentItem == 1 }
        // The first swipe records the hint as seen and hides it.
        assertTrue(SharedPrefUtils.getBoolPreference(app, "swipe_gesture"))
        assertFalse(hint in texts())
        // A fresh feed reads the stored flag, so no hint appears within the next 3 s.
        feed()
        later(3)
        assertFalse(hint in texts())
    }

    @Test
    fun linkIconOpensThePostsLinkInTheWebView() {
        feed()
        // The first page's link icon, found by its tag, opens WebViewActivity with the post's
        // link.
        tap(activity.window.decorView.findViewWithTag<View>("link0"))
        started()!!.let { assertEquals(WebViewActivity::class.java.name, it.component!!.className); assertEquals("http://127.0.0.1/sourdough", it.getStringExtra("url")) }
    }

    @Test
    fun aGuestIsAskedToLogInEveryNthSwipeAndWhenIdleAndSignsIn() {
        brand()
        SDKSettings.mobileConfigs().loginSignupPopup = LoginSignupPopup(2, true)   // after every 2nd swipe
        feed()
        swipeTo(1)
        // One swipe is short of the configured two, so no dialog has been shown yet.
        assertNull(ShadowDialog.getLatestDialog())
        swipeTo(2)
        val login = ShadowDialog.getLatestDialog()
        assertTrue("Log in or sign up" in dialogTexts())
        // Playback pauses while the login prompt is up.
        assertFalse(playing())
        login.cancel(); later(1)   // closed: the feed goes on
        assertTrue(playing())

        // Turned on only now, so the idle timer starts from the next swipe.
        SDKSettings.mobileConfigs().idleTimeInterruption = IdleTimeInterruption(5, true)
        swipeTo(3)   // not the 2nd swipe since: no login; the idle timer starts again
        // Still only the first login dialog has ever been shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // Six seconds pass the idle setting of 5 given above, which brings up a new login dialog.
        later(6)
        val again = ShadowDialog.getLatestDialog()
        assertNotSame(login, again)
        val root = again.window!!.decorView
        // Email in the first field, then Continue asks for a code in a second field.
        edits(root)[0].setText("alex@example.com"); tapText(root, "Continue")
        waitFor { "Verify" in AppStartTest.visibleTexts(root) }
        edits(root)[1].setText("1111"); tapText(root, "Verify")
        // Signing in stores user u1 and closes the dialog.
        waitFor { SharedPrefUtils.getStringPreference(app, "genu_user") == "u1" && !again.isShowing }
    }

    /**
     * The flow runs in order: interests sheet, then username sheet, then the complete-profile
     * dialog, with playback paused until the last one closes.
     */
    @Test
    fun aSignedInUserChoosesInterestsThenAUsernameTheBackendKeepsThenSeesTheProfileSheet() {
        signIn("sso-dee")   // no interests yet, a generated username
        SDKSettings.mobileConfigs().apply {
            interestSelectionPopup = InterestSelectionPopup(2, true)
            usernamePopup = UsernamePopup().apply { popupAfter = 2; enable = true }
            completeProfilePopup = CompleteProfilePopup(2, true)
        }
        feed()
        swipeTo(1); swipeTo(2)
        // Shown as a child fragment of the feed under the tag categorySelection after the second
        // swipe.
        val interests = fragment.childFragmentManager.findFragmentByTag("categorySelection") as BottomSheetCategorySelectionFragment
        assertFalse(playing())
        assertEquals(listOf("Choose your interests", "Tell us the topics you like and your feed will show more of them.", "OK"),
            AppStartTest.visibleTexts(interests.requireView()))
        tapText(interests.requireView(), app.getString(android.R.string.ok))
        val sheet = ShadowDialog.getLatestDialog()
        val name = sheet.findViewById<EditText>(R.id.etUsername)
        val save = sheet.findViewById<View>(R.id.btnContinue)
        // The sheet starts from the generated username.
        assertEquals("user4", name.text.toString())
        name.setText("alex")
        waitFor { name.error == "This username is taken" }   // checked by the backend as it is typed
        assertFalse(save.isEnabled)
        name.setText("dee_cooks")
        // An untaken name enables Continue once the backend check returns.
        waitFor { save.isEnabled }
        tap(save)
        waitFor { !sheet.isShowing }
        // Reads the profile back from the backend as u4 to prove the name was saved, not just
        // shown.
        val me = JSONObject(URL("${HostTestRunner.backendUrl}/go/users/mini_profile").openConnection().apply { setRequestProperty("x-user-id", "u4") }
            .getInputStream().bufferedReader().readText()).getJSONObject("data")
        assertEquals("dee_cooks", me.getString("nickname"))
        assertFalse(me.getBoolean("is_username_generated"))
        // The complete-profile dialog follows only after the username sheet closes.
        waitFor { fragment.childFragmentManager.findFragmentByTag("completeProfileDialog")?.isAdded == true }
        val profile = (fragment.childFragmentManager.findFragmentByTag("completeProfileDialog") as androidx.fragment.app.DialogFragment).requireView()
        assertEquals(listOf("Complete your profile", "Add a profile picture so others can recognise you.", "Cancel"), AppStartTest.visibleTexts(profile))
        tapText(profile, app.getString(android.R.string.cancel))
        later(1)
        assertTrue(playing())   // the flow is over
    }

    @Test
    fun doubleTapThenMuteThenHomeMenuHintsFollowTheSwipeHintEachOnce() {
        // Swipe hint stays marked as seen, so these three follow in turn.
        listOf("double_tap_gesture", "mute_un_mute_gesture", "home_menu_gesture").forEach { SharedPrefUtils.setBoolPreference(app, it, false) }
        feed()
        val overlay = fragment.gestureLayout!!
        val text = activity.findViewById<TextView>(R.id.tvGestureText)
        waitFor { later(0); overlay.isShown }   // at 3/4 of the first video
        assertTrue(text.text.startsWith("Double tap to"))
        tapFeed(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); tapFeed()   // a spark: a guest is asked to log in
        assertTrue(SharedPrefUtils.getBoolPreference(app, "double_tap_gesture"))
        assertFalse(overlay.isShown)
        // Dismisses the login prompt raised by the spark so the feed can swipe on.
        ShadowDialog.getLatestDialog().cancel()
        swipeTo(1)   // no double-tap hint again: once this video has played through, the brand's tap (mute) hint
        waitFor { later(0); overlay.isShown }
        // On the second video the next hint is the mute one.
        assertEquals(app.getString(R.string.mute_un_mute_gesture), text.text.toString())
        tapFeed(); later(1)
        assertTrue(SharedPrefUtils.getBoolPreference(app, "mute_un_mute_gesture"))
        assertFalse(overlay.isShown)
        swipeTo(2)   // then the home menu tooltip, for 6.5 s
        waitFor { later(0); fragment.gestureTooltip?.isShowing == true }
        // Seven seconds pass the tooltip's 6.5 s.
        later(7)
        assertFalse(fragment.gestureTooltip!!.isShowing)
        // Closing the tooltip records the home menu hint as seen.
        assertTrue(SharedPrefUtils.getBoolPreference(app, "home_menu_gesture"))
    }

    @Test
    fun noHintNorRecordWhenTheBrandSwitchesGestureGuidanceOff() {
        listOf("swipe_gesture", "double_tap_gesture", "mute_un_mute_gesture", "home_menu_gesture").forEach { SharedPrefUtils.setBoolPreference(app, it, false) }
        brand()
        SDKSettings.mobileConfigs().gestureGuidance = false
        feed()
        // The hint is expected never to appear, so the wait's timeout is swallowed and the
        // assertion below does the check.
        runCatching { waitFor(5000) { later(0); fragment.gestureLayout!!.isShown } }   // the 1 s clip plays through: no hint
        assertFalse(fragment.gestureLayout!!.isShown)
        swipeTo(1)
        // With guidance off, swiping does not record the swipe hint as seen.
        assertFalse(SharedPrefUtils.getBoolPreference(app, "swipe_gesture"))
    }
}
