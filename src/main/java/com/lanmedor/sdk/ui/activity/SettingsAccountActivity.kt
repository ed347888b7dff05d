package com.lanmedor.sdk.ui.activity

import androidx.appcompat.app.AppCompatActivity
import com.lanmedor.sdk.R

/** Account settings screen; its logout listeners (SettingsLogoutCallback/Listener) call [onLogoutComplete]. */
class SettingsAccountActivity : AppCompatActivity() {

    fun onLogoutComplete() {
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }
}
