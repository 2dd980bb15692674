/*
 * Turns device removal into a plain click callback by launching a RemoveDeviceJob in the given
 * scope for the captured device and dialog state.
 */
package ui.profile

import androidx.compose.runtime.MutableState
import com.galberen.vpn.data.model.UserDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RemoveDeviceClickHandler(
    private val scope: CoroutineScope,
    private val viewModel: DevicesViewModel,
    private val device: UserDevice,
    private val showRemoveDialog: MutableState<UserDevice?>
) {
    fun onClick() {
        scope.launch { RemoveDeviceJob(viewModel, device, showRemoveDialog).run() }
    }
}
