package ui.profile

import android.content.Context
import androidx.lifecycle.ViewModel
import app.auth.UserRepository
import common.LazyInitializer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ProfileViewModel2(
    private val userRepository: UserRepository,
    private val context: Context,
) : ViewModel() {

    /**
     * The state starts from these fixed defaults.
     */
    private val mutableState = MutableStateFlow(DevicesUiState(false, emptyList(), 1, false, false, "", null))
    /**
     * Read-only view, so only this view model can push new states.
     */
    val state: StateFlow<DevicesUiState> = mutableState.asStateFlow()

    // Created on first access
    private val lazyValue = lazy(LazyInitializer(this, 4))
}
