/*
 * Reads every phone number from the device contacts on an IO coroutine and posts them as one JSON
 * body to users/contacts/sync, through the single instance from getInstance. The request is made
 * back on the main thread, where syncCall is read and replaced, so a newer sync cancels one still
 * running. Nothing is sent without READ_CONTACTS or when no contact has a number.
 */
package com.lanmedor.sdk.data.viewmodel

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.ContactsContract
import androidx.core.content.ContextCompat
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** Sends the phone's contacts (name + number) to the server, when the user allowed reading them. */
class ContactViewModel private constructor() {
    private var syncCall: BaseAPIService? = null

    fun syncContactsAPI(context: Context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return
        val appContext = context.applicationContext ?: context
        // The scope isn't tied to any screen; appContext is the application context where one
        // exists, so the coroutine keeps no Activity.
        CoroutineScope(Dispatchers.IO).launch {
            val contacts = readContacts(appContext)
            if (contacts.length() == 0) return@launch
            val body = JSONObject().put("contacts", contacts)
            withContext(Dispatchers.Main) {
                syncCall?.cancelCall()
                syncCall = BaseAPIService(appContext, "users/contacts/sync", Utility.getRequestBody(body.toString()), true,
                    object : ResponseListener {
                        override fun onSuccess(response: String) {}

                        override fun onFailure(error: String) {
                            Utility.printErrorLog("contacts sync: $error")
                        }
                    }, "POST", false)
            }
        }
    }

    private fun readContacts(context: Context): JSONArray {
        val contacts = JSONArray()
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
        )
        try {
            context.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    // A row with no number is skipped and a missing name is sent as an empty
                    // string; a contact with two numbers gives two entries, one per phone row.
                    val number = cursor.getString(1) ?: continue
                    contacts.put(JSONObject().put("name", cursor.getString(0) ?: "").put("phone", number))
                }
            }
        } catch (e: Exception) {
            // A failing query is logged and the entries read before it are still returned, so a
            // partial list can be sent.
            Utility.showLogException(e)
        }
        return contacts
    }

    companion object {
        private val shared by lazy { ContactViewModel() }

        @JvmStatic
        fun getInstance(): ContactViewModel = shared
    }
}
