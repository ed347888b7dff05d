/*
 * Shows the stored user's contact details and birthday. Each row launches its editor through one
 * shared result launcher, and a RESULT_OK re-reads the saved user so the rows show the new value.
 * Log out issues a DELETE whose listener ends the screen through onLogoutComplete.
 */
package com.lanmedor.sdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.data.model.UserModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService

/**
 * The app's account settings (opened from the profile popup): the stored user's email, phone and
 * birthday rows open their edit screens and show the result; Log out sends users/logout, whose
 * listener (SettingsLogoutListener; SettingsLogoutCallback is the same) calls [onLogoutComplete].
 */
class SettingsAccountActivity : AppCompatActivity() {
    /**
     * Registered as a property initializer, before onCreate, as the Activity Result API requires.
     * The three editors share it because each needs only a refresh on success, and any other
     * result code leaves the rows unchanged.
     */
    private val editLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) showUser()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_account)
        showUser()
        findViewById<TextView>(R.id.tvEmailRow).setOnClickListener { editContact(true) }
        findViewById<TextView>(R.id.tvPhoneRow).setOnClickListener { editContact(false) }
        findViewById<TextView>(R.id.tvBirthdayRow).setOnClickListener {
            editLauncher.launch(Intent(this, EditBirthdateActivity::class.java))
        }
        findViewById<TextView>(R.id.tvLogout).setOnClickListener {
            BaseAPIService(this, "users/logout", null, true, SettingsLogoutListener(this), "DELETE", true)
        }
    }

    /**
     * Email and phone both open VerifyEmailPhoneActivity, and isEmailChange picks which one; the
     * phone row passes false.
     */
    private fun editContact(isEmailChange: Boolean) {
        editLauncher.launch(Intent(this, VerifyEmailPhoneActivity::class.java)
            .putExtra("isFromSettings", true).putExtra("isEmailChange", isEmailChange))
    }

    private fun showUser() {
        // Gson returns null for a missing preference, so a blank UserModel is shown, and null
        // fields print as empty text.
        val user = Gson().fromJson(SharedPrefUtils.getStringPreference(this, "user_object"), UserModel::class.java) ?: UserModel()
        findViewById<TextView>(R.id.tvEmailRow).text = getString(R.string.email_row, user.email.orEmpty())
        findViewById<TextView>(R.id.tvPhoneRow).text = getString(R.string.phone_row, user.phone.orEmpty())
        findViewById<TextView>(R.id.tvBirthdayRow).text = getString(R.string.birthday_row, user.birthday.orEmpty())
    }

    fun onLogoutComplete() {
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }
}
