/*
 * Renders one row of a lazy device list by reading the device at the given index and passing it,
 * with the bound state and account from the shared UI state, to OtherDeviceCard along with click
 * and copy callbacks.
 */
package ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ClipboardManager
import com.galberen.vpn.data.model.UserDevice
import ui.home.ActionLambda
import app.ui2.UiActionLambda

internal class DeviceItemsContent(
    private val devices: ArrayList<UserDevice>,
    private val selectedDevice: MutableState<UserDevice?>,
    private val stateHolder: State<DevicesUiState>,
    private val clipboard: ClipboardManager
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within devices, or the list lookup throws.
        val device = devices[index]
        OtherDeviceCard(device = device, isBound = stateHolder.value.isBound,
            boundAccount = stateHolder.value.boundAccount,
            onClick = remember(
                selectedDevice,
                device
            ) { UiActionLambda(14, device, selectedDevice) },
            onCopy = ActionLambda(device, clipboard, stateHolder, 3)
        )
    }
}
