/*
 * Holds a fixed set of arguments so profileMenuItem can be called later as a composable, passing
 * them through unchanged and in order.
 */
package ui.profile

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

internal class ComposableCallLambda(
    private val text: String,
    private val highlight: Boolean,
    private val item: Int,
    private val color: Dp,
    private val content: Dp,
    private val contentDescription: TextUnit,
    private val modifier: Function0<Unit>
) {
    @Composable
    fun Content() {
        profileMenuItem(text, highlight, item, color, content, contentDescription, modifier)
    }
}
