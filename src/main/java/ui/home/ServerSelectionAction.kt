/*
 * Loads the server list into the UI state and, if no server is chosen yet, selects one
 * automatically; a failed fetch stores its message as the UI error.
 */
package ui.home

import kotlinx.coroutines.flow.update

class ServerSelectionAction(
    private val viewModel: HomeViewModel,
) {
    suspend fun run() {
        viewModel.serverRepository.fetchServers(false).onSuccess { data ->
            val servers = data.servers ?: data.allServers
            viewModel.mutableUiState.update {
                it.copy(servers = servers, recommendedProtocol = data.recommendedProtocol)
            }
            // Runs only while nothing is selected, so an existing choice is never replaced.
            if (viewModel.mutableUiState.value.selectedServer == null && servers.isNotEmpty()) {
                // Prefer the lowest measured latency; fall back to the least loaded server
                val withLatency = viewModel.serverRepository.allServers.filter { d -> d.latency > 0 }
                val fastest = if (withLatency.isNotEmpty()) {
                    withLatency.minByOrNull { d -> d.latency }
                } else {
                    viewModel.serverRepository.allServers.minByOrNull { d -> d.loadPercent }
                }
                // Candidates come from serverRepository.allServers, not the fetched list; if those
                // yield no server, the first fetched server is used.
                viewModel.selectServer(fastest ?: servers.first())
            }
        }.onFailure { e ->
            viewModel.mutableUiState.update { it.copy(error = e.message) }
        }
    }
}
