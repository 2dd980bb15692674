/*
 * Draws one of several pieces of UI chosen by kind, with content and state cast differently per
 * kind, and also serves as a login action through invoke. Kind 0 shows a dialog entry's content,
 * kinds 3 and 4 draw dialog buttons that react to a loading flag, and any other kind draws a top
 * app bar.
 */
package androidx.navigation.compose

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import app.navigation.ScreenContent
import ui.profile.AppBarIconContent
import ui.profile.LoginCoroutine
import ui.profile.ProfileViewModel as LoginViewModel
import ui.profile.ProfileScreenLambdas
import ui.settings.SettingsDialogButtons
import kotlinx.coroutines.launch

/**
 * 简单 Lambda 包装类，按 kind 绘制对应的界面内容，或执行登录操作。
 */
class NavComposeLambda(private val kind: Int, private val content: Any?, private val state: Any?) {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content() {
        when (kind) {
            0 -> {
                // content is the dialog destination's content (the library keeps
                // Destination.content internal, so the caller hands it over).
                val entry = state as NavBackStackEntry
                (content as @Composable (NavBackStackEntry) -> Unit)(entry)
            }
            3 -> {
                val dialogVisible = content as MutableState<Boolean>
                val isLoading = (state as MutableState<Boolean>).value
                TextButton(
                    onClick = remember(dialogVisible) { { dialogVisible.value = false } },
                    enabled = !isLoading,
                    content = ProfileScreenLambdas.buttonContent
                )
            }
            4 -> {
                val isLoading = (state as MutableState<Boolean>).value
                // Unlike kind 3, this button is removed rather than disabled while loading.
                if (!isLoading) {
                    TextButton(onClick = content as () -> Unit, content = SettingsDialogButtons.buttonContent)
                }
            }
            else -> {
                TopAppBar(
                    title = { ScreenContent(5, content as State<*>) },
                    navigationIcon = { AppBarIconContent(3, state as NavController) }
                )
            }
        }
    }

    fun invoke(account: String, password: String) {
        val viewModel = content as LoginViewModel
        // launch returns without waiting, so the flag in state is cleared right after the login
        // coroutine starts, not after it finishes.
        viewModel.viewModelScope.launch(block = LoginCoroutine(viewModel, account, password))
        (state as MutableState<Boolean>).value = false
    }
}
