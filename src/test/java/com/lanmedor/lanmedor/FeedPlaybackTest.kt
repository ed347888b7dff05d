/*
 * Drives the feed screen, a FeedActivity whose content is a FeedFragment, under Robolectric
 * against the test runner's backend. Each test checks players, visible texts, dialogs, started
 * intents and the backend's stored state. Before every test, guestOnline clears the session
 * preferences, marks the gesture hints as seen, reports a connected Wi-Fi network and resets the
 * brand configs and the audio status. Then start builds a fresh activity and waits for the first
 * pages. Touches are sent straight to the view pager, and time only moves when the main looper is
 * idled, so any check that depends on a delay idles for at least that long first. Two helpers
 * query the backend over plain HTTP so the feed can be compared with what the server holds.
 */
package com.lanmedor.lanmedor

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.GenuinAudioManager
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.enums.FeedAudioStatus
import com.lanmedor.sdk.data.eventbus.FeedCommentCountEvent
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.ui.activity.CommentsNewActivity
import com.lanmedor.sdk.ui.activity.RepostNewActivity
import com.lanmedor.sdk.ui.adapter.FeedRTAdapter
import com.lanmedor.sdk.tap
import com.lanmedor.sdk.waitFor
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import com.rudderstack.android.sdk.core.RudderClient
import java.net.URL
import java.time.Duration

/** The home feed's playback, from the app's start against the stand-in backend. */
@RunWith(HostTestRunner::class)
class FeedPlaybackTest {
    /**
     * The Robolectric application context, used for the preferences, the connectivity shadows and
     * every SDK call.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so it looks the service up again on each use.
     */
    private val cm get() = app.getSystemService(ConnectivityManager::class.java)
    /**
     * Holds the activity from the latest start, so the next start can tear it down first; null
     * until the first start.
     */
    private var controller: ActivityController<FeedActivity>? = null

    @Before
    fun guestOnline() {
        // Each session key is set to an empty string, so every test begins with no user, token or
        // device.
        listOf("genu_user", "gn-access-token", "device_token", "device_uuid", "nick_name", "user_object").forEach { SharedPrefUtils.setStringPreference(app, it, "") }
        // a user past the gesture guidance, whose overlay would take the taps
        listOf("swipe_gesture", "double_tap_gesture", "play_pause_gesture", "mute_un_mute_gesture", "home_menu_gesture", "is_shown_intro_repost")
            .forEach { SharedPrefUtils.setBoolPreference(app, it, true) }
        online(true)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)   // a finger's device: no view takes focus
        SDKSettings.brandConfigs = null   // each test reads the brand afresh: tests change its configs
        // Every test starts muted, so the first tap in tapMutesOrPausesByTheBrandsTapBehaviour is
        // expected to unmute.
        GenuinAudioManager.currentAudioStatus = FeedAudioStatus.MUTED
    }

    /**
     * Sets both the network capabilities and the NetworkInfo for the active network, so the modern
     * check and the legacy check agree. Online means INTERNET capability plus CONNECTED Wi-Fi;
     * offline means an empty capability set plus DISCONNECTED.
     */
    private fun online(on: Boolean) {
        val caps = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            if (on) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
            if (on) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED))
    }

    /**
     * Blocks until the SDK's callback reports either true or false. done stays null until then,
     * which is what waitFor polls on. Success is not asserted here; callers check its effects
     * afterwards.
     */
    private fun signIn(ssoToken: String) {
        var done: Boolean? = null
        GenuinSDK.ssoLogin(app, ssoToken) { done = it }
        waitFor { done != null }
    }

    /** The app's start screen with its feed; waits for the first video of the first tab. */
    private fun start(until: (FeedFragment) -> Boolean = { it.getSparkTextView() != null }): FeedFragment {
        // A second start in one test, for example after signIn, first pauses, stops and destroys
        // the earlier activity, so two feeds never run at once.
        controller?.pause()?.stop()?.destroy()
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(FeedActivity::class.java).setup()
        // The cast fails the test unless the fragment sits directly in android.R.id.content.
        val fragment = controller!!.get().supportFragmentManager.findFragmentById(android.R.id.content) as FeedFragment
        waitFor { until(fragment) && fragment.feedItems.size > 3 }   // with the next page, asked for near the end of the first
        idle(1000)   // a device's clock is well past the double-tap and double-click windows
        return fragment
    }

    /**
     * Advances the main looper's clock by ms and runs every task that comes due, including delayed
     * posts such as autoplay timers or long-press detection.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun texts(f: FeedFragment) = AppStartTest.visibleTexts(f.requireActivity().window.decorView)
    /**
     * The video shown for an item is the last message of its LoopsModel; the cast and !! fail the
     * test for any item that is not a loop.
     */
    private fun video(f: FeedFragment, pos: Int) = (f.feedItems[pos].obj as LoopsModel).messages!!.last()
    /**
     * Only works for positions whose view holder is bound, which means positions at or near the
     * current one.
     */
    private fun player(f: FeedFragment, pos: Int) = f.getTextureVideoView(pos)!!.player!!
    /** Back to the start of the 1 s clip: far from its end, where the code plays the video again whatever a pause said. */
    private fun rewind(f: FeedFragment) = player(f, 0).seekTo(0)
    /**
     * Positions the pager has not laid out have no holder, and the cast then throws.
     */
    private fun item(f: FeedFragment, pos: Int) = f.feedViewPager!!.findViewHolderForAdapterPosition(pos) as FeedRTAdapter.ViewHolder
    private fun pref(key: String) = SharedPrefUtils.getStringPreference(app, key)

    /**
     * Sends one event at the vertical middle of the pager, with its down time equal to its event
     * time. x chooses the horizontal zone: the tests use 5 for the left edge and width / 2 for the
     * centre.
     */
    private fun touch(f: FeedFragment, action: Int, x: Float) {
        val view = f.feedViewPager!!
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.height / 2f, 0))
    }

    /**
     * Down and up with no idle in between make a short tap. The tests idle 250 ms before checking
     * a single tap, while two taps 50 ms apart count as a double tap.
     */
    private fun tap(f: FeedFragment) {
        val mid = f.feedViewPager!!.width / 2f
        touch(f, MotionEvent.ACTION_DOWN, mid); touch(f, MotionEvent.ACTION_UP, mid)
    }

    /**
     * Each poll advances 16 ms, roughly one frame, until the fragment's selectedPosition reaches
     * pos.
     */
    private fun swipeTo(f: FeedFragment, pos: Int) {
        f.feedViewPager!!.smoothScrollToPosition(pos)
        waitFor { idle(16); f.selectedPosition == pos }
    }

    /** Robolectric's layout does not smooth-scroll onto or off the no-internet card: this swipe jumps. */
    private fun jumpTo(f: FeedFragment, pos: Int) {
        f.feedViewPager!!.scrollToPosition(pos)
        waitFor { idle(16); f.selectedPosition == pos }
    }

    /** The ids of the stand-in's page of tab [type] after video [after], as a guest sees it. */
    private fun tabPage(type: String, after: String): List<String> {
        // A POST with no body. An empty after asks for the first page, which is how the cold-start
        // test uses it.
        val conn = URL("${HostTestRunner.backendUrl}/go/feed/tab?type=$type&last_video_id=$after").openConnection() as java.net.HttpURLConnection
        conn.requestMethod = "POST"
        // Collects video.uuid from each entry of data.feeds, keeping the order, so it can be
        // compared with the feed's message ids.
        val feeds = JSONObject(conn.inputStream.bufferedReader().readText()).getJSONObject("data").getJSONArray("feeds")
        return (0 until feeds.length()).map { feeds.getJSONObject(it).getJSONObject("video").getString("uuid") }
    }

    /** The stand-in's view of video [id] in loop [loop] as user [userId] sees it. */
    private fun backendVideo(loop: String, id: String, userId: String): JSONObject {
        // A plain GET. The x-user-id header makes the backend answer as that user, so is_sparked
        // reflects that user's state.
        val conn = URL("${HostTestRunner.backendUrl}/go/feed/loop?loop_id=$loop&message_ids=$id").openConnection()
        conn.setRequestProperty("x-user-id", userId)
        return JSONObject(conn.getInputStream().bufferedReader().readText()).getJSONObject("data").getJSONArray("messages").getJSONObject(0)
    }

    @Test
    fun homeFeedLoadsTheFirstTabWithItsLinkOutsForGuestsAndRefreshesASignedInUser() {
        // Waits until the first video's creator handle is on screen, not just for the spark view.
        val guest = start { "@alex" in texts(it) }
        assertTrue(texts(guest).containsAll(listOf("Popular", "Kitchen", "Bread")))
        // A guest has no display picture in the header.
        assertEquals(View.GONE, guest.displayPictureView!!.visibility)
        // Link-outs arrive after the video itself, so the test waits for them before reading.
        waitFor { video(guest, 0).linkOuts != null }
        assertEquals("Flour", video(guest, 0).linkOuts!![0].title)

        signIn("sso-alex")
        // Overwrites the stored bio with "old". The wait below only passes if the next start
        // fetches the profile and writes it back.
        SharedPrefUtils.setStringPreference(app, "user_object", JSONObject(pref("user_object")).put("bio", "old").toString())
        // Rebuilds the feed for the signed-in user; start destroys the guest's activity first.
        val user = start()
        waitFor { JSONObject(pref("user_object")).optString("bio") == "Trying things out" }   // from users/mini_profile
        assertEquals(View.VISIBLE, user.displayPictureView!!.visibility)
    }

    @Test
    fun swipingMovesBetweenVideosPagesOnAndFollowsTheAutoplayMode() {
        // Page 1 must show the second creator and that video's loop name.
        val f = start { "@alex" in texts(it) }
        swipeTo(f, 1)
        assertTrue(texts(f).containsAll(listOf("@bea", "Soups")))
        assertTrue(player(f, 1).playWhenReady)   // brand autoplay: always
        assertFalse(player(f, 0).playWhenReady)
        swipeTo(f, 0)   // back to the previous one
        assertTrue(texts(f).containsAll(listOf("@alex", "Bread")) && player(f, 0).playWhenReady)

        // These settings are changed on the already-loaded configs and take effect on the next
        // swipe, with no restart.
        SDKSettings.mobileConfigs().videoAutoplay.type = 2   // never
        swipeTo(f, 1)
        assertFalse(player(f, 1).playWhenReady)
        SDKSettings.mobileConfigs().videoAutoplay.type = 3   // after N seconds
        SDKSettings.mobileConfigs().videoAutoplay.autoPlayAfter = 2
        swipeTo(f, 2)
        // With autoPlayAfter = 2, the player is still paused right after the swipe; after 2.5 s,
        // which is past the 2 s delay, it plays.
        assertFalse(player(f, 2).playWhenReady)
        idle(2500)
        assertTrue(player(f, 2).playWhenReady)
    }

    @Test
    fun tapMutesOrPausesByTheBrandsTapBehaviour() {
        val f = start()
        tap(f); idle(250)   // brand tap behaviour: mute/unmute
        assertEquals(FeedAudioStatus.UNMUTED, GenuinAudioManager.currentAudioStatus)
        // Unmuted means a player volume of 1, muted means 0.
        assertEquals(1f, player(f, 0).volume)
        tap(f); idle(250)
        assertEquals(FeedAudioStatus.MUTED, GenuinAudioManager.currentAudioStatus)
        assertEquals(0f, player(f, 0).volume)

        SDKSettings.mobileConfigs().tapBehavior = 2   // play/pause
        // The new tapBehavior applies from the next tap on. The first tap pauses and the second
        // resumes.
        rewind(f); tap(f); idle(250)
        assertFalse(player(f, 0).playWhenReady)
        tap(f); idle(250)
        assertTrue(player(f, 0).playWhenReady)
    }

    @Test
    fun holdingPlaysFastAtTheEdgeOrPausesAndReleaseOffersNotInterested() {
        val f = start()
        // Holding at x = 5, near the left edge, for 600 ms plays at double speed and shows the
        // reaction layout.
        rewind(f); touch(f, MotionEvent.ACTION_DOWN, 5f); idle(600)
        assertEquals(2f, player(f, 0).playbackParameters.speed)
        assertEquals(View.VISIBLE, f.reactionLayout!!.visibility)
        // Release brings the speed back to 1x and opens a bottom sheet whose text ends with the
        // creator's handle.
        touch(f, MotionEvent.ACTION_UP, 5f)
        assertEquals(1f, player(f, 0).playbackParameters.speed)
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        assertTrue(AppStartTest.visibleTexts(sheet.window!!.decorView).any { it.endsWith("@alex") })
        sheet.cancel(); idle(1000)   // the sheet closes and the video resumes

        val mid = f.feedViewPager!!.width / 2f
        // Holding at the centre pauses instead.
        rewind(f); touch(f, MotionEvent.ACTION_DOWN, mid); idle(600)
        assertFalse(player(f, 0).playWhenReady)
        touch(f, MotionEvent.ACTION_UP, mid)
        // This release opens a new sheet, not the one cancelled above, and playback resumes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing && ShadowDialog.getLatestDialog() !== sheet)
        assertTrue(player(f, 0).playWhenReady)
    }

    @Test
    fun scrubbingShowsTheTimeAndTheSpriteFrame() {
        val f = start()
        // 65 000 ms of a 120 000 ms video is 1 min 5 s, shown as "01:05".
        item(f, 0).loadPreview(65_000, 120_000)
        assertEquals("01:05", f.feedViewPager!!.findViewWithTag<TextView>("tv_preview_duration0").text.toString())
        // Preview views are tagged with their adapter position appended, here 0.
        val preview = f.feedViewPager!!.findViewWithTag<ImageView>("iv_preview_image0")
        // The sprite frame loads asynchronously, so the test waits until the image has a drawable.
        waitFor { preview.drawable != null }
    }

    @Test
    fun sparkAsksAGuestToLogInAndCountsForAUserKeptByTheBackend() {
        val guest = start()
        // The current state of the first video, v3 in loop c2, as user u1 sees it; its count gives
        // the expected numbers below.
        val before = backendVideo("c2", "v3", "u1")
        // This tap is the imported View extension, not the private tap(FeedFragment).
        tap(guest.feedViewPager!!.findViewWithTag<View>("ll_parent_spark0"))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)   // the login sheet
        ShadowDialog.getLatestDialog().cancel()

        signIn("sso-alex")
        val f = start()
        assertEquals("v3", video(f, 0).messageId)
        // spark_count comes back as a string, so it is parsed here and formatted again for the
        // comparisons.
        val count = before.getString("spark_count").toLong()
        assertFalse(before.getBoolean("is_sparked"))
        tap(f); idle(50); tap(f)   // double tap: spark
        // The on-screen count changes at once; the backend is then polled separately.
        assertEquals((count + 1).toString(), f.getSparkTextView()!!.text.toString())
        waitFor { backendVideo("c2", "v3", "u1").getBoolean("is_sparked") }
        assertEquals((count + 1).toString(), backendVideo("c2", "v3", "u1").getString("spark_count"))
        tap(f.feedViewPager!!.findViewWithTag<View>("ll_parent_spark0"))   // the button: unspark
        assertEquals(count.toString(), f.getSparkTextView()!!.text.toString())
        waitFor { !backendVideo("c2", "v3", "u1").getBoolean("is_sparked") }
        assertEquals(count.toString(), backendVideo("c2", "v3", "u1").getString("spark_count"))
    }

    @Test
    fun commentsShareAndRepostOpenWithTheVideosIds() {
        signIn("sso-alex")
        val f = start()
        val activity = f.requireActivity()
        // The comments button on the first item's view holder.
        tap(item(f, 0).itemView.findViewById<View>(R.id.llComments))
        // nextStartedActivity pops the oldest started intent, so each read consumes one.
        val comments = shadowOf(activity).nextStartedActivity
        assertEquals(CommentsNewActivity::class.java.name, comments.component!!.className)
        // isOwner is true because the signed-in user is @alex, the video's creator.
        assertEquals(listOf("c2", "v3", "Bread", true), listOf(comments.getStringExtra("chat_id"), comments.getStringExtra("video_id"),
            comments.getStringExtra("loop_name"), comments.getBooleanExtra("isOwner", false)))
        EventBus.getDefault().post(FeedCommentCountEvent("v3", 7))   // the comments screen's new count
        // The count is read right after the post, with no idle in between.
        assertEquals("7", f.feedViewPager!!.findViewWithTag<TextView>("tv_comment_count0").text.toString())

        // Leaves more than a second between button taps, past the double-click window that start
        // also waits out.
        idle(1100)
        tap(item(f, 0).itemView.findViewById<View>(R.id.ivRTShare))
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The shared text is the backend URL plus /video/ and the video id, carried in the
        // chooser's EXTRA_INTENT.
        assertEquals("${HostTestRunner.backendUrl}/video/v3", share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // Clearing the flag that guestOnline set brings back the first-time repost tutorial.
        SharedPrefUtils.setBoolPreference(app, "is_shown_intro_repost", false)
        idle(1100)
        // the app's feed keeps the button hidden (repost is an embed's engagement tool when the SDK starts): shown, then tapped
        tap(item(f, 0).itemView.findViewById<View>(R.id.ivRTRepost).apply { visibility = View.VISIBLE })   // first time: the tutorial
        // The first repost tap only shows the tutorial; no activity is started.
        assertNull(shadowOf(activity).nextStartedActivity)
        idle(1100)
        // Tapping the tutorial goes on to the repost screen.
        tap(f.tutorialRepostLayout!!)
        val repost = shadowOf(activity).nextStartedActivity
        assertEquals(RepostNewActivity::class.java.name, repost.component!!.className)
        assertEquals(listOf("v3", "c2", "${HostTestRunner.backendUrl}/media/thumb/v3.png", 2), listOf(repost.getStringExtra("sourceVideoId"),
            repost.getStringExtra("sourceParentId"), repost.getStringExtra("sourceThumbnail"), repost.getIntExtra("sourceContentType", 0)))
    }

    @Test
    fun offlineAtTheLastVideoShowsTryAgainWhichLoadsTheNextPageOnceOnline() {
        val f = start()   // the first two pages
        // The message ids of positions 0 to 5, which are the videos of the two loaded pages.
        val shown = (0..5).map { video(f, it).messageId }
        // Going offline before the end means the next-page request fails and the no-internet card
        // is appended.
        online(false)
        (1..5).forEach { swipeTo(f, it) }   // the last loaded video: no next page, the no-internet card
        assertEquals(ExploreVideoType.NO_INTERNET, f.feedItems.last().type)
        // The card is position 6, right after the six videos.
        jumpTo(f, 6)
        assertTrue(texts(f).containsAll(listOf("No internet connection", "Try again")))
        val card = f.feedViewPager!!.findViewHolderForAdapterPosition(6) as FeedRTAdapter.NoInternetViewHolder
        tap(card.binding.btntryAgain)   // still offline: the card stays, ready for another try
        // A try while still offline adds nothing: six videos plus the card.
        assertEquals(7, f.feedItems.size)
        assertEquals(View.GONE, card.binding.loaderTryAgain.visibility)

        online(true)
        tap(card.binding.btntryAgain)   // the next page replaces the card, from its first video on
        // The card's slot is replaced by the next page, and the selection stays at 6, now that
        // page's first video.
        waitFor { idle(16); f.feedItems.none { it.type == ExploreVideoType.NO_INTERNET } && f.feedItems.size > 6 && f.selectedPosition == 6 }
        val next = tabPage("popular", shown.last())
        // The feed must be the six earlier ids followed by the backend's page after the last one,
        // in that order.
        assertEquals(shown + next, (0 until 6 + next.size).map { video(f, it).messageId })
        swipeTo(f, 7)   // the videos go on
        assertEquals(next[1], video(f, 7).messageId)
    }

    @Test
    fun anEndedVideoCountsAsWatchedAlsoWhenItsPlayerIsMadeAnewForInVideoAds() {
        val f = start()
        // Turns in-video ads on after the feed has started.
        SDKSettings.brandConfigs!!.adConfigs!!.inVideoStream = true
        // Counts the Video Complete events the client has recorded for the first item's convId.
        fun completes() = RudderClient.getInstance(app, "", null).trackedEvents.count { it.name == "Video Complete" && it.properties["content_id"] == f.feedItems[0].convId }
        val before = completes()
        // Polls in 100 ms steps until one more completion is recorded.
        waitFor { idle(100); completes() > before }   // the 1 s clip ends
    }

    @Test
    fun aTabsEndShowsAllCaughtUpAndWatchAgainStartsItOver() {
        val f = start()
        val first = video(f, 0).messageId
        // The count of end-of-feed events before the walk, so exactly one new event can be
        // checked.
        val reached = RudderClient.getInstance(app, "", null).trackedEvents.count { it.name == "End Of A Feed Reached" }
        // Each swipe near a page's end can request the next page, so every step waits for the
        // following item to exist before swiping on.
        while (f.feedItems[f.selectedPosition].type == ExploreVideoType.LOOP) {   // the tab's pages, to the empty one that ends it
            waitFor { f.feedItems.size > f.selectedPosition + 1 }
            swipeTo(f, f.selectedPosition + 1)
        }
        assertEquals(ExploreVideoType.END_OF_FEED_COMMUNITIES_HORIZONTAL, f.feedItems.last().type)   // the tab's feed_end_type 1
        // The selection rests on the last item, the end card.
        assertEquals(f.feedItems.size - 1, f.selectedPosition)
        assertTrue(texts(f).containsAll(listOf("You're all caught up", "You have seen every post. Watch them again?", "Watch again")))
        // Reaching the end records exactly one event.
        assertEquals(reached + 1, RudderClient.getInstance(app, "", null).trackedEvents.count { it.name == "End Of A Feed Reached" })

        tap(f.feedViewPager!!.findViewById<View>(R.id.btnWatchAgain))
        // Watch again reloads the tab; the test waits for items and a bound spark view.
        waitFor { idle(16); f.feedItems.isNotEmpty() && f.getSparkTextView() != null }
        assertEquals(0, f.selectedPosition)
        assertEquals(first, video(f, 0).messageId)
        // No end card or no-internet card remains after the reload.
        assertTrue(f.feedItems.all { it.type == ExploreVideoType.LOOP })
    }

    @Test
    fun coldStartOfflineShowsTryAgainWhichLoadsTheFeedOnceOnline() {
        online(false)
        // ServerSocket(0) takes a free port and use closes it again, so nothing listens there and
        // every request fails.
        URLConstants.backendHost = "http://127.0.0.1:" + java.net.ServerSocket(0).use { it.localPort }   // no server reached
        controller = Robolectric.buildActivity(FeedActivity::class.java).setup()
        val f = controller!!.get().supportFragmentManager.findFragmentById(android.R.id.content) as FeedFragment
        // Polls in 100 ms steps until the failed first load puts the no-internet card in the feed.
        waitFor { idle(100); f.feedItems.any { it.type == ExploreVideoType.NO_INTERNET } }
        assertTrue(texts(f).containsAll(listOf("No internet connection", "Try again")))

        // null goes back to the runner's backend for the retry.
        URLConstants.backendHost = null
        online(true)
        // The card is position 0, the feed's only item.
        tap((f.feedViewPager!!.findViewHolderForAdapterPosition(0) as FeedRTAdapter.NoInternetViewHolder).binding.btntryAgain)
        waitFor { idle(16); f.getSparkTextView() != null }
        assertTrue(f.feedItems.none { it.type == ExploreVideoType.NO_INTERNET })
        // The retry must load the tab's first page from its start.
        assertEquals(tabPage("popular", "").first(), video(f, 0).messageId)
    }
}
