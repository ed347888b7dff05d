package com.lanmedor.sdk.custommodules.richlinkpreview

import android.os.Handler
import android.os.Looper
import org.jsoup.Jsoup

/**
 * Fetches a page off the main thread and hands its Open-Graph data (og:title, og:description, og:image;
 * else the page's title and description) to [listener] on the main thread.
 */
class RichPreview(private val listener: ResponseListener) {
    /** [text]: a URL, or a text whose first link is read. */
    fun getPreview(text: String) {
        val url = firstLink(text) ?: text
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val page = Jsoup.connect(url).get()
                fun meta(key: String, attr: String = "content") = page.select("meta[property=$key], meta[name=$key]").attr(attr)
                val data = MetaData(meta("og:title").ifEmpty { page.title() }, meta("og:description").ifEmpty { meta("description") },
                    meta("og:image", "abs:content"), url)
                main.post { listener.onData(data) }
            } catch (e: Exception) {
                main.post { listener.onError(e) }
            }
        }.start()
    }

    companion object {
        /** The first link (http or https) of [text], if it has one. */
        fun firstLink(text: String): String? = Regex("https?://\\S+").find(text)?.value
    }
}
