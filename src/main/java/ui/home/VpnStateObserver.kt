/*
 * Feeds every VPN state emission into a new VpnStateCollector, which reports connect and
 * disconnect usage.
 */
package ui.home

class VpnStateObserver(
    private val viewModel: HomeViewModel,
) {
    suspend fun run() {
        viewModel.vpnState.collect(VpnStateCollector(viewModel))
    }
}
