/*
 * Sets the VPN manager's state to DISCONNECTING and performs no teardown itself.
 */
package app.vpn.connect

import com.galberen.vpn.data.model.VpnState
import com.galberen.vpn.vpn.ProxyService

/**
 * 标记断开状态操作
 */
class MarkDisconnectingAction(
    private val proxyService: ProxyService,
) {
    suspend fun run() {
        proxyService.vpnManager.updateState(VpnState.DISCONNECTING)
    }
}
