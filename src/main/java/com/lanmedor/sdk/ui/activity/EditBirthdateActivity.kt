package com.lanmedor.sdk.ui.activity

import androidx.appcompat.app.AppCompatActivity
import com.lanmedor.sdk.R

/** Edit-birthdate screen; EditBirthdateActivityCallApiToUpdateBirthdateClosure saves [birthdate] and calls [manageBack]. */
class EditBirthdateActivity : AppCompatActivity() {
    var birthdate: String? = null

    fun manageBack() {
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }
}
