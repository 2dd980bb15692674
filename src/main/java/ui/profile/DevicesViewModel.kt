/*
 * Holds the devices screen state in a MutableStateFlow, exposed read-only through state, and a
 * deviceId string taken from a lazy value whose initializer is a ResourceScanTask given this view
 * model and 4; the result is computed on first read and reused afterwards.
 */
package ui.profile

import android.content.Context
import androidx.lifecycle.ViewModel
import app.auth.UserRepository
import app.flow.ResourceScanTask
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DevicesViewModel(
    internal val userRepository: UserRepository,
    internal val context: Context,
) : ViewModel() {

    /**
     * Internal, so code in this module can publish new DevicesUiState values while other readers
     * only collect state.
     */
    internal val mutableState = MutableStateFlow(DevicesUiState(false, emptyList(), 1, false, false, "", null))
    val state: StateFlow<DevicesUiState> = mutableState.asStateFlow()

    // Created on first access
    private val lazyValue = lazy(ResourceScanTask(this, 4))

    /** This device's ANDROID_ID, read once. */
    val deviceId: String get() = lazyValue.value as String
}
