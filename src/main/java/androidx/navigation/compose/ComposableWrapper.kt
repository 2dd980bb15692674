/*
 * Chooses one composable by kind and passes it value, cast to that composable's parameter type: 0
 * shows a dialog host, 1 a chat message item, 2 and 3 the traffic and usage cards, and any other
 * kind a report-issue dialog.
 */
package androidx.navigation.compose

import androidx.compose.runtime.Composable
import app.chat.ui.ChatComposables
import ui.profile.TrafficStatsCard
import ui.profile.UsageLogCard
import ui.settings.reportIssueDialog
import com.galberen.vpn.data.api.ChatMessage
import com.galberen.vpn.data.model.TrafficStats
import com.galberen.vpn.data.model.UsageLog

/**
 * 按 kind 重新组合对应的可组合函数，value 为其参数，changed 为调用方的重组标志。
 */
class ComposableWrapper(private val value: Any?, private val changed: Int, private val kind: Int) {
    @Composable
    fun Content() {
        when (kind) {
            0 -> DialogHost(value as DialogNavigator)
            1 -> ChatComposables.chatMessageItem(value as ChatMessage)
            2 -> TrafficStatsCard(value as TrafficStats)
            3 -> UsageLogCard(value as UsageLog)
            else -> reportIssueDialog(value as () -> Unit)
        }
    }
}
