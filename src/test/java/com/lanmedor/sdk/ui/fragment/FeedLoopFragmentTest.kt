/*
 * Opens FeedLoopActivity on chat c3 at message v5 as u3 and checks the post pager, the
 * unseen-posts banner, sparking and reporting against the backend named by the lanmedor.backend
 * system property. Screen actions go through click, which steps the clock, taps, and then waits
 * until the app's HTTP client has no call running other than the socket, so every assertion after
 * a click sees its request finished. The read and sparked helpers query the backend directly as u3
 * to confirm what it stored.
 */
package com.lanmedor.sdk.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.data.remote.webservices.RetrofitBuilder
import com.lanmedor.sdk.ui.activity.FeedLoopActivity
import com.lanmedor.sdk.tap
import com.lanmedor.sdk.waitFor
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** A loop's posts in FeedLoopActivity (as the feed's loop chip opens it) against the stand-in. */
@RunWith(HostTestRunner::class)
class FeedLoopFragmentTest {
    /**
     * A getter, so the context is fetched on each use.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Context>()

    private fun click(v: View) {
        // Moving the clock two seconds ahead keeps the tap from being ignored as too close to the
        // previous one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        tap(v)
        // Idles the main looper each round; calls to /socket are left out, so only ordinary
        // requests must be finished.
        waitFor { shadowOf(Looper.getMainLooper()).idle(); RetrofitBuilder.client.dispatcher.runningCalls().all { it.request().url.encodedPath == "/socket" } }
    }

    /** Cy's own read of the stand-in (what the app's next read gets). */
    private fun read(path: String): JSONObject {
        // The x-user-id header makes the backend answer as u3.
        val request = Request.Builder().url("${System.getProperty("lanmedor.backend")}/api/$path").header("x-user-id", "u3").build()
        RetrofitBuilder.client.newCall(request).execute().use { return JSONObject(it.body!!.string()).getJSONObject("data") }
    }

    /**
     * Asks the loop feed of c3 for just that message and returns is_sparked of the first entry.
     */
    private fun sparked(id: String) = read("feed/loop?loop_id=c3&message_ids=$id").getJSONArray("messages").getJSONObject(0).getBoolean("is_sparked")

    @Test
    fun showsTheLoopsPostsWithUnseenBannerSparkAndReport() {
        SharedPrefUtils.setStringPreference(app, "genu_user", "u3")
        // Read before opening, since earlier tests may already have played some of these posts as
        // u3 and the banner text depends on the count.
        val unseen = read("conversation/unread_messages_info?chat_id=c3&unread_message_count=true").getInt("unread_message_count")   // other tests may have played one as Cy
        // chatId and messageId choose the loop and the post to open first.
        val intent = Intent(app, FeedLoopActivity::class.java).putExtra("chatId", "c3").putExtra("messageId", "v5")
            .putExtra("isFromOtherThanInbox", true)   // from Alex's post in the feed
        val activity = Robolectric.buildActivity(FeedLoopActivity::class.java, intent).setup().get()
        val f = activity.supportFragmentManager.findFragmentById(R.id.content) as FeedLoopFragment
        // Both must hold: v5 is in messageList and the loop's group is named Ridges.
        waitFor { f.messageList.any { it.messageId == "v5" } && f.loopsModel?.group?.name == "Ridges" }
        waitFor { f.requireView().findViewById<TextView>(R.id.tvUsersPost).text.toString() == "@alex's post" }   // the post opened, not a placeholder
        // The pager's current position must point at v5, so the page opened on the requested post.
        assertEquals("v5", f.messageList[f.requireView().findViewById<com.lanmedor.sdk.customscrollview.DiscreteScrollView>(R.id.feedViewPager).currentItem].messageId)

        // the unseen-posts banner; a tap marks them all seen, kept by the stand-in
        waitFor { f.hasUnseenPosts }
        val banner = f.requireView().findViewById<View>(R.id.viewUnwatchedVideos)
        // Singular only for exactly one; 3 would give "3 unseen posts".
        assertEquals(if (unseen == 1) "1 unseen post" else "$unseen unseen posts", banner.findViewById<TextView>(R.id.tvUnwatchedVideoCounter).text.toString())
        click(banner)
        // After the banner tap both the fragment's count and the backend's count must be 0.
        assertEquals(0, f.unreadMessageCount)
        assertEquals(0, read("conversation/unread_messages_info?chat_id=c3&unread_message_count=true").getInt("unread_message_count"))

        // spark and un-spark Alex's post, then report it: it leaves Cy's loop feed
        val pager = f.requireView().findViewById<RecyclerView>(R.id.feedViewPager)
        val at = f.messageList.indexOfFirst { it.messageId == "v5" }
        pager.scrollToPosition(at)
        // findViewHolderForAdapterPosition is null until the scrolled-to row is laid out.
        waitFor { pager.findViewHolderForAdapterPosition(at) != null }
        val page = pager.findViewHolderForAdapterPosition(at)!!.itemView
        // The starting state is read so the test holds either way: the first tap must flip it, the
        // second flip it back.
        val was = sparked("v5")
        click(page.findViewById(R.id.llRTSpark))
        assertEquals(!was, sparked("v5"))
        click(page.findViewById(R.id.llRTSpark))
        assertEquals(was, sparked("v5"))

        // More options, then Report, then the first reason, then Continue; each click waits for
        // the app's requests.
        click(page.findViewById(R.id.ivRTMoreOptions))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txtReport))
        val sheet = ShadowDialog.getLatestDialog()
        click(sheet.findViewById<RadioGroup>(R.id.radioGroup).getChildAt(0))
        click(sheet.findViewById(R.id.btnContinue))
        // The ids are checked as a JSON string: v5 is gone from the loop and v4 stays.
        val ids = read("conversation/message_ids?chat_id=c3").getJSONArray("message_ids").toString()
        assertFalse(ids.contains("v5"))
        assertTrue(ids.contains("v4"))
    }
}
