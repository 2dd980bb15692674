/*
 * Removes one device by id for DevicesViewModel. It sets isLoading first, then either starts a
 * fresh device load or stores the failure message.
 */
package ui.profile

import android.util.Log
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class RemoveDeviceCoroutine(
    private val viewModel: DevicesViewModel,
    private val deviceId: Int
) {
    suspend fun run() {
        while (true) {
            val old = viewModel.mutableState.value
            if (viewModel.mutableState.compareAndSet(
                    old,
                    old.copy(isLoading = true, error = null)
                )
            ) break
        }
        
        viewModel.userRepository.removeDevice(deviceId).onSuccess {
            // The reload is launched but not awaited, so run returns while isLoading is still
            // true. LoadDevicesCoroutine clears it once the new list or its error arrives.
            viewModel.viewModelScope.launch { LoadDevicesCoroutine(viewModel).run() }
        }.onFailure { exception ->
            Log.e("DevicesViewModel", "移除设备失败", exception)
            while (true) {
                val old = viewModel.mutableState.value
                if (viewModel.mutableState.compareAndSet(
                        old,
                        old.copy(isLoading = false, error = exception.message)
                    )
                ) break
            }
        }
    }
}
