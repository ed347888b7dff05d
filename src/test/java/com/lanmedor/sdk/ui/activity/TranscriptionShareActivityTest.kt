/*
 * Opens TranscriptionShareActivity with the same extras the feed's CC button sends, then drives
 * word selection and the share sheet. WorkManager is replaced by one that runs work inline, so the
 * card upload that Copy link starts finishes within waitFor. Each controller the test opens is
 * recorded and destroyed afterwards, which takes the screens out of the app-wide EventBus. The
 * second test shows that a video with no transcript closes the screen.
 */
package com.lanmedor.sdk.ui.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.data.model.MembersModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.tap
import com.lanmedor.sdk.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(HostTestRunner::class)
class TranscriptionShareActivityTest {
    private val app: Context = ApplicationProvider.getApplicationContext()

    /** WorkManager as androidx.work's test helper sets it up: in-memory database, work run on the calling thread. */
    private fun synchronousWorkManager() {
        // Both executors run each task on the calling thread, so enqueued work completes before
        // enqueue returns.
        val config = Configuration.Builder().setExecutor { it.run() }.setTaskExecutor { it.run() }.build()
        // setDelegate swaps the process-wide WorkManager instance, so the screen's getInstance
        // calls receive this one.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true))
    }

    /** Opens the screen the way the feed's CC button does. */
    private fun open(videoId: String, entryTime: Int): TranscriptionShareActivity {
        val message = MessageModel().apply {
            messageId = videoId
            shareURL = HostTestRunner.backendUrl + "/video/$videoId"
            owner = MembersModel().apply { userName = "sam"; name = "Sam Sample"; setAvatar(true) }
        }
        val intent = Intent(app, TranscriptionShareActivity::class.java)
            .putExtra("entryTime", entryTime).putExtra("fromRecordScreen", "feed").putExtra("messageModel", message)
        // Each controller is recorded so destroy() can later run the rest of its lifecycle.
        return Robolectric.buildActivity(TranscriptionShareActivity::class.java, intent).setup().also { opened.add(it) }.get()
    }

    /**
     * This property is initialised when the test instance is constructed, before any test calls
     * open, so its place after open is harmless.
     */
    private val opened = ArrayList<ActivityController<TranscriptionShareActivity>>()

    /** Closed screens go as on a device (and leave the app-wide EventBus). */
    @After
    fun destroy() = opened.forEach { it.pause().stop().destroy() }

    /** Taps the word at [position]. */
    private fun TranscriptionShareActivity.pick(position: Int) =
        tap(binding.rvTranscriptions.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(com.lanmedor.sdk.R.id.cvMain))

    @Test
    fun sharesASelectedQuoteAsACardLinkThroughTheUpload() {
        SharedPrefUtils.setStringPreference(app, "nick_name", "alex")
        synchronousWorkManager()
        val activity = open("v1", 2)
        waitFor { activity.words != null }
        // "Today we make tomato soup": entry at second 2 opens at "tomato"
        assertEquals(3, activity.initialPosition)
        activity.pick(2); activity.pick(3)
        val words = activity.words!!
        assertEquals(listOf(2, 3), words.indices.filter { words[it].isSelected })
        // With words 2 and 3 selected, only the neighbours on each side of the run (1 and 4) are
        // suggested.
        assertEquals(listOf(1, 4), words.indices.filter { words[it].isSuggested })
        activity.pick(0)   // not next to the run: starts a new one
        assertEquals(listOf(0), words.indices.filter { words[it].isSelected })
        // Picking 1 and then 2 extends the new run from word 0 to "Today we make", the text the
        // sheet shows below.
        activity.pick(1); activity.pick(2)
        assertTrue(activity.binding.cvShare.isEnabled)

        tap(activity.binding.cvShare)
        val sheet = activity.bottomSheetBinding!!
        assertEquals("Today we make", sheet.includeTypeText.tvTranscribedText.text.toString())
        // Two taps advance the snapshot type twice, which lands on CARD here.
        tap(sheet.rlTapForMore); tap(sheet.rlTapForMore)
        assertEquals(SnapshotType.CARD, activity.snapshotType)
        assertEquals(View.VISIBLE, sheet.includeTypeCard.root.visibility)

        // Copy link: card PNG -> create_upload_url -> PUT to the returned URL -> save_share_image
        tap(sheet.llCopyLink)
        waitFor(30000) { activity.shareUrl.isNotEmpty() }
        val copied = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        assertEquals(activity.shareUrl, copied)
        // The copied link is the video's share URL with an image query pointing into the uploaded
        // preview folder.
        assertTrue(copied, copied.startsWith(HostTestRunner.backendUrl + "/video/v1?image=uploads/rt/video/preview/"))
        // It ends with the PNG name, the app_android source, and the nick name set at the start of
        // this test.
        assertTrue(copied, copied.endsWith(".png&utm_source=app_android&from_username=alex"))

        // Message: the same link goes to the SMS app without a new upload
        tap(sheet.llMessage)
        val sms = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals(copied, sms.getStringExtra("sms_body"))
    }

    @Test
    fun aVideoWithoutTranscriptClosesTheScreen() {
        val activity = open("v2", 0)
        waitFor { activity.isFinishing }
        // No transcript means words never gets set, and the screen finishes on its own.
        assertEquals(null, activity.words)
    }
}
