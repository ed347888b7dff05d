/*
 * Entry point a host app uses to drive the SDK. initSDK must run first: it writes the brand API
 * key and environment into SDKSettings, and the notification, deep-link and SSO login methods
 * check that key and return early with a log while it is empty. Push payloads and deep links are
 * turned into intents for DeepLinkActivity. A foreground push becomes a posted notification whose
 * tap opens that activity; a background push or deep link starts it directly. notificationCounter
 * is shared mutable state that serves as both the notification id and the PendingIntent request
 * code.
 */
package com.lanmedor.lanmedor

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationCompat

import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.core.enums.BEColorType
import com.lanmedor.sdk.core.enums.GenuinEnv
import com.lanmedor.sdk.core.enums.NotificationType
import com.lanmedor.sdk.core.interfaces.GenuinInterface
import com.lanmedor.sdk.data.viewmodel.DeviceViewModel
import com.lanmedor.sdk.data.viewmodel.SSOManager
import com.lanmedor.sdk.ui.activity.DeepLinkActivity

object GenuinSDK {

    // Id used for the next foreground notification
    @JvmField
    var notificationCounter = 1
    /**
     * Initializes the SDK with the brand API key and the environment to use.
     *
     * @param apiKey: Brand API Key
     * @param genuinEnv: Environment to use, `PROD` by default
     */
    fun initSDK(context: Application, apiKey: String, genuinEnv: GenuinEnv = GenuinEnv.PROD) {
        // brandApiKey set here is the value every initialization guard below checks.
        SDKSettings.apply {
            brandApiKey = apiKey
            isFromSdk = true
            this.genuinEnv = genuinEnv
        }

        // The "login" preference is set to true on every initialization, whatever its earlier
        // value.
        SharedPrefUtils.setBoolPreference(context, "login", true)

        DeviceViewModel.getInstance().getAdId(context, false)

        GenuInApplication(context).prepare()
    }

    /**
     * Opens the SDK's feed screen.
     *
     * @param context [Context]
     *
     */
    fun loadSDK(context: Context) {
        val intent = Intent(context, FeedActivity::class.java)
        context.startActivity(intent)
    }


    /**
     * Stores the Firebase token and, if the user is logged in, updates the device with it.
     *
     * @param context Android [Context]
     * @param token Firebase Token
     */
    fun registerFCMToken(context: Context, token: String) {
        // The login state is read before the token is stored. The token is saved either way, but
        // the device is only updated when the user is already logged in.
        val isLoggedIn = SDKSettings.isLoggedIn(context)

        SharedPrefUtils.setStringPreference(context, "firebase_token", token)

        if (isLoggedIn) {
            DeviceViewModel.getInstance().callUpdateDevice(context, true)
        }
    }

    /**
     * Registers the implementation of [GenuinInterface] that receives the SDK's callbacks.
     *
     * @param genuinInterface
     */
    fun registerInterface(genuinInterface: GenuinInterface) {
        SDKSettings.genuinInterface = genuinInterface
    }

    fun willHandleForegroundNotification(data: Map<String, String>) : Boolean {
        // A payload without a "type" key is checked as an empty string rather than null.
        val type = data["type"] ?: ""
        return NotificationType.willHandleNotification(type)
    }


    fun willHandleNotification(intent: Intent) : Boolean {
        // Missing extras and a missing "type" extra both end up as an empty string.
        val type = intent.extras?.getString("type", "") ?: ""
        return NotificationType.willHandleNotification(type)
    }

    fun handleForegroundNotifications(context: Context, data: Map<String, String>, message: String, title: String?, smallNotificationIcon: Int) {
        if (TextUtils.isEmpty(SDKSettings.brandApiKey)) {
            Log.d("GenuinSDK", "initSDK is not called yet")
            return
        }

        // Either value may be null here; both are replaced by an empty string when put into the
        // intent below.
        val type = data["type"]
        val notificationId = data["notificationId"]

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val intent = Intent(context, DeepLinkActivity::class.java)

        // Only keys present in the payload are copied, so DeepLinkActivity sees missing extras
        // rather than null values.
        if (data.containsKey("parentId")) {
            intent.putExtra("parentId",data["parentId"])
        }
        if (data.containsKey("sourceId")) {
            intent.putExtra("sourceId",data["sourceId"])
        }
        if (data.containsKey("commentId")) {
            intent.putExtra("commentId",data["commentId"])
        }

        intent.putExtra("type", if (TextUtils.isEmpty(type)) "" else type)
        intent.putExtra("notificationId", if (TextUtils.isEmpty(notificationId)) "" else notificationId)
        // If DeepLinkActivity is already at the top of its task, that instance receives this
        // intent instead of a new one being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Using the counter as the request code keeps each notification's PendingIntent distinct,
        // so FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras.
        val pendingIntent = PendingIntent.getActivity(context, notificationCounter, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "101"
        // Channels exist only on API 26 and later. Re-creating an existing channel id only updates
        // its name and description, so the description follows the latest message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "Notification", NotificationManager.IMPORTANCE_MAX)
            channel.description = message
            channel.enableLights(true)
            channel.enableVibration(true)
            notificationManager.createNotificationChannel(channel)
        }
        // Below API 26 there is no channel, so the priority and sound set on the builder decide
        // how the notification alerts.
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(smallNotificationIcon)
            .setColor(BEColorType.parsedColor(BEColorType.PRIMARY_MAIN.value))
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentText(message)
            .setContentIntent(pendingIntent)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setWhen(System.currentTimeMillis())
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        // Without a non-empty title the notification shows only the message text.
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title)
        }

        // For example, with the counter at 1 this posts notification 1 with request code 1 and
        // then moves the counter to 2, so each push adds a notification instead of replacing the
        // last. The counter lives only in memory and starts again at 1 in a new process.
        notificationManager.notify(notificationCounter, builder.build())
        notificationCounter++
    }

    fun handleBackgroundNotifications(context: Context, intent: Intent) {
        if (TextUtils.isEmpty(SDKSettings.brandApiKey)) {
            Log.d("GenuinSDK", "initSDK is not called yet")
            return
        }

        val deeplinkIntent = Intent(context, DeepLinkActivity::class.java)
        // All extras of the tapped push intent are passed through unchanged to DeepLinkActivity.
        intent.extras?.let { deeplinkIntent.putExtras(it) }
        context.startActivity(deeplinkIntent)
    }


    fun handleDeepLink(context: Context, deeplinkData: Intent) {
        if (TextUtils.isEmpty(SDKSettings.brandApiKey)) {
            Log.d("GenuinSDK", "initSDK is not called yet")
            return
        }

        val intent = Intent(context, DeepLinkActivity::class.java)
        // Both the link URI and any extras are carried over to DeepLinkActivity.
        intent.data = deeplinkData.data

        deeplinkData.extras?.let { intent.putExtras(it) }
        context.startActivity(intent)
    }

    @JvmOverloads
    fun ssoLogin(context: Context, ssoToken: String, params: HashMap<String, Any>? = null, onComplete: ((Boolean) -> Unit)? = null) {
        if (TextUtils.isEmpty(SDKSettings.brandApiKey)) {
            Log.d("GenuinSDK", "initSDK is not called yet")
            return
        }

        SSOManager.ssoLogin(context, ssoToken, params, onComplete)
    }

    @JvmOverloads
    fun ssoLogout(context: Context, onComplete: ((Boolean) -> Unit)? = null) {
        // Unlike ssoLogin, logout has no initialization check and always delegates to SSOManager.
        SSOManager.ssoLogout(context, onComplete)
    }
}
