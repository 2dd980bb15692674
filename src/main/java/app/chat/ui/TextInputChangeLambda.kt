/*
 * Writes text input into a mutable state, filtered by kind: kinds 0 and 1 store it unchanged, 2
 * trims it and keeps at most 16 characters, and other kinds drop values longer than 500
 * characters.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState

class TextInputChangeLambda(
    private val textState: MutableState<Any>,
    private val kind: Int,
) : (Any?) -> Unit {
    fun invoke(value: String) {
        when (kind) {
            0 -> textState.value = value
            1 -> textState.value = value
            2 -> textState.value = value.trim().take(16)
            else -> if (value.length <= 500) textState.value = value
        }
    }

    /**
     * Any kind outside 0 to 3 skips the text path and stores the argument's Int value, so 2.7
     * becomes 2.
     */
    override fun invoke(p1: Any?) {
        when (kind) {
            0, 1, 2, 3 -> invoke(p1 as String)
            else -> textState.value = (p1 as Number).toInt()
        }
    }
}
