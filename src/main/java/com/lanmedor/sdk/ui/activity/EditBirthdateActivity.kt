package com.lanmedor.sdk.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.data.model.UserModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import org.json.JSONObject

/**
 * Edit-birthdate screen: a date (the stored birthday, yyyy-MM-dd, to start with) and Save, which sends
 * users/update_user_profile; EditBirthdateActivityCallApiToUpdateBirthdateClosure saves [birthdate] and calls [manageBack].
 */
class EditBirthdateActivity : AppCompatActivity() {
    var birthdate: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_birthdate)
        val picker = findViewById<DatePicker>(R.id.dpBirthdate)
        val stored = Gson().fromJson(SharedPrefUtils.getStringPreference(this, "user_object"), UserModel::class.java)?.birthday
        stored?.split("-")?.mapNotNull { it.toIntOrNull() }?.takeIf { it.size == 3 }?.let { picker.updateDate(it[0], it[1] - 1, it[2]) }
        findViewById<View>(R.id.btnSave).setOnClickListener {
            birthdate = String.format("%04d-%02d-%02d", picker.year, picker.month + 1, picker.dayOfMonth)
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
