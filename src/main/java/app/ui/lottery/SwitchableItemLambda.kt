/*
 * Picks content by kind. In invoke, kind 0 draws the confirm text, and any other kind goes to
 * renderItem. renderItem shows a section header for kind 1, and otherwise a settings card with the
 * about content.
 */
package app.ui.lottery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ui.settings.AboutCardContent
import ui.settings.settingsCard
import ui.settings.settingsSectionHeader

/** 按 kind 区分的内容：0 为抽奖结果弹窗确认按钮文字，其余为设置页 LazyColumn 条目。 */
internal class SwitchableItemLambda(
    private val scale: Float,
    private val kind: Int,
) {
    /** LazyItemScope 条目内容 */
    @Composable
    fun renderItem(scope: LazyItemScope) {
        when (kind) {
            1 -> settingsSectionHeader("代理设置", scale)
            else -> settingsCard(scale) { AboutCardContent(scale)(this) }
        }
    }

    /** kind 0 时 scope 为 RowScope（确认按钮文案），否则为 LazyItemScope */
    @Composable
    fun invoke(scope: Any?) {
        // For any kind but 0, scope is cast to LazyItemScope, so a null or other scope there
        // throws instead of rendering.
        when (kind) {
            0 -> Text("知道了", fontSize = scaledSp(scale, 16))
            else -> renderItem(scope as LazyItemScope)
        }
    }
}
