/*
 * Renders the device-management title "设备管理" centered across the full width, in bold titleLarge
 * text filled with a horizontal four-stop gradient, through one shared instance.
 */
package ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal val DevicesTitleInstance: DevicesTitleSingleton =
    DevicesTitleSingleton()

internal class DevicesTitleSingleton {
    /**
     * 标题 —— 渐变色
     */
    @Composable
    operator fun invoke() {
        // The box fills the width and centers its child, so the title stays centered whatever the
        // text length.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The brush in the text style fills the glyphs, so the gradient runs from left to
            // right across the text's own width. Stops at 0, 0.35, 0.65 and 1.0 split it into
            // three bands of 35%, 30% and 35%.
            Text(
                "设备管理",
                style = MaterialTheme.typography.titleLarge.copy(
                    brush = Brush.horizontalGradient(
                        colorStops = *arrayOf(
                            0.0f to Color(0xFF310BE8),
                            0.35f to Color(0xFF0027FE),
                            0.65f to Color(0xFF8200FF),
                            1.0f to Color(0xFFD703FF)
                        )
                    )
                ),
                fontWeight = FontWeight.Bold
            )
        }
    }
}
