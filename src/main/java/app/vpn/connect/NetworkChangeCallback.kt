/*
 * Feeds Android connectivity callbacks into the shared state of a VpnNetworkController: its
 * availability and transport-type flows, lastNetworkType and one connectJob. A regained network,
 * or a transport switch while CONNECTED, cancels any pending job and schedules a reconnect 1.5 s
 * later, so a burst of callbacks collapses into a single attempt.
 */
package app.vpn.connect

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.galberen.vpn.data.model.VpnState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 网络变更回调
 *
 * 监听网络状态和类型变化，触发自动重连。
 */
class NetworkChangeCallback(
    private val controller: VpnNetworkController,
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        controller._networkAvailable.value = true

        // Cancelling first keeps at most one pending reconnect; two onAvailable calls 1 s apart
        // give one reconnect 1.5 s after the second.
        controller.connectJob?.cancel()
        controller.connectJob = controller.scope.launch {
            delay(1500)
            // Conditions are checked after the delay, since state may change meanwhile; nothing
            // happens if a connection is already in progress.
            if (controller.vpnManager.canReconnect() && controller.vpnManager.vpnState.value != VpnState.CONNECTING) {
                controller.vpnManager.reconnect()
            }
        }
    }

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities,
    ) {
        // Ethernet and any other transport both map to 3, and 0 is never produced here, so the
        // type only returns to 0 through onLost or a refresh.
        val type = when {
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 1
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 2
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 3
            else -> 3
        }

        controller._networkType.value = type

        // 检测网络切换（WiFi <-> Cellular），触发自动重连
        if (controller.lastNetworkType != 0 && controller.lastNetworkType != type) {
            // Reconnect needs a known earlier type (not 0) that differs from the new one, such as
            // 1 to 2 for WiFi to cellular, and a CONNECTED VPN.
            if (controller.vpnManager.vpnState.value == VpnState.CONNECTED) {
                controller.connectJob?.cancel()
                controller.connectJob = controller.scope.launch {
                    delay(1500)
                    if (controller.vpnManager.canReconnect() && controller.vpnManager.vpnState.value != VpnState.CONNECTING) {
                        controller.vpnManager.reconnect()
                    }
                }
            }
        }

        controller.lastNetworkType = type
    }

    override fun onLost(network: Network) {
        // 检查是否还有其他可用网络
        val activeNetwork = controller.connectivityManager.activeNetwork
        // State is reset only when no active network remains; losing one of several networks
        // leaves the flows unchanged.
        if (activeNetwork == null) {
            controller._networkAvailable.value = false
            controller._networkType.value = 0
            controller.lastNetworkType = 0
        }
    }
}
