/*
 * Loads the device list from the user repository into the DevicesViewModel's state flow. It marks
 * loading first, then applies either the result or the error message. Every state change is a
 * read, copy and compareAndSet retry loop, so a write that lands between the read and the set
 * makes the loop retry on the newer value instead of overwriting it.
 */
package ui.profile

import android.util.Log

class LoadDevicesCoroutine(
    private val viewModel: DevicesViewModel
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
        
        // On success the response replaces the device fields and clears isLoading, while error
        // keeps the null set by the first step. A null boundAccount is stored as an empty string.
        viewModel.userRepository.getDevices(false).onSuccess { response ->
            while (true) {
                val old = viewModel.mutableState.value
                if (viewModel.mutableState.compareAndSet(
                        old,
                        old.copy(
                            devices = response.devices,
                            maxDevices = response.maxDevices,
                            isPaidMember = response.isPaidMember,
                            isBound = response.isBound,
                            boundAccount = response.boundAccount ?: "",
                            isLoading = false
                        )
                    )
                ) break
            }
        }.onFailure { exception ->
            Log.e("DevicesViewModel", "加载设备列表失败", exception)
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
