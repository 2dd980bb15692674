/*
 * Renders the bind-account form as a hint and four single-line fields whose values and error
 * messages live in MutableState objects owned by the caller, who reads the input and writes
 * validation errors back. Each edit writes the field's state and clears its matching error, so a
 * shown message disappears once the user types. The two password fields share one error state.
 */
package ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 绑定账号对话框内容 / Bind account dialog content
 * 包含：账号输入框、密码输入框、确认密码输入框 / Contains account input, password input, confirm password
 */
@Composable
fun BindAccountContent(
    account: MutableState<String>,
    accountError: MutableState<String?>,
    password: MutableState<String>,
    passwordError: MutableState<String?>,
    confirmPassword: MutableState<String>,
    remark: MutableState<String>
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Dimmed hint (onSurface at 60% alpha) saying that after binding the user can log in on
        // other devices without losing data.
        Text(text = "绑定后可在其他设备登录，数据不会丢失", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), fontSize = 14.sp)
        // Email field: supporting text exists only while accountError is non-null, and typing
        // resets it to null.
        OutlinedTextField(
            value = account.value,
            onValueChange = { account.value = it; accountError.value = null },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("电子邮箱") },
            placeholder = { Text("请输入电子邮箱") },
            isError = accountError.value != null,
            supportingText = accountError.value?.let { { ErrorText(it) } },
            singleLine = true
        )
        // Outlined in error colour while passwordError is set, but shows no message; the shared
        // message appears under the confirm field instead.
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it; passwordError.value = null },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("设置密码") },
            placeholder = { Text("请输入设置密码") },
            isError = passwordError.value != null,
            supportingText = null,
            singleLine = true
        )
        // Editing the confirmation also clears passwordError, so either password field clears the
        // error flagged on both.
        OutlinedTextField(
            value = confirmPassword.value,
            onValueChange = { confirmPassword.value = it; passwordError.value = null },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("确认密码") },
            placeholder = { Text("请输入确认密码") },
            isError = passwordError.value != null,
            supportingText = passwordError.value?.let { { ErrorText(it) } },
            singleLine = true
        )
        // Optional remark with no error state; isError is fixed to false.
        OutlinedTextField(
            value = remark.value,
            onValueChange = { remark.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("备注") },
            placeholder = { Text("请输入备注（可选）") },
            isError = false,
            singleLine = true
        )
    }
}
