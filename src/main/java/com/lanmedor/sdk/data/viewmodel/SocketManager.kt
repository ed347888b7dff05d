/*
 * Keeps at most one WebSocket, held in socket, with connected tracking whether it has opened.
 * initSocket builds the request from stored credentials and registers a listener that clears both
 * fields when that socket closes or fails. disconnectSocket clears them at once, so
 * socketConnectDisconnect can open a fresh socket straight away. connected is volatile because
 * OkHttp calls the listener on its own threads.
 */
package com.lanmedor.sdk.data.viewmodel

import android.content.Context
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.lanmedor.URLConstants
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.data.remote.webservices.RetrofitBuilder
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The signed-in user's real-time connection (a WebSocket at <backend host>/socket, with the same
 * identity headers as the API calls): opened at start when logged in, reopened after a login or a
 * profile switch, closed on logout.
 */
object SocketManager {
    private var socket: WebSocket? = null

    @Volatile
    private var connected = false

    @JvmStatic
    fun initSocket(context: Context) {
        // A second call while a socket exists, or while logged out, does nothing.
        if (socket != null || !SDKSettings.isLoggedIn(context)) return
        val url = URLConstants.host().replaceFirst("http", "ws") + "/socket"
        val builder = Request.Builder().url(url).header("x-api-key", SDKSettings.brandApiKey)
        val token = SharedPrefUtils.getStringPreference(context, "gn-access-token")
        // Token and device headers are sent only when their preference is non-empty.
        if (token.isNotEmpty()) builder.header("Authorization", "Bearer $token")
        val deviceToken = SharedPrefUtils.getStringPreference(context, "device_token")
        if (deviceToken.isNotEmpty()) builder.header("x-device-token", deviceToken)
        builder.header("x-user-id", Utility.getLoggedInUserId(context))
        socket = RetrofitBuilder.client.newWebSocket(builder.build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                connected = true
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answers the server's close with the normal code 1000 to complete the closing
                // handshake.
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                // The identity check stops a late callback from a replaced socket from clearing
                // the newer one.
                if (socket === webSocket) {
                    connected = false
                    socket = null
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (socket === webSocket) {
                    connected = false
                    socket = null
                }
                Utility.printErrorLog("socket: " + t.message)
            }
        })
    }

    @JvmStatic
    fun disconnectSocket() {
        socket?.close(1000, "logout")
        // Cleared without waiting for onClosed, so initSocket's guard lets a new socket open
        // immediately.
        socket = null
        connected = false
    }

    /** Reconnects with the current user's identity (after a login or a profile switch). */
    @JvmStatic
    fun socketConnectDisconnect(context: Context) {
        disconnectSocket()
        initSocket(context.applicationContext ?: context)
    }

    @JvmStatic
    fun isSocketConnected(): Boolean = connected
}
