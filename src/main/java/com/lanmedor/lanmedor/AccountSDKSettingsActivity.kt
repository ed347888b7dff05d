package com.lanmedor.lanmedor

import androidx.appcompat.app.AppCompatActivity
import com.lanmedor.sdk.R

/** SDK account-settings screen; after logout its closure (AccountSDKSettingsActivityCallApiLogoutClosure) leaves it. */
class AccountSDKSettingsActivity : AppCompatActivity() {

    fun backManage() {
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }
}
