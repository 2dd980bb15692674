package app.auth3

import androidx.compose.runtime.Composable
import app.auth.AuthRepository
import app.prefs.PrefsStore
import app.security.SecureStorage
import x0.w_2

/**
 * Holds the arguments for loginScreen so the whole screen can be passed on as a no-argument
 * composable.
 */
class AuthScreenContent(
    private val modifier: w_2,
    private val authRepository: AuthRepository,
    private val sessionManager: PrefsStore,
    private val passwordStore: SecureStorage,
    private val rememberMe: Boolean,
    private val onSuccess: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        loginScreen(modifier, authRepository, sessionManager, passwordStore, rememberMe, onSuccess)
    }
}
