/*
 * Validates the auth form when submit is invoked and, if the inputs pass, launches submitAuth in
 * the given scope. The checks run in a fixed order and stop at the first failure, writing one
 * message into errorMessage and launching nothing. The state objects are shared with the screen
 * and with submitAuth, which reads them again when it runs.
 */
package app.auth3

import androidx.compose.runtime.MutableState
import app.auth.AuthRepository
import app.prefs.PrefsStore
import app.security.SecureStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SubmitValidator(
    private val scope: CoroutineScope,
    private val account: MutableState<String>,
    private val errorMessage: MutableState<String?>,
    private val password: MutableState<String>,
    private val isLogin: MutableState<Boolean>,
    private val confirm: MutableState<String>,
    private val authRepository: AuthRepository,
    private val loading: MutableState<Boolean>,
    private val sessionManager: PrefsStore,
    private val passwordStore: SecureStorage,
    private val onSuccess: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // isBlank treats empty or whitespace-only text as missing, but the values themselves are
        // passed on untrimmed.
        if (account.value.isBlank()) {
            errorMessage.value = "请输入账号"
        } else {
            if (password.value.isBlank()) {
                errorMessage.value = "请输入密码"
            } else {
                // Confirmation, match and the minimum length of 6 are checked only when isLogin
                // is false, the path that calls bindAccount.
                if (!isLogin.value) {
                    if (confirm.value.isBlank()) {
                        errorMessage.value = "请确认密码"
                        return
                    }
                    if (password.value != confirm.value) {
                        errorMessage.value = "两次密码输入不一致"
                        return
                    }
                    // Length counts UTF-16 chars, so "12345" (5) is rejected and "123456" (6)
                    // passes.
                    if (password.value.length < 6) {
                        errorMessage.value = "密码长度至少6位"
                        return
                    }
                }
                // invoke returns before the request finishes, and the outcome reaches the screen
                // through loading and errorMessage.
                scope.launch {
                    submitAuth(
                        authRepository,
                        loading,
                        errorMessage,
                        isLogin,
                        account,
                        password,
                        sessionManager,
                        passwordStore,
                        onSuccess,
                    )
                }
            }
        }
    }
}
