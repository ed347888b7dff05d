package com.lanmedor.sdk.ui.activity

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.lanmedor.sdk.R
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.core.enums.RepostState
import com.lanmedor.sdk.tap
import com.lanmedor.sdk.ui.fragment.FeedLoopFragment
import com.lanmedor.sdk.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** A loop tapped in RepostNewActivity (as the feed's repost icon starts it) and the repost in that loop's feed. */
@RunWith(HostTestRunner::class)
class RepostNewActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun aLoopTappedGetsTheRepostWhichItsFeedShows() {
        SharedPrefUtils.setStringPreference(app, "genu_user", "u4")   // Dee: her own loop Maps, which no other test uses
        val intent = Intent(app, RepostNewActivity::class.java).putExtra("sourceVideoId", "v3").putExtra("sourceParentId", "c2")
            .putExtra("sourceThumbnail", "${HostTestRunner.backendUrl}/media/thumb/v3.png").putExtra("sourceContentType", 2)   // as the feed starts it
        val repost = Robolectric.buildActivity(RepostNewActivity::class.java, intent).setup().get()
        waitFor { repost.destinations.any { it.chatId == "c10" } }
        val list = repost.findViewById<RecyclerView>(R.id.rvRepostDestinations)
        val at = repost.destinations.indexOfFirst { it.chatId == "c10" }
        waitFor { list.findViewHolderForAdapterPosition(at) != null }
        val row = list.findViewHolderForAdapterPosition(at)!!.itemView
        assertEquals("Maps", row.findViewById<TextView>(R.id.tvRTNameText).text.toString())
        tap(row.findViewById(R.id.cardRepost))
        waitFor { repost.destinations[at].repostState == RepostState.REPOSTED }
        assertEquals("Reposted", (list.findViewHolderForAdapterPosition(at)!!.itemView.findViewById<TextView>(R.id.tvRepost)).text.toString())

        // the stand-in kept it: Maps' feed has the post, a repost of Alex's, with his name on its repost card
        val loopFeed = Robolectric.buildActivity(FeedLoopActivity::class.java, Intent(app, FeedLoopActivity::class.java).putExtra("chatId", "c10")).setup().get()
        val f = loopFeed.supportFragmentManager.findFragmentById(R.id.content) as FeedLoopFragment
        waitFor { f.messageList.any { it.repostModel != null } }
        val post = f.messageList.indexOfFirst { it.repostModel != null }
        assertFalse(f.messageList[post].isRepostSourceAvailable)   // a repost is not reposted again
        val pager = f.requireView().findViewById<RecyclerView>(R.id.feedViewPager)
        val page = { pager.findViewHolderForAdapterPosition(post)?.itemView }
        waitFor { page()?.findViewById<TextView>(R.id.tvOgOwnerName)?.text.toString() == "@alex" }
        assertEquals(View.VISIBLE, page()!!.findViewById<View>(R.id.cardReposted).visibility)
    }
}
