package com.lanmedor.sdk.ui.activity

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.Utility

/**
 * OTP verification of a changed email or phone (or of onboarding); its closure
 * VerifyEmailPhoneActivityCallAPIForOTPVerificationClosure reads the inputs and flags and calls back.
 */
class VerifyEmailPhoneActivity : AppCompatActivity() {
    val isEmailChange: Boolean get() = intent.getBooleanExtra("isEmailChange", false)
    val isFromOnboarding: Boolean get() = intent.getBooleanExtra("isFromOnboarding", false)
    val isFromSettings: Boolean get() = intent.getBooleanExtra("isFromSettings", false)
    val emailInput: String get() = intent.getStringExtra("email") ?: ""
    val phoneInput: String get() = intent.getStringExtra("phone") ?: ""

    fun sendEventLogs(eventName: String) {
        val map = HashMap<String?, Any?>()
        map["event_record_screen"] = "verify_otp"
        map["event_target_screen"] = "none"
        GenuInApplication.getInstance().sendEventLogs(eventName, map)
    }

    /** Verified from onboarding or settings: back to the caller with RESULT_OK. */
    fun goToNextScreen() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    fun displayEmailPhoneVerifiedDialog() {
        AlertDialog.Builder(this)
            .setMessage(if (isEmailChange) "Your email has been verified." else "Your phone number has been verified.")
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                goToNextScreen()
            }
            .show()
    }

    fun setOTPVerificationFailure() {
        Utility.showToast(this, "Invalid code. Please try again.")
    }
}
