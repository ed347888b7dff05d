/*
 * Registers this device with a backend and keeps its record current. callCreateDevice builds a
 * create request from the push token, Android ID, advertising id and build metadata, and stores
 * the device_uuid from the response. updateDeviceDetails sends a PUT request only when that uuid
 * exists and something changed, and calls create instead when no uuid is stored. getAdId runs a
 * WorkManager worker and writes its advertising id result to shared preferences before it triggers
 * an update. State passes between these methods through shared preference keys and the two request
 * fields on the singleton, which the public entry points cancel before starting a new request.
 */
package com.lanmedor.sdk.data.viewmodel

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.remote.service.AdvertisingIdWorker
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import org.json.JSONException
import org.json.JSONObject

/**
 * [mInstance] - Static variable for instance creation of Object of SingleTon Class
 */
class DeviceViewModel {

    /**
     * Holds the latest create request so that callCreateDevice can cancel it before building
     * another one.
     */
    var createDeviceCall: BaseAPIService? = null
    /**
     * Holds the latest update request; both callUpdateDevice overloads cancel it before starting a
     * new update.
     */
    var updateDeviceCall: BaseAPIService? = null

    companion object{
        /**
         * Created on the first getInstance call and returned on every later call.
         */
        private var mInstance: DeviceViewModel? = null

        /**
         * Get a single instance of this SingleTon Class.
         *
         * @return object of this SingleTon Class.
         */
        @JvmStatic
        fun getInstance(): DeviceViewModel{
            if (mInstance == null){
                mInstance = DeviceViewModel()
            }
            return mInstance ?: throw UninitializedPropertyAccessException("mInstance")
        }
        /**
         * Serialises the Build fields into a JSON string and returns "{}" if JSONException is
         * thrown, so callers can always parse the result. updateDeviceDetails compares this
         * string, ignoring case, with the stored device_details copy, so a change in any value
         * (for example after an OS update changes INCREMENTAL) makes the next check send an
         * update.
         */
        fun getDeviceInfo(): String {
            return try {
                val deviceInfo = JSONObject()
                deviceInfo.put("VERSION.RELEASE", Build.VERSION.RELEASE)
                deviceInfo.put("VERSION.INCREMENTAL", Build.VERSION.INCREMENTAL)
                deviceInfo.put("VERSION.SDK.NUMBER", Build.VERSION.SDK_INT)
                deviceInfo.put("BOARD", Build.BOARD)
                deviceInfo.put("BOOTLOADER", Build.BOOTLOADER)
                deviceInfo.put("BRAND", Build.BRAND)
                deviceInfo.put("CPU_ABI", Build.CPU_ABI)
                deviceInfo.put("CPU_ABI2", Build.CPU_ABI2)
                deviceInfo.put("DISPLAY", Build.DISPLAY)
                deviceInfo.put("FINGERPRINT", Build.FINGERPRINT)
                deviceInfo.put("HARDWARE", Build.HARDWARE)
                deviceInfo.put("HOST", Build.HOST)
                deviceInfo.put("ID", Build.ID)
                deviceInfo.put("MANUFACTURER", Build.MANUFACTURER)
                deviceInfo.put("MODEL", Build.MODEL)
                deviceInfo.put("PRODUCT", Build.PRODUCT)
                deviceInfo.put("TAGS", Build.TAGS)
                deviceInfo.put("TIME", Build.TIME)
                deviceInfo.put("TYPE", Build.TYPE)
                // This key holds a fixed literal, not a Build field.
                deviceInfo.put("UNKNOWN", "unknown")
                deviceInfo.put("USER", Build.USER)
                deviceInfo.toString()
            } catch (e: JSONException) {
                e.printStackTrace()
                "{}"
            }
        }

        /**
         * Reads the stored nickname, phone and user id and passes them to
         * GenuInApplication.setUserInfo with an empty third argument and the phone inside a map.
         * Any exception is printed and swallowed, so the device calls that run this first still
         * continue.
         */
        fun updateUserInfo(context: Context){
            try {
                val nickName = SharedPrefUtils.getStringPreference(context, "nick_name")
                val phone = SharedPrefUtils.getStringPreference(context, "phone")
                val userId = SharedPrefUtils.getStringPreference(context, "genu_user")
                val params = HashMap<String?, String?>()
                params["Phone"] = phone
                GenuInApplication.getInstance().setUserInfo(userId, nickName, "", params)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * A push token change goes straight to an update with isPushToken set, which passes the change
     * check. Any other case first refreshes the advertising id, and getAdId then decides whether
     * to call the update.
     */
    fun callUpdateDevice(context: Context, isPushTokenUpdated: Boolean) {
        updateDeviceCall?.cancelCall()
        if (isPushTokenUpdated) {
            updateDeviceDetails(context, isPushToken = true, isAdIdUpdated = false, isForceUpdate = false)
        } else {
            getAdId(context)
        }
    }

    /**
     * When shouldCallDeviceUpdate is false, this only refreshes the stored advertising id and LAT
     * flag. Otherwise an update follows on worker success, on a missing AD_ID permission, and on
     * an exception. If the worker finishes with FAILED or CANCELLED, no update is made.
     */
    fun getAdId(context: Context, shouldCallDeviceUpdate: Boolean = true) {
        try {
            // Create a OneTimeWorkRequest for AdvertisingIdWorker
            val advertisingIdWorkRequestBuilder =
                OneTimeWorkRequest.Builder(AdvertisingIdWorker::class.java)

            // Create an empty input Data object
            val inputData = Data.Builder()
                .build()

            // Build the work request
            val workRequest =
                advertisingIdWorkRequestBuilder.setInputData(inputData)
                    .addTag("session_get_ad_id")
                    .build()

            // Only enqueue the worker if the AD_ID permission is granted
            if (ContextCompat.checkSelfPermission(context, "com.google.android.gms.permission.AD_ID") == PackageManager.PERMISSION_GRANTED) {
                // Enqueue the work
                WorkManager.getInstance(context).enqueue(workRequest)

                // Observe the LiveData of the work's progress
                val workInfoLiveData = WorkManager.getInstance(context)
                    .getWorkInfoByIdLiveData(workRequest.id)
                // The observer is bound to the process lifecycle owner, so results are delivered
                // while the app process is in the started state, whichever screen is showing.
                workInfoLiveData.observe(ProcessLifecycleOwner.get(), object : Observer<WorkInfo?> {
                    override fun onChanged(workInfo: WorkInfo?) {
                        // Detaching on any finished state stops further callbacks for this
                        // request. The SUCCEEDED check below still runs for the current callback.
                        if (workInfo != null && workInfo.state.isFinished) {
                            workInfoLiveData.removeObserver(this)
                        }
                        if (workInfo != null && workInfo.state == WorkInfo.State.SUCCEEDED) {
                            val outputData = workInfo.outputData
                            val adId = outputData.getString("adId")
                            val isLAT = outputData.getBoolean("lat", false)
                            // Computed before the preferences below are overwritten. For example,
                            // a stored "ABC" and a new "abc" give false, while a stored "" and a
                            // new "abc" give true.
                            val isAdIdUpdated = !SharedPrefUtils.getStringPreference(
                                context,
                                "advertise_id"
                            ).equals(adId, ignoreCase = true)
                            // With limit-ad-tracking on, the stored id is cleared, so later create
                            // and update requests send an empty advertisement_id even though the
                            // worker returned one.
                            if (isLAT) {
                                SharedPrefUtils.setStringPreference(
                                    context,
                                    "is_lat",
                                    "1"
                                )
                                SharedPrefUtils.setStringPreference(
                                    context,
                                    "advertise_id",
                                    ""
                                )
                            } else {
                                SharedPrefUtils.setStringPreference(
                                    context,
                                    "is_lat",
                                    "0"
                                )
                                SharedPrefUtils.setStringPreference(
                                    context,
                                    "advertise_id",
                                    adId
                                )
                            }
                            // The update receives the change flag; if every flag is false, it
                            // still sends only when the device metadata differs from the stored
                            // copy.
                            if (shouldCallDeviceUpdate) {
                                updateDeviceDetails(context, isPushToken = false, isAdIdUpdated = isAdIdUpdated, isForceUpdate = false)
                            }
                        }
                    }
                })
            }else {
                // Without AD_ID permission, no worker runs, and the stored advertising id stays as
                // it was for the update.
                if (shouldCallDeviceUpdate) {
                    updateDeviceDetails(context, isPushToken = false, isAdIdUpdated = false, isForceUpdate = false)
                }
            }
        }catch (e: Exception) {
            // Any failure while building or enqueuing the work still attempts an update, with no
            // advertising id change reported.
            if (shouldCallDeviceUpdate) {
                updateDeviceDetails(context, isPushToken = false, isAdIdUpdated = false, isForceUpdate = false)
            }
        }
    }

    /**
     * A forced update skips the change check, but it still requires a stored device_uuid and
     * otherwise falls back to create.
     */
    fun callUpdateDevice(context: Context) {
        updateDeviceCall?.cancelCall()
        updateDeviceDetails(context, isPushToken = true, isAdIdUpdated = false, isForceUpdate = true)
    }

    fun callCreateDevice(context: Context) {
        createDeviceCall?.cancelCall()
        try {
            // Refreshes the user info before the request is built.
            updateUserInfo(context)
            val fcmToken = SharedPrefUtils.getStringPreference(context, "firebase_token")
            val adId = SharedPrefUtils.getStringPreference(context, "advertise_id")
            val androidID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            val inputJson = JSONObject()
            // A null or empty token is sent as an empty string rather than being left out.
            if(!TextUtils.isEmpty(fcmToken)) {
                inputJson.put("push_id", fcmToken)
            }else{
                inputJson.put("push_id", "")
            }
            inputJson.put("device_id", androidID)
            inputJson.put("device_type", "android")
            val deviceJson = getDeviceInfo()
            // The metadata string is parsed back into an object, so meta is nested JSON rather
            // than a quoted string.
            inputJson.put("meta", JSONObject(deviceJson))
            inputJson.put("advertisement_id", adId)
            // The metadata is stored before any response arrives. A later update therefore
            // compares against this copy even if the create request fails.
            SharedPrefUtils.setStringPreference(context, "device_details", deviceJson)

            createDeviceCall = BaseAPIService(context, "users/device/create", Utility.getRequestBody(inputJson.toString()), true, object :
                ResponseListener {
                override fun onSuccess(response: String) {
                    try {
                        val jsonObject = JSONObject(response)
                        val dataObject = jsonObject.getJSONObject("data")
                        // If the response has no data object, getJSONObject throws, the exception
                        // is printed, and no uuid is stored. A missing device_uuid field stores an
                        // empty string.
                        val deviceUUID = dataObject.optString("device_uuid", "")
                        SharedPrefUtils.setStringPreference(context, "device_uuid", deviceUUID)
                        // Only with a real uuid does the code refresh the advertising id, which
                        // leads on to an update, and start a contact sync.
                        if(!TextUtils.isEmpty(deviceUUID)) {
                            getAdId(context)
                            ContactViewModel.getInstance().syncContactsAPI(context)
                        }
                    }catch (e: JSONException){
                        e.printStackTrace()
                    }
                }

                override fun onFailure(error: String) {
                    //no implementation
                }

            }, "POST", false)
        }catch (e:Exception){
            Utility.showLogException(e)
        }
    }

    /**
     * Every entry point ends here. When no device_uuid is stored, it turns into a create request;
     * otherwise it sends an update only if a flag or the metadata requires one.
     */
    fun updateDeviceDetails(context: Context, isPushToken: Boolean, isAdIdUpdated: Boolean, isForceUpdate:Boolean){
        try {

            updateUserInfo(context)
            val fcmToken = SharedPrefUtils.getStringPreference(context, "firebase_token")
            val deviceUUID = SharedPrefUtils.getStringPreference(context, "device_uuid")
            val deviceDetails = SharedPrefUtils.getStringPreference(context, "device_details")
            val adId = SharedPrefUtils.getStringPreference(context, "advertise_id")
            val androidID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            val deviceJson = getDeviceInfo()

            // Example: with a stored uuid, all flags false and identical metadata strings, nothing
            // is sent. If the metadata differs only in letter case, nothing is sent either.
            if(!TextUtils.isEmpty(deviceUUID) && (isForceUpdate || isAdIdUpdated || isPushToken || !deviceDetails.equals(deviceJson, ignoreCase = true))) {
                val inputJson = JSONObject()
                inputJson.put("device_uuid", deviceUUID)
                inputJson.put("device_id", androidID)
                if(!TextUtils.isEmpty(fcmToken)) {
                    inputJson.put("push_id", fcmToken)
                }
                else{
                    inputJson.put("push_id", "")
                }
                inputJson.put("meta", JSONObject(deviceJson))
                inputJson.put("advertisement_id", adId)

                updateDeviceCall = BaseAPIService(context, "users/device/update", Utility.getRequestBody(inputJson.toString()), true, object :
                    ResponseListener {
                    // Because the stored copy is replaced only on success, a failed update leaves
                    // the old metadata in place, and the next check sees the mismatch again.
                    override fun onSuccess(response: String) {
                        // Remember the device details that were sent
                        SharedPrefUtils.setStringPreference(context, "device_details", deviceJson)
                    }

                    override fun onFailure(error: String) {
                        //no implementation
                    }

                }, "PUT", false)

            }else if(TextUtils.isEmpty(deviceUUID)){
                // A missing uuid means the device was never created or the create response had
                // none, so creation is retried. Its success path later calls getAdId, which leads
                // back to an update.
                callCreateDevice(context)
            }
        }catch (e:Exception){
            Utility.showLogException(e)
        }
    }
}
