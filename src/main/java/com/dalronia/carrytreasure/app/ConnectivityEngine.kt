/*
 * Watches network changes by wrapping a caller's lambda in a NetworkChangeCallback and registering
 * it with the system ConnectivityManager. register keeps that wrapper in a field, and unregister
 * later removes that same instance, so each register is paired with a later unregister.
 */
package com.dalronia.carrytreasure.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build

import androidx.annotation.RequiresPermission

import unnamed.NetworkChangeCallback

class ConnectivityEngine(var context: Context) {
    private var networkCallback: NetworkChangeCallback? = null

    interface NetworkCallback {
        fun onNetworkChanged(isConnected: Boolean, network: Network) {}
    }

    /**
     * Resolved on first use, so the context must be usable when register or unregister first runs.
     */
    private val connectivityManager by lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    fun register(callback: (isConnected: Boolean, network: Network) -> Unit) {
        networkCallback = NetworkChangeCallback(connectivityManager, callback)
        // registerDefaultNetworkCallback is only available from API 24
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback!!)
        } else {
            val request = NetworkRequest.Builder().build()
            connectivityManager.registerNetworkCallback(request, networkCallback!!)
        }
    }


    fun unregister() {
        // The null check makes unregister a no-op before any register, and clearing the field
        // afterwards makes a second call harmless.
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback!!)
            networkCallback = null
        }
    }
}
