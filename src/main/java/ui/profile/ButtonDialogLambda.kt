package ui.profile

import androidx.compose.runtime.Composable

// Restart lambda that re-invokes the profile dialogs on recomposition
class ButtonDialogLambda(
    val onClick: () -> Unit,
    val content: Function<*>,
    val enabled: Boolean,
    val changedFlags: Int,
    val kind: Int
) {

    @Suppress("UNCHECKED_CAST")
    @Composable
    fun Content() {
        // kind 0 expects content to be the bind callback, and any other kind the login callback.
        // A mismatch fails the cast with ClassCastException.
        when (kind) {
            0 -> showBindAccountDialog(
                onDismiss = onClick,
                onBind = content as (String, String, String) -> Unit,
                isBinding = enabled
            )
            else -> showLoginDialog(
                onDismiss = onClick,
                onLogin = content as (String, String) -> Unit,
                isBinding = enabled
            )
        }
    }
}
