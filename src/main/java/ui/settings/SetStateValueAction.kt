/*
 * Click action that writes its fixed newValue into the shared string state each time it runs, so
 * any composable reading that state recomposes.
 */
package ui.settings

import androidx.compose.runtime.MutableState

private class SetStateValueAction(
    private val newValue: String,
    private val target: MutableState<String>,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when {
            kind == 0 -> target.value = newValue
            else -> target.value = newValue
        }
    }
}
