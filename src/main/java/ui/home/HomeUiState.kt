/*
 * The home screen's immutable UI state, which HomeInitLambda changes by copying the view model's
 * mutable state.
 */
package ui.home

import com.galberen.vpn.data.model.Server

data class HomeUiState(
    val isLoading: Boolean = false,
    val servers: List<Server> = emptyList(),
    val selectedServer: Server? = null,
    val selectedProtocol: String = "auto",
    val recommendedProtocol: String = "",
    val error: String? = null
)
