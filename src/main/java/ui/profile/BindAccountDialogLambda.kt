package ui.profile

import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class BindAccountDialogLambda(private val accountState: MutableState<String>, private val accountErrorState: MutableState<String?>, private val passwordState: MutableState<String>, private val passwordErrorState: MutableState<String?>, private val confirmPasswordState: MutableState<String>, private val onBind: Function3<String, String, String, Any>, private val remarkState: MutableState<String>, private val isLoading: Boolean) {
    @Composable
    fun Content() {
        // The handler is rebuilt only when a state holder or the callback changes. isLoading is
        // not a key because the handler does not read it.
        // The optional remark is sent as "" when blank.
        val onClick = remember(accountState, passwordState, confirmPasswordState, remarkState, accountErrorState, onBind, passwordErrorState) { RegisterSubmitAction({ a, p, r -> onBind(a, p, r ?: "") }, accountState, accountErrorState, passwordState, passwordErrorState, confirmPasswordState, remarkState) }
        // The button is disabled while loading, so a bind cannot be submitted again mid-request.
        Button(onClick = onClick, enabled = !isLoading) {
            with(BindButtonLambda(isLoading)) { Content() }
        }
    }
}
