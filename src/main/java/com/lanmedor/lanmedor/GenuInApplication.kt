/*
 * Sets up the SDK's shared services for a host Application and routes analytics events to a
 * RudderStack client. prepare() must run first. It fills the companion's instance and appContext
 * and opens the database once. It then starts the downloader, Giphy, Rudder, a background
 * IP-location lookup, Firebase, the socket (when logged in), network callbacks and the codec
 * check. Every sendEventLogs overload ends in the three-argument HashMap form, which adds user,
 * device and brand fields before tracking. Before prepare() the client is null, so tracking,
 * flushing and identifying do nothing.
 */
package com.lanmedor.lanmedor

import android.app.Application
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import com.lanmedor.sdk.common.AppVisibilityDetector
import com.lanmedor.sdk.common.ConnectivityCheckManager
import com.lanmedor.sdk.common.PrefMigrationHelper
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.LogType
import com.lanmedor.sdk.data.local.db.QueryDataHelper
import com.lanmedor.sdk.data.model.LocationInfoModel
import com.lanmedor.sdk.data.viewmodel.H265CodecChecker
import com.lanmedor.sdk.data.viewmodel.SocketManager
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.giphy.sdk.ui.Giphy
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.rudderstack.android.sdk.core.RudderClient
import com.rudderstack.android.sdk.core.RudderConfig
import com.rudderstack.android.sdk.core.RudderLogger
import com.rudderstack.android.sdk.core.RudderProperty
import com.rudderstack.android.sdk.core.RudderTraits
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import java.net.URLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Wraps an Application passed in by the host instead of subclassing it, so the host must construct
 * it and call prepare().
 */
class GenuInApplication(val application: Application) {
    /**
     * Null until prepare(), and every use goes through ?., so calls made before then are silently
     * skipped.
     */
    private var rudderClient: RudderClient? = null

    /**
     * Flushing before reset sends queued events while the current identity is still attached.
     */
    fun flushAndResetSegment() {
        rudderClient?.flush()
        rudderClient?.reset(false)
    }

    companion object {
        /**
         * Both are lateinit, so reading them before prepare() throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: GenuInApplication
        lateinit var appContext: Application
        /**
         * Starts true and changes only through the AppVisibilityDetector callback registered in
         * prepare().
         */
        var isInForGround: Boolean = true
        @JvmField
        var dbHelper: QueryDataHelper? = null
        var GIPHY_WRITE_KEY: String = "YOUR_GIPHY_API_KEY"

        // Java-style accessors that Kotlin callers use (the JVM names of the properties' getters are taken)
        @JvmName("instanceOf") fun getInstance(): GenuInApplication = instance
        @JvmName("appContextOf") fun getAppContext(): Application = appContext
    }

    fun appIsInForGround() : Boolean {
        return isInForGround
    }
    /**
     * Reads the same "genu_user" preference that sendEventLogs copies into user_id and
     * gen_user_id.
     */
    fun getLoggedInUserId(): String {
        return SharedPrefUtils.getStringPreference(application, "genu_user")
    }

    fun prepare() {
        // Assigned before any initializer runs, so code those initializers call can already reach
        // the companion accessors.
        instance = this
        appContext = application

        // Migrate legacy preferences if needed.
        PrefMigrationHelper.migrateIfNeeded(application)

        // This guard keeps a second prepare() call from opening another database.
        if(dbHelper == null) {
            dbHelper = QueryDataHelper(application)
            dbHelper?.openDatabase()
        }
        // Track whether the app is in the foreground
        AppVisibilityDetector.init(application, object : AppVisibilityDetector.AppVisibilityCallback {
            override fun onAppGotoForeground() {
                isInForGround = true
            }

            override fun onAppGotoBackground() {
                isInForGround = false
            }
        })
        // Enabling database for resume support even after the application is killed:
        val config = PRDownloaderConfig.newBuilder()
            .setDatabaseEnabled(true)
            .setReadTimeout(30_000)
            .setConnectTimeout(30_000)
            .build()
        PRDownloader.initialize(application, config)

        PRDownloader.cleanUp(1)
        Giphy.configure(application, GIPHY_WRITE_KEY)
        /**
         * initialise Rudder
         */
        rudderClient = RudderClient.getInstance(
            application,
            URLConstants.RUDDER_STACK_WRITE_KEY, RudderConfig.Builder().withDataPlaneUrl(URLConstants.RUDDER_STACK_DATA_PLANE_URL)
                .withTrackLifecycleEvents(true)
                .withRecordScreenViews(true)
                .withLogLevel(RudderLogger.RudderLogLevel.NONE)
                .withAutoSessionTracking(true)
                .withAutoCollectAdvertId(true)
                .build())


        /**
         * Get user location using ip api
         */
        if(Utility.isNetworkAvailable(application)) {
            // The lookup runs on the IO dispatcher and prepare() does not wait for it, so the
            // location preferences may be empty or old right after startup.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val url = URL(URLConstants.URL_IP_INFO)
                    val urlConnection: URLConnection = url.openConnection()
                    val stringBuilder = StringBuilder()
                    var line: String?
                    val bufferedReader = BufferedReader(InputStreamReader(urlConnection.inputStream))
                    try {
                        // also() stores each read line in line, and the loop stops when readLine
                        // returns null at end of stream.
                        while ((bufferedReader.readLine().also { line = it }) != null) {
                            stringBuilder.append(line)
                        }
                    } finally {
                        bufferedReader.close()
                    }
                    // Parsing into a JSONObject first makes a malformed body throw here, so the
                    // catch below is reached before any preference is written.
                    val jsonObject = JSONObject(stringBuilder.toString())
                    val localInfo =
                        Gson().fromJson(jsonObject.toString(), LocationInfoModel::class.java)
                    // save info to shared pref
                    var tmpStr: String = localInfo?.ip ?: ""
                    SharedPrefUtils.setStringPreference(application, "pref_ip",tmpStr)
                    tmpStr =  localInfo?.latitude ?: ""
                    SharedPrefUtils.setStringPreference(application, "loc_latitude",tmpStr)
                    tmpStr =  localInfo?.longitude ?: ""
                    SharedPrefUtils.setStringPreference(application, "loc_longitude",tmpStr)
                    tmpStr =  localInfo?.city ?: ""
                    SharedPrefUtils.setStringPreference(application, "loc_city",tmpStr)
                    tmpStr =  localInfo?.region ?: ""
                    SharedPrefUtils.setStringPreference(application, "loc_region",tmpStr)
                    tmpStr =  localInfo?.postal ?: ""
                    SharedPrefUtils.setStringPreference(application, "loc_zip",tmpStr)
                    tmpStr =  localInfo?.country ?: ""
                    SharedPrefUtils.setStringPreference(application, "loc_country_code",tmpStr)
                    // geo_type is written only after every location field has been saved.
                    SharedPrefUtils.setStringPreference(application, "geo_type","2")
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }



        FirebaseApp.initializeApp(application)
        /**
         * init socket manager
         */

        if (SDKSettings.isLoggedIn(application)) {
            SocketManager.initSocket(application)
        }

        /**
         * checking internet connection
         */
        ConnectivityCheckManager.getInstance(application).registerNetworkCallBack()


        /**
         * Initiate H265 Codec checking
         */
        H265CodecChecker.getInstance().checkH265Codec(application)
    }

    fun setUserInfo(id: String?, name: String?, email: String?, extraInfo: Map<String?, *>?) {
    }

    fun clearUserInfo() {
    }

    fun setFirebaseUserData() {
    }

    /**
     * Returns an empty string when the client is null or has no session id.
     */
    fun getRudderSessionId(): String {
        val sessionId = rudderClient?.sessionId
        return sessionId?.toString() ?: ""
    }

    /**
     * Writes into the given map in place, and the other overloads pass copies. For example, a
     * logged-in user's "genu_user" value ends up under both user_id and gen_user_id.
     */
    fun sendEventLogs(key: String, map: HashMap<String?, Any?>, logType: LogType) {
        if (SDKSettings.isLoggedIn(application)) {
            val nickName = SharedPrefUtils.getStringPreference(application, "nick_name")
            val phone = SharedPrefUtils.getStringPreference(application, "phone")
            val gUserId = SharedPrefUtils.getStringPreference(application, "genu_user")
            // These user fields are added only when logged in, and the nickname is also written
            // under two keys.
            map["user_name"] = nickName
            map["phone_no"] = phone
            map["user_id"] = gUserId
            map["gen_user_id"] = gUserId
            map["gen_user_name"] = nickName
        }
        // device_id, app_source, channel and sdk_version are added on every call, logged in or
        // not.
        map["device_id"] = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
        map["app_source"] = "app_android_sdk"
        map["channel"] = "Mobile SDKs"
        // environment is added only when the brand configs exist and hold a non-empty value.
        if (!TextUtils.isEmpty(SDKSettings.getBrandConfigs()?.environment)) {
            map["environment"] = SDKSettings.getBrandConfigs()?.environment
        }
        map["sdk_version"] = "1.1.15.1"
        // Null configs or a null brandId fall back to 0, so brand_id is left out, while brandId 5
        // gives brand_id = 5.
        if((SDKSettings.getBrandConfigs()?.brandId ?: 0) != 0) {
            map["brand_id"] = SDKSettings.getBrandConfigs()?.brandId ?: 0
        }
        // Errors from building or tracking the event are printed and not rethrown, so callers
        // never see them.
        try {
            val properties = RudderProperty()
            properties.putValue(map)
            rudderClient?.track(key, properties)
        }
        catch (ex: Exception){
            ex.printStackTrace()
        }
    }
    fun sendEventLogs(event: String, map: HashMap<String?, Any?>){
        sendEventLogs(event, map, LogType.INTERACTION)
    }

    /** The same for the other maps callers build (String or String? keys, values of any type). */
    fun <K : String?> sendEventLogs(event: String, map: Map<K, Any?>) {
        // The copy keeps the caller's map, which may be read-only, unchanged by the fields added
        // downstream.
        sendEventLogs(event, HashMap<String?, Any?>(map), LogType.INTERACTION)
    }

    fun <K : String?> sendEventLogs(event: String, map: Map<K, Any?>, logType: LogType) {
        sendEventLogs(event, HashMap<String?, Any?>(map), logType)
    }

    /**
     * overloaded method to send events from Properties
     */
    fun sendEventLogs(event: String, properties: Properties){
        sendEventLogs(event, properties, LogType.INTERACTION)
    }

    fun sendEventLogs(event: String, properties: Properties, logType: LogType){
        // Copies the Properties' backing map so the added fields do not land in the caller's
        // Properties object.
        sendEventLogs(event, HashMap<String?, Any?>(properties.hashMap), logType)
    }

    /**
     * Logs to logcat first, then sends an "Exception" event with LogType.EVENT carrying the class
     * name and full stack trace.
     */
    fun sendExceptionLogs(message: String, e: Exception) {
        Log.e("GenuInApplication", message, e)
        val map = HashMap<String?, Any?>()
        map["message"] = message
        map["exception"] = e.javaClass.name
        map["stack_trace"] = Log.getStackTraceString(e)
        sendEventLogs("Exception", map, LogType.EVENT)
    }

    /**
     * Acts only for a logged-in user. identify() attaches the nickname, phone and optional
     * birthday, and alias() then links the same userId.
     */
    fun setIdentity() {
        if (SDKSettings.isLoggedIn(application)) {
            val user = Utility.getCurrentUserObject(application, "")
            var userId = user.userId
            // A null or empty userId ends the call before anything reaches the client.
            if(userId == null || TextUtils.isEmpty(userId)) return
            val traits = RudderTraits()
            traits.putUserName(user.nickname)
            traits.putPhone(user.phone)
            val birthdate = SharedPrefUtils.getStringPreference(application, "b_date")
            // The birthday trait is added only when a "b_date" preference is stored.
            if(!TextUtils.isEmpty(birthdate)) {
                traits.putBirthday(birthdate)
            }
            rudderClient?.identify(userId, traits,null)
            rudderClient?.alias(userId)
        }
    }
}
