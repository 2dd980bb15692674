package ui.home

import com.galberen.vpn.data.model.VpnState
import kotlinx.coroutines.flow.FlowCollector

class VpnStateCollector(
    private val viewModel: HomeViewModel,
) : FlowCollector<VpnState> {
    private var lastState: VpnState = VpnState.DISCONNECTED

    override suspend fun emit(value: VpnState) {
        val server = viewModel.currentServer.value
        // Repeated states are skipped; without a current server nothing is reported, though
        // lastState still updates. Every disconnect passes through DISCONNECTING, while the
        // connected server is still current.
        if (server != null && value != lastState) {
            val deviceId = viewModel.preferencesManager.androidId
            if (value == VpnState.CONNECTED) {
                viewModel.userRepository.reportUsage(deviceId, server.id, "hysteria2", "connect")
            } else if (value == VpnState.DISCONNECTING && lastState == VpnState.CONNECTED) {
                viewModel.userRepository.reportUsage(deviceId, server.id, "hysteria2", "disconnect")
            }
        }
        lastState = value
    }
}
