/*
 * Draws a full-width row with a grey lock icon beside a column of labels. The column holds a fixed
 * label pair and, depending on the locked flag passed at construction, an optional purple hint
 * line.
 */
package ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class LockedDeviceSlotContent(
    val locked: Boolean
) {
    @Composable
    operator fun invoke() {
        // The outer row centers the 40dp icon vertically against the label column, so the icon
        // stays centered whether the column has one text line or two.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // skip it and read only the texts.
            Icon(
                Icons.Default.Lock,
                contentDescription = null,
                Modifier.size(40.dp),
                Color(0xFFBBBBBB)
            )
            Spacer(Modifier.width(16.dp))
            Column(
                verticalArrangement = Arrangement.Top
            ) {
                // Both labels sit in one centered row, so they read as a single line at the same
                // 14sp size.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("设备：", color = Color(0xFFAAAAAA), fontSize = 14.sp)
                    Text("（未解锁）", color = Color(0xFFBBBBBB), fontSize = 14.sp)
                }
                // The hint and its 4dp gap are added only when locked is false, so a true value
                // leaves just the label row.
                if (!locked) {
                    Spacer(Modifier.height(4.dp))
                    Text("购买会员后解锁", color = Color(0xFF8200FF), fontSize = 12.sp)
                }
            }
        }
    }
}
