/*
 * Exercises BaseAPIService through a small listener, Answer, which records whichever of onSuccess
 * or onFailure fires. Each request starts from the constructor call alone. await then idles the
 * main looper until one callback has set a field. The tests cover a GET with a parameter map, a
 * POST whose auth depends on the stored user, and three error shapes: a JSON message, a bare
 * status code and a raw error body.
 */
package com.lanmedor.sdk.data.remote.webservices

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lanmedor.sdk.HostTestRunner
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** BaseAPIService against the stand-in backend: a GET, an authorised POST, and the error forms the listeners parse. */
@RunWith(HostTestRunner::class)
class BaseAPIServiceTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Both fields start null and are never reset, so each request needs its own Answer. The caller
     * decides from which field is set whether the call succeeded.
     */
    private class Answer : ResponseListener {
        var ok: String? = null
        var error: String? = null
        override fun onSuccess(response: String) { ok = response }
        override fun onFailure(error: String) { this.error = error }
        fun await(): Answer = also { waitFor { ok != null || error != null } }
    }

    @Test
    fun getDataSendsParamsAsQueryAndGivesTheBody() {
        val answer = Answer()
        // A GET_DATA call with a parameter map. The body handed to onSuccess is the backend's
        // whole JSON, whose data object holds brand 1.
        BaseAPIService(context, "brand/detail", false, hashMapOf("api_key" to "YOUR_GENUIN_API_KEY"),
            answer, "GET_DATA", false)
        answer.await()
        assertNull(answer.error)
        val brand = JSONObject(answer.ok!!).getJSONObject("data")
        assertEquals(1, brand.getInt("brand_id"))
        assertEquals("Sample Brand", brand.getString("name"))
    }

    @Test
    fun postSendsTheJsonBodyWithTheStoredUsersAuthHeaders() {
        // The stored genu_user is the only thing that differs between the accepted and the refused
        // report below, so the auth headers must come from it.
        SharedPrefUtils.setStringPreference(context, "genu_user", "u1")
        val report = JSONObject().put("content_id", "v3").put("type", 2)
            .put("feedback", JSONObject().put("type", 1).put("text", "Spam"))
        val answer = Answer()
        BaseAPIService(context, "report", Utility.getRequestBody(report.toString()), true, answer, "POST", false)
        answer.await()
        assertNull(answer.error)
        // Checked with at least one rather than an exact count, because the backend process is
        // shared by every test in the run.
        assertTrue(JSONObject(answer.ok!!).getJSONObject("data").getInt("reports") >= 1)

        // Without a stored user the stand-in refuses the report: the header came from the preferences.
        SharedPrefUtils.setStringPreference(context, "genu_user", "")
        val anonymous = Answer()
        BaseAPIService(context, "report", Utility.getRequestBody(report.toString()), true, anonymous, "POST", false)
        assertEquals("Unauthorized", anonymous.await().error)
    }

    @Test
    fun errorAnswersReachOnFailureInTheFormsTheListenersParse() {
        // A missing required param: the JSON error's message.
        val missing = Answer()
        // An empty map leaves out chat_id, so the failure carries the backend's JSON error
        // message.
        BaseAPIService(context, "conversation/details", true, HashMap<String, Any>(), missing, "GET_DATA", false)
        assertEquals("chat_id is required", missing.await().error)

        // An unknown id: the status "404", which the listeners compare against.
        val unknown = Answer()
        BaseAPIService(context, "conversation/details", true, hashMapOf("chat_id" to "no-such-loop"), unknown, "GET_DATA", false)
        // For an unknown id the failure string is the bare status code, not a message.
        assertEquals("404", unknown.await().error)

        // The deep-link calls ask for the raw error body, which their listeners read as JSON.
        val deepLink = Answer()
        BaseAPIService(context, "deep_link/meta_data", true, hashMapOf("type" to "community", "slug" to "no-such"),
            deepLink, "DEEP_LINK", false, true)
        // The error string parses as JSON with both code and message, so the body arrived whole
        // rather than reduced to one field.
        val body = JSONObject(deepLink.await().error!!)
        assertEquals("404", body.getString("code"))
        assertEquals("Community not found", body.getString("message"))
    }
}
