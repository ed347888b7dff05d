package scratch

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.ui.activity.FeedEmbedActivity
import com.lanmedor.sdk.ui.activity.FeedLoopActivity
import com.lanmedor.sdk.ui.adapter.CarouselEmbedFeedAdapter
import com.lanmedor.sdk.ui.customview.embed.CarouselEmbedView
import com.lanmedor.sdk.ui.fragment.FeedEmbedFragment
import com.lanmedor.sdk.ui.fragment.FeedLoopFragment
import com.lanmedor.sdk.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(HostTestRunner::class)
class ScratchTest {
    private val app get() = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun loopSubtitle() {
        com.lanmedor.sdk.online(app)
        SharedPrefUtils.setStringPreference(app, "genu_user", "u3")
        val intent = Intent(app, FeedLoopActivity::class.java).putExtra("chatId", "c3").putExtra("messageId", "v5").putExtra("isFromOtherThanInbox", true)
        val activity = Robolectric.buildActivity(FeedLoopActivity::class.java, intent).setup().get()
        val f = activity.supportFragmentManager.findFragmentById(R.id.content) as FeedLoopFragment
        waitFor { f.messageList.any { it.messageId == "v5" } && f.loopsModel?.group?.name == "Ridges" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        println("SCRATCH subtitle=" + f.requireView().findViewById<TextView>(R.id.tvUsersPost).text + " owners=" + f.messageList.map { it.messageId + ":" + it.owner?.userName })
        println("SCRATCH texts=" + com.lanmedor.lanmedor.AppStartTest.visibleTexts(activity.window.decorView))
    }

    @Test
    fun embedFirstVisit() {
        com.lanmedor.sdk.online(app)
        for (key in listOf("swipe_gesture", "double_tap_gesture", "play_pause_gesture", "mute_un_mute_gesture")) SharedPrefUtils.setBoolPreference(app, key, true)
        SDKSettings.brandConfigs = null
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val carousel = CarouselEmbedView(host)
        host.setContentView(FrameLayout(host).apply { addView(carousel) })
        carousel.setActivity(host).setEmbedParams("e1", "scr").load()
        waitFor { carousel.rvCarouselEmbed.adapter is CarouselEmbedFeedAdapter }
        carousel.rvCarouselEmbed.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(host).nextStartedActivity
        println("SCRATCH position extra=" + intent.getIntExtra("position", -1))
        val ctl = Robolectric.buildActivity(FeedEmbedActivity::class.java, intent).create().start()
        val fr = ctl.get().supportFragmentManager.findFragmentById(R.id.content) as FeedEmbedFragment
        fun dump(tag: String) { val lm = fr.feedViewPager.layoutManager as androidx.recyclerview.widget.LinearLayoutManager
            val pf = androidx.recyclerview.widget.LinearLayoutManager::class.java.getDeclaredField("mPendingScrollPosition").apply { isAccessible = true }
            println("SCRATCH $tag pending=${pf.get(lm)} first=${lm.findFirstVisibleItemPosition()} cur=${fr.feedViewPager.currentItem} h=${fr.feedViewPager.height} kids=" + (0 until fr.feedViewPager.childCount).map { val c = fr.feedViewPager.getChildAt(it); fr.feedViewPager.getChildAdapterPosition(c).toString() + "@" + c.top }) }
        dump("afterStart")
        fr.feedViewPager.viewTreeObserver.addOnGlobalLayoutListener { dump("globalLayout") }
        ctl.resume(); dump("afterResume")
        ctl.visible(); dump("afterVisible")
        shadowOf(Looper.getMainLooper()).idle(); dump("afterIdle")
        val full = ctl.get()
        val fragment = fr
        waitFor { fragment.getSparkTextView() != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("SCRATCH currentItem=" + fragment.feedViewPager.currentItem + " items=" + fragment.embedFeeds.size)
        for (i in 0..2) { val h = fragment.feedViewPager.findViewHolderForAdapterPosition(i); val at = IntArray(2); h?.itemView?.getLocationInWindow(at)
            println("SCRATCH holder $i at=${at.toList()} h=${h?.itemView?.height} playing=${fragment.getTextureVideoView(i)?.player?.playWhenReady}") }
        println("SCRATCH texts=" + com.lanmedor.lanmedor.AppStartTest.visibleTexts(full.window.decorView))
    }
}
