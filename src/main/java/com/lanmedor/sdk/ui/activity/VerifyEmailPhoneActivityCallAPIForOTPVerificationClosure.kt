/*
 * Handles the OTP verification response. On success it logs events, rewrites the phone or email in
 * the user JSON stored under user_object in shared preferences, then either navigates onward or
 * shows a verified dialog. On failure it logs the failure and tells the activity.
 */
package com.lanmedor.sdk.ui.activity

import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.UserModel
import com.google.gson.Gson

class VerifyEmailPhoneActivityCallAPIForOTPVerificationClosure(private val verifyActivity: VerifyEmailPhoneActivity) : ResponseListener {
    override fun onSuccess(response: String) {
        try {
            verifyActivity.sendEventLogs("OTP Verified")
            if(verifyActivity.isEmailChange)
                verifyActivity.sendEventLogs("Email Changed")
            else
                verifyActivity.sendEventLogs("Phone Number Changed")
            // Save Email and Phone to SharedPreferences
            val userDataStr = SharedPrefUtils.getStringPreference(verifyActivity, "user_object")
            // If the stored JSON is missing or invalid, the steps below throw and are caught, and
            // nothing is saved.
            val user = Gson().fromJson(userDataStr, UserModel::class.java)
            if(!verifyActivity.isEmailChange) {
                // Strips every non-digit, so " +1 (555) 010-2233 " becomes 15550102233.
                val phone = verifyActivity.phoneInput.trim().replace("\\D+".toRegex(), "")
                user.phone = phone
            } else {
                user.email = verifyActivity.emailInput
                // Only the email path sets a verified flag; the phone path sets none.
                user.isEmailVerified = true
            }
            val userNewDataStr = Gson().toJson(user)
            SharedPrefUtils.setStringPreference(verifyActivity, "user_object", userNewDataStr)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This sits outside the try, so the screen advances or the dialog shows even when saving
        // failed.
        if (verifyActivity.isFromOnboarding || verifyActivity.isFromSettings) {
            verifyActivity.goToNextScreen()
        } else {
            verifyActivity.displayEmailPhoneVerifiedDialog()
        }
    }

    override fun onFailure(error: String) {
        verifyActivity.sendEventLogs("OTP Verification Failed")
        verifyActivity.setOTPVerificationFailure()
    }

}
