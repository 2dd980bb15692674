package app.auth3

import androidx.compose.runtime.MutableState

class ResetFieldsAction(
    private val isLogin: MutableState<Boolean>,
    private val account: MutableState<String>,
    private val password: MutableState<String>,
    private val confirm: MutableState<String>,
    private val error: MutableState<String?>,
    private val mode: Int,
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> reset()
            else -> reset()
        }
    }

    /**
     * Mode 0 leaves isLogin false and any other mode sets it true; both branches clear all three text
     * fields and the error.
     */
    private fun reset() {
        when (mode) {
            0 -> {
                isLogin.value = false
                account.value = ""
                password.value = ""
                confirm.value = ""
                error.value = null
            }
            else -> {
                isLogin.value = true
                account.value = ""
                password.value = ""
                confirm.value = ""
                error.value = null
            }
        }
    }
}
