/*
 * Takes a new email or phone number, requests a code for it, then sends the entered code with the
 * same contact to be checked. The flags are getters on the launch intent, and the inputs are read
 * from the field at call time, so the verification closure sees current values.
 * displayEmailPhoneVerifiedDialog leads to goToNextScreen, which returns RESULT_OK; a bad code
 * shows a toast.
 */
package com.lanmedor.sdk.ui.activity

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import org.json.JSONObject

/**
 * A new email or phone number (isEmailChange), a code sent to it (users/contact/send_otp), the code
 * checked (users/contact/verify_otp) by VerifyEmailPhoneActivityCallAPIForOTPVerificationClosure,
 * which reads the inputs and flags and calls back.
 */
class VerifyEmailPhoneActivity : AppCompatActivity() {
    private lateinit var etEmailPhone: EditText
    /**
     * These flags are read from the intent on every access rather than cached in fields.
     */
    val isEmailChange: Boolean get() = intent.getBooleanExtra("isEmailChange", false)
    val isFromOnboarding: Boolean get() = intent.getBooleanExtra("isFromOnboarding", false)
    val isFromSettings: Boolean get() = intent.getBooleanExtra("isFromSettings", false)
    /**
     * Only the active input is non-empty: in email mode phoneInput is "", and the reverse in phone
     * mode. The email is trimmed, while the phone is passed as typed.
     */
    val emailInput: String get() = if (isEmailChange) etEmailPhone.text.toString().trim() else ""
    val phoneInput: String get() = if (isEmailChange) "" else etEmailPhone.text.toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_email_phone)
        etEmailPhone = findViewById(R.id.etEmailPhone)
        etEmailPhone.setHint(if (isEmailChange) R.string.new_email else R.string.new_phone)
        // Email mode combines the text class with the email variation, and phone mode uses the
        // phone keypad.
        etEmailPhone.inputType = if (isEmailChange) InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT else InputType.TYPE_CLASS_PHONE
        findViewById<View>(R.id.btnSendCode).setOnClickListener {
            BaseAPIService(this, "users/contact/send_otp", Utility.getRequestBody(contactJson().toString()), true, object : ResponseListener {
                override fun onSuccess(response: String) {
                    // The code-entry block appears only once the server accepts the send request;
                    // on failure the server's error text is shown as a toast.
                    findViewById<View>(R.id.llCode).visibility = View.VISIBLE
                }

                override fun onFailure(error: String) {
                    Utility.showToast(this@VerifyEmailPhoneActivity, error)
                }
            }, "POST", true)
        }
        findViewById<View>(R.id.btnVerify).setOnClickListener {
            // The verification body repeats the contact and adds the code, as {"email": <typed
            // email>, "otp": <trimmed code>} in email mode.
            val json = contactJson().put("otp", findViewById<EditText>(R.id.etOtp).text.toString().trim())
            BaseAPIService(this, "users/contact/verify_otp", Utility.getRequestBody(json.toString()), true,
                VerifyEmailPhoneActivityCallAPIForOTPVerificationClosure(this), "POST", true)
        }
    }

    /**
     * Exactly one of email or phone is sent, chosen by isEmailChange.
     */
    private fun contactJson(): JSONObject = if (isEmailChange) JSONObject().put("email", emailInput) else JSONObject().put("phone", phoneInput)

    /**
     * Every event from this screen records the screen as "verify_otp" and the target as "none".
     */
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
        // The dialog cannot be cancelled, so the user must press OK, which dismisses it and then
        // returns RESULT_OK through goToNextScreen.
        AlertDialog.Builder(this)
            .setMessage(if (isEmailChange) R.string.email_verified else R.string.phone_verified)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                goToNextScreen()
            }
            .show()
    }

    fun setOTPVerificationFailure() {
        Utility.showToast(this, getString(R.string.invalid_otp))
    }
}
