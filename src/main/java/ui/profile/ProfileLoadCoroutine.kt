/*
 * Writes into the view model's state twice: once from preferences before any network call, then
 * again with the server result.
 */
package ui.profile

import android.util.Log
import app.prefs.AccountReader
import app.prefs.DisplayIdReader
import app.prefs.PasswordReader
import kotlinx.coroutines.flow.update

/**
 * 加载个人资料：先填入本地保存的显示ID、账号和密码，再向服务器刷新资料。
 */
class ProfileLoadCoroutine(private val viewModel: ProfileViewModel) {
    suspend fun run() {
        val prefs = viewModel.preferencesManager
        val displayId = DisplayIdReader(prefs).read()
        val account = AccountReader(prefs).read()
        val password = PasswordReader(prefs).read()
        // The saved values show while isLoading is true; any old error is cleared.
        viewModel.mutableUiState.update {
            it.copy(isLoading = true, error = null, displayId = displayId, savedAccount = account, savedPassword = password)
        }
        // Always refreshed, so a reload after login or binding shows the new account at once.
        viewModel.userRepository.getProfile(true).onSuccess { profile ->
            viewModel.mutableUiState.update {
                // A null displayId from the server keeps the locally saved one.
                it.copy(isLoading = false, profile = profile, displayId = profile.displayId ?: it.displayId)
            }
        }.onFailure { e ->
            Log.e("ProfileViewModel", "加载资料失败", e)
            // On failure the previous profile stays in state; error may be null if the exception
            // has no message.
            viewModel.mutableUiState.update { it.copy(isLoading = false, error = e.message) }
        }
    }
}
