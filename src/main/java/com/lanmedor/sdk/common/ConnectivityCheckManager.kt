package com.lanmedor.sdk.common

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

/** Keeps track of whether the device has a network that reaches the internet. */
class ConnectivityCheckManager private constructor(private val application: Application) {

    private var registered = false

    fun registerNetworkCallBack() {
        if (registered) return
        val connectivityManager =
            application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        try {
            connectivityManager.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    isNetworkConnected = true
                }

                override fun onLost(network: Network) {
                    isNetworkConnected = Utility.isNetworkAvailable(application)
                }
            })
            registered = true
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }

    companion object {
        @Volatile
        var isNetworkConnected = false
        private var instance: ConnectivityCheckManager? = null

        @JvmStatic
        fun getInstance(application: Application): ConnectivityCheckManager =
            instance ?: synchronized(this) {
                instance ?: ConnectivityCheckManager(application).also { instance = it }
            }
    }
}
