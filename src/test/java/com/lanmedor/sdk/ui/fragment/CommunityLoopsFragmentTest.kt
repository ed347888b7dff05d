/*
 * Drives CommunityDetailsActivity under Robolectric against the backend at
 * HostTestRunner.backendUrl, checking the loop list, the long-press peek and the About tab. Each
 * scenario follows the same order: it stores the acting user id under the "genu_user" preference,
 * builds the activity for a community id, waits for the loop list to fill, then taps views it
 * finds by their shown text. The read and pinOf helpers send their own HTTP requests as u3 through
 * the app's RetrofitBuilder client, so assertions check what the backend kept and not only what
 * the screen shows. One test calls the sort comparator directly on two in-memory LoopsModel
 * values.
 */
package com.lanmedor.sdk.ui.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.tabs.TabLayout
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.remote.webservices.RetrofitBuilder
import com.lanmedor.sdk.tap
import com.lanmedor.sdk.ui.activity.CommunityDetailsActivity
import com.lanmedor.sdk.waitFor
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The community page's loops, a long press on one, the option tapped in its peek, and its About tab. */
@RunWith(HostTestRunner::class)
class CommunityLoopsFragmentTest {
    /**
     * A getter, so each use asks ApplicationProvider afresh instead of holding a context captured
     * when the test class is built.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Searches depth first and returns the first shown TextView whose text equals text exactly;
     * hidden views are skipped, so a label that exists but is not visible gives null.
     */
    private fun find(v: View, text: String): View? {
        if (v is TextView && v.isShown && v.text.toString() == text) return v
        // Returns as soon as a child's subtree yields a match, so the first match in child order
        // wins.
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }

    /**
     * Reads each row's tvLoopName in child order; a row without that view makes the call throw.
     */
    private fun names(list: LinearLayout) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvLoopName).text.toString() }

    /** Cy's own read of the stand-in (what the app's next read gets). */
    private fun read(path: String): JSONObject {
        // The x-user-id header picks the user the backend answers as, fixed to u3 whoever the app
        // is signed in as.
        val request = Request.Builder().url("${HostTestRunner.backendUrl}/api/$path").header("x-user-id", "u3").build()
        // use closes the response once the body is read; only the data object is returned, so an
        // answer without data throws.
        RetrofitBuilder.client.newCall(request).execute().use { return JSONObject(it.body!!.string()).getJSONObject("data") }
    }

    /** The stand-in's pin of loop [chatId] of Gardens, as Cy reads it. */
    private fun pinOf(chatId: String): Any? {
        val chats = read("community/details?community_id=m3").getJSONArray("chats")
        // first throws if no chat has that chat_id; opt gives null when pin_position is absent.
        return (0 until chats.length()).map { chats.getJSONObject(it) }.first { it.getString("chat_id") == chatId }.opt("pin_position")
    }

    @Test
    fun theLeaderPinsALoopToTheTopAndSharesAnother() {
        // The app reads the signed-in user from this preference, so it must be set before the
        // activity is built.
        SharedPrefUtils.setStringPreference(app, "genu_user", "u3")   // Cy leads Gardens (m3): Herbs and Roses
        val intent = Intent(app, CommunityDetailsActivity::class.java).putExtra("community_id", "m3")
        // setup takes the activity through create, start and resume, so loading the loops begins
        // here.
        val activity = Robolectric.buildActivity(CommunityDetailsActivity::class.java, intent).setup().get()
        val list = activity.findViewById<LinearLayout>(R.id.llCommunityLoops)
        // Asserting before both rows arrive would see a list that is still loading.
        waitFor { list.childCount == 2 }
        assertEquals(listOf("Herbs", "Roses"), names(list))

        // A hold of 600 ms makes this a long press, which opens the peek; the option's label sits
        // inside its row, so the tap goes to the label's parent.
        tap(find(list, "Roses")!!, holdMs = 600)
        tap(find(activity.findViewById(R.id.peek_recycler_view), "Pin to community")!!.parent as View)
        waitFor { names(list) == listOf("Roses", "Herbs") }   // pinned first
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.tvPinned).visibility)
        // Confirms the backend kept the pin: chat c12 now reports pin_position 1.
        assertEquals(1, pinOf("c12"))

        tap(find(list, "Herbs")!!, holdMs = 600)
        tap(find(activity.findViewById(R.id.peek_recycler_view), "Share")!!.parent as View)
        // The share goes through a chooser; the wrapped intent under EXTRA_INTENT carries the link
        // as EXTRA_TEXT.
        val chooser = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("${HostTestRunner.backendUrl}/loop/herbs", chooser.getStringExtra(Intent.EXTRA_TEXT))

        tap(activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.view)   // About
        // Tab index 2 is About; its text is split on line breaks and must give exactly these three
        // lines.
        assertEquals(listOf("Gardens", "gardens", "Nothing posted yet"), activity.findViewById<TextView>(R.id.tvAbout).text.lines())
    }

    @Test
    fun aLoopWithoutPostsSortsAfterOneWithPostsWhicheverComesFirst() {
        // Only this loop has a latestMessageAt; the other leaves it unset.
        val posted = LoopsModel().apply { chatId = "c1"; latestMessageAt = "2026-12-01T10:00:00Z" }
        val empty = LoopsModel().apply { chatId = "c2" }
        // Both input orders are sorted, so a pass cannot come from a stable sort keeping the given
        // order.
        for (loops in listOf(listOf(posted, empty), listOf(empty, posted))) {
            assertEquals(listOf(posted, empty), loops.sortedWith(Comparator(CommunityLoopsFragmentSortClosure)))
        }
    }

    /** Long-presses [name] in the community [id]'s loops as [user]; [check] reads the peek's card, then a tap on the card closes it. */
    private fun peek(user: String, id: String, vararg names: String, check: (String, View) -> Unit) {
        // Same setup order as the pin test: the user preference first, then the activity.
        SharedPrefUtils.setStringPreference(app, "genu_user", user)
        val intent = Intent(app, CommunityDetailsActivity::class.java).putExtra("community_id", id)
        val activity = Robolectric.buildActivity(CommunityDetailsActivity::class.java, intent).setup().get()
        val list = activity.findViewById<LinearLayout>(R.id.llCommunityLoops)
        // Waits only for the first name; names[0] throws if no names are passed.
        waitFor { find(list, names[0]) != null }
        for (name in names) {
            tap(find(list, name)!!, holdMs = 600)
            // Share appearing in the peek's options shows that the peek opened before the card is
            // read.
            assertNotNull(find(activity.findViewById(R.id.peek_recycler_view), "Share"))
            val card = activity.findViewById<View>(R.id.llLoop)
            check(name, card)
            // Tapping the card closes the peek, so the next long press starts from the list again.
            tap(card)
        }
    }

    /**
     * Joins the shown texts of the three fields with no separator; hidden fields add nothing, so
     * one visible field gives just its text.
     */
    private fun said(card: View) = listOf(R.id.tvNewVideos, R.id.tvUserName, R.id.tvPosted)
        .map { card.findViewById<TextView>(it) }.filter { it.isShown }.joinToString("") { it.text }

    @Test
    @Config(qualifiers = "h1400dp")   // all of Trails' loops on the screen
    fun aLongPressOnALoopShowsItsLatestPostsOrWhoCreatedIt() {
        // Read first because the expected peek text depends on how many of chat c3's posts u3 has
        // not yet seen.
        val unseen = read("conversation/unread_messages_info?chat_id=c3&unread_message_count=true").getInt("unread_message_count")   // other tests may have played Ridges' posts as Cy
        peek("u3", "m2", "Ridges", "Dunes") { name, card ->   // Cy in Trails: Ridges has Cy's and Alex's posts (Alex's the latest), Dunes is Cy's, empty
            if (name == "Ridges") {
                // 0 unseen names the latest poster, 1 gives "1 new post", 3 would give "3 new
                // posts".
                assertEquals(when (unseen) { 0 -> "@alex posted"; 1 -> "1 new post"; else -> "$unseen new posts" }, said(card))
                assertTrue(card.findViewById<View>(R.id.ivUnRead1).isShown && card.findViewById<View>(R.id.ivUnRead2).isShown)
            } else assertEquals("You created", said(card))
        }
        peek("u2", "m2", "Ridges", "Caves", "Dunes") { name, card ->   // Bea, not in Trails: Caves is Cy's, Bea a member, empty; Dunes she can't see
            when (name) {
                "Ridges" -> assertNull(find(card, "No posts yet"))
                "Caves" -> assertEquals("@cy created", said(card))
                else -> {
                    val lock = card.findViewById<View>(R.id.cardLock)
                    // A height above zero shows the lock was laid out, not just marked visible.
                    assertTrue(lock.isShown && lock.height > 0 && find(card, "Visible to collaborators only") != null)
                    val upper = card.findViewById<View>(R.id.rlLoopTile)
                    // Each view's screen y comes from getLocationOnScreen; e.g. a tile at y 200
                    // with height 300 needs the lock at y 500 or lower.
                    val (lockY, upperY) = listOf(lock, upper).map { IntArray(2).also(it::getLocationOnScreen)[1] }
                    assertTrue(lockY >= upperY + upper.height)   // below the loop's name, counts and members
                }
            }
        }
    }
}
