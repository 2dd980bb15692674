/*
 * Shows a login button that is disabled while loading. Its click runs a kind-0 LoginAction that
 * checks account and password before calling onLogin, and its content switches to a spinner during
 * loading.
 */
package ui.profile

import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** 登录按钮 */
@Composable
internal fun LoginButton(
    accountErrorState: MutableState<String?>,
    passwordErrorState: MutableState<String?>,
    accountState: MutableState<String>,
    passwordState: MutableState<String>,
    onLogin: (String, String) -> Unit,
    loading: Boolean
) {
    Button(
        onClick = LoginAction(onLogin, accountErrorState, passwordErrorState, accountState, passwordState),
        enabled = !loading,
        content = { LoginButtonContent(loading) }
    )
}
