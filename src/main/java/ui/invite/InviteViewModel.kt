/*
 * Loads the invite screen's data once, when the view model is created, and publishes it as one
 * InviteUiState. A coroutine in viewModelScope first fetches invite info, then invite records, and
 * folds each Result into the state. Screens read only the read-only uiState view.
 */
package ui.invite

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.UserRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InviteViewModel(
    private val userRepository: UserRepository
) : ViewModel() {

    /**
     * The initial state is not loading, with no info, an empty record list and no error.
     */
    private val _uiState = MutableStateFlow(InviteUiState(false, null, emptyList(), null))
    val uiState: StateFlow<InviteUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }

            // 1. 强制刷新邀请信息
            val infoResult = userRepository.getInviteInfo(refresh = true)
            // 2. 拉取邀请记录
            val recordResult = userRepository.getInviteRecords()

            // Only an invite-info failure sets error, and a null exception message leaves error
            // null.
            if (infoResult.isSuccess) {
                _uiState.update { it.copy(inviteInfo = infoResult.getOrNull()) }
            } else {
                val exception = infoResult.exceptionOrNull()
                Log.e("InviteViewModel", "加载邀请信息失败", exception)
                _uiState.update { it.copy(error = exception?.message) }
            }

            if (recordResult.isSuccess) {
                // A successful but null value becomes an empty list, so records is never null.
                _uiState.update { it.copy(records = recordResult.getOrNull() ?: emptyList()) }
            } else {
                val exception = recordResult.exceptionOrNull()
                // A records failure is only logged, so error is unchanged and records keep their
                // earlier value.
                Log.e("InviteViewModel", "加载邀请记录失败", exception)
            }

            // This runs after both results are handled, whether each succeeded or failed.
            _uiState.update { it.copy(isLoading = false) }
        }
    }
}
