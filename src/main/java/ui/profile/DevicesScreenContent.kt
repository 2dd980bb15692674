/*
 * Renders the devices screen body. It shows a centered spinner during the first load, otherwise
 * the device list, plus a dialog whenever a device is selected. The selected device is shared
 * mutable state handed to the list lambda, the dialog buttons and the dismiss action. Setting it
 * to null removes the dialog on the next composition.
 */
package ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import app.navigation.ScreenContent
import androidx.navigation.NavController
import app.ui.DeviceListLambda
import com.galberen.vpn.data.model.UserDevice
import kotlinx.coroutines.CoroutineScope

class DevicesScreenContent(
    private val devicesState: State<DevicesUiState>,
    private val deviceId: String,
    private val clipboard: ClipboardManager,
    private val selectedDevice: MutableState<UserDevice?>,
    private val navController: NavController,
    private val scope: CoroutineScope,
    private val viewModel: DevicesViewModel
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override operator fun invoke(paddingValues: PaddingValues) {
        // The spinner appears only while loading with an empty list. A reload that already has
        // devices keeps the list on screen.
        if (devicesState.value.isLoading && devicesState.value.devices.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = Color(0xFF667EEA))
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(0.dp),
                content = { DeviceListLambda(deviceId, devicesState, clipboard, selectedDevice, navController)(this) }
            )
        }

        // This sits outside the if/else, so the dialog overlays either the spinner or the list.
        selectedDevice.value?.let { device ->
            AlertDialog(
                onDismissRequest = remember(selectedDevice) { { selectedDevice.value = null } },
                confirmButton = { ButtonContentLambda(scope, viewModel, device, selectedDevice).Content() },
                dismissButton = { DialogDismissAction(selectedDevice)() },
                title = DialogComposables.dialogTitle,
                text = { ScreenContent(4, device) }
            )
        }
    }
}
