/*
 * Turns the current VpnState into three Compose states for the home UI: a connecting flag, a
 * connected flag and the status label. DISCONNECTING and DISCONNECTED clear all three alike, and
 * any other state leaves them unchanged.
 */
package ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * 更新连接状态显示
 */
internal fun ConnectionStatusUpdater(
    vpnState: State<com.galberen.vpn.data.model.VpnState>,
    connecting: MutableState<Boolean>,
    connected: MutableState<Boolean>,
    statusText: MutableState<String>
) {
    when (vpnState.value) {
        com.galberen.vpn.data.model.VpnState.CONNECTING -> {
            connecting.value = true
            connected.value = false
            statusText.value = "连接中....."
        }
        com.galberen.vpn.data.model.VpnState.CONNECTED -> {
            // In the connected state both flags are true, so the connecting flag alone cannot tell
            // connecting apart from connected.
            connecting.value = true
            connected.value = true
            statusText.value = "已连接"
        }
        com.galberen.vpn.data.model.VpnState.DISCONNECTING -> {
            connecting.value = false
            connected.value = false
            statusText.value = ""
        }
        com.galberen.vpn.data.model.VpnState.DISCONNECTED -> {
            connecting.value = false
            connected.value = false
            statusText.value = ""
        }
        else -> {}
    }
}
