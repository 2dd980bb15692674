/*
 * Draws the forward-arrow icon at 22 dp. It is tinted with the theme's onSurface color when
 * enabled, and with the same color at 0.3 alpha when not. Because the flag is held in the
 * instance, each call site builds a new one.
 */
package app.browser

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ForwardIconLambda(val enabled: Boolean) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Default.ArrowForward,
            contentDescription = "前进",
            modifier = Modifier.size(22.dp),
            tint = if (enabled) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurface.copy(
                alpha = 0.3f
            ),
        )
    }
}
