/*
 * Checks the post screen from the add-link step through posting. The test logs alex in, sets the
 * camera's chatId and loopName, and adds a VideoPostFragment tagged "Post". It sends the
 * AddPostLinkActivity request by hand and feeds that activity's result back to the camera. After
 * Post, it reads alex's feed straight from the backend to find the link, then deletes that post.
 */
package com.lanmedor.sdk.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.lanmedor.lanmedor.GenuinSDK
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.R
import com.lanmedor.sdk.tap
import com.lanmedor.sdk.ui.activity.AddPostLinkActivity
import com.lanmedor.sdk.ui.activity.CameraNewActivity
import com.lanmedor.sdk.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** The post screen after post-to's Next: a link added with its preview, then sent with the post. */
@RunWith(HostTestRunner::class)
class VideoPostFragmentTest {
    private val app: Context = ApplicationProvider.getApplicationContext()

    /**
     * Calls the backend directly with the header x-user-id u1, outside the app's client, and
     * parses the whole body as JSON; an error status makes inputStream throw and fails the test.
     */
    private fun asAlex(path: String, method: String = "GET"): JSONObject {
        val c = URL("${HostTestRunner.backendUrl}/api/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("x-user-id", "u1")
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    @Test
    fun aLinkPreviewedAndPosted() {
        var done = false
        GenuinSDK.ssoLogin(app, "sso-alex") { done = it }
        waitFor { done }
        val intent = Intent(app, CameraNewActivity::class.java).putExtra("goToAI", false).putExtra("compressVideoFilePath", "/tmp/clip.mp4")
        val camera = Robolectric.buildActivity(CameraNewActivity::class.java, intent).setup().get()
        camera.chatId = "c2"   // Bread picked, as post-to's Next leaves it
        camera.loopName = "Bread"
        camera.videoPostFragment = VideoPostFragment()
        // commit runs later, on the main looper, so the fragment's loop name is polled for below.
        camera.supportFragmentManager.beginTransaction().add(R.id.content, camera.videoPostFragment!!, "Post").addToBackStack("Post").commit()
        waitFor { camera.findViewById<TextView>(R.id.tvPostLoopName)?.text == "Bread" }

        tap(camera.findViewById(R.id.tvAddLink))
        // The request intent is kept so the same one can be passed back to receiveResult, which
        // matches a result to the request that asked for it.
        val request = shadowOf(camera).nextStartedActivityForResult.intent
        val addLink = Robolectric.buildActivity(AddPostLinkActivity::class.java, request).setup().get()
        val url = "${HostTestRunner.backendUrl}/loop/soups"
        addLink.findViewById<EditText>(R.id.etLink).setText(url)
        waitFor { addLink.previewTitleView!!.isShown }   // the page's Open Graph tags
        assertEquals("Soups", addLink.previewTitleView!!.text.toString())
        assertEquals("Warm #soup", addLink.previewDescriptionView!!.text.toString())
        assertEquals(true, addLink.previewImageView!!.isShown)
        tap(addLink.findViewById(R.id.btnDone))
        assertEquals(Activity.RESULT_OK, shadowOf(addLink).resultCode)
        // Robolectric does not deliver the result by itself; this hands the link activity's result
        // intent to the camera, which shows the link in tvAddLink.
        shadowOf(camera).receiveResult(request, Activity.RESULT_OK, shadowOf(addLink).resultIntent)
        assertEquals(url, camera.findViewById<TextView>(R.id.tvAddLink).text.toString())

        tap(camera.findViewById(R.id.btnPost))
        // The camera finishing marks the post as sent.
        waitFor { camera.isFinishing }
        // The first item of the feed is taken to be the post just made.
        val post = asAlex("profile/feed?user_id=u1").getJSONObject("data").getJSONArray("feeds").getJSONObject(0).getJSONObject("video")
        assertEquals(url, post.getString("link"))   // what the feed's link button opens
        // The DELETE uses the message_id read from that feed item.
        asAlex("conversation/video?chat_id=c2&videoId=${post.getString("message_id")}", "DELETE")   // other tests' feeds stay as they were
    }
}
