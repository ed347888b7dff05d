/*
 * Prefills two text fields from the launch extras. On Save it returns the trimmed edits to the
 * caller, together with the actionList it received, unchanged.
 */
package com.lanmedor.sdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.lanmedor.sdk.R
import com.lanmedor.sdk.data.model.ActionModel

/**
 * Edits a loop's name and description (started for result by LoopDetailsFragment with rtName,
 * rtDesc, isWelcomeLoop, actionList, communityType); "Save" returns name, desc and actionList.
 */
class EditRoundTableActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_round_table)
        val etName = findViewById<EditText>(R.id.etLoopName)
        val etDesc = findViewById<EditText>(R.id.etLoopDescription)
        etName.setText(intent.getStringExtra("rtName"))
        etDesc.setText(intent.getStringExtra("rtDesc"))
        findViewById<Button>(R.id.btnSave).setOnClickListener {
            @Suppress("DEPRECATION", "UNCHECKED_CAST")
            val actionList = intent.getSerializableExtra("actionList") as? ArrayList<ActionModel> ?: ArrayList()
            val data = Intent()
            // Trimming drops outer spaces: "  Book club " comes back as "Book club", and an
            // all-space entry comes back as "".
            data.putExtra("name", etName.text.toString().trim())
            data.putExtra("desc", etDesc.text.toString().trim())
            data.putExtra("actionList", actionList)
            // setResult has to come before finish so the caller receives RESULT_OK along with the
            // data.
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }
}
