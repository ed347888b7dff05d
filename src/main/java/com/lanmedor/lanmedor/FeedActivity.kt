package com.lanmedor.lanmedor

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The SDK's full-screen feed, opened by GenuinSDK.loadSDK and by the app's launcher: hosts FeedFragment. */
class FeedActivity : AppCompatActivity() {
    /** The tab whose fragment plays; this screen has the one feed tab. */
    var currentIndex = 0

    fun shouldVideoPlay() = !isFinishing

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, FeedFragment()).commit()
        }
    }
}
