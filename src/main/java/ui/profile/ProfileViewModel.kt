/*
 * Holds the profile screen state and starts its coroutines: a load when the view model is
 * constructed and a login on request. The repositories, stores and mutableUiState are public
 * because the coroutine classes read and write them directly. The UI observes the read-only
 * uiState.
 */
package ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.AuthRepository
import app.auth.UserRepository
import app.prefs.PrefsStore
import app.security.SecureStorage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProfileViewModel(
    val userRepository: UserRepository,
    val authRepository: AuthRepository,
    val preferencesManager: PrefsStore,
    val secureStorage: SecureStorage
) : ViewModel() {
    
    val mutableUiState = MutableStateFlow(ProfileUiState(false, null, "", "", "", null, false, false))
    public val uiState: StateFlow<ProfileUiState> = mutableUiState.asStateFlow()
    
    init {
        launchLoad()
    }
    
    fun launchLoad() {
        viewModelScope.launch { ProfileLoadCoroutine(this@ProfileViewModel).run() }
    }

    fun login(email: String, password: String) {
        // The LoginCoroutine object itself is the launch block, and it ignores its scope argument.
        viewModelScope.launch(block = LoginCoroutine(this, email, password))
    }
}
