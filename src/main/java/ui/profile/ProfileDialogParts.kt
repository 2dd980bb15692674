/*
 * Small composable pieces for the profile dialogs: fixed titles, an error line in the theme's
 * error color, and cancel buttons whose clicks change the dialog's own state holders.
 */
package ui.profile

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.compose.NavComposeLambda
import com.galberen.vpn.data.model.UserDevice

/** 绑定账号对话框标题 */
@Composable
fun BindAccountDialogTitle() {
    Text("绑定账号")
}

/** 登录对话框标题 */
@Composable
fun LoginDialogTitle() {
    Text("登录账号")
}

/** 邀请码对话框标题 */
@Composable
fun InviteCodeDialogTitle() {
    Text("填写邀请码")
}

/** 邀请码对话框的取消按钮：提交中不可点，点击后关闭对话框 */
@Composable
fun ProfileCancelButtonContent(dialogVisible: MutableState<Boolean>, saving: MutableState<Boolean>) {
    NavComposeLambda(3, dialogVisible, saving).Content()
}

/** 输入框下方的错误提示 */
@Composable
fun ErrorText(message: String) {
    Text(message, color = MaterialTheme.colorScheme.error)
}

/** 移除设备对话框的取消按钮：清空选中的设备即关闭对话框 */
class DialogDismissAction(private val selected: MutableState<UserDevice?>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(onClick = { selected.value = null }) { Text("取消") }
    }
}
