/*
 * Runs one login or registration attempt as a suspend function. It sets loading, clears the error,
 * and calls login or bindAccount depending on isLogin. On success it saves the account to
 * PrefsStore and the password to SecureStorage, marks VIP, then calls onSuccess. On failure it
 * writes the exception message, or a fixed fallback, into errorMessage. Every input is read from
 * shared MutableState at call time.
 */
package app.auth3

import androidx.compose.runtime.MutableState
import app.auth.AuthRepository
import app.prefs.PrefsStore
import app.security.SecureStorage

suspend fun submitAuth(
    authRepository: AuthRepository,
    loading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    isLogin: MutableState<Boolean>,
    account: MutableState<String>,
    password: MutableState<String>,
    sessionManager: PrefsStore,
    passwordStore: SecureStorage,
    onSuccess: () -> Unit,
) {
    // Reads the shared list so the screen's statics are initialized
    gradientColors
    loading.value = true
    errorMessage.value = null
    // When isLogin is true this calls login; when false it calls bindAccount with a null third
    // argument.
    if (isLogin.value) {
        val result = authRepository.login(account.value, password.value)
        if (result.isSuccess) {
            gradientColors
            sessionManager.setAccount(account.value)
            gradientColors
            passwordStore.savePassword(password.value)
            sessionManager.setVip(true)
            onSuccess()
        }
        // This is checked apart from isSuccess, but a Result holds either a value or an exception,
        // so only one of the two blocks runs.
        val th = result.exceptionOrNull()
        if (th != null) {
            val message = th.message
            val it = if (message == null) "登录失败" else message
            gradientColors
            errorMessage.value = it
        }
    } else {
        val result2 = authRepository.bindAccount(account.value, password.value, null)
        if (result2.isSuccess) {
            gradientColors
            sessionManager.setAccount(account.value)
            gradientColors
            passwordStore.savePassword(password.value)
            sessionManager.setVip(true)
            onSuccess()
        }
        val th2 = result2.exceptionOrNull()
        if (th2 != null) {
            val message2 = th2.message
            val it2 = if (message2 == null) "注册失败" else message2
            gradientColors
            errorMessage.value = it2
        }
    }
    gradientColors
    // This runs after both outcomes, so the spinner in AuthButtonContent clears after a success,
    // including after onSuccess, and after a failure.
    loading.value = false
}
