/*
 * Draws a title row with a fixed security icon and a fixed heading. Only the icon tint depends on
 * result.isSafe(). It uses the same two color values as SecurityCheckCardContent, so the title and
 * the card body show matching colors.
 */
package ui.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.security.SecurityCheckResult

@Composable
fun SecurityCheckTitle(result: SecurityCheckResult) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // No contentDescription is given, so screen readers announce only the heading text.
        Icon(
            imageVector = Icons.Default.Security,
            contentDescription = null,
            tint = if (result.isSafe()) Color(0xFF4CAF50) else Color(0xFFFF9800)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text("安全检测结果")
    }
}
