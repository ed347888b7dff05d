package com.lanmedor.lanmedor

import androidx.appcompat.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.material.snackbar.Snackbar
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.waitFor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The more-options sheet and the chips of a feed video, against the stand-in backend. */
@RunWith(HostTestRunner::class)
class FeedActionsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before @After
    fun guest() {
        listOf("genu_user", "gn-access-token", "device_token", "device_uuid", "nick_name", "user_object")
            .forEach { SharedPrefUtils.setStringPreference(app, it, "") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))   // the clock starts again each test: past the last one's taps
    }

    /** Signs in a user who has accepted the brand's guidelines (else their sheet opens over the feed whenever its answer lands). */
    private fun signIn(token: String) {
        var done: Boolean? = null
        GenuinSDK.ssoLogin(app, token) { done = it }
        waitFor { done != null }
        backend("users/brand_guidelines", SharedPrefUtils.getStringPreference(app, "genu_user"), "POST", "{}")
    }

    private var controller: ActivityController<FeedActivity>? = null

    private fun feed(): FeedFragment {
        controller?.pause()?.stop()?.destroy()   // one feed screen at a time, as on a device
        listOf("swipe_gesture", "double_tap_gesture", "play_pause_gesture", "mute_un_mute_gesture", "home_menu_gesture")
            .forEach { SharedPrefUtils.setBoolPreference(app, it, true) }   // past the gesture guidance, whose overlay takes the taps
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)   // a finger swipes: no view takes focus (and scrolls the feed to it)
        controller = Robolectric.buildActivity(FeedActivity::class.java).setup()
        val activity = controller!!.get()
        val f = activity.supportFragmentManager.findFragmentById(android.R.id.content) as FeedFragment
        waitFor { f.selectedPosition == 0 && "@" in f.texts().joinToString() }
        return f
    }

    /** Swipes on, one video at a time (the feed loads pages as it goes), until video [id] is the current one. */
    private fun FeedFragment.showVideo(id: String) {
        while (feedItems.getOrNull(feedViewPager!!.currentItem)?.convId != id) {
            val next = feedViewPager!!.currentItem + 1
            waitFor { feedItems.size > next }
            feedViewPager!!.smoothScrollToPosition(next)
            waitFor { later(0); feedViewPager!!.currentItem == next }
        }
    }

    private fun later(s: Long = 2) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16 + s * 1000))   // past the double-tap guard
    private fun FeedFragment.texts() = AppStartTest.visibleTexts(requireActivity().window.decorView)
    private fun FeedFragment.page(): View = feedViewPager!!.findViewHolderForAdapterPosition(feedViewPager!!.currentItem)!!.itemView
    private fun FeedFragment.started(): Intent = shadowOf(requireActivity()).nextStartedActivity
    private fun tap(v: View) { later(); com.lanmedor.sdk.tap(v) }
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun Dialog.tap(id: Int) = tap(findViewById(id))
    private fun Dialog.texts() = AppStartTest.visibleTexts(window!!.decorView)
    /** Opens the page's options sheet, tapping again (as a user does) when a tap opened nothing. */
    private fun FeedFragment.more(): Dialog {
        waitFor(30000) {
            tap(page().findViewById(R.id.ivRTMoreOptions))
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.txtNotInterested) != null
        }
        return dialog()
    }

    /** The stand-in's answer to [path] as user [userId] sees it. */
    private fun backend(path: String, userId: String, method: String = "GET", body: String? = null): JSONObject {
        val request = Request.Builder().url("${HostTestRunner.backendUrl}/go/$path").header("x-user-id", userId)
            .method(method, body?.toRequestBody("application/json".toMediaType())).build()
        return JSONObject(OkHttpClient().newCall(request).execute().body!!.string())
    }
    private fun gone(path: String) = OkHttpClient().newCall(Request.Builder().url("${HostTestRunner.backendUrl}/go/$path")
        .header("x-user-id", "u3").build()).execute().code == 404
    private fun popular(userId: String) = backend("feed/tab", userId, "POST", """{"type":"popular"}""").toString()

    @Test
    fun reportAsksAGuestToLogInAndSendsTheChosenReason() {
        var f = feed()   // a guest: Report asks to log in first
        tap(f.more().findViewById(R.id.txtReport))
        val login = dialog() as AlertDialog
        assertTrue("Log in to report" in login.texts())
        tap(login.getButton(AlertDialog.BUTTON_NEGATIVE))

        signIn("sso-cy")
        f = feed()
        val video = f.feedItems[0].convId   // Alex's video, first in Cy's feed
        assertTrue(""""$video"""" in popular("u3"))
        tap(f.more().findViewById(R.id.txtReport))
        val sheet = dialog()
        val reasons = sheet.findViewById<RadioGroup>(R.id.radioGroup)
        assertFalse(sheet.findViewById<View>(R.id.btnContinue).isEnabled)   // no reason chosen: nothing to send
        tap(reasons.getChildAt(0))
        assertTrue(sheet.findViewById<View>(R.id.btnContinue).isEnabled)
        sheet.tap(R.id.btnContinue)
        waitFor { "Post reported" in dialog().texts() }
        assertFalse(""""$video"""" in popular("u3"))   // the stand-in keeps the report: it leaves Cy's feed
        assertTrue(""""$video"""" in popular("u2"))
    }

    @Test
    fun notInterestedIsKeptByTheBackendAndUndone() {
        signIn("sso-dee")   // Bea leads Kitchen: its videos offer her Delete in place of Not interested
        val f = feed()
        val video = f.feedItems[0].convId   // Alex's video
        val options = f.more()
        assertEquals("Not interested", options.findViewById<TextView>(R.id.txtNotInterested).text.toString())
        options.tap(R.id.txtNotInterested)
        val sheet = dialog()
        assertTrue(sheet.texts().any { it.endsWith("@alex") })
        sheet.tap(R.id.tvUserIssue)
        val message = f.requireActivity().findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        val thumb = (message.parent as ViewGroup).getChildAt(0)   // the thumbnail beside the text, in one row
        assertEquals("We'll show you fewer videos like this", message.text.toString())
        assertTrue(thumb is ImageView && thumb.isShown && thumb.width > 0 && thumb.right <= message.left)
        waitFor { """"$video"""" !in popular("u4") }
        later(1)   // past the "fewer videos" snackbar over the page's bottom (f.more() waits 2 s more)
        val again = f.more()   // the sheet now offers the undo
        assertEquals("Undo not interested", again.findViewById<TextView>(R.id.txtNotInterested).text.toString())
        again.tap(R.id.txtNotInterested)
        waitFor { """"$video"""" in popular("u4") }
    }

    @Test
    fun ownerSeesTheirOptionsAndEditsTheirPost() {
        signIn("sso-alex")
        val f = feed()
        val loop = f.feedItems[0].obj as LoopsModel   // Alex's own video
        assertTrue(f.more().texts().containsAll(listOf("Download video", "Edit post", "Delete", "Loop details")))
        dialog().tap(R.id.tvEditPost)
        val edit = f.started()
        assertEquals("com.lanmedor.sdk.ui.activity.EditLoopPostActivity", edit.component!!.className)
        assertEquals(loop.chatId, (edit.getSerializableExtra("loop") as LoopsModel).chatId)
        assertEquals(loop.messages!!.last().messageId, (edit.getSerializableExtra("message") as com.lanmedor.sdk.data.model.MessageModel).messageId)
    }

    @Test
    fun chipsOpenTheLoopItsDetailsTheCommunityAndTheCreator() {
        val f = feed()
        val loop = f.feedItems[0].obj as LoopsModel   // Bread, in Kitchen, by Alex
        tap(f.page().findViewById(R.id.cvLoop))
        val feedLoop = f.started()
        assertEquals(listOf("FeedLoopActivity", loop.chatId, f.feedItems[0].convId),
            listOf(feedLoop.component!!.shortClassName.substringAfterLast('.'), feedLoop.getStringExtra("chatId"), feedLoop.getStringExtra("messageId")))
        f.more().tap(R.id.tvRTDetails)
        val details = f.started()
        assertEquals(listOf("LoopDetailsActivity", loop.chatId), listOf(details.component!!.shortClassName.substringAfterLast('.'), details.getStringExtra("chat_id")))
        tap(f.page().findViewById(R.id.cvCommunity))
        val community = f.started()
        assertEquals(listOf("CommunityDetailsActivity", "m1"), listOf(community.component!!.shortClassName.substringAfterLast('.'), community.getStringExtra("community_id")))
        tap(f.page().findViewById(R.id.tvRTUserName))
        val profile = f.started()
        assertEquals(listOf("ViewProfileActivity", "u1"), listOf(profile.component!!.shortClassName.substringAfterLast('.'), profile.getStringExtra("userId")))
        val page = Robolectric.buildActivity(com.lanmedor.sdk.ui.activity.ViewProfileActivity::class.java, profile).setup().get()
        waitFor { AppStartTest.visibleTexts(page.window.decorView).contains("alex's posts") }   // the header names the profile
    }

    @Test
    fun ownerDeletesAPostAndALoopsLastPostWithTheLoop() {
        signIn("sso-cy")
        val f = feed()
        f.showVideo("v10")   // one of the two videos of Cy's Pebbles (c9): only the video goes
        f.more().tap(R.id.txtDelete)
        val confirm = dialog()
        assertEquals(app.getString(R.string.txt_delete_post_header), confirm.findViewById<TextView>(R.id.dialog_title).text.toString())
        confirm.tap(R.id.dialog_btn_yes)
        waitFor { f.feedItems.none { it.convId == "v10" } }
        later(0)
        assertEquals("v9", f.feedItems[f.feedViewPager!!.currentItem].convId)   // the next video takes its place
        assertFalse(""""v10"""" in popular("u3"))
        assertFalse(gone("conversation/details?chat_id=c9"))

        f.showVideo("v11")   // the only video of Shells (c8): deleting it deletes the loop
        f.more().tap(R.id.txtDelete)
        val last = dialog()
        assertEquals(app.getString(R.string.delete_loop), last.findViewById<TextView>(R.id.dialog_btn_yes).text.toString())
        last.tap(R.id.dialog_btn_yes)
        waitFor { f.feedItems.none { it.convId == "v11" } }
        assertTrue(gone("conversation/details?chat_id=c8"))
        assertFalse(""""v11"""" in popular("u3"))
    }

    @Test
    fun ownerMakesAnUnlistedLoopPublicAndOthersAreToldWhoCanSeeIt() {
        signIn("sso-cy")
        var f = feed()
        f.showVideo("v9")   // Cy's unlisted Pebbles (c9)
        tap(f.page().findViewById<View>(R.id.llWhoCanSeeRT).apply { visibility = View.VISIBLE })   // both feed adapters keep the chip hidden: shown, then tapped
        val sheet = dialog()
        assertTrue(sheet.findViewById<View>(R.id.rlEveryOne).isShown)
        sheet.tap(R.id.rlEveryOne)
        waitFor { backend("conversation/details?chat_id=c9", "u3").getJSONObject("settings").getBoolean("discoverable") }

        signIn("sso-bea")   // not the owner: an info sheet, now with "Everyone"
        f = feed()
        f.showVideo("v9")
        tap(f.page().findViewById<View>(R.id.llWhoCanSeeRT).apply { visibility = View.VISIBLE })
        val info = dialog().texts()
        assertTrue(info.toString(), app.getString(R.string.everyone) in info && app.getString(R.string.everyone_desc) in info)
    }

    @Test
    fun ownerDownloadsTheirVideoToTheGallery() {
        signIn("sso-cy")
        val f = feed()
        f.showVideo("v9")   // Cy's own video in Pebbles (Ridges' unseen posts stay for the loop feed's test)
        f.more().tap(R.id.tvDownloadVideo)
        waitFor { "Video saved to gallery" in f.texts() }
    }
}
