package com.lanmedor.sdk.common

import android.content.Context
import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the device token for the SSO login: AES/CBC/PKCS5Padding with a 256-bit key derived
 * (SHA-256) from the stored login key and an IV derived (MD5) from the stored login pass; the
 * result is Base64 without line breaks.
 */
class GenuinHandler private constructor() {

    fun encrypt(context: Context?, plain: String): String {
        val loginKey = SharedPrefUtils.getEncryptedStringPreference(context, "login_key")
        val loginPass = SharedPrefUtils.getEncryptedStringPreference(context, "login_pass")
        val key = MessageDigest.getInstance("SHA-256").digest(loginKey.toByteArray(Charsets.UTF_8))
        val iv = MessageDigest.getInstance("MD5").digest(loginPass.toByteArray(Charsets.UTF_8))
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        return Base64.encodeToString(cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    companion object {
        private val sharedInstance by lazy { GenuinHandler() }

        @JvmStatic
        fun getInstance(): GenuinHandler = sharedInstance
    }
}
