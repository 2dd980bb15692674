/*
 * Holds a settings row's arguments and renders them by kind: 0 draws a badge item, and any other
 * value draws a switch item. onClick is cast when the row is drawn, so its type must match kind.
 */
package ui.settings

import androidx.compose.runtime.Composable

private class SettingsComposableWrapper(
    private val icon: androidx.compose.ui.graphics.vector.ImageVector,
    private val title: String,
    private val subtitle: String?,
    private val selected: Boolean,
    private val height: Float,
    private val onClick: Any,
    private val changedFlags: Int,
    private val kind: Int
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        when (kind) {
            0 -> settingsItemWithBadge(icon, title, subtitle, selected, height, onClick as () -> Unit)
            else -> settingsSwitchItem(icon, title, subtitle, selected, height, onClick as (Boolean) -> Unit)
        }
    }
}
