package com.lanmedor.sdk.data.remote.service

import android.content.Context
import android.provider.Settings
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Reads the device's advertising id off the main thread for DeviceViewModel.getAdId: output
 * "adId" and "lat" (limit ad tracking). The id comes from the system's advertising-id settings
 * (Settings.Secure "advertising_id" / "limit_ad_tracking"), as the Play services ads-identifier
 * library isn't on the class path here.
 */
class AdvertisingIdWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        return try {
            val resolver = applicationContext.contentResolver
            val adId = Settings.Secure.getString(resolver, "advertising_id") ?: ""
            val isLAT = Settings.Secure.getInt(resolver, "limit_ad_tracking", 0) == 1
            Result.success(Data.Builder().putString("adId", adId).putBoolean("lat", isLAT || adId.isEmpty()).build())
        } catch (e: Exception) {
            Result.failure()
        }
    }
}
