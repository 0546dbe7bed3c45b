/*
 * Tracks the latest non-VPN network the system reports as available. When it differs from one seen
 * before, it sends a wake-up to the service without suspending; the first network is only
 * recorded.
 */
package ru.welvonia.tv.vpn

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

class WatchNetworkCallback(
    private val manager: ConnectivityManager,
    private val service: TvVpnService,
) : ConnectivityManager.NetworkCallback() {
    private var current: Network? = null

    override fun onAvailable(network: Network) {
        val isOurTunnel =
            manager.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        if (isOurTunnel) return
        val previous = current
        current = network
        if (previous != null && previous != network) {
            service.wakeups.trySend("network changed")
        }
    }
}
