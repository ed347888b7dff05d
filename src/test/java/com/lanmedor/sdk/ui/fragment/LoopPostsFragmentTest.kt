package com.lanmedor.sdk.ui.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.remote.webservices.RetrofitBuilder
import com.lanmedor.sdk.tap
import com.lanmedor.sdk.ui.activity.CommentsNewActivity
import com.lanmedor.sdk.ui.activity.EditLoopPostActivity
import com.lanmedor.sdk.ui.activity.LoopDetailsActivity
import com.lanmedor.sdk.waitFor
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A long press on a post of the loop page's Posts tab, and the option tapped in its peek (pins up to the limit). */
@RunWith(HostTestRunner::class)
@Config(qualifiers = "h640dp")   // a phone's height: the peek's video above its options (Robolectric's 470dp leaves the last one below)
class LoopPostsFragmentTest {
    private val app get() = ApplicationProvider.getApplicationContext<Context>()

    /** Cy's loop Pebbles (c9) in its loop page, and the peek of its post [caption] opened by a long press. */
    private fun peekOf(caption: String): LoopDetailsActivity = open("c9").also { peek(it, caption) }

    /** Cy's loop [chatId] in its loop page. */
    private fun open(chatId: String): LoopDetailsActivity {
        SharedPrefUtils.setStringPreference(app, "genu_user", "u3")
        val intent = Intent(app, LoopDetailsActivity::class.java).putExtra("chat_id", chatId)
        return Robolectric.buildActivity(LoopDetailsActivity::class.java, intent).setup().get()
    }

    /** The peek of post [caption] opened by a long press on its row, which it returns. */
    private fun peek(activity: LoopDetailsActivity, caption: String): View {
        waitFor { find(activity.window.decorView, caption) != null }
        return find(activity.window.decorView, caption)!!.also { tap(it, holdMs = 600) }
    }

    private fun find(v: View, text: String): View? {
        if (v is TextView && v.isShown && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Taps the option [title] of the peek. */
    private fun option(activity: LoopDetailsActivity, title: String) {
        val options = activity.findViewById<RecyclerView>(R.id.peek_recycler_view)
        tap((find(options, title) as View).parent as View)
    }

    private fun pinOf(id: String, chatId: String = "c9"): Any? {
        val request = Request.Builder().url("${HostTestRunner.backendUrl}/go/feed/loop?loop_id=$chatId&message_ids=$id").header("x-user-id", "u3").build()
        RetrofitBuilder.client.newCall(request).execute().use {
            return JSONObject(it.body!!.string()).getJSONObject("data").getJSONArray("messages").getJSONObject(0).opt("pin_position")
        }
    }

    @Test
    fun theLoopOwnerPinsAPostFromItsPeek() {
        val activity = peekOf("Flat stone")
        option(activity, "Pin to loop")
        waitFor { pinOf("v9") == 1 }

        // Cy's Tides (c13) on one opened tab: the third pin in a row reaches the limit of two, and confirming unpins the oldest
        val tides = open("c13")
        for (caption in listOf("First ebb", "Second ebb", "Third ebb")) {
            val row = peek(tides, caption)
            option(tides, "Pin to loop")
            if (caption == "Third ebb") {
                val dialog = ShadowDialog.getLatestDialog()
                assertEquals(app.getString(R.string.pin_limit_alert), dialog.findViewById<TextView>(R.id.dialog_title).text.toString())
                tap(dialog.findViewById(R.id.dialog_btn_yes))
            }
            waitFor { find(tides.window.decorView, caption) !== row }   // the tab shows the posts again, with their pins
        }
        assertEquals(listOf(JSONObject.NULL, 2, 3), listOf("v12", "v13", "v14").map { pinOf(it, "c13") ?: JSONObject.NULL })
        peek(tides, "First ebb")
        assertNotNull(find(tides.findViewById(R.id.peek_recycler_view), "Pin to loop"))
    }

    @Test
    fun commentAndEditOpenTheirScreensForThePost() {
        var activity = peekOf("Flat stone")
        option(activity, "Comment")
        val comments = shadowOf(activity).nextStartedActivity
        assertEquals(CommentsNewActivity::class.java.name, comments.component!!.className)
        assertEquals(listOf("c9", "v9"), listOf(comments.getStringExtra("chat_id"), comments.getStringExtra("video_id")))

        activity = peekOf("Flat stone")
        option(activity, "Edit post")
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals(EditLoopPostActivity::class.java.name, edit.component!!.className)
        assertEquals("v9", (edit.getSerializableExtra("message") as MessageModel).messageId)
    }
}
