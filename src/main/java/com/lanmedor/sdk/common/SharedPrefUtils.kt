package com.lanmedor.sdk.common

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.IOException
import java.security.GeneralSecurityException

object SharedPrefUtils {


    private var encryptedPreferences: SharedPreferences? = null

    /**
     * Gets encrypted shared preferences.
     *
     * @param context used to create the encrypted Shared preference instance
     * @return Encrypted Shared Preference Instance
     */
    @JvmStatic
    fun getEncryptedSharedPreferences(context: Context?): SharedPreferences? {
        if (encryptedPreferences == null && context != null) {
            try {

                val masterKey = MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build()

                encryptedPreferences = EncryptedSharedPreferences.create(
                    context,
                    "secret_shared_prefs",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            } catch (e: GeneralSecurityException) {
                e.printStackTrace()
                return null
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }
        }
        return encryptedPreferences
    }

    /**
     * Sets encrypted string preference.
     *
     * @param context setting the EncryptedSharedPreference
     * @param key store Encrypted Shared Preference key
     * @param value store Encrypted Shared Preference value value wrt key
     */
    @JvmStatic
    fun setEncryptedStringPreference(
        context: Context?,
        key: String?,
        value: String?
    ) {
        getEncryptedSharedPreferences(context)?.edit()?.putString(key, value)?.apply()
    }

    /**
     * Gets encrypted string preference.
     *
     * @param context reading EncryptedSharedPreference
     * @param key store Encrypted Shared Preference value value wrt key
     * @return Encrypted Shared Preference Value wrt key
     */
    @JvmStatic
    fun getEncryptedStringPreference(
        context: Context?,
        key: String?
    ): String {
        return getEncryptedSharedPreferences(context)?.getString(key, "") ?: ""
    }

    /**
     * Clear pref.
     *
     * @param context clear EncryptedSharedPreference
     */
    @JvmStatic
    fun clearPref(context: Context?) {
        getEncryptedSharedPreferences(context)?.edit()?.clear()?.apply()
    }

    /**
     * Gets string preference.
     *
     * @param context reading EncryptedSharedPreference
     * @param key read Encrypted Shared Preference value value wrt key
     * @return Shared Preference value wrt key
     */
    @JvmStatic
    fun getStringPreference(context: Context?, key: String?): String {
        return getEncryptedSharedPreferences(context)?.getString(key, "") ?: ""
    }

    /**
     * Sets encrypted string preference.
     *
     * @param context setting the EncryptedSharedPreference
     * @param key store Encrypted Shared Preference key
     * @param value store Encrypted Shared Preference value value wrt key
     */
    @JvmStatic
    fun setStringPreference(context: Context?, key: String?, value: String?) {
        getEncryptedSharedPreferences(context)?.edit()?.putString(key, value)?.apply()
    }

    /**
     * Sets boolean preference.
     *
     * @param context setting the EncryptedSharedPreference
     * @param key store Encrypted Shared Preference key
     * @param value store Encrypted Shared Preference value value wrt key
     */
    @JvmStatic
    fun setBoolPreference(context: Context?, key: String?, value: Boolean) {
        getEncryptedSharedPreferences(context)?.edit()?.putBoolean(key, value)?.apply()
    }

    /**
     * Gets boolean preference, defaulting to false.
     *
     * @param context reading EncryptedSharedPreference
     * @param key read Encrypted Shared Preference value value wrt key
     * @return Shared Preference value wrt key
     */
    @JvmStatic
    fun getBoolPreference(context: Context?, key: String?): Boolean {
        return getEncryptedSharedPreferences(context)?.getBoolean(key, false) ?: false
    }

    /**
     * Gets notification boolean preference, defaulting to true.
     *
     * @param context reading EncryptedSharedPreference
     * @param key read Encrypted Shared Preference value value wrt key
     * @return Shared Preference value wrt key
     */
    @JvmStatic
    fun getNotiBoolPreference(context: Context?, key: String?): Boolean {
        // Defaults to true when no value is stored
        return getEncryptedSharedPreferences(context)?.getBoolean(key, true) ?: true
    }

    /**
     * Sets encrypted int preference.
     *
     * @param context setting the EncryptedSharedPreference
     * @param key store Encrypted Shared Preference key
     * @param value store Encrypted Shared Preference value value wrt key
     */
    @JvmStatic
    fun setIntPreference(
        context: Context?,
        key: String?,
        value: Int
    ) {
        getEncryptedSharedPreferences(context)?.edit()?.putInt(key, value)?.apply()

    }

    /**
     * Gets encrypted int preference.
     *
     * @param context reading EncryptedSharedPreference
     * @param key store Encrypted Shared Preference value value wrt key
     * @return Encrypted Shared Preference Value wrt key
     */
    @JvmStatic
    fun getIntPreference(
        context: Context?,
        key: String?
    ): Int {
        return getEncryptedSharedPreferences(context)?.getInt(key, 0) ?: 0
    }

    /**
     * Sets loop pin count in the plain shared preferences.
     *
     * @param context used to open the plain shared preferences
     * @param value loop pin count to store
     */
    @JvmStatic
    fun setLoopPinCountPreference(context: Context, value: Int) {
        val sharedPreferences = context.getSharedPreferences("genu.in", Context.MODE_PRIVATE)
        sharedPreferences.edit().putInt("LOOP_PIN_MAX_COUNT", value).apply()
    }

    /**
     * Gets loop pin count from the plain shared preferences.
     *
     * @param context used to open the plain shared preferences
     * @return stored loop pin count, 2 if none is stored
     */
    @JvmStatic
    fun getLoopPinCountPreference(context: Context): Int {
        val sharedPreferences = context.getSharedPreferences("genu.in", Context.MODE_PRIVATE)
        return sharedPreferences.getInt("LOOP_PIN_MAX_COUNT", 2)
    }

    /**
     * Sets Video Pin count to show popup.
     *
     * @param context setting the EncryptedSharedPreference
     * @param value store Encrypted Shared Preference value value wrt key
     */
    @JvmStatic
    fun setPinCountPreference(context: Context?, value: Int) {
        getEncryptedSharedPreferences(context)?.edit()?.putInt("LOOP_VIDEO_PIN_MAX_COUNT", value)?.apply()
    }

    /**
     * Gets Video Pin count to show popup.
     *
     * @param context reading EncryptedSharedPreference
     * @return Shared Preference value wrt key
     */
    @JvmStatic
    fun getPinCountPreference(context: Context?): Int {
        return getEncryptedSharedPreferences(context)?.getInt("LOOP_VIDEO_PIN_MAX_COUNT", 2) ?: 2
    }

    /**
     * Sets encrypted Long preference.
     *
     * @param context setting the EncryptedSharedPreference
     * @param key store Encrypted Shared Preference key
     * @param value store Encrypted Shared Preference value value wrt key
     */
    @JvmStatic
    fun setLongPreference(
            context: Context?,
            key: String?,
            value: Long
    ) {
        getEncryptedSharedPreferences(context)?.edit()?.putLong(key, value)?.apply()
    }

    /**
     * Gets encrypted Long preference.
     *
     * @param context reading EncryptedSharedPreference
     * @param key store Encrypted Shared Preference value value wrt key
     * @return Encrypted Shared Preference Value wrt key
     */
    @JvmStatic
    fun getLongPreference(
            context: Context?,
            key: String?
    ): Long {
        return getEncryptedSharedPreferences(context)?.getLong(key, 0L) ?: 0L
    }

    @JvmStatic
    fun setArrayPrefs(context: Context?, key: String?, array: ArrayList<String?>) {
        val prefs = getEncryptedSharedPreferences(context)?.edit()
        prefs?.putInt(key + "_size", array.size)
        val size = array.size
        for (i in 0 until size) {
            prefs?.putString(key + "_" + i, array[i])
        }
        prefs?.apply()
    }

    @JvmStatic
    fun getArrayPrefs(context: Context?, key: String?): ArrayList<String?> {
        val prefs = getEncryptedSharedPreferences(context)
        val size: Int = prefs?.getInt(key + "_size", 0) ?: 0
        val array = ArrayList<String?>(size)
        for (i in 0 until size) array.add(prefs?.getString(key + "_" + i, null))
        return array
    }

    @JvmStatic
    fun setStringSetPreference(context: Context?, key: String?, value: Set<String>?) {
        getEncryptedSharedPreferences(context)?.edit()?.putStringSet(key, value)?.apply()
    }

    @JvmStatic
    fun getStringSetPreference(context: Context?, key: String?): Set<String>? {
        return getEncryptedSharedPreferences(context)?.getStringSet(key, null)
    }
    /**
     * Increments the template close count for a community.
     *
     */
    @JvmStatic
    fun saveTemplateLoopClose(context: Context?, communityId: String?) {
        val sharedPref = context?.getSharedPreferences("template_close", Context.MODE_PRIVATE)
        var loopClose = sharedPref?.getInt(communityId, 0) ?: 0
        sharedPref?.edit()?.putInt(communityId, ++loopClose)?.apply()
    }

    @JvmStatic
    fun getCountFromSharedPreference(context: Context?, communityId: String?): Int {
        val sharedPref = context?.getSharedPreferences("template_close", Context.MODE_PRIVATE)
        return sharedPref?.getInt(communityId, 0) ?: 0
    }
}
