package com.telbeza.lonestar

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.app.Activity
import com.lanmedor.lanmedor.AppStartTest
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start example, not part of the test suite: Robolectric is the host. The runner
 * registers the device stand-ins and starts the stand-in backend; the app starts from its manifest
 * (StandaloneApplication), then its launcher activity; this prints what the screen shows and
 * saves a screenshot to start-screen.png in the build folder (target/ unless -DbuildDir says).
 */
@RunWith(HostTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.resolveActivity(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0
        )!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launcher) as Class<Activity>).setup().get()
        val screen = activity.window.decorView
        runCatching { waitFor(20000) { AppStartTest.visibleTexts(screen).size > 3 } }
        println("The screen shows: " + AppStartTest.visibleTexts(screen).joinToString(" | "))

        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File(System.getProperty("buildDir") ?: "target", "start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }
}
