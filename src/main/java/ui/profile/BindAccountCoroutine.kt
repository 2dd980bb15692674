package ui.profile

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class BindAccountCoroutine(private val viewModel: ProfileViewModel) {
    fun launchBind() {
        // The coroutine runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
        // Each call starts a new one.
        viewModel.viewModelScope.launch {
            BindAccountSuspendLambda(viewModel).invoke()
        }
    }
}
