/*
 * Signs in through GenuinSDK.ssoLogin, opens u3's own profile in ViewProfileActivity and checks
 * that sharing fetches a link and that deleting removes just one video or, for a loop's last
 * video, the whole loop. The profile fragment is found by tag "profile" and its child feed by tag
 * "feed"; openProfile waits for both and for profileFeeds to fill before returning. Item views are
 * reached by scrolling the pager and idling, and the delete helper walks the options and
 * confirmation dialogs, returning the confirmation title so the test can tell which kind of
 * deletion was offered.
 */
package com.lanmedor.sdk.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.lanmedor.lanmedor.GenuinSDK
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.R
import com.lanmedor.sdk.ui.activity.ViewProfileActivity
import com.lanmedor.sdk.tap
import com.lanmedor.sdk.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(HostTestRunner::class)
class FeedProfileFragmentTest {
    /**
     * Captured once when the test instance is built, unlike the getters in the other tests.
     */
    private val app: Context = ApplicationProvider.getApplicationContext()

    /**
     * Runs main-looper tasks due within the next second of fake time, so posted UI work such as
     * layout and dialogs completes.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun signIn(ssoToken: String) {
        // Stays null until the login callback runs; waitFor polls it, and the result must then be
        // true.
        var ok: Boolean? = null
        GenuinSDK.ssoLogin(app, ssoToken) { ok = it }
        waitFor { ok != null }
        assertTrue(ok!!)
    }

    /** Opens a profile as Utility.openProfile does; returns its video feed once loaded. */
    private fun openProfile(userId: String): Pair<Activity, FeedProfileFragment> {
        val intent = Intent(app, ViewProfileActivity::class.java).putExtra("userId", userId).putExtra("isBrand", false)
        val activity = Robolectric.buildActivity(ViewProfileActivity::class.java, intent).setup().get()
        val profile = activity.supportFragmentManager.findFragmentByTag("profile")!!
        // The profile adds its feed fragment later, so it is awaited before the cast.
        waitFor { profile.childFragmentManager.findFragmentByTag("feed") != null }
        val feed = profile.childFragmentManager.findFragmentByTag("feed") as FeedProfileFragment
        waitFor { feed.profileFeeds.isNotEmpty() }
        idle()
        return activity to feed
    }

    private fun FeedProfileFragment.itemView(position: Int, id: Int): View {
        // Scrolling and idling lay out the row; without them the view holder is null and the call
        // throws.
        feedViewPager.scrollToPosition(position); idle()
        return feedViewPager.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    /** More options -> Delete -> confirms; returns the confirmation's title. */
    private fun FeedProfileFragment.delete(position: Int): String {
        tap(itemView(position, R.id.ivRTMoreOptions)); idle()
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtDelete)); idle()
        // The confirmation is the newest dialog; its title is read after yes is tapped, from the
        // same dialog object.
        val dialog = ShadowDialog.getLatestDialog()
        tap(dialog.findViewById(R.id.dialog_btn_yes))
        return dialog.findViewById<TextView>(R.id.dialog_title).text.toString()
    }

    /**
     * Each entry's convId, in display order.
     */
    private val FeedProfileFragment.ids get() = profileFeeds.map { it.convId }

    @Test
    fun ownProfileSharesAVideoWithoutLinkThenDeletesAVideoAndTheLoop() {
        signIn("sso-cy")
        // var because both values are replaced when the profile is reopened below.
        var (activity, feed) = openProfile("u3")
        assertEquals(listOf("v4", "v8", "v7"), feed.ids.take(3))   // cy's videos, newest first

        // v8 has no link yet: sharing asks generate_share_url for one and hands it to the chooser
        tap(feed.itemView(1, R.id.ivRTShare))
        // The link comes from a request, so the chooser appears later; peek leaves the intent in
        // place for nextStartedActivity.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        val text = (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text doubles as the assertion message, so a failure shows what was shared.
        assertTrue(text, text.startsWith(HostTestRunner.backendUrl + "/share/"))

        // v8 is one of two videos of its loop: only the video goes
        assertEquals(app.getString(R.string.txt_delete_post_header), feed.delete(1))
        // The single-post title told the video alone goes; v8 leaves the list while v4 and v7
        // stay.
        waitFor { "v8" !in feed.ids }
        assertTrue(feed.ids.containsAll(listOf("v4", "v7")))

        // on the next visit v7 is its loop's last video: deleting it deletes the loop
        activity.finish()
        // Reopening reloads from the backend, so the check reflects what was stored.
        openProfile("u3").let { activity = it.first; feed = it.second }
        assertTrue(feed.ids.toString(), "v7" in feed.ids && "v8" !in feed.ids)
        // v7's position is looked up, not assumed; the last-post title marks a deletion of the
        // loop.
        assertEquals(app.getString(R.string.last_post_delete_alert), feed.delete(feed.ids.indexOf("v7")))
        waitFor { "v7" !in feed.ids }
        // A fresh profile confirms the deletion was kept.
        val after = openProfile("u3").second.ids
        assertTrue(after.toString(), "v4" in after && "v7" !in after)
    }
}
