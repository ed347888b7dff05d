/*
 * Checks the app's start under HostTestRunner: the manifest's launcher resolves to FeedActivity
 * and the feed shows its first tab and first video, and an empty brand API key makes the feed show
 * a toast instead. visibleTexts collects what a user could read on screen and is shared with the
 * other feed tests.
 */
package com.lanmedor.lanmedor

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.waitFor
import com.telbeza.lonestar.StandaloneApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(HostTestRunner::class)
class AppStartTest {

    @Test
    fun launcherOpensTheFeedOnTheFirstVideoOfTheFirstTab() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is StandaloneApplication)
        // Resolves the same intent a launcher sends (MAIN plus LAUNCHER in this package), so the
        // assertion reads the manifest rather than trusting a class name.
        val launcher = app.packageManager.resolveActivity(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0
        )!!.activityInfo.name
        assertEquals(FeedActivity::class.java.name, launcher)

        val activity = Robolectric.buildActivity(FeedActivity::class.java).setup().get()
        // Polls until the first video's creator handle is on screen, as loading is asynchronous.
        waitFor { "@alex" in visibleTexts(activity.window.decorView) }
        // the brand's first tab, and the first video's loop with its community
        assertTrue(visibleTexts(activity.window.decorView).containsAll(listOf("Popular", "Kitchen", "Bread")))
    }

    @Test
    fun withoutAnApiKeyTheFeedSaysSo() {
        // An empty key is set before the activity is built, so the feed reads it on start.
        SDKSettings.brandApiKey = ""
        Robolectric.buildActivity(FeedActivity::class.java).setup()
        assertEquals("API Key is missing", ShadowToast.getTextOfLatestToast())
    }

    companion object {
        /**
         * Walks the tree depth-first in child order, appending each shown, non-blank TextView's
         * text to out; isShown also checks ancestors, so text in a hidden container is left out.
         */
        fun visibleTexts(view: View, out: MutableList<String> = ArrayList()): List<String> {
            if (view is TextView && view.isShown && view.text.isNotBlank()) out.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) visibleTexts(view.getChildAt(i), out)
            return out
        }
    }
}
