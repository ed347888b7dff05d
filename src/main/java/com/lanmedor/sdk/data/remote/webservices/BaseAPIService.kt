package com.lanmedor.sdk.data.remote.webservices

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import com.lanmedor.lanmedor.URLConstants
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.ui.fragment.CallBack
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import org.json.JSONObject
import java.io.IOException

/**
 * One HTTP request of the SDK, sent at once on OkHttp's background threads; the listener is
 * called on the main thread.
 *
 * The request type names the method and the base URL: GET_DATA, GET, DEEP_LINK (GET), V4_GET,
 * GO_GET_DATA (GET), DELETE_WITH_QUERY and DELETE (DELETE), POST, PUT, PATCH, GO_POST, V4_POST.
 * "GO_" types go to the Go service, "V4_" types to the v4 API, paths starting with "ds/" to the
 * data-science backend, absolute URLs as they are, the rest to the API (see URLConstants).
 * Params go into the query string for GET and DELETE types and into a JSON body otherwise.
 * With auth, the stored access token, device token and user id go along as headers.
 *
 * Success (HTTP 2xx): listener.onSuccess(body), or CallBack.onResponse(body, headers).
 * Failure: with [rawError] (the deep-link calls) the error body as it is; otherwise the HTTP
 * status as text for 404 and 429, else the "message" of a JSON error body (or the body, or the
 * status); a transport error gives its message. A cancelled call calls nothing.
 */
class BaseAPIService private constructor(
    context: Context?,
    private val listener: ResponseListener?,
    private val rawError: Boolean
) {
    private val appContext: Context? = context?.applicationContext ?: context
    private var call: Call? = null
    private var showsProgress = false

    /** A request with params (query string, or JSON body for the body-carrying types). */
    constructor(
        context: Context?, endpoint: String, isAuth: Boolean, params: Map<out String?, Any?>?,
        listener: ResponseListener?, requestType: String, showProgress: Boolean
    ) : this(context, endpoint, isAuth, params, listener, requestType, showProgress, false)

    /** As above; [rawError] passes the error body unchanged to onFailure. */
    constructor(
        context: Context?, endpoint: String, isAuth: Boolean, params: Map<out String?, Any?>?,
        listener: ResponseListener?, requestType: String, showProgress: Boolean, rawError: Boolean
    ) : this(context, listener, rawError) {
        start(context, endpoint, isAuth, params, null, null, requestType, showProgress)
    }

    /** A request with params and a list of ids, sent as repeated "message_ids" params. */
    constructor(
        context: Context?, endpoint: String, isAuth: Boolean, params: Map<out String?, Any?>?, ids: List<String>?,
        listener: ResponseListener?, requestType: String, showProgress: Boolean
    ) : this(context, listener, false) {
        start(context, endpoint, isAuth, params, ids, null, requestType, showProgress)
    }

    /** A request with a ready body (JSON), or none. */
    constructor(
        context: Context?, endpoint: String, body: RequestBody?, isAuth: Boolean,
        listener: ResponseListener?, requestType: String, showProgress: Boolean
    ) : this(context, listener, false) {
        start(context, endpoint, isAuth, null, null, body, requestType, showProgress)
    }

    /** PUT of a file body to baseUrl + path (a pre-signed upload URL), reporting progress. */
    constructor(
        context: Context?, baseUrl: String, path: String, body: RequestBody,
        listener: ResponseListener?, progressListener: ProgressListener?
    ) : this(context, listener, false) {
        val url = baseUrl.trimEnd('/') + "/" + path.trimStart('/')
        val request = Request.Builder().url(url).put(ProgressBody(body, progressListener)).build()
        send(request)
    }

    private fun start(
        context: Context?, endpoint: String, isAuth: Boolean, params: Map<out String?, Any?>?, ids: List<String>?,
        body: RequestBody?, requestType: String, showProgress: Boolean
    ) {
        if (showProgress && context is Activity) {
            showsProgress = true
            mainHandler.post { showProgressDialog(context) }
        }
        val base = when {
            endpoint.startsWith("http://") || endpoint.startsWith("https://") -> ""
            requestType.startsWith("GO_") -> URLConstants.GO_BASE_URL
            requestType.startsWith("V4_") -> URLConstants.V4_BASE_URL
            endpoint.startsWith("ds/") -> URLConstants.DS_BASE_URL
            else -> URLConstants.API_BASE_URL
        }
        val method = when (requestType) {
            "GET_DATA", "GET", "DEEP_LINK", "V4_GET", "GO_GET_DATA" -> "GET"
            "DELETE", "DELETE_WITH_QUERY" -> "DELETE"
            "GO_POST", "V4_POST" -> "POST"
            else -> requestType
        }
        val inQuery = method == "GET" || requestType == "DELETE_WITH_QUERY"
        val urlBuilder = try {
            (base + endpoint).toHttpUrl().newBuilder()
        } catch (e: IllegalArgumentException) {
            deliver(false, e.message ?: "Invalid URL", null)
            return
        }
        if (inQuery) {
            params?.forEach { (key, value) -> addQuery(urlBuilder, key.toString(), value) }
            ids?.forEach { urlBuilder.addQueryParameter("message_ids", it) }
        }
        val requestBody = when {
            inQuery -> null
            body != null -> body
            params != null -> JSONObject(params).toString().toRequestBody(JSON)
            method == "DELETE" -> null
            else -> "{}".toRequestBody(JSON)
        }
        val builder = Request.Builder().url(urlBuilder.build()).method(method, requestBody)
        if (isAuth) {
            val token = SharedPrefUtils.getStringPreference(appContext, "gn-access-token")
            if (token.isNotEmpty()) builder.header("Authorization", "Bearer $token")
            val deviceToken = SharedPrefUtils.getStringPreference(appContext, "device_token")
            if (deviceToken.isNotEmpty()) builder.header("x-device-token", deviceToken)
            val userId = SharedPrefUtils.getStringPreference(appContext, "genu_user")
            if (userId.isNotEmpty()) builder.header("x-user-id", userId)
        }
        send(builder.build())
    }

    private fun addQuery(builder: okhttp3.HttpUrl.Builder, key: String, value: Any?) {
        when (value) {
            null -> builder.addQueryParameter(key, "")
            is Collection<*> -> value.forEach { builder.addQueryParameter(key, it?.toString() ?: "") }
            else -> builder.addQueryParameter(key, value.toString())
        }
    }

    private fun send(request: Request) {
        val newCall = RetrofitBuilder.client.newCall(request)
        call = newCall
        newCall.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (!call.isCanceled()) deliver(false, e.message ?: e.toString(), null)
            }

            override fun onResponse(call: Call, response: Response) {
                val text = response.use { it.body?.string() ?: "" }
                if (call.isCanceled()) return
                if (response.isSuccessful) {
                    deliver(true, text, response.headers.toMultimap().toMutableMap())
                } else {
                    deliver(false, errorText(response.code, text), null)
                }
            }
        })
    }

    private fun errorText(code: Int, body: String): String {
        if (rawError) return body.ifEmpty { code.toString() }
        if (code == 404 || code == 429) return code.toString()
        val message = try { JSONObject(body).optString("message", "") } catch (e: Exception) { "" }
        return message.ifEmpty { body.ifEmpty { code.toString() } }
    }

    private fun deliver(success: Boolean, text: String, headers: MutableMap<String, List<String>>?) {
        mainHandler.post {
            if (call?.isCanceled() == true) return@post
            if (showsProgress) dismissProgressDialog()
            val target = listener ?: return@post
            if (!success) target.onFailure(text)
            else if (target is CallBack) target.onResponse(text, headers)
            else target.onSuccess(text)
        }
    }

    /** Aborts the request; its listener is not called. */
    fun cancelCall() {
        call?.cancel()
        if (showsProgress) mainHandler.post { dismissProgressDialog() }
    }

    /** Counts the bytes written of an upload body and reports the percentage. */
    private class ProgressBody(private val body: RequestBody, private val progress: ProgressListener?) :
        RequestBody() {
        override fun contentType(): MediaType? = body.contentType()
        override fun contentLength(): Long = body.contentLength()
        override fun writeTo(sink: BufferedSink) {
            val total = contentLength()
            var written = 0L
            var lastPercent = -1
            val counting = object : ForwardingSink(sink) {
                override fun write(source: Buffer, byteCount: Long) {
                    super.write(source, byteCount)
                    written += byteCount
                    val percent = if (total > 0) (written * 100 / total).toInt() else 0
                    if (percent != lastPercent && progress != null) {
                        lastPercent = percent
                        mainHandler.post { progress.onProgressUpdate(percent) }
                    }
                }
            }.buffer()
            body.writeTo(counting)
            counting.flush()
        }
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val mainHandler = Handler(Looper.getMainLooper())
        private var progressDialog: Dialog? = null

        /** Shows the one blocking progress dialog over [activity]. */
        @JvmStatic
        fun showProgressDialog(activity: Activity?) {
            if (activity == null || activity.isFinishing) return
            dismissProgressDialog()
            val dialog = Dialog(activity)
            dialog.setContentView(ProgressBar(activity))
            dialog.setCancelable(false)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            try {
                dialog.show()
                progressDialog = dialog
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /** Hides the progress dialog if one is showing. */
        @JvmStatic
        fun dismissProgressDialog() {
            try {
                progressDialog?.takeIf { it.isShowing }?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            progressDialog = null
        }
    }
}
