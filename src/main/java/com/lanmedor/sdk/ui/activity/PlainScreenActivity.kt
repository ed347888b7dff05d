package com.lanmedor.sdk.ui.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lanmedor.sdk.R

/**
 * The SDK screens that the code starts but whose features lie outside this code base: each shows
 * its title and the extras it was started with (layout screen_plain).
 */
abstract class PlainScreenActivity(private val screenTitle: String) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_plain)
        findViewById<TextView>(R.id.tvPlainTitle).text = screenTitle
        findViewById<TextView>(R.id.tvPlainInfo).text = describeExtras(intent.extras)
    }

    companion object {
        /** One "key: value" line per extra, sorted by key. */
        fun describeExtras(extras: Bundle?): String {
            if (extras == null || extras.isEmpty) return ""
            return extras.keySet().sorted().joinToString("\n") { key ->
                @Suppress("DEPRECATION")
                "$key: ${extras.get(key)}"
            }
        }
    }
}
