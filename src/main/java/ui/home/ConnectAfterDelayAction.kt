/*
 * Waits for the VPN to disconnect, then connects to the given server using the selected protocol.
 */
package ui.home

import com.galberen.vpn.data.model.Server
import com.galberen.vpn.data.model.VpnState
import kotlinx.coroutines.delay

class ConnectAfterDelayAction(
    private val viewModel: HomeViewModel,
    private val server: Server,
) {
    suspend fun run() {
        var waitMs = 0
        // Polls every 100 ms and stops after 3000 ms (30 checks), then connects whether or not the
        // VPN has disconnected.
        while (viewModel.vpnState.value != VpnState.DISCONNECTED && waitMs < 3000) {
            delay(100)
            waitMs += 100
        }
        viewModel.vpnManager.connect(server, viewModel.mutableUiState.value.selectedProtocol)
    }
}
