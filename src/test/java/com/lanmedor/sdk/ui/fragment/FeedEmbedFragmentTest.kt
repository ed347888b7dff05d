package com.lanmedor.sdk.ui.fragment

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.viewmodel.EmbedManager
import com.lanmedor.sdk.ui.activity.CommentsNewActivity
import com.lanmedor.sdk.ui.activity.FeedEmbedActivity
import com.lanmedor.sdk.ui.adapter.CarouselEmbedFeedAdapter
import com.lanmedor.sdk.ui.customview.embed.CarouselEmbedView
import com.lanmedor.sdk.waitFor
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
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.time.Duration

@RunWith(HostTestRunner::class)
class FeedEmbedFragmentTest {

    private fun videoId(fragment: FeedEmbedFragment, pos: Int) =
        (fragment.embedFeeds[pos].obj as LoopsModel).messages!!.last().messageId

    /** The stand-in's videos in the embed's first page, as user [userId] sees it. */
    private fun backendVideos(embedId: String, userId: String): List<JSONObject> {
        val conn = URL("${HostTestRunner.backendUrl}/go/feed/embed?embed_id=$embedId").openConnection()
        conn.setRequestProperty("x-user-id", userId)
        val feeds = JSONObject(conn.getInputStream().bufferedReader().readText()).getJSONObject("data").getJSONArray("feeds")
        return (0 until feeds.length()).map { feeds.getJSONObject(it).getJSONObject("video") }
    }

    /** The stand-in's view of a video, as user [userId] sees it in the embed's first page. */
    private fun backendVideo(embedId: String, videoId: String?, userId: String) =
        backendVideos(embedId, userId).first { it.getString("message_id") == videoId }

    /** Robolectric's network starts without internet; the device is online here. */
    @Before
    fun online() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        com.lanmedor.sdk.online(context)
        // a user who has been through the gesture guidance (its overlay blocks the page's buttons)
        for (key in listOf("swipe_gesture", "double_tap_gesture", "play_pause_gesture", "mute_un_mute_gesture")) {
            SharedPrefUtils.setBoolPreference(context, key, true)
        }
    }

    /** A host screen that places the fragment in a container of its own. */
    private fun hostWith(fragment: FeedEmbedFragment): FeedEmbedFragment {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
        activity.supportFragmentManager.beginTransaction().add(container.id, fragment).commitNow()
        return fragment
    }

    @Test
    fun tappedCarouselVideoOpensFullScreenAndSparkCounts() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val carousel = CarouselEmbedView(host)
        host.setContentView(FrameLayout(host).apply { addView(carousel) })
        carousel.setActivity(host).setEmbedParams("e1", "j11").setSSOToken("sso-bea").load()
        waitFor { carousel.rvCarouselEmbed.adapter is CarouselEmbedFeedAdapter }
        tap(carousel.rvCarouselEmbed.findViewHolderForAdapterPosition(1)!!.itemView)

        val intent = shadowOf(host).nextStartedActivity
        assertEquals(FeedEmbedActivity::class.java.name, intent.component!!.className)
        val full = Robolectric.buildActivity(FeedEmbedActivity::class.java, intent).setup().get()
        val fragment = full.supportFragmentManager.findFragmentById(R.id.content) as FeedEmbedFragment
        waitFor { fragment.getSparkTextView() != null }
        assertEquals(1, fragment.feedViewPager.currentItem)
        assertEquals(0, fragment.feedViewPager.findViewHolderForAdapterPosition(1)!!.itemView.top)   // on screen, though a view in another item takes focus
        val items = EmbedManager.instance!!.getViewModelBaseOnEmbedId("e1", "j11")!!.feedItems
        val video = videoId(fragment, 1)
        assertEquals((items[1].obj as LoopsModel).messages!![0].messageId, video)

        val before = backendVideo("e1", video, "u2")
        assertFalse(before.getBoolean("is_sparked"))
        val count = before.getString("spark_count").toLong()
        tap(fragment.feedViewPager.findViewWithTag<View>("ll_parent_spark1"))
        assertEquals((count + 1).toString(), fragment.getSparkTextView()!!.text.toString())
        waitFor { backendVideo("e1", video, "u2").getBoolean("is_sparked") }
        assertEquals((count + 1).toString(), backendVideo("e1", video, "u2").getString("spark_count"))
    }

    /** The e1 carousel signed in with [token]: its first video tapped opens full screen, once [userId] is signed in. */
    private fun openFirstVideo(job: String, token: String, userId: String, interactionLink: String = ""): FeedEmbedFragment {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val carousel = CarouselEmbedView(host)
        host.setContentView(FrameLayout(host).apply { addView(carousel) })
        carousel.setActivity(host).setEmbedParams("e1", job, interactionLink).setSSOToken(token).load()
        waitFor { carousel.rvCarouselEmbed.adapter is CarouselEmbedFeedAdapter }
        tap(carousel.rvCarouselEmbed.findViewHolderForAdapterPosition(0)!!.itemView)
        val full = Robolectric.buildActivity(FeedEmbedActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val fragment = full.supportFragmentManager.findFragmentById(R.id.content) as FeedEmbedFragment
        waitFor { fragment.getSparkTextView() != null && SharedPrefUtils.getStringPreference(full, "genu_user") == userId }
        return fragment
    }

    @Test
    fun doubleTapOnTheVideoSparksIt() {
        val fragment = openFirstVideo("j11c", "sso-cy", "u3")   // Cy: no other test uses her e1 feed
        val video = videoId(fragment, 0)
        assertFalse(backendVideo("e1", video, "u3").getBoolean("is_sparked"))
        tap(fragment.feedViewPager); com.lanmedor.sdk.tap(fragment.feedViewPager)   // the second tap 50 ms after the first
        waitFor { backendVideo("e1", video, "u3").getBoolean("is_sparked") }

        // with the host's interaction link, a double tap opens it instead, without the user's token
        val linked = openFirstVideo("j11e", "sso-cy", "u3", "shop.example.com/deal")
        SharedPrefUtils.setStringPreference(linked.requireContext(), "gn-access-token", "tok-cy")   // signed in from a token link
        tap(linked.feedViewPager); com.lanmedor.sdk.tap(linked.feedViewPager)
        assertEquals("https://shop.example.com/deal", shadowOf(linked.requireActivity()).nextStartedActivity.dataString)
    }

    /** Taps a view as a finger would, past the double-tap guard. */
    private fun tap(v: View) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2016)); com.lanmedor.sdk.tap(v) }

    @Test
    fun tappedCarouselVideoOffersNotInterestedShareAndComments() {
        val fragment = openFirstVideo("j11b", "sso-dee", "u4")   // Dee: no other test uses her e1 feed
        val full = fragment.requireActivity()
        val loop = fragment.embedFeeds[0].obj as LoopsModel
        val video = videoId(fragment, 0)!!
        val page = fragment.feedViewPager.findViewHolderForAdapterPosition(0)!!.itemView
        val deesFeed = { backendVideos("e1", "u4").map { it.getString("message_id") } }

        tap(page.findViewWithTag("more_options_layout0"))
        val options = ShadowDialog.getLatestDialog()
        assertFalse(options.findViewById<View>(R.id.txtReport).isShown)   // the embed screen offers no Report
        assertEquals("Not interested", options.findViewById<TextView>(R.id.txtNotInterested).text.toString())
        tap(options.findViewById(R.id.txtNotInterested))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvUserIssue))   // "Don't suggest posts from @alex"
        waitFor { video !in deesFeed() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))   // the snackbar ("fewer videos like this") over the bottom goes first
        tap(page.findViewWithTag("more_options_layout0"))
        val again = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtNotInterested)
        assertEquals("Undo not interested", again.text.toString())
        tap(again)
        waitFor { video in deesFeed() }

        tap(page.findViewWithTag("share_video0"))
        val chooser = shadowOf(full).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(backendVideo("e1", video, "u4").getString("share_url"),
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        tap(page.findViewById(R.id.llComments))
        val comments = shadowOf(full).nextStartedActivity
        assertEquals(listOf(CommentsNewActivity::class.java.name, loop.chatId, video),
            listOf(comments.component!!.className, comments.getStringExtra("chat_id"), comments.getStringExtra("video_id")))
    }

    @Test
    fun hostedFragmentLoadsTheEmbedFeed() {
        val fragment = hostWith(FeedEmbedFragment.newInstance("e2", "j14"))
        waitFor { fragment.embedFeeds.isNotEmpty() }
        // e2 spans communities m1 and m2; no brand tabs
        assertTrue(fragment.embedFeeds.all { (it.obj as LoopsModel).messages!![0].communityId in listOf("m1", "m2") })
        assertNull(fragment.feedViewModel)
        // the host shows another screen, then comes back to the feed: its view is built again
        val manager = fragment.parentFragmentManager
        manager.beginTransaction().replace(fragment.id, androidx.fragment.app.Fragment()).addToBackStack(null).commit()
        manager.executePendingTransactions()
        manager.popBackStackImmediate()
        assertTrue(fragment.view!!.isShown)
    }

    @Test
    fun hostedBrandWallLoadsItsMenuAndTabFeed() {
        val fragment = hostWith(FeedEmbedFragment.newInstance("e3", "j14"))
        // the main looper's clock runs on while waiting: the tab feed starts after delayed steps
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); fragment.feedViewModel?.masterFeedArr?.firstOrNull()?.feedItems?.isNotEmpty() == true }
        val feedViewModel = fragment.feedViewModel!!
        assertEquals(listOf("Popular", "Latest", "Subscriptions"), feedViewModel.masterMenuArr.map { it.title })
        waitFor { fragment.embedFeeds.isNotEmpty() }
        assertEquals(View.VISIBLE, fragment.binding.clFeedOptionsContainer.visibility)
    }
}
