/*
 * Signs in through GenuinSDK.ssoLogin before each test and builds SettingsAccountActivity. A row
 * tap then launches a child screen for result; the test builds that screen by hand, fills it in,
 * and hands its RESULT_OK back to the settings. Each change is checked in three places: the user
 * JSON stored under "user_object", the backend's mini_profile, and the row's text. open() only
 * peeks at the started intent, and backToSettings() later consumes the same one, so the two must
 * run in that order for each screen.
 */
package com.lanmedor.sdk.ui.activity

import android.app.Activity
import android.content.Context
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.lanmedor.lanmedor.GenuinSDK
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.data.model.UserModel
import com.lanmedor.sdk.tap
import com.lanmedor.sdk.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** The account settings' email and birthday rows, each through its edit screen, against the stand-in. */
@RunWith(HostTestRunner::class)
class SettingsAccountActivityTest {
    private val app: Context = ApplicationProvider.getApplicationContext()
    private lateinit var settings: SettingsAccountActivity

    @Before
    fun signedInAsEve() {
        // ssoLogin reports through a callback; waiting on this flag keeps the settings from being
        // built before the signed-in user is stored, which would leave the rows empty.
        var done = false
        GenuinSDK.ssoLogin(app, "sso-eve") { done = it }
        waitFor { done }
        settings = Robolectric.buildActivity(SettingsAccountActivity::class.java).setup().get()
    }

    private fun row(id: Int) = settings.findViewById<TextView>(id)

    /** Taps a row of the settings and starts the screen it opens. */
    private fun <T : Activity> open(rowId: Int, screen: Class<T>): T {
        tap(row(rowId))
        // Peeking leaves the intent queued, so backToSettings can still take it with
        // nextStartedActivityForResult to address the result.
        val intent = shadowOf(settings).peekNextStartedActivityForResult().intent
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** The screen finished with RESULT_OK: its result goes back to the settings. */
    private fun backToSettings(screen: Activity) {
        waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Robolectric does not route a finished child's result to its caller, so the settings'
        // onActivityResult is driven here with the original request intent and RESULT_OK.
        shadowOf(settings).receiveResult(shadowOf(settings).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
    }

    /**
     * Parsed afresh on each call, so every assertion sees the preference as it stands at that
     * moment, not a cached user.
     */
    private fun stored() = Gson().fromJson(SharedPrefUtils.getStringPreference(app, "user_object"), UserModel::class.java)
    /**
     * The x-user-id header picks which user's profile the backend returns; only its "data" object
     * is kept.
     */
    private fun onServer(): JSONObject = JSONObject(URL("${HostTestRunner.backendUrl}/api/users/mini_profile").openConnection()
        .apply { setRequestProperty("x-user-id", "u5") }.getInputStream().bufferedReader().readText()).getJSONObject("data")

    @Test
    fun aNewEmailWithAWrongThenTheRightCode() {
        assertEquals("Email: eve@example.com", row(R.id.tvEmailRow).text.toString())
        val verify = open(R.id.tvEmailRow, VerifyEmailPhoneActivity::class.java)
        verify.findViewById<EditText>(R.id.etEmailPhone).setText("eve.new@example.com")
        tap(verify.findViewById(R.id.btnSendCode))
        waitFor { verify.findViewById<EditText>(R.id.etOtp).isShown }
        val code = verify.findViewById<EditText>(R.id.etOtp)
        code.setText("1234")
        tap(verify.findViewById(R.id.btnVerify))
        // A wrong code leaves the screen open with the invalid_otp toast, and the next line checks
        // that nothing was stored yet.
        waitFor { ShadowToast.getTextOfLatestToast() == verify.getString(R.string.invalid_otp) }
        assertEquals("eve@example.com", stored().email)
        code.setText("5555")   // the stand-in's code for Eve
        tap(verify.findViewById(R.id.btnVerify))
        backToSettings(verify)
        assertEquals("eve.new@example.com", stored().email)
        assertEquals("eve.new@example.com", onServer().getString("email"))
        assertEquals("Email: eve.new@example.com", row(R.id.tvEmailRow).text.toString())
    }

    @Test
    fun aBirthdateSaved() {
        val edit = open(R.id.tvBirthdayRow, EditBirthdateActivity::class.java)
        // DatePicker months count from zero, so month 4 is May and the saved value reads
        // 1990-05-17.
        edit.findViewById<DatePicker>(R.id.dpBirthdate).updateDate(1990, 4, 17)
        tap(edit.findViewById(R.id.btnSave))
        backToSettings(edit)
        assertEquals("1990-05-17", stored().birthday)
        assertEquals("1990-05-17", onServer().getString("birthday"))
        assertEquals("Birthday: 1990-05-17", row(R.id.tvBirthdayRow).text.toString())
    }
}
