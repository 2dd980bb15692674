/*
 * Building blocks for the settings screen. Every row goes through the private settingsRow, which
 * lays out a tinted icon, a title with an optional subtitle that takes the free width, and a
 * trailing slot. The public item functions differ only in the click modifier and what they put in
 * that slot. Most sizes are scaled: each dp goes through scaledDp and each font size is multiplied
 * by the scale, while the divider, security rows and their fonts use fixed sizes. Keys holds the
 * preference keys the settings writers store under.
 */
package ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.background
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.booleanPreferencesKey
import app.prefs.PrefsStore
import ui.profile.scaledDp

/** 设置项存储键 */
object Keys {
    val BOOT_AUTO_START = booleanPreferencesKey(name = "boot_auto_start")
    /**
     * Reuses PrefsStore's key object, so the settings switch and PrefsStore read and write the
     * same entry.
     */
    val AUTO_CONNECT = PrefsStore.autoConnectKey
}

/** 设置页分组卡片 */
@Composable
fun settingsCard(scale: Float, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = scaledDp(scale, 16), vertical = scaledDp(scale, 4)),
        shape = RoundedCornerShape(scaledDp(scale, 12))
    ) {
        Column(content = content)
    }
}

/** 分组标题 */
@Composable
fun settingsSectionHeader(title: String, scale: Float) {
    // Example: scale 1.2 gives a 15.6sp header font.
    Text(
        text = title,
        fontSize = (13 * scale).sp,
        fontWeight = FontWeight.Medium,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(horizontal = scaledDp(scale, 20), vertical = scaledDp(scale, 6))
    )
}

/** 卡片内分隔线 */
@Composable
fun settingsDivider() {
    // Divider inset and color are not scaled; the outline color is drawn at half alpha.
    HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
}

@Composable
private fun settingsRow(
    icon: ImageVector,
    title: String,
    subtitle: String?,
    scale: Float,
    isDestructive: Boolean,
    modifier: Modifier,
    trailing: @Composable RowScope.() -> Unit
) {
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = scaledDp(scale, 16), vertical = scaledDp(scale, 12)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Destructive rows use the error color for both icon and title. Other rows tint only the
        // icon and leave the title color Unspecified, so it comes from the surrounding text style.
        val tint = if (isDestructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(scaledDp(scale, 24)))
        Spacer(Modifier.width(scaledDp(scale, 12)))
        // weight(1f) makes the text column take the leftover width, pushing the trailing content
        // to the end.
        Column(Modifier.weight(1f)) {
            Text(title, fontSize = (15 * scale).sp, color = if (isDestructive) tint else Color.Unspecified)
            if (subtitle != null) {
                Text(subtitle, fontSize = (12 * scale).sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
            }
        }
        trailing()
    }
}

/** 普通设置项，点击执行 onClick */
@Composable
fun settingsItem(
    icon: ImageVector,
    title: String,
    subtitle: String?,
    horizontalPadding: Float,
    isDestructive: Boolean = false,
    onClick: () -> Unit
) {
    // horizontalPadding is passed on as settingsRow's scale, so it scales every size in the row,
    // and the trailing slot is empty.
    settingsRow(icon, title, subtitle, horizontalPadding, isDestructive, Modifier.clickable(onClick = onClick)) {}
}

/** 带红点的设置项 */
@Composable
fun settingsItemWithBadge(
    icon: ImageVector,
    title: String,
    subtitle: String?,
    showBadge: Boolean,
    scale: Float,
    onClick: () -> Unit
) {
    settingsRow(icon, title, subtitle, scale, false, Modifier.clickable(onClick = onClick)) {
        // The 8-unit red dot is drawn only when showBadge is true; otherwise the slot is empty.
        if (showBadge) Box(Modifier.size(scaledDp(scale, 8)).background(Color.Red, CircleShape))
    }
}

/** 开关设置项 */
@Composable
fun settingsSwitchItem(
    icon: ImageVector,
    title: String,
    subtitle: String?,
    checked: Boolean,
    scale: Float,
    onCheckedChange: (Boolean) -> Unit
) {
    // Tapping the row and tapping the Switch both call onCheckedChange, and the row passes
    // !checked. Neither flips state itself, so the caller must store the new value.
    settingsRow(icon, title, subtitle, scale, false, Modifier.clickable { onCheckedChange(!checked) }) {
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/** 安全检测单项：通过为绿勾，否则为警告；highlight 时详情用警示色 */
@Composable
fun securityCheckItem(title: String, passed: Boolean, detail: String, highlight: Boolean) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(
            if (passed) Icons.Filled.CheckCircle else Icons.Filled.Warning,
            contentDescription = if (passed) "通过" else "未通过",
            tint = if (passed) Color(0xFF4CAF50) else Color(0xFFFF9800),
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text(title, fontSize = 14.sp, modifier = Modifier.weight(1f))
        // The detail text uses the warning color only when highlight is set, independent of
        // passed.
        Text(detail, fontSize = 12.sp, color = if (highlight) Color(0xFFFF5722) else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
    }
}

/** 报告问题点击：打开反馈弹窗 */
fun bugReportAction(showDialog: MutableState<Boolean>, kind: Int): () -> Unit = { showDialog.value = true }

/** 列表底部留白 */
@Composable
fun LazyItemScope.SettingsFooterItem(scale: Float) {
    // Only bottom padding is given, so the spacer's height is that padding and its width is zero.
    Spacer(Modifier.padding(bottom = scaledDp(scale, 24)))
}

/** 设置页文本标签 */
object SettingsComposables {
    val feedbackFieldLabel: @Composable () -> Unit = { Text("请描述您遇到的问题") }
}

/** 设置页弹窗按钮文字 */
object SettingsDialogButtons {
    val proxyModeText: @Composable RowScope.() -> Unit = { Text("确定") }
    val securityCheckText: @Composable RowScope.() -> Unit = { Text("确定") }
    val buttonContent: @Composable RowScope.() -> Unit = { Text("登录") }
}
