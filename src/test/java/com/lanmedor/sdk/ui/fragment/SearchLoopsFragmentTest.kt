/*
 * Checks the loops tab of search when it is opened with a hashtag. The test builds
 * SearchNewActivity with "#soup". It waits for the pager to add its child fragment tagged "loops"
 * and for that fragment's list to get an adapter. Then it taps the one result's thumbnails and
 * then its row, and reads the two intents the activity records. A search with no match ends with
 * the no-result panel at the list's size.
 */
package com.lanmedor.sdk.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.R
import com.lanmedor.sdk.ui.activity.FeedLoopActivity
import com.lanmedor.sdk.ui.activity.LoopDetailsActivity
import com.lanmedor.sdk.ui.activity.SearchNewActivity
import com.lanmedor.sdk.tap
import com.lanmedor.sdk.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(HostTestRunner::class)
class SearchLoopsFragmentTest {
    private val app: Context = ApplicationProvider.getApplicationContext()

    /**
     * Gathers the text of every TextView below v, hidden or not, depth first.
     */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    @Test
    fun findsLoopsOpensTheirFeedOrDetailsAndSaysWhenNothingIsFound() {
        // a tapped #hashtag opens the search as Utility.handleMentionsClick does
        val intent = Intent(app, SearchNewActivity::class.java).putExtra("search_text", "#soup")
        val activity = Robolectric.buildActivity(SearchNewActivity::class.java, intent).setup().get()
        // The pager is taken as the activity's first fragment; the cast fails the test if it is
        // not.
        val pager = activity.supportFragmentManager.fragments.first() as SearchPagerFragment
        // The pager adds its children after its own setup, so the tag is polled for before the
        // fragment is read.
        waitFor { pager.childFragmentManager.findFragmentByTag("loops") != null }
        val loops = pager.childFragmentManager.findFragmentByTag("loops") as SearchLoopsFragment
        val list = loops.binding!!.recyclerView
        waitFor { list.adapter != null }
        // Idling lays out the rows, so getChildAt(0) below finds a row view and not null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        // The message lists the row's texts, so a failure shows what the row held instead.
        assertTrue(texts(row).toString(), "Soups" in texts(row))

        tap(row.findViewById(R.id.llThumbnailStack))   // the latest videos: the loop's feed
        // nextStartedActivity removes the intent it returns, so the next call, after the row tap,
        // returns the details intent and not this one.
        val feed = shadowOf(activity).nextStartedActivity
        assertEquals(FeedLoopActivity::class.java.name, feed.component!!.className)
        assertEquals("c1", feed.getStringExtra("chatId"))
        assertEquals("v2", feed.getStringExtra("messageId"))
        assertTrue(feed.getBooleanExtra("isFromSearch", false))
        tap(row)   // the row: the loop's details
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(LoopDetailsActivity::class.java.name, details.component!!.className)
        assertEquals("c1", details.getStringExtra("chat_id"))

        // The search box is taken as the first child of the pager's root view.
        val box = (pager.view as ViewGroup).getChildAt(0) as EditText
        // onEditorAction with IME_ACTION_SEARCH runs the search as the keyboard's search key
        // would.
        box.setText("zzz"); box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { loops.binding!!.llNoResult.visibility == View.VISIBLE }
        assertEquals("No results for \"zzz\"", loops.binding!!.tvNoResult.text.toString())
        val panel = loops.binding!!.llNoResult   // in the list's place: the last results don't show under it
        assertEquals(list.width to list.height, panel.width to panel.height)
    }
}
