/*
 * Feeds ACTION_SEND intents to the app the way a share sheet would, and follows the chain of
 * started activities by building each one by hand. A plain link leads to a dialog and then the
 * post flow with a preview card. A link to a video is merged into a file and passes through
 * GalleryVideoActivity. A video file goes to the same gallery with its duration. In every route
 * postToBread picks the loop "Bread" in CameraNewActivity, and the asserts read the resulting
 * card, overlay bitmap, or file. settle() and waitFor() move the main looper forward between the
 * steps that post delayed work.
 */
package com.lanmedor.sdk.ui.activity

import android.app.Application
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.tap
import com.lanmedor.sdk.ui.fragment.CameraNewFragment
import com.lanmedor.sdk.ui.fragment.PostToFragment
import com.lanmedor.sdk.ui.fragment.VideoMergeAndPlayFragment
import com.lanmedor.sdk.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/** Sharing a link or a video into the app from another app's share sheet, against the stand-in. */
@RunWith(HostTestRunner::class)
class ShareIntoAppTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val pages = HostTestRunner.backendUrl + "/pages/"

    /**
     * Storing a user id under "genu_user" is enough to make the share flow treat the app as signed
     * in.
     */
    @Before
    fun signIn() = SharedPrefUtils.setStringPreference(app, "genu_user", "u1")

    /**
     * Runs main-looper tasks posted up to one second ahead, such as delayed layout or list
     * updates.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Collects every TextView's text under v, depth first; for example, a row holding a title and
     * a subtitle TextView gives two strings.
     */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    /** The share sheet hands [send] to the app's share entry. */
    private fun share(send: Intent) {
        // Resolving through the package manager checks the manifest's intent filter, so the test
        // fails if DeepLinkActivity no longer accepts this share.
        val entry = app.packageManager.resolveActivity(send, 0)!!.activityInfo
        assertEquals(DeepLinkActivity::class.java.name, entry.name)
        // Making the intent explicit lets the built activity receive exactly the intent the share
        // sheet would deliver.
        Robolectric.buildActivity(DeepLinkActivity::class.java, send.setClassName(app, entry.name)).setup()
    }

    private fun nextScreen(): Intent {
        // The longer timeout covers network calls and video merging; the peek does not consume,
        // and the following call takes the intent off the queue.
        waitFor(30000) { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /** In the post flow, picks the loop Bread and goes on with Next. */
    private fun postToBread(flow: Intent): CameraNewActivity {
        val camera = Robolectric.buildActivity(CameraNewActivity::class.java, flow).setup().get()
        val postTo = camera.supportFragmentManager.findFragmentByTag("PostTo") as PostToFragment
        val list = postTo.requireView().findViewById<ViewGroup>(R.id.rvCommunities)
        // Waits for the communities list to show a row containing "Bread", then lets layout settle
        // so the tap lands on a laid-out view.
        waitFor { (0 until list.childCount).any { "Bread" in texts(list.getChildAt(it)) } }; settle()
        tap((0 until list.childCount).map { list.getChildAt(it) }.first { "Bread" in texts(it) })
        tap(postTo.requireView().findViewById(R.id.btnNext)); settle()
        return camera
    }

    @Test
    fun sharedLinkIsPostedWithItsPreviewCard() {
        val link = pages + "p1"
        share(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Winter soups $link"))
        // The link holds no video: the app offers to share it as a link.
        waitFor { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.dialog_btn_yes) != null } == true }   // not the progress dialog before it
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_yes))
        // Confirming restarts DeepLinkActivity with a new intent, which must be built again before
        // it starts the post flow.
        val asLink = nextScreen()
        Robolectric.buildActivity(DeepLinkActivity::class.java, asLink).setup()
        val flow = nextScreen()
        // This extra tells the post flow that its content came from a link shared by another app.
        assertTrue(flow.getBooleanExtra("is_from_external_app_link", false))
        val camera = postToBread(flow)
        val card = (camera.supportFragmentManager.findFragmentByTag("Camera") as CameraNewFragment).requireView()
            .findViewById<ViewGroup>(R.id.sharedRichLinkPreview)
        waitFor { card.childCount > 0 }; settle()
        assertEquals("Ten soups for winter", card.findViewById<TextView>(R.id.sharedLinkTitle).text.toString())
        assertEquals(link, card.findViewById<TextView>(R.id.sharedMediaLink).text.toString())
        // After Bread is picked, the camera screen carries the chat id "c2".
        assertEquals("c2", camera.chatId)
    }

    @Test
    fun videoSharedByItsLinkIsPlayedWithTheLinkCardOverIt() = playsVideoSharedByLink("p2")

    @Test
    fun videoSharedByALinkWhoseImageIsNotFoundHasTheCardWithoutIt() = playsVideoSharedByLink("p3")

    private fun playsVideoSharedByLink(page: String) {
        // the scrapper is sent the link alone: it answers text with an error
        share(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this $pages$page"))
        // The merged video lands in the external "merge_video" folder under a name ending in
        // "-merge.mp4", which is how merged() finds it.
        val dir = app.getExternalFilesDir("merge_video")!!
        fun merged() = dir.listFiles()?.firstOrNull { it.name.endsWith("-merge.mp4") }
        waitFor(30000) { merged() != null }
        // Robolectric's retriever decodes nothing, so the merged file is given a 1000 ms duration
        // before the gallery reads it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(merged())),
            MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        val gallery = Robolectric.buildActivity(GalleryVideoActivity::class.java, nextScreen()).setup().get()
        tap(gallery.findViewById(R.id.btnPlainAction))
        val flow = nextScreen()
        // The post flow receives a path in "sharedUrl"; matching byte lengths shows it points to a
        // copy of the merged file.
        assertEquals(merged()!!.length(), File(flow.getStringExtra("sharedUrl")!!).length())
        val camera = postToBread(flow)
        val play = camera.supportFragmentManager.findFragmentByTag("Play") as VideoMergeAndPlayFragment
        // Each poll moves the looper clock 100 ms, so the frame that draws the link bitmap gets to
        // run.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); play.sharedLinkBitmap != null }   // drawn in a frame
        assertEquals(View.VISIBLE, play.requireView().findViewById<View>(R.id.ivSharedLinkOverlay).visibility)
        assertEquals(0, play.requireView().findViewById<ViewGroup>(R.id.sharedRichLinkPreview).childCount)   // drawn, then taken away
    }

    @Test
    fun videoFileSharedAfterALinkIsPlayedWithoutTheLinkCard() {
        // The link share's dialog is left unanswered, so the video share arrives while the link
        // flow is still pending.
        share(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, pages + "p1"))   // a link first
        waitFor { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.dialog_btn_yes) != null } == true }   // not the progress dialog before it
        // The content of the clip does not matter; only its 4096-byte length is checked later
        // against the path the player receives.
        val clip = File(app.filesDir, "clip.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        val uri = Uri.fromFile(clip)
        // The registered 2000 ms duration is what reaches the trim screen's "duration" extra on
        // the next lines.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        share(Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri))
        val trim = nextScreen()
        assertEquals(2000L, trim.getLongExtra("duration", 0))
        val gallery = Robolectric.buildActivity(GalleryVideoActivity::class.java, trim).setup().get()
        tap(gallery.findViewById(R.id.btnPlainAction))
        val camera = postToBread(nextScreen())
        val play = camera.supportFragmentManager.findFragmentByTag("Play") as VideoMergeAndPlayFragment
        assertEquals(4096L, File(play.requireArguments().getString("path")!!).length())
        settle()
        // No link bitmap and an empty card show that the earlier link did not carry over to the
        // video share.
        assertEquals(null, play.sharedLinkBitmap)
        assertEquals(0, play.requireView().findViewById<ViewGroup>(R.id.sharedRichLinkPreview).childCount)
    }
}
