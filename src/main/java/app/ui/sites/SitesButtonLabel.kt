/*
 * Draws the bold go-connect label inside a Row-based button, painting its text with a four-stop
 * horizontal gradient.
 */
package app.ui.sites

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * 去连接按钮 - 渐变文字
 */
internal object SitesButtonLabel {

    /**
     * 构建Row作用域中的按钮标签
     */
    @Composable
    internal fun RowScope.Label() {
        // The brush sits in the TextStyle, so it colours the glyphs rather than a background, and
        // fontWeight is passed beside the style and applies on top of it.
        Text(
            text = "去连接",
            style = androidx.compose.ui.text.TextStyle(
                brush = Brush.horizontalGradient(
                    listOf(
                        Color(0xFF310BE8),
                        Color(0xFF0027FE),
                        Color(0xFF8200FF),
                        Color(0xFFD703FF)
                    )
                )
            ),
            fontWeight = FontWeight.Bold
        )
    }
}
