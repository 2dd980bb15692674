/*
 * Signs in with the given email and password and records the outcome in ProfileViewModel's UI
 * state, with isBinding set while the request runs. On success it writes the account data to the
 * stores, starts a profile reload and flags bindSuccess. On failure it logs the exception and
 * keeps its message as the error. Each state write retries compareAndSet until it applies to the
 * current value.
 */
package ui.profile

import android.util.Log
import kotlinx.coroutines.CoroutineScope

class LoginCoroutine(
    private val viewModel: ProfileViewModel,
    private val email: String,
    private val password: String
) : suspend (CoroutineScope) -> Unit {
    // Lets the login be handed to launch as its block.
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        while (true) {
            val old = viewModel.mutableUiState.value
            if (viewModel.mutableUiState.compareAndSet(
                    old,
                    old.copy(isBinding = true, error = null)
                )
            ) break
        }
        
        viewModel.authRepository.login(email, password).onSuccess {
            viewModel.preferencesManager.setVip(true)
            viewModel.preferencesManager.setAccount(email)
            viewModel.secureStorage.savePassword(password)
            // launchLoad starts a separate coroutine and returns at once, so bindSuccess below may
            // be set before that reload finishes.
            viewModel.launchLoad()
            
            while (true) {
                val old = viewModel.mutableUiState.value
                if (viewModel.mutableUiState.compareAndSet(
                        old,
                        old.copy(isBinding = false, bindSuccess = true)
                    )
                ) break
            }
        }.onFailure { exception ->
            Log.e("ProfileViewModel", "登录失败", exception)

            while (true) {
                val old = viewModel.mutableUiState.value
                if (viewModel.mutableUiState.compareAndSet(
                        old,
                        old.copy(isBinding = false, error = exception.message)
                    )
                ) break
            }
        }
    }
}
