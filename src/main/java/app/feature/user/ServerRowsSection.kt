/*
 * Adds one lazy-list row per server, each inside a box shifted by offsetY, and ties both the row's
 * look and its click to membership. Members select the server through the view model, while
 * non-members get the dialog flag raised instead; the caller owns that flag and ResetAndNavigate
 * later clears it.
 */
package app.feature.user

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.galberen.vpn.data.model.Server
import ui.home.HomeUiState
import ui.home.HomeViewModel

internal fun LazyListScope.ServerRowsSection(
    servers: List<Server>,
    offsetY: MutableFloatState,
    selectedServerState: State<HomeUiState>,
    membershipState: State<ServersUiState>,
    rowOffset: MutableFloatState,
    rowScale: MutableFloatState,
    rowAlpha: MutableFloatState,
    rowElevation: MutableFloatState,
    serversViewModel: HomeViewModel,
    appNavigator: NavController,
    dialogState: MutableState<Boolean>
) {
    items(servers) { server ->
        Box(modifier = Modifier.offset(y = offsetY.floatValue.dp)) {
            // isLocked is read at composition, but the click reads isMember again when it fires,
            // so the click follows the membership value current at that moment.
            serverItem(
                server = server,
                isSelected = selectedServerState.value.selectedServer?.id == server.id,
                isLocked = !membershipState.value.isMember,
                flagSize = rowOffset.floatValue,
                scale = rowScale.floatValue,
                alpha = rowAlpha.floatValue,
                elevation = rowElevation.floatValue,
                onClick = {
                    if (membershipState.value.isMember) {
                        serversViewModel.selectServer(server, appNavigator)
                    } else {
                        // This only sets the flag; any dialog appears only where some caller
                        // observes dialogState.
                        dialogState.value = true
                    }
                }
            )
        }
    }
}
