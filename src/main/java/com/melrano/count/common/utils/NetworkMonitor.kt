/*
 * Keeps a connected flag, seeded from the active network at init and then updated by the
 * default-network callback.
 */
package com.melrano.count.common.utils

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

/** Tracks whether the device has a default network. */
object NetworkMonitor {
    /**
     * Volatile because the callback may write from another thread than the readers.
     */
    @Volatile
    var isConnected = false
        private set

    /**
     * Each call registers one more callback.
     */
    fun init(app: Application) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        isConnected = cm.activeNetwork != null
        cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                isConnected = true
            }

            override fun onLost(network: Network) {
                isConnected = false
            }
        })
    }
}
