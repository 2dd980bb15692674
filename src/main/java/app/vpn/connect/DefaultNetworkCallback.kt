/*
 * Tracks the current default network on the proxy service and pushes its interface details to the
 * optional listener whenever that network appears or changes. When it is lost, the stored network
 * is cleared and the listener is told there is no default interface.
 */
package app.vpn.connect

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import com.galberen.vpn.vpn.ProxyService
import io.nekohasekai.libbox.InterfaceUpdateListener

class DefaultNetworkCallback(
    private val service: ProxyService,
    private val listener: InterfaceUpdateListener?
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        service.defaultNetwork = network
        service.updateInterfaceInfo(network, listener)
    }
    override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
        // Updates for networks other than the stored default are ignored.
        if (network == service.defaultNetwork) {
            service.updateInterfaceInfo(network, listener)
        }
    }
    override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
        if (network == service.defaultNetwork) {
            service.updateInterfaceInfo(network, listener)
        }
    }
    override fun onLost(network: Network) {
        // Only losing the tracked default network clears it; losing any other network leaves the
        // reported interface alone.
        if (service.defaultNetwork == network) {
            service.defaultNetwork = null
            listener?.updateDefaultInterface("", 0, false, false)
        }
    }
}
