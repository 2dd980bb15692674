/*
 * Validates a registration form held in Compose MutableState values and calls onSubmit with the
 * username, password and optional invite code only when every check passes. Checks run in a fixed
 * order and stop at the first failure, writing a message into the matching error state instead of
 * submitting.
 */
package ui.profile

internal class RegisterSubmitAction(
    private val onSubmit: (username: String, password: String, invite: String?) -> Unit,
    private val usernameState: androidx.compose.runtime.MutableState<String>,
    private val usernameErrorState: androidx.compose.runtime.MutableState<String?>,
    private val passwordState: androidx.compose.runtime.MutableState<String>,
    private val passwordErrorState: androidx.compose.runtime.MutableState<String?>,
    private val confirmPasswordState: androidx.compose.runtime.MutableState<String>,
    private val inviteCodeState: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    override operator fun invoke() {
        // Both bounds are inclusive: lengths 4 and 16 pass, while 3 or 17 fail.
        if (usernameState.value.length < 4 || usernameState.value.length > 16) {
            usernameErrorState.value = "账号需4-16位"
            return
        }
        if (passwordState.value.length < 6 || passwordState.value.length > 20) {
            passwordErrorState.value = "密码需6-20位"
            return
        }
        // A mismatch is reported through passwordErrorState, as no confirm-specific error state is
        // passed in.
        if (passwordState.value != confirmPasswordState.value) {
            passwordErrorState.value = "两次密码不一致"
            return
        }
        // A blank or whitespace-only invite code is sent as null; any other value is passed
        // unchanged and untrimmed.
        onSubmit(usernameState.value, passwordState.value, inviteCodeState.value.ifBlank() { null })
    }
}
