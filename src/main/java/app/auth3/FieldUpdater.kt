/*
 * Serves as the onValueChange callback for an auth text field. Each keystroke writes the input
 * into the shared text state and clears the shared error, so a stale validation message disappears
 * as soon as the user edits. The mode number picks a branch, but every branch ends with the same
 * two writes.
 */
package app.auth3

import androidx.compose.runtime.MutableState

class FieldUpdater(
    private val text: MutableState<String>,
    private val error: MutableState<String?>,
    private val mode: Int,
) : (String) -> Unit {
    override fun invoke(input: String) {
        // Any Int is accepted. Values outside 0 to 6, negatives included, fall to else, which
        // behaves like modes 3 to 6.
        when (mode) {
            0 -> {
                text.value = input
                error.value = null
            }
            1 -> {
                text.value = input
                error.value = null
            }
            2 -> {
                text.value = input
                error.value = null
            }
            // Modes 3 and above first read gradientColors; modes 0 to 2 only update the
            // field.
            3 -> {
                // Reads the shared list so its holder is initialized
                gradientColors
                text.value = input
                error.value = null
            }
            4 -> {
                gradientColors
                text.value = input
                error.value = null
            }
            5 -> {
                gradientColors
                text.value = input
                error.value = null
            }
            6 -> {
                gradientColors
                text.value = input
                error.value = null
            }
            else -> {
                gradientColors
                text.value = input
                error.value = null
            }
        }
    }
}
