/*
 * Copies each entry of the old plain SharedPreferences file into the encrypted preferences once,
 * records an is_migrated flag in the encrypted store, then clears the old file.
 */
package com.lanmedor.sdk.common

import android.content.Context
import android.content.SharedPreferences

object PrefMigrationHelper {

    fun migrateIfNeeded(context: Context) {
        try {
            val oldPerf: SharedPreferences = context.getSharedPreferences("genu.in", Context.MODE_PRIVATE)

            val encryptedPerf = SharedPrefUtils.getEncryptedSharedPreferences(context)

            // A true flag ends the call at once. A null encrypted store skips everything and
            // leaves the old file untouched, so a later call can try again.
            if (encryptedPerf?.getBoolean("is_migrated", false) == true) return


            if (encryptedPerf != null) {
                val encryptedEditor: SharedPreferences.Editor? = encryptedPerf.edit()
                val allValues: Map<String, *> = oldPerf.all
                for (key in allValues.keys) {
                    val value = allValues[key]
                    // Only String, Int, Boolean, Float and Long values are copied, and a value of
                    // any other type is passed over. Example: {token="abc", count=3} becomes one
                    // putString and one putInt.
                    when (value) {
                        is String -> encryptedEditor?.putString(key, value)
                        is Int -> encryptedEditor?.putInt(key, value)
                        is Boolean -> encryptedEditor?.putBoolean(key, value)
                        is Float -> encryptedEditor?.putFloat(key, value)
                        is Long -> encryptedEditor?.putLong(key, value)
                    }
                }

                // Mark migration as done
                encryptedEditor?.putBoolean("is_migrated", true)

                // apply commits the copied entries and the flag together in one write.
                encryptedEditor?.apply()

                // Clear old preferences to avoid duplicate migration
                oldPerf.edit().clear().apply()
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
