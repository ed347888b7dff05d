/*
 * Exercises the loop details page against the backend: subscribing, asking to collaborate,
 * leaving, editing, deleting, pinning a loop to its community and pinning a video in a loop. open
 * stores the user id under "genu_user", builds LoopDetailsActivity for a chat id and waits for
 * isDetailLoaded; tests call it again to check that a change was stored and not only shown. Taps
 * go through click, whose settle step idles the main looper until no HTTP call other than /socket
 * is running. api sends raw requests as a chosen user and returns the status with the JSON body,
 * used for cross-user checks and the 404s after deletion.
 */
package com.lanmedor.sdk.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.LoopVideoPinUnpinManager
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.remote.webservices.RetrofitBuilder
import com.lanmedor.sdk.ui.activity.EditRoundTableActivity
import com.lanmedor.sdk.ui.activity.LoopDetailsActivity
import com.lanmedor.sdk.tap
import com.lanmedor.sdk.waitFor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The loop details page (LoopDetailsActivity with "chat_id") against the stand-in. */
@RunWith(HostTestRunner::class)
class LoopDetailsFragmentTest {
    private val app get() = ApplicationProvider.getApplicationContext<Context>()

    private fun open(user: String, chatId: String): LoopDetailsFragment {
        SharedPrefUtils.setStringPreference(app, "genu_user", user)
        val intent = Intent(app, LoopDetailsActivity::class.java).putExtra("chat_id", chatId)
        val activity = Robolectric.buildActivity(LoopDetailsActivity::class.java, intent).setup().get()
        val f = activity.supportFragmentManager.findFragmentById(R.id.content) as LoopDetailsFragment
        // Waits for isDetailLoaded so callers never read the page before its details arrive.
        waitFor { f.isDetailLoaded }
        return f
    }

    /** Taps [v] (past the double-tap guard) and lets the app's requests finish. */
    private fun click(v: View) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        tap(v)
        settle()
    }

    /**
     * Idles the main looper each round and finishes once every running call is to /socket.
     */
    private fun settle() = waitFor { shadowOf(Looper.getMainLooper()).idle(); RetrofitBuilder.client.dispatcher.runningCalls().all { it.request().url.encodedPath == "/socket" } }

    /** Opens the page's more-options sheet and returns its view [id]. */
    private fun option(f: LoopDetailsFragment, id: Int): TextView {
        // Opening the burger options shows a sheet, which is then the latest dialog.
        click(f.binding.ivBurgerOptions)
        return ShadowDialog.getLatestDialog().findViewById(id)
    }

    /**
     * Always the most recent dialog, so it must be called after that dialog opens.
     */
    private fun dialogButton(id: Int): TextView = ShadowDialog.getLatestDialog().findViewById(id)

    /**
     * Collects shown, non-blank texts depth first into out, shared down the recursion; the default
     * gives a fresh list per top-level call.
     */
    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView && v.isShown && v.text.isNotBlank()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    /** A request of [user]'s own to the stand-in: its status and JSON answer. */
    private fun api(user: String, method: String, path: String, body: String? = null): Pair<Int, JSONObject> {
        // OkHttp takes a null body for GET but requires one for POST, so POST calls pass a JSON
        // body.
        val request = Request.Builder().url("${System.getProperty("lanmedor.backend")}/api/$path").header("x-user-id", user)
            .method(method, body?.toRequestBody("application/json".toMediaType())).build()
        // The body is parsed as JSON for every status, 404 included.
        RetrofitBuilder.client.newCall(request).execute().use { return it.code to JSONObject(it.body!!.string()) }
    }

    @Test
    fun showsTheLoopAndKeepsSubscriptionAndCollaborationRequest() {
        val f = open("u2", "c2")
        val shown = texts(f.binding.root)
        assertTrue(shown.toString(), shown.containsAll(listOf("Bread", "Baking", "@alex", "Kitchen")))
        // The starting state is read; the test toggles, reopens to see it kept, toggles back and
        // checks it restored, leaving the subscription as it found it.
        val was = f.isSubscriber
        click(f.binding.loopBasicDetails.llSubscribeUnsubscribe)
        assertEquals(!was, f.isSubscriber)
        val again = open("u2", "c2")
        assertEquals(!was, again.loopModel!!.isSubscriber)
        click(again.binding.loopBasicDetails.llSubscribeUnsubscribe)
        assertEquals(was, open("u2", "c2").loopModel!!.isSubscriber)

        // The button's label must change to Requested right after the tap.
        click(f.binding.loopBasicDetails.llJoinAsCollaborator)
        assertEquals("Requested", f.binding.loopBasicDetails.tvJoinAsCollaborator.text.toString())
        // the stand-in kept Bea's request: Cy's makes two
        assertEquals(2, api("u3", "POST", "conversation/participation_request", """{"chat_id":"c2"}""").second.getJSONObject("data").getInt("requests"))
    }

    @Test
    fun editsLeavesAndDeletesTheLoop() {
        // u2 co-hosts c7; leaving must finish the activity and a reopen shows u2 no longer
        // co-host.
        val bea = open("u2", "c7")
        assertTrue(bea.isCoHost)
        click(option(bea, R.id.tvNegativeAction1))            // "Leave"
        click(dialogButton(R.id.dialog_btn_yes))
        assertTrue(bea.requireActivity().isFinishing)
        assertFalse(open("u2", "c7").isCoHost)

        val cy = open("u3", "c7")
        click(cy.binding.loopBasicDetails.llEditLoop)
        val activity = cy.requireActivity()
        // Edit starts the editor for a result; the recorded intent is replayed to build it.
        val edit = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EditRoundTableActivity::class.java.name, edit.intent.component!!.className)
        val editor = Robolectric.buildActivity(EditRoundTableActivity::class.java, edit.intent).setup().get()
        // The editor must show only its title, the current name and description, and Save.
        assertEquals(listOf("Edit loop details", "Caves", "Dark walks", "Save"), texts(editor.window.decorView))   // no extras
        editor.findViewById<EditText>(R.id.etLoopName).setText("Deep caves")
        editor.findViewById<EditText>(R.id.etLoopDescription).setText("Dark #walks")
        click(editor.findViewById(R.id.btnSave))
        // receiveResult hands the editor's result code and intent back to the page; settle then
        // waits for the page's requests.
        shadowOf(activity).receiveResult(edit.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        settle()
        // A fresh open confirms the backend stored the new name and description.
        val group = open("u3", "c7").loopModel!!.group!!
        assertEquals("Deep caves" to "Dark #walks", group.name to group.description)
        // a save that fails: the page shows the saved name again, and why
        click(cy.binding.loopBasicDetails.llEditLoop)
        val again = shadowOf(activity).nextStartedActivityForResult
        val blank = Robolectric.buildActivity(EditRoundTableActivity::class.java, again.intent).setup().get()
        // An empty name is saved; afterwards the page must still show Deep caves and the error
        // text must be on screen.
        blank.findViewById<EditText>(R.id.etLoopName).setText("")
        click(blank.findViewById(R.id.btnSave))
        shadowOf(activity).receiveResult(again.intent, shadowOf(blank).resultCode, shadowOf(blank).resultIntent)
        settle()
        assertEquals("Deep caves", cy.binding.loopBasicDetails.tvLoopName.text.toString())
        assertTrue(texts(activity.window.decorView).contains("A loop needs a name"))

        click(option(cy, R.id.tvNegativeAction1))             // "Delete"
        click(dialogButton(R.id.dialog_btn_yes))
        assertTrue(activity.isFinishing)
        // After deletion the backend answers 404 for c7.
        assertEquals(404, api("u3", "GET", "conversation/details?chat_id=c7").first)

        // Bea leads Kitchen and subscribes to Cy's Broths there: her "Delete" deletes it
        val lead = open("u2", "c14")
        assertTrue(lead.isSubscriber)
        click(option(lead, R.id.tvNegativeAction2))           // "Delete"
        // The confirm button carries the btn_delete label, so the dialog is a deletion.
        assertEquals(app.getString(R.string.btn_delete), dialogButton(R.id.dialog_btn_yes).text.toString())
        click(dialogButton(R.id.dialog_btn_yes))
        assertEquals(404, api("u3", "GET", "conversation/details?chat_id=c14").first)
    }

    @Test
    fun pinsAndUnpinsTheLoopUpToTheCommunityLimit() {
        val dunes = open("u1", "c5")                            // Trails has Cliffs pinned already
        assertEquals("Pin to community", option(dunes, R.id.tvPinUnpin).text.toString())
        click(ShadowDialog.getLatestDialog().findViewById(R.id.llPinUnpin))
        // The pinned loop takes pinPosition 0.
        assertEquals(0, dunes.loopModel!!.pinPosition)
        val pinned = open("u1", "c5")
        assertEquals("Unpin from community", option(pinned, R.id.tvPinUnpin).text.toString())
        val sheet = ShadowDialog.getLatestDialog()
        click(sheet.findViewById(R.id.cardCancel))
        // Cancel must close the options sheet.
        assertFalse(sheet.isShowing)

        // Ridges: the limit of two is reached, the app asks and sends nothing on cancel
        val ridges = open("u1", "c3")
        option(ridges, R.id.tvPinUnpin)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.llPinUnpin))
        assertEquals("Pin limit reached", dialogButton(R.id.dialog_title).text.toString())
        click(dialogButton(R.id.dialog_btn_cancel))
        // Cancelling the limit dialog sends nothing: a reopen shows c3 still unpinned.
        assertNull(open("u1", "c3").loopModel!!.pinPosition)
        option(ridges, R.id.tvPinUnpin)                         // confirmed, it pins and the oldest pin (Cliffs) goes
        click(ShadowDialog.getLatestDialog().findViewById(R.id.llPinUnpin))
        click(dialogButton(R.id.dialog_btn_yes))
        assertEquals(0, ridges.loopModel!!.pinPosition)
        // Checked as u3: chat c6 no longer has a pin_position.
        assertTrue(api("u3", "GET", "conversation/details?chat_id=c6").second.isNull("pin_position"))

        // The page opened earlier as pinned is reused; unpinning clears pinPosition both locally
        // and on reopen.
        option(pinned, R.id.tvPinUnpin)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.llPinUnpin))
        assertNull(pinned.loopModel!!.pinPosition)
        assertNull(open("u1", "c5").loopModel!!.pinPosition)
    }

    @Test
    fun pinsAVideoToTheLoop() {
        val bread = open("u1", "c2")
        // A bare model carrying only the message id v3.
        val video = MessageModel().apply { messageId = "v3" }
        // opt gives null when pin_position is absent, and JSONObject.NULL when it is JSON null.
        fun pinOfV3() = api("u1", "GET", "feed/loop?loop_id=c2&message_ids=v3").second
            .getJSONObject("data").getJSONArray("messages").getJSONObject(0).opt("pin_position")
        // Called directly with true here and false later; settle waits for each request.
        LoopVideoPinUnpinManager.pinVideo(bread.requireActivity(), true, video, "c2", 0, false)
        settle()
        // After the pin the backend reports pin_position 1 for v3.
        assertEquals(1, pinOfV3())
        LoopVideoPinUnpinManager.pinVideo(bread.requireActivity(), false, video, "c2", 1, false)
        settle()
        // Unpinned, the field may be absent or JSON null, so both count.
        assertTrue(pinOfV3() in listOf(null, JSONObject.NULL))
    }
}
