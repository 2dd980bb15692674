/*
 * Draws a Cancel text button whose click writes mode == 0 into the shared flag: mode 0 sets it
 * true, and any other mode sets it false. Every mode branch draws the same button.
 */
package ui.profile

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class TextButtonContent(
    private val text: MutableState<Boolean>,
    private val mode: Int
) {
    @Composable
    fun Content() {
        // The lambda is remembered per state object and mode, so it survives recomposition.
        val onClick = remember(text, mode) { { text.value = mode == 0 } }
        when (mode) {
            0 -> {
                TextButton(onClick = onClick) { Text("Cancel") }
            }
            1 -> {
                TextButton(onClick = onClick) { Text("Cancel") }
            }
            2 -> {
                TextButton(onClick = onClick) { Text("Cancel") }
            }
            else -> {
                TextButton(onClick = onClick) { Text("Cancel") }
            }
        }
    }
}
