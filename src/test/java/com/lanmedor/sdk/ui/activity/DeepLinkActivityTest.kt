/*
 * Opens DeepLinkActivity with web links and share intents, as the SDK would, against the shared
 * test backend. Each test checks which screen is started and with which extras. open builds the
 * activity and polls the application's started intents until one appears. link wraps a path on the
 * sample site in a VIEW intent. shownOver builds a profile screen from an intent and reads the
 * dialog it shows. Several tests store a user id before opening a link.
 */
package com.lanmedor.sdk.ui.activity

import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.lanmedor.lanmedor.GenuinSDK
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.data.model.BrandModel
import com.lanmedor.sdk.tap
import com.lanmedor.sdk.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File

/** DeepLinkActivity's routes as the SDK opens it (GenuinSDK.handleDeepLink / a share), against the stand-in. */
@RunWith(HostTestRunner::class)
class DeepLinkActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val site = "https://sample.example/"
    private fun pref(key: String) = SharedPrefUtils.getStringPreference(app, key)

    /** Opens DeepLinkActivity with [intent] and returns the screen it starts. */
    private fun open(intent: Intent): Intent {
        // The class is set on the given intent, so either a VIEW link or a bare share intent
        // reaches DeepLinkActivity.
        Robolectric.buildActivity(DeepLinkActivity::class.java, intent.setClass(app, DeepLinkActivity::class.java)).setup()
        // Routing may wait on backend answers, so peek polls without removing the intent.
        // nextStartedActivity then takes it off the queue, so the next open sees only its own
        // screen.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    private fun link(path: String) = open(Intent(Intent.ACTION_VIEW, Uri.parse(site + path)))

    /** Opens the profile [intent] and returns the texts of the dialog shown over it (title, message, button). */
    private fun shownOver(profile: Intent): Pair<Dialog, List<String>> {
        Robolectric.buildActivity(ViewProfileActivity::class.java, profile).setup()
        // No wait comes before reading the latest dialog, so the profile must show its prompt
        // during setup from the extras it was started with.
        val dialog = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
        // Returns the title, the message and the button text in that order, which the assertions
        // compare as lists.
        return dialog to listOf(R.id.dialog_title, R.id.dialog_message, R.id.btnOkay).map { dialog.findViewById<TextView>(it).text.toString() }
    }

    @Before @After   // the SDK keeps its preferences in a static across tests: start and leave as a guest
    fun guest() = listOf("genu_user", "gn-access-token", "device_token", "device_uuid", "nick_name", "user_object").forEach { SharedPrefUtils.setStringPreference(app, it, "") }

    @Test
    fun tokenLinkLogsTheUserInWhileTheLinkOpens() {
        // The screen opens first and the access token is stored at once. The user id and device
        // uuid arrive later from backend calls, hence the wait below.
        val screen = link("community/trails?token=sso-alex")
        assertEquals(CommunityDetailsActivity::class.java.name, screen.component!!.className)
        assertEquals("sso-alex", pref("gn-access-token"))
        waitFor { pref("genu_user") == "u1" && pref("device_uuid").isNotEmpty() }   // mini profile, then the device
        assertEquals("alex", pref("nick_name"))
        assertTrue(SharedPrefUtils.getBoolPreference(app, "login"))
    }

    @Test
    fun shortAndContentLinksOpenTheirScreensWithTheIds() {
        // Uses the path as the assertion message, so a failure names the link that routed wrongly.
        fun check(path: String, screen: Class<*>, vararg ids: Pair<String, String>) {
            val i = link(path)
            assertEquals(path, screen.name, i.component!!.className)
            ids.forEach { (k, v) -> assertEquals(path, v, i.getStringExtra(k)) }
        }
        check("dlk/d2", LoopDetailsActivity::class.java, "chat_id" to "c1")   // links/d2 -> loop/soups
        check("community/kitchen", CommunityDetailsActivity::class.java, "community_id" to "m1")
        check("loop/soups", LoopDetailsActivity::class.java, "chat_id" to "c1")
        check("group/bread", LoopDetailsActivity::class.java, "chat_id" to "c2")
        // Video links carry two extras, the loop and the message, under camel-case keys, unlike
        // chat_id and community_id above.
        check("video/v3", FeedLoopActivity::class.java, "chatId" to "c2", "messageId" to "v3")
        check("profile/bea", ViewProfileActivity::class.java, "userId" to "u2")
        // A brand link goes to the profile screen flagged as a brand, with the whole BrandModel
        // passed as a serializable extra.
        val brand = link("brand/sample")
        assertEquals(ViewProfileActivity::class.java.name, brand.component!!.className)
        assertTrue(brand.getBooleanExtra("isBrand", false))
        assertEquals(1, (brand.getSerializableExtra("brand") as BrandModel).getBrandId())
        // The brand page is then built from that intent. Its header fills in only after the
        // brand's request completes, hence the wait.
        val page = Robolectric.buildActivity(ViewProfileActivity::class.java, brand).setup().get()
        waitFor { page.findViewById<TextView>(R.id.tvFeedHeader)?.text?.isNotEmpty() == true }
        assertEquals("Sample Brand's posts", page.findViewById<TextView>(R.id.tvFeedHeader).text.toString())
    }

    @Test
    fun communityBuilderInviteIsAcceptedOnceThenReportsItsError() {
        // The invite below names u3 as the invited user, so storing u3 makes the signed-in user
        // the invited one.
        SharedPrefUtils.setStringPreference(app, "genu_user", "u3")
        val invite = "brand/sample?action=invite&source_id=i1&invited_user_id=u3"
        val accepted = link(invite)
        assertEquals(ViewProfileActivity::class.java.name, accepted.component!!.className)
        val (prompt, texts) = shownOver(accepted)
        assertEquals(listOf("You are now a community builder", "Start a community for Sample Brand and grow it with its fans.", "Create community"), texts)
        // The prompt's button leads on to community creation, which is the next started activity.
        tap(prompt.findViewById(R.id.btnOkay))
        assertEquals(CreateCommunityActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val again = link(invite)   // the stand-in remembers the acceptance: 5246
        assertEquals(ViewProfileActivity::class.java.name, again.component!!.className)
        // The same invite used again still lands on the profile, but the dialog now reports it as
        // invalid.
        assertEquals(listOf("Invalid invite", "This invite is not valid for Sample Brand.", "OK"), shownOver(again).second)
    }

    @Test
    fun inviteForAnotherAccountAsksWhichAndContinuesAsTheSignedInUser() {
        // ssoLogin answers through its callback; ok stays null until then, so the wait covers the
        // whole login.
        var ok: Boolean? = null
        GenuinSDK.ssoLogin(app, "sso-alex") { ok = it }
        waitFor { ok != null }
        // This invite names u3 while a different user is signed in, so an account-choice sheet
        // appears instead of a started screen.
        val invite = Intent(Intent.ACTION_VIEW, Uri.parse(site + "brand/sample?action=invite&source_id=i3&invited_user_id=u3"))
        Robolectric.buildActivity(DeepLinkActivity::class.java, invite.setClass(app, DeepLinkActivity::class.java)).setup()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.cvContinue) != null }
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("Continue as @alex", sheet.findViewById<TextView>(R.id.tvContinueText).text.toString())
        tap(sheet.findViewById(R.id.cvContinue))
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val profile = shadowOf(app).nextStartedActivity
        assertEquals(ViewProfileActivity::class.java.name, profile.component!!.className)
        // Continuing as the signed-in user opens the profile with the extra that asks it to show
        // the create-community prompt.
        assertTrue(profile.getBooleanExtra("shouldShowCreateCommunityPrompt", false))
    }

    @Test
    fun videoSharedFromAnotherAppIsDownloadedMergedAndOpenedInTheGallery() {
        SharedPrefUtils.setStringPreference(app, "genu_user", "u1")
        // A share from another app has no data URI: the type extra marks it as external, and
        // sharedUrl is the page to fetch.
        val share = Intent().putExtra("type", "is_from_external_app").putExtra("sharedUrl", "https://clips.example/v/42")
        Robolectric.buildActivity(DeepLinkActivity::class.java, share.setClass(app, DeepLinkActivity::class.java)).setup()
        val dir = app.getExternalFilesDir("merge_video")!!
        // The merged file ends in -merge.mp4. The same name without -merge is the downloaded
        // source, which the last assertion checks is not empty.
        fun merged() = dir.listFiles()?.firstOrNull { it.name.endsWith("-merge.mp4") }
        // The download and the merge run off the main thread and take longer, so the timeout is
        // doubled.
        waitFor(30000) { merged() != null }
        // The device reads the duration from the file; Robolectric's retriever is told it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(merged())),
            MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        // The gallery start is awaited only after the duration is registered, so the duration read
        // finds the value.
        waitFor(30000) { shadowOf(app).peekNextStartedActivity() != null }
        val gallery = shadowOf(app).nextStartedActivity
        assertEquals(GalleryVideoActivity::class.java.name, gallery.component!!.className)
        assertTrue(gallery.getBooleanExtra("is_from_external_app", false))
        // Equal lengths show that the gallery was given the merged file's path.
        assertEquals(merged()!!.length(), File(gallery.getStringExtra("path")!!).length())
        assertTrue(File(dir, merged()!!.name.replace("-merge", "")).length() > 0)
    }
}
