package ui.home

import app.prefs.TokenReader
import com.galberen.vpn.data.model.VpnState
import kotlinx.coroutines.flow.FlowCollector

class VpnStateCollector(
    private val viewModel: HomeViewModel,
) : FlowCollector<VpnState> {
    private var lastState: VpnState = VpnState.DISCONNECTED

    override suspend fun emit(value: VpnState) {
        val server = viewModel.currentServer.value
        // Repeated states are skipped; without a current server nothing is reported, though
        // lastState still updates.
        if (server != null && value != lastState) {
            val token = TokenReader(viewModel.preferencesManager).read()
            if (value == VpnState.CONNECTED) {
                viewModel.userRepository.reportUsage(token, server.id, "hysteria2", "connect")
            } else if (value == VpnState.DISCONNECTED && lastState == VpnState.CONNECTED) {
                viewModel.userRepository.reportUsage(token, server.id, "hysteria2", "disconnect")
            }
        }
        lastState = value
    }
}
