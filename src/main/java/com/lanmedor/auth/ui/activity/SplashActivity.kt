package com.lanmedor.auth.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanmedor.lanmedor.GenuinSDK
import com.lanmedor.sdk.common.Constants
import com.lanmedor.sdk.ui.activity.DeepLinkActivity

/**
 * The app's entry screen. Marks the app as open; a deep link or notification that started the app
 * (data or extras, as DeepLinkActivity hands them over) goes on to DeepLinkActivity, otherwise
 * the feed opens.
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Constants.IS_APP_OPEN = true
        if (intent?.data != null || intent?.extras?.isEmpty == false) {
            val deepLinkIntent = Intent(this, DeepLinkActivity::class.java)
            deepLinkIntent.data = intent.data
            intent.extras?.let { deepLinkIntent.putExtras(it) }
            startActivity(deepLinkIntent)
        } else {
            GenuinSDK.loadSDK(this)
        }
        finish()
    }
}
