package unnamed

import android.net.ConnectivityManager
import android.net.Network

/**
 * Default-network callback of ConnectivityEngine: tells the listener whether the network that
 * became available or was lost is connected.
 */
class NetworkChangeCallback(
    private val connectivityManager: ConnectivityManager,
    private val listener: (isConnected: Boolean, network: Network) -> Unit
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        listener(true, network)
    }

    override fun onLost(network: Network) {
        listener(connectivityManager.activeNetwork != null, network)
    }
}
