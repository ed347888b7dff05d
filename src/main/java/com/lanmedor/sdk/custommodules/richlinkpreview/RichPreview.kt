package com.lanmedor.sdk.custommodules.richlinkpreview

import android.os.Handler
import android.os.Looper
import java.net.URL

/**
 * Reads the preview of the first link in a text: the page's Open Graph title, description and
 * image ([MetaData]), given to [responseListener] on the main thread.
 */
class RichPreview(private val responseListener: ResponseListener) {

    fun getPreview(text: String) {
        val link = Regex("https?://\\S+").find(text)?.value ?: text
        Thread {
            val result = try {
                val html = URL(link).openStream().bufferedReader().use { it.readText() }
                val tags = Regex("<meta\\s[^>]*>", RegexOption.IGNORE_CASE).findAll(html).map { meta ->
                    Regex("([\\w:-]+)\\s*=\\s*\"([^\"]*)\"").findAll(meta.value).associate { it.groupValues[1].lowercase() to it.groupValues[2] }
                }.toList()
                fun og(name: String) = tags.firstOrNull { it["property"] == "og:$name" || it["name"] == "og:$name" }?.get("content") ?: ""
                MetaData(og("title"), og("description"), og("image"), link)
            } catch (e: Exception) {
                e
            }
            Handler(Looper.getMainLooper()).post {
                if (result is MetaData) responseListener.onData(result) else responseListener.onError(result as Exception)
            }
        }.start()
    }
}
