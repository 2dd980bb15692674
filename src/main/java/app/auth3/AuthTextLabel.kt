/*
 * Draws a fixed text in a constant ARGB color at 16 sp times fontScale; for example, a scale of
 * 1.5 gives 24 sp.
 */
package app.auth3

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

class AuthTextLabel(
    private val text: String,
    private val fontScale: Float,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(text = text, color = Color(4289374890L), fontSize = (16 * fontScale).sp)
    }
}
