/*
 * Shows a fixed grey copy icon at 14dp, with "复制" as its content description, through one shared
 * instance that callers invoke as a composable.
 */
package ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * One instance is shared because the icon has no state of its own.
 */
internal val CopyIconInstance: CopyIconSingleton =
    CopyIconSingleton()

internal class CopyIconSingleton {
    @Composable
    operator fun invoke() {
        Icon(
            Icons.Default.ContentCopy,
            "复制",
            modifier = Modifier.size(14.dp),
            tint = Color(0xFF999999)
        )
    }
}
