package ui.profile

import androidx.compose.runtime.Composable

internal class ComposableCallLambda(
    private val text: String,
    private val highlight: Boolean,
    private val item: Int,
    private val color: Float,
    private val content: Float,
    private val contentDescription: Long,
    private val modifier: Function0<Unit>
) {
    @Composable
    fun Content() {
        // Passes the stored arguments through unchanged, so constructor order must match
        // profileMenuItem's parameters.
        profileMenuItem(text, highlight, item, color, content, contentDescription, modifier)
    }
}
