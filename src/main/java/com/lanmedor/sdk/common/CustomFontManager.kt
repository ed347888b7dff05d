package com.lanmedor.sdk.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.lanmedor.lanmedor.SDKSettings
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.Executors
import kotlin.reflect.KMutableProperty0

/**
 * Downloads the brand fonts whose SDKSettings names are URLs into app storage and points the
 * matching SDKSettings font file at the local copy; bundled font names are left as they are.
 * Calls onComplete on the main thread when done.
 */
object CustomFontManager {

    fun downloadFonts(context: Context, onComplete: () -> Unit) {
        val fonts: List<Pair<String, KMutableProperty0<String>>> = listOf(
            SDKSettings.fontBold to SDKSettings::fontBoldFile,
            SDKSettings.fontDemiBold to SDKSettings::fontDemiBoldFile,
            SDKSettings.fontMedium to SDKSettings::fontMediumFile,
            SDKSettings.fontRegular to SDKSettings::fontRegularFile,
            SDKSettings.fontBoldItalic to SDKSettings::fontBoldItalicFile,
            SDKSettings.fontDemiBoldItalic to SDKSettings::fontDemiBoldItalicFile,
            SDKSettings.fontHeavyItalic to SDKSettings::fontHeavyItalicFile
        ).filter { it.first.startsWith("http://") || it.first.startsWith("https://") }
        val dir = File(context.filesDir, "fonts")
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val client = OkHttpClient()
            for ((url, target) in fonts) {
                try {
                    val file = File(dir, url.substringAfterLast('/').substringBefore('?'))
                    if (!file.exists()) {
                        dir.mkdirs()
                        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                            val body = response.body
                            if (response.isSuccessful && body != null) {
                                val part = File(dir, file.name + ".part")
                                part.outputStream().use { body.byteStream().copyTo(it) }
                                part.renameTo(file)
                            }
                        }
                    }
                    if (file.exists()) target.set(file.absolutePath)
                } catch (e: Exception) {
                    Utility.showLogException(e)
                }
            }
            Handler(Looper.getMainLooper()).post { onComplete() }
        }
        executor.shutdown()
    }
}
