/*
 * Places CarouselEmbedView in a plain activity, loads an embed by id and unique id, and waits
 * until the carousel's adapter is set. The tests then check the header and items, playback, the
 * CTA link, and the hand-off to MiniViewManager's floating player and back. Playback steps are
 * posted with delays, so the tests move the main looper forward with idleFor. Loaded items are
 * read back from the EmbedManager singleton by the same pair of ids. Each test passes its own
 * unique id.
 */
package com.lanmedor.sdk.ui.customview.embed

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import androidx.media3.ui.PlayerView
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.common.MiniViewManager
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.viewmodel.EmbedManager
import com.lanmedor.sdk.ui.adapter.CarouselEmbedFeedAdapter
import com.lanmedor.sdk.tap
import com.lanmedor.sdk.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(HostTestRunner::class)
class CarouselEmbedViewTest {

    /** Robolectric's network starts without internet; the device is online here. */
    @Before
    fun online() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        com.lanmedor.sdk.online(context)
    }

    /** A host screen: a plain activity whose layout, made in code, holds the carousel. */
    private fun hostWithCarousel(): Pair<AppCompatActivity, CarouselEmbedView> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val carousel = CarouselEmbedView(activity)
        // The carousel is set as content so it is attached to a window, and views can later be
        // laid over the content.
        activity.setContentView(FrameLayout(activity).apply { addView(carousel) })
        return activity to carousel
    }

    private fun loaded(embedId: String, uniqueId: String, withLogin: Boolean = false): Pair<AppCompatActivity, CarouselEmbedView> {
        val (activity, carousel) = hostWithCarousel()
        // The flag passed here is what later adds the access token to the CTA link.
        carousel.setActivity(activity).setEmbedParams(embedId, uniqueId, isDirectDeepLinkWithLoginEnabled = withLogin).load()
        waitFor { carousel.rvCarouselEmbed.adapter is CarouselEmbedFeedAdapter }
        settle()
        return activity to carousel
    }

    /** Lets the main looper's clock run past the carousel's delayed steps (autoplay starts 200 ms after its set-up). */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    @Test
    fun loadShowsShimmerThenHeaderAndTheEmbedsVideosPlaying() {
        val (activity, carousel) = hostWithCarousel()
        carousel.setActivity(activity).setEmbedParams("e1", "j10").load()
        // The shimmer is shown synchronously by load(), before any data has arrived.
        assertEquals(View.VISIBLE, carousel.rvShimmer.visibility)

        waitFor { carousel.rvCarouselEmbed.adapter is CarouselEmbedFeedAdapter }
        settle()
        val items = EmbedManager.instance!!.getViewModelBaseOnEmbedId("e1", "j10")!!.feedItems
        assertEquals(View.GONE, carousel.rvShimmer.visibility)
        assertEquals("From the kitchen", carousel.tvEmbedTitle.text.toString())
        assertEquals("Fresh recipes", carousel.tvEmbedSubTitle.text.toString())
        assertEquals("See all", carousel.btnCTAButton.text.toString())
        assertTrue(items.isNotEmpty())
        // e1 shows community m1 only
        assertTrue(items.all { (it.obj as LoopsModel).messages!![0].communityId == "m1" })
        assertEquals(items.size, carousel.rvCarouselEmbed.adapter!!.itemCount)
        waitFor { carousel.rvCarouselEmbed.lastActivePlayer != null }
        assertTrue(carousel.rvCarouselEmbed.lastActivePlayer!!.playWhenReady)
    }

    @Test
    fun loadWithoutActivityOrEmbedIdIsRefused() {
        val (activity, carousel) = hostWithCarousel()
        // Loading without an activity, or with an empty embed id, throws IllegalArgumentException
        // instead of requesting data.
        assertThrows(IllegalArgumentException::class.java) { carousel.setEmbedParams("e1").load() }
        assertThrows(IllegalArgumentException::class.java) { carousel.setActivity(activity).setEmbedParams("").load() }
    }

    @Test
    fun ctaOpensTheEmbedsUrlWithTheTokenWhenLoginLinksAreOn() {
        val (activity, carousel) = loaded("e1", "j12", withLogin = true)
        // The token is stored after loading and is still used by the tap, so the CTA link is built
        // when tapped.
        SharedPrefUtils.setStringPreference(activity, "gn-access-token", "tok12")
        tap(carousel.btnCTAButton)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://127.0.0.1/kitchen?token=tok12", intent.dataString)
        assertEquals("https://shop.example/a?b=1&token=tok12", carousel.buildCtaUrl(" shop.example/a?b=1 "))
    }

    @Test
    fun miniPlayerKeepsThePositionAndHandsAutoplayBack() {
        // e2 is configured as a floating view
        val (activity, carousel) = loaded("e2", "j13")
        val rv = carousel.rvCarouselEmbed
        waitFor { rv.activePIPModelForPlayer != null }

        carousel.pauseVideoAutoPlay()
        // Pausing turns playWhenReady off at once, while resuming is waited for because it can
        // take effect later.
        assertFalse(rv.lastActivePlayer!!.playWhenReady)
        carousel.resumeVideoAutoPlay()
        waitFor { rv.lastActivePlayer!!.playWhenReady }

        val pip = rv.activePIPModelForPlayer!!
        carousel.minimiseToMiniView(pip)
        assertTrue(MiniViewManager.isActive())
        // Minimising moves playback to MiniViewManager, and the carousel lets go of its own
        // player.
        assertNull(rv.lastActivePlayer)
        // the floating player is laid over the host's content, after the host's own views
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // The last child of the content view is the container that holds the floating PlayerView.
        val mini = (content.getChildAt(content.childCount - 1) as ViewGroup).getChildAt(0) as PlayerView
        assertEquals(pip.mediaItem, mini.player!!.currentMediaItem)
        assertEquals(pip.videoPos, MiniViewManager.activePIPPlayerModel!!.videoPos)

        MiniViewManager.dismissMiniView!!.invoke()
        assertFalse(MiniViewManager.isActive())
        // read as autoplay starts again (200 ms on): each video plays for 5 s, then the next one
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); rv.activePIPModelForPlayer != null }
        assertEquals(pip.videoPos, rv.activePIPModelForPlayer!!.videoPos)
        assertTrue(rv.lastActivePlayer!!.playWhenReady)

        carousel.releaseVideoAutoPlay()
        // After release the carousel keeps no active player.
        assertNull(rv.lastActivePlayer)
    }
}
