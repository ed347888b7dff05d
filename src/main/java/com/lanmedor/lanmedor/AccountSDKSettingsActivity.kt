package com.lanmedor.lanmedor

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lanmedor.sdk.R
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService

/**
 * SDK account-settings screen (opened from the profile popup): Log out sends users/logout; after it
 * its closure (AccountSDKSettingsActivityCallApiLogoutClosure) leaves it.
 */
class AccountSDKSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_sdk_settings)
        findViewById<View>(R.id.tvLogout).setOnClickListener {
            BaseAPIService(this, "users/logout", null, true, AccountSDKSettingsActivityCallApiLogoutClosure(this), "DELETE", true)
        }
    }

    fun backManage() {
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }
}
