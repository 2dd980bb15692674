/*
 * Renders the background-stability guidance dialog body: a line naming the device, a
 * battery-optimization status row, an intro sentence, then a numbered list of setup steps.
 * Everything shown comes from the three parameters and the composable keeps no state of its own.
 * Steps appear in the order guideItems holds them, and an empty list leaves the intro sentence
 * with nothing below it.
 */
package ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.device.SettingGuideItem

/**
 * 后台稳定性设置指导弹窗内容。
 *
 * @param deviceInfo 设备信息字符串
 * @param guideItems 设置指导项列表
 * @param isBatteryOptimized 是否被电池优化
 */
@Composable
internal fun StabilityGuideDialogContent(
    deviceInfo: String,
    guideItems: List<SettingGuideItem>,
    isBatteryOptimized: Boolean
) {
    Column {
        // deviceInfo is inserted verbatim after the fixed prefix, and the line is dimmed to 70% of
        // the theme's onSurface colour.
        Text(
            text = "检测到您的设备: $deviceInfo",
            fontSize = 14.sp,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
        )

        Spacer(modifier = Modifier.height(16.dp))

        // isBatteryOptimized = true means the app is not exempt, so it gets the warning icon, a
        // warning tint and "未豁免"; false shows the check icon and "已豁免".
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = if (isBatteryOptimized) Icons.Filled.Warning
                    else Icons.Filled.CheckCircle,
                contentDescription = null,
                tint = if (isBatteryOptimized) Color(0xFFFF9800) else Color(0xFF4CAF50)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = if (isBatteryOptimized) "电池优化: 未豁免" else "电池优化: 已豁免",
                fontSize = 14.sp
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        Text(
            text = "为确保 VPN 后台稳定运行，建议完成以下设置：",
            fontSize = 14.sp
        )

        Spacer(modifier = Modifier.height(12.dp))

        // The number shown is index + 1, so the first item reads "1.". Top alignment keeps that
        // number level with the title when the description wraps onto several lines.
        guideItems.forEachIndexed { index, item ->
            Row(
                modifier = Modifier.padding(vertical = 6.dp),
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "${index + 1}.",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(modifier = Modifier.width(8.dp))
                // Title is stacked above the description; the description is smaller, dimmed to
                // 60% alpha and given a 16sp line height for its 12sp text.
                Column {
                    Text(
                        text = item.title,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Text(
                        text = item.description,
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                        lineHeight = 16.sp
                    )
                }
            }
        }
    }
}
