/*
 * Wraps a call to loginScreen in a composable function object. The controller, repository, stores,
 * initial flag and success callback captured at construction are passed through unchanged each
 * time it is invoked.
 */
package app.auth3

import androidx.compose.runtime.Composable
import app.auth.AuthRepository
import app.prefs.PrefsStore
import app.security.SecureStorage
import androidx.navigation.NavController

class AuthScreenContent(
    private val navController: NavController,
    private val authRepository: AuthRepository,
    private val sessionManager: PrefsStore,
    private val passwordStore: SecureStorage,
    private val initialExisting: Boolean,
    private val onSuccess: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        loginScreen(navController, authRepository, sessionManager, passwordStore, initialExisting, onSuccess)
    }
}
