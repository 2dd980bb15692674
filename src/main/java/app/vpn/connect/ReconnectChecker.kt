/*
 * Reconnects the VPN only when it is currently connected and the manager allows reconnection;
 * otherwise it does nothing.
 */
package app.vpn.connect

import com.galberen.vpn.data.model.VpnState
import com.galberen.vpn.vpn.ProxyService

class ReconnectChecker(private val service: ProxyService) {
    suspend operator fun invoke() {
        if (service.vpnManager.vpnState.value == VpnState.CONNECTED) {
            if (service.vpnManager.canReconnect()) {
                service.vpnManager.reconnect()
            }
        }
    }
}
