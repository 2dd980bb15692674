/*
 * Starts a login in the view model's own scope, so it is not tied to the caller, then sets the
 * shared loading state to true.
 */
package ui.profile

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class LoginSubmitHandler(
    private val authViewModel: ProfileViewModel,
    private val isLoading: MutableState<Boolean?>
) {
    fun submit(account: String, password: String, code: String?) {
        authViewModel.viewModelScope.launch {
            LoginCoroutine(authViewModel, account, password).run()
        }
        isLoading.value = true
    }
}
