/*
 * Lays out the body of a login dialog: a short hint line, then account and password fields. Each
 * field reads and writes a MutableState supplied by the caller, so the caller keeps the entered
 * text and sets the error messages. A field shows its error state only while its hint is non-null,
 * and any edit clears that hint. The caller's validation therefore shows an error that lasts only
 * until the user types again.
 */
package ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.unit.dp

internal class LoginDialogContent(
    private val accountInput: MutableState<String>,
    private val accountHint: MutableState<String?>,
    private val passwordInput: MutableState<String>,
    private val passwordHint: MutableState<String?>
) {
    @Composable
    operator fun invoke() {
        // Modifier is passed without changes, so the column takes only the size its children need.
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top) {
            Text(
                text = "使用已绑定的账号登录，恢复会员状态",
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.height(16.dp))
            OutlinedTextField(
                value = accountInput.value,
                onValueChange = { accountInput.value = it; accountHint.value = null },
                modifier = Modifier.fillMaxWidth(),
                label = ProfileScreenLambdas.accountLabel,
                singleLine = true,
                isError = accountHint.value != null,
                supportingText = accountHint.value?.let { msg ->
                    {
                        Text(
                            msg,
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                })
            Spacer(Modifier.height(8.dp))
            // The password field follows the same hint rules as the account field.
            // PasswordVisualTransformation masks only what is shown, so passwordInput still holds
            // the plain text.
            OutlinedTextField(
                value = passwordInput.value,
                onValueChange = { passwordInput.value = it; passwordHint.value = null },
                modifier = Modifier.fillMaxWidth(),
                label = ProfileScreenLambdas.passwordLabel,
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                isError = passwordHint.value != null,
                supportingText = passwordHint.value?.let { msg ->
                    {
                        Text(
                            msg,
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                })
        }
    }
}
