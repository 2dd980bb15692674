/*
 * Holds fixed button labels for the home screen's notification and error dialogs as RowScope
 * composables.
 */
package ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** 首页弹窗按钮的文字内容 */
object HomeDialogButtonTexts {
    val dismissNotificationButtonContent: @Composable RowScope.() -> Unit = { Text("确定") }
    val dismissErrorButtonContent: @Composable RowScope.() -> Unit = { Text("知道了") }
}
