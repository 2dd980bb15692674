/*
 * Renders one of several preset buttons picked by a fixed index, and every button calls the same
 * onClick callback. The content inside each button comes from shared composable lambdas held by
 * ChatComposables, PaymentDialogContent, ProfileScreenLambdas and SettingsDialogButtons.
 */
package app.chat.ui

import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.membership.PaymentDialogContent
import ui.profile.ProfileScreenLambdas
import ui.settings.SettingsDialogButtons

class ButtonSlotLambda(
    private val index: Int,
    private val onClick: () -> Unit
) {
    @Composable
    fun Content() {
        // Indices 0 to 5 each pick a specific slot; any other value, negative ones included, falls
        // through to the last TextButton.
        when (index) {
            0 -> IconButton(onClick = onClick, content = ChatComposables.backIcon)
            1 -> {
                // 记住包装后的点击回调，仅在 onClick 变化时重建
                val onConfirm = remember(onClick) { { onClick() } }
                TextButton(onClick = onConfirm, content = PaymentDialogContent.confirmText)
            }
            2 -> IconButton(onClick = onClick, content = PaymentDialogContent.closeIcon)
            3 -> TextButton(onClick = onClick, content = ProfileScreenLambdas.bindAccountText)
            4 -> TextButton(onClick = onClick, content = ProfileScreenLambdas.loginText)
            5 -> TextButton(onClick = onClick, content = SettingsDialogButtons.proxyModeText)
            else -> TextButton(onClick = onClick, content = SettingsDialogButtons.securityCheckText)
        }
    }
}
