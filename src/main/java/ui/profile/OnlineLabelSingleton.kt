/*
 * Shows a green "在线" label in 12sp medium-weight text, padded 12dp horizontally and 4dp
 * vertically, through one shared instance that callers invoke as a composable.
 */
package ui.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val OnlineLabelInstance: OnlineLabelSingleton =
    OnlineLabelSingleton()

internal class OnlineLabelSingleton {
    @Composable
    operator fun invoke() {
        // The padding belongs to the text itself, so any background the caller adds around it
        // extends past the glyphs by the same margins.
        Text(
            "在线",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            fontSize = 12.sp, fontWeight = FontWeight.Medium, color = Color(0xFF22C55E)
        )
    }
}
