package app.auth3

import androidx.compose.runtime.Composable
import app.auth.AuthRepository
import app.prefs.PrefsStore
import app.security.SecureStorage
import androidx.navigation.NavController

/**
 * Holds the arguments for loginScreen so the whole screen can be passed on as a no-argument
 * composable.
 */
class AuthScreenContent(
    private val modifier: NavController,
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
