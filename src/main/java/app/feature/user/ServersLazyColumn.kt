/*
 * Builds the servers list from four parts in this order: an optional free section, a banner, an
 * optional member section and a footer. Each section's header and rows are added only when its
 * list is non-empty, while the banner and footer are always added. The float states are shared
 * among the children, so a single state can drive several items at once.
 */
package app.feature.user

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import ui.home.HomeUiState
import ui.home.HomeViewModel

@Composable
internal fun ServersLazyColumn(
    uiState: State<ServersUiState>,
    headerOffset: MutableFloatState,
    serverState: State<HomeUiState>,
    bannerOffset: MutableFloatState,
    sectionOffset: MutableFloatState,
    sectionScale: MutableFloatState,
    serversViewModel: HomeViewModel,
    appNavigator: NavController,
    toolbarOffset: MutableFloatState,
    toolbarScale: MutableFloatState,
    toolbarAlpha: MutableFloatState,
    footerOffset: MutableFloatState,
    footerScale: MutableFloatState,
    footerAlpha: MutableFloatState,
    dialogState: MutableState<Boolean>
) {
    LazyColumn {
        // Reading uiState.value inside the builder ties the list content to that state, so a new
        // state rebuilds the items.
        val state = uiState.value

        if (state.freeServers.isNotEmpty()) {
            item { FreeServersHeaderItem(headerOffset = headerOffset) }
            // Here headerOffset becomes each row's flagSize, bannerOffset its scale, sectionOffset
            // its alpha and sectionScale its elevation; the member rows below use the same
            // mapping.
            ServerRowItems(
                servers = state.freeServers,
                selectedServerState = serverState,
                rowOffset = headerOffset,
                rowScale = bannerOffset,
                rowAlpha = sectionOffset,
                rowElevation = sectionScale,
                serversViewModel = serversViewModel,
                appNavigator = appNavigator
            )
        }

        // 会员线路上方
        item {
            ServersBannerItem(
                offsetY = toolbarOffset,
                headerPaddingTop = headerOffset,
                scale = toolbarScale,
                appNavigator = appNavigator,
                alpha = toolbarAlpha
            )
        }

        if (state.vipServers.isNotEmpty()) {
            item { ServerLineHeaderItem(footerOffset, headerOffset, footerScale) }
            // Member rows take their vertical shift from footerAlpha, and the whole uiState is
            // passed so that every click checks membership again.
            ServerRowsSection(
                servers = state.vipServers,
                offsetY = footerAlpha,
                selectedServerState = serverState,
                membershipState = uiState,
                rowOffset = headerOffset,
                rowScale = bannerOffset,
                rowAlpha = sectionOffset,
                rowElevation = sectionScale,
                serversViewModel = serversViewModel,
                appNavigator = appNavigator,
                dialogState = dialogState
            )
        }

        item(content = ServersScreenLambdas.footerItem)
    }
}
