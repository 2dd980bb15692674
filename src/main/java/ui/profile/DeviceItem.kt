/*
 * Renders one lazy-list device row by looking the device up by id in the current state and handing
 * it, with binding status, to CurrentDeviceCard.
 */
package ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager
import ui.home.ActionLambda

@Composable
internal fun LazyItemScope.DeviceItem(
    deviceId: String,
    uiState: State<DevicesUiState>,
    clipboard: ClipboardManager
) {
    // find yields null when no device has this id, but the card still receives the id itself.
    val device = uiState.value.devices.find { it.deviceId == deviceId }
    CurrentDeviceCard(
        device = device,
        deviceId = deviceId,
        isBound = uiState.value.isBound,
        boundAccount = uiState.value.boundAccount,
        onBind = ActionLambda(deviceId, clipboard, uiState, 2),
    )
}
