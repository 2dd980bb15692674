/*
 * Starts removal of the device by id in the view model's scope, then clears the dialog state at
 * once without waiting for the removal to finish.
 */
package ui.profile

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import com.galberen.vpn.data.model.UserDevice
import kotlinx.coroutines.launch

class RemoveDeviceJob(
    private val viewModel: DevicesViewModel,
    private val device: UserDevice,
    private val showRemoveDialog: MutableState<UserDevice?>
) {
    suspend fun run() {
        val id = device.id
        viewModel.viewModelScope.launch { RemoveDeviceCoroutine(viewModel, id).run() }
        showRemoveDialog.value = null
    }
}
