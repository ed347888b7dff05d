/*
 * The test class itself implements both long-press action interfaces and records each callback as
 * a string in actions, so the order of calls can be asserted. A PeekAndPop is built for a video
 * and then for a loop. The test reads the listed options and lifts a simulated finger over one row
 * at a time. Share is checked through the chooser intent it starts, and Report through the dialogs
 * it opens.
 */
package com.lanmedor.sdk.ui.adapter

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.core.interfaces.LongPressRecyclerActionInterface
import com.lanmedor.sdk.core.interfaces.LoopLongPressRecyclerActionInterface
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MembersModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.peekandpop.PeekAndPop
import com.lanmedor.sdk.tap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The long-press peek of a loop video and of a loop, opened by a host screen that implements the action interfaces. */
@RunWith(HostTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")   // room for the whole options list under the video
class PeekViewAdapterTest : LongPressRecyclerActionInterface, LoopLongPressRecyclerActionInterface {
    private val app: Context = ApplicationProvider.getApplicationContext()
    /**
     * Shared by both peeks; it is cleared between them so each part asserts only its own calls.
     */
    private val actions = ArrayList<String>()

    override fun onComment(videoPosition: Int) { actions.add("comment $videoPosition") }
    override fun onEditPost(videoPosition: Int) { actions.add("edit $videoPosition") }
    override fun onLoopVideoPin(isPin: Boolean) { actions.add("pin video $isPin") }
    override fun onPin(isPin: Boolean) { actions.add("pin loop $isPin") }
    override fun onShare() { actions.add("share loop") }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Only rows already laid out are children of the list, which is why the tall screen qualifier
     * is set above.
     */
    private fun options(peek: PeekAndPop): List<TextView> {
        val list = peek.getPeekView().findViewById<RecyclerView>(R.id.peek_recycler_view)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById(R.id.tvOption) }
    }

    /** Lifts the long-pressing finger on the option titled [title]. */
    private fun release(peek: PeekAndPop, activity: AppCompatActivity, title: String) {
        // Showing and idling first gives the rows a layout, so the on-screen position read next is
        // real.
        peek.show(); idle()
        val row = options(peek).first { it.text == title }.parent as View
        val at = IntArray(2).also { row.getLocationOnScreen(it) }
        // The point is the centre of the row; for example, a row at (0, 800) sized 400 by 60 gives
        // x = 200 and y = 830.
        val x = at[0] + row.width / 2f; val y = at[1] + row.height / 2f
        // An ACTION_UP at that point is what picks the option under the finger in
        // PeekAndPop.onTouch.
        peek.onTouch(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    @Test
    fun videoAndLoopOptionsReachTheirActions() {
        SharedPrefUtils.setStringPreference(app, "genu_user", "u2")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The app theme is applied after setup so the peek layouts inflated next can resolve their
        // attributes.
        activity.setTheme(R.style.AppTheme)

        // a video of someone else in my loop: pin, comment, share, report
        val video = PeekAndPop(activity, R.layout.peek_video_view)
        PeekViewAdapter(video, activity).apply {
            setMessageModel(MessageModel().apply {
                messageId = "v2"; chatId = "c1"; shareURL = HostTestRunner.backendUrl + "/video/v2"
                owner = MembersModel().apply { userId = "u1"; userName = "alex"; setAvatar(true) }
            })
            replyCommentInterface = this@PeekViewAdapterTest
            // This position is passed back unchanged through onComment, and appears below as
            // "comment 4".
            videoPosition = 4
            // For a loop owner viewing someone else's unpinned video, this combination gives
            // exactly the four options asserted below.
            setRecyclerOptionsDataForLoopPosts(isLoopOwner = true, isMyVideo = false, isPinned = false)
            initViews()
        }
        video.show(); idle()
        assertEquals(listOf("Pin to loop", "Comment", "Share", "Report"), options(video).map { it.text.toString() })
        release(video, activity, "Pin to loop")
        release(video, activity, "Comment")
        assertEquals(listOf("pin video true", "comment 4"), actions)
        release(video, activity, "Share")
        // Share starts a chooser; the inner send intent inside it carries the video's shareURL as
        // its text.
        val chooser = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(HostTestRunner.backendUrl + "/video/v2", chooser.getStringExtra(Intent.EXTRA_TEXT))
        release(video, activity, "Report")
        val sheet = ShadowDialog.getLatestDialog()
        // Picking the first reason and Continue submits the report, and post_reported is then
        // shown in a new dialog.
        tap(sheet.findViewById<RadioGroup>(R.id.radioGroup).getChildAt(0))
        tap(sheet.findViewById(R.id.btnContinue)); idle()
        assertEquals(app.getString(R.string.post_reported),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_title).text.toString())

        // a pinned loop of a community I lead: unpin, share
        actions.clear()
        val loopPeek = PeekAndPop(activity, R.layout.loop_peek_view)
        val loop = LoopsModel().apply { chatId = "c1"; pinPosition = 1; latestMessages = ArrayList() }
        val community = CommunityModel().apply { communityId = "m1"; loggedInUserRole = 3 }
        // A pinned loop (pinPosition 1) in a community where the user's role is 3 gives the unpin
        // option; choosing it calls onPin with false.
        PeekViewAdapter(loopPeek, activity, true).initLoopPeek(loop, community, this)
        loopPeek.show(); idle()
        assertEquals(listOf("Unpin from community", "Share"), options(loopPeek).map { it.text.toString() })
        release(loopPeek, activity, "Unpin from community")
        release(loopPeek, activity, "Share")
        assertEquals(listOf("pin loop false", "share loop"), actions)
    }
}
