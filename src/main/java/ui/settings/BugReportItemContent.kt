/*
 * Renders one settings row for reporting problems; its click handler comes from bugReportAction,
 * built from the caller's showDialog state and the constant 17.
 */
package ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * 问题反馈内容
 */
internal class BugReportItemContent(
    private val padding: Float,
    private val showDialog: MutableState<Boolean>
) {
    /**
     * Holding showDialog as a MutableState means the action and the caller share one value.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        settingsItem(
            icon = Icons.Default.BugReport,
            title = "报告问题",
            subtitle = "反馈连接异常或其他问题",
            horizontalPadding = padding,
            onClick = bugReportAction(showDialog, 17)
        )
    }
}
