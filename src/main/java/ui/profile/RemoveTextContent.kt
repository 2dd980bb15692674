/*
 * Holds one shared Row-scoped label for the remove action, drawn at 14 sp and medium weight in a
 * fixed opaque color.
 */
package ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object RemoveTextContent {
    val instance: @Composable (RowScope.() -> Unit) = {
        Text("移除", color = Color(0xFF8200FF), fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}
