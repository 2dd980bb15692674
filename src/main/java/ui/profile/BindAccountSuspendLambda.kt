/*
 * Binds an account from the profile screen: sets isBinding and clears the error, calls the
 * repository, then on success stores VIP status, account and password, calls launchLoad and sets
 * bindSuccess; on failure it logs and exposes the error message.
 */
package ui.profile

import android.util.Log
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

fun ProfileViewModel.bindAccount(account: String, password: String, deviceId: String) {
    viewModelScope.launch {
        mutableUiState.update { it.copy(isBinding = true, error = null) }
        val result = authRepository.bindAccount(account, password, deviceId)
        result
            .onSuccess { user ->
                preferencesManager.setVip(true)
                preferencesManager.setAccount(account)
                secureStorage.savePassword(password)
                launchLoad()
                mutableUiState.update { it.copy(isBinding = false, bindSuccess = true) }
            }
            .onFailure { e ->
                Log.e("ProfileViewModel", "绑定账号失败", e)
                mutableUiState.update { it.copy(isBinding = false, error = e.message) }
            }
    }
}
