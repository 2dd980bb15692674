/*
 * Holds the arguments for one customTextField and forwards them, reordered as value,
 * onValueChange, label, isPassword, scale, on each invoke.
 */
package app.auth3

import androidx.compose.runtime.Composable

class CustomTextFieldContent(
    private val label: String,
    private val onValueChange: (String) -> Unit,
    private val value: String,
    private val isPassword: Boolean,
    private val scale: Float,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        customTextField(value, onValueChange, label, isPassword, scale)
    }
}
