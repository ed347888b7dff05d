/*
 * Takes a date from a picker and PATCHes it to the profile endpoint. The birthdate field keeps the
 * sent string so the response closure can store it after success, and manageBack closes the
 * screen.
 */
package com.lanmedor.sdk.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import androidx.appcompat.app.AppCompatActivity
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import org.json.JSONObject
import java.util.Locale

/**
 * Edit-birthdate screen: a date and Save, which sends it (yyyy-MM-dd) through users/update_user_profile;
 * EditBirthdateActivityCallApiToUpdateBirthdateClosure saves [birthdate] and calls [manageBack].
 */
class EditBirthdateActivity : AppCompatActivity() {
    var birthdate: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_birthdate)
        val picker = findViewById<DatePicker>(R.id.dpBirthdate)
        findViewById<View>(R.id.btnSave).setOnClickListener {
            // DatePicker months are zero-based, hence +1: picking 5 March 1990 gives month 2 and
            // formats as "1990-03-05". Locale.US keeps the digits ASCII whatever the device locale
            // is.
            birthdate = String.format(Locale.US, "%04d-%02d-%02d", picker.year, picker.month + 1, picker.dayOfMonth)
            // The body sent is {"user":{"birthday":"1990-03-05"}}.
            val body = JSONObject().put("user", JSONObject().put("birthday", birthdate))
            BaseAPIService(this, "users/update_user_profile", Utility.getRequestBody(body.toString()), true,
                EditBirthdateActivityCallApiToUpdateBirthdateClosure(this), "PATCH", true)
        }
    }

    fun manageBack() {
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }
}
