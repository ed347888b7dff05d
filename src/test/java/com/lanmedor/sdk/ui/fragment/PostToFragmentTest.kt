/*
 * Drives the post-to screen that opens in the camera after recording. It logs alex in, opens
 * CameraNewActivity with a video's path and size, and reads the "PostTo" fragment's list row by
 * row in screen order. It then types searches, cancels the empty result, and picks a loop. After
 * Next, it checks the chat, community and loop name left on the activity and the path handed to
 * the "Post" fragment.
 */
package com.lanmedor.sdk.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.lanmedor.lanmedor.GenuinSDK
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.ui.activity.CameraNewActivity
import com.lanmedor.sdk.tap
import com.lanmedor.sdk.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(HostTestRunner::class)
class PostToFragmentTest {
    private val app: Context = ApplicationProvider.getApplicationContext()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Collects the text of every TextView under v, depth first, hidden ones included; a view that
     * is neither a TextView nor a group adds nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    /** The rows (section titles and loops) the list shows. */
    private fun PostToFragment.rows(): List<View> {
        val rv = binding!!.rvCommunities
        // RecyclerView children need not be in screen order once rows are recycled, so they are
        // sorted by top: rows at tops 0, 96 and 48 read in child order 0, 2, 1.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.sortedBy { it.top }
    }

    /**
     * maxBy takes the first longest text of each row and throws on a row with no TextView, so
     * every row must show some text.
     */
    private fun PostToFragment.shown() = rows().map { texts(it).maxBy { t -> t.length } }   // the name, not the initials

    @Test
    fun listsMyLoopsBySearchAndPostsToThePickedOne() {
        var ok: Boolean? = null
        // The callback may run on another thread; ok stays null until it does, and waitFor polls
        // for it.
        GenuinSDK.ssoLogin(app, "sso-alex") { ok = it }
        waitFor { ok != null }
        val intent = Intent(app, CameraNewActivity::class.java).putExtra("goToAI", false).putExtra("videoDuration", 12)
            .putExtra("videoSizeH", 1280).putExtra("videoSizeW", 720).putExtra("compressVideoFilePath", "/tmp/clip.mp4")
        val activity = Robolectric.buildActivity(CameraNewActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentByTag("PostTo") as PostToFragment
        // Waits until allCommunities has no entry with communityId "-1001", then idles so the list
        // is drawn before the rows are read.
        waitFor { fragment.allCommunities.none { it.communityId == "-1001" } }
        idle()
        // loops-for-post: the loops alex is a member of, under their communities
        assertEquals(listOf("Kitchen", "Soups", "Bread", "Trails", "Ridges"), fragment.shown())

        val search = fragment.binding!!.searchView
        // Each setText is followed by idle so the filter and redraw finish; a loop match keeps its
        // community's title row above it, so "Kitchen" stays over "Bread".
        search.setText("brea"); idle()
        assertEquals(listOf("Kitchen", "Bread"), fragment.shown())
        search.setText("trails"); idle()   // a community's name shows all its loops
        assertEquals(listOf("Trails", "Ridges"), fragment.shown())
        search.setText("zzz"); idle()
        assertEquals(View.VISIBLE, fragment.binding!!.llNoSearch.visibility)
        assertEquals("No results for \"zzz\"", fragment.binding!!.tvNoResult.text.toString())
        tap(fragment.binding!!.llCancel); idle()
        assertEquals(View.GONE, fragment.binding!!.llNoSearch.visibility)

        // Next stays disabled until a loop row is tapped.
        assertFalse(fragment.binding!!.btnNext.isEnabled)
        tap(fragment.rows().first { "Bread" in texts(it) }); idle()
        assertTrue(fragment.binding!!.btnNext.isEnabled)
        tap(fragment.binding!!.btnNext); idle()
        // Next writes the pick onto the activity, where the post screen reads it.
        assertEquals("c2", activity.chatId)
        assertEquals("m1", activity.selectedCommunityId)
        assertEquals("Bread", activity.loopName)
        val post = activity.supportFragmentManager.findFragmentByTag("Post") as VideoPostFragment
        assertEquals("/tmp/clip.mp4", post.requireArguments().getString("compressVideoFilePath"))
    }
}
