/*
 * Renders one status row for a SecurityCheckResult: an icon, a spacer and a bold label. The image,
 * tint, label text and text color all depend on result.isSafe(), which is called once for each of
 * the four choices. The row is consistent only if isSafe() returns the same value throughout one
 * composition.
 */
package ui.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.security.SecurityCheckResult

@Composable
fun SecurityCheckCardContent(result: SecurityCheckResult) {
    Row(
        modifier = Modifier.padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // contentDescription is null, so accessibility services learn the state only from the
        // label beside the icon.
        Icon(
            imageVector = if (result.isSafe()) Icons.Default.CheckCircle else Icons.Default.Warning,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = if (result.isSafe()) Color(0xFF4CAF50) else Color(0xFFFF9800)
        )
        Spacer(modifier = Modifier.width(8.dp))
        // The text colors repeat the icon tint literals, so changing a color for one state means
        // editing both places.
        Text(
            text = if (result.isSafe()) "环境安全" else "检测到风险",
            color = if (result.isSafe()) Color(0xFF4CAF50) else Color(0xFFFF9800),
            fontWeight = FontWeight.Bold
        )
    }
}
