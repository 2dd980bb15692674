/*
 * Adds one lazy-list row per server, all shown unlocked, with size, scale, alpha and elevation
 * read from shared float states so every row follows the same values; a click passes the server
 * and navigator to the view model.
 */
package app.feature.user

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.galberen.vpn.data.model.Server
import ui.home.HomeUiState
import ui.home.HomeViewModel

internal fun LazyListScope.ServerRowItems(
    servers: List<Server>,
    selectedServerState: State<HomeUiState>,
    rowOffset: MutableFloatState,
    rowScale: MutableFloatState,
    rowAlpha: MutableFloatState,
    rowElevation: MutableFloatState,
    serversViewModel: HomeViewModel,
    appNavigator: NavController
) {
    // A row counts as selected only when the UI state has a non-null selected server whose id
    // matches; with no selection, no row is marked.
    items(servers) { server ->
        serverItem(
            server = server,
            isSelected = selectedServerState.value.selectedServer?.id == server.id,
            isLocked = false,
            flagSize = rowOffset.floatValue,
            scale = rowScale.floatValue,
            alpha = rowAlpha.floatValue,
            elevation = rowElevation.floatValue,
            onClick = { serversViewModel.selectServer(server, appNavigator) }
        )
    }
}
