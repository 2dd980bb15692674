package ui.profile

import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class BindAccountDialogLambda(private val accountState: MutableState<String>, private val errorState: MutableState<String?>, private val passwordState: MutableState<String>, private val loadingState: MutableState<String?>, private val codeState: MutableState<String>, private val onBind: Function3<String, String, String, Any>, private val tokenState: MutableState<String>, private val isLoading: Boolean) {
    @Composable
    fun Content() {
        // The handler is rebuilt only when a state holder or the callback changes. isLoading is
        // not a key because the handler does not read it.
        // errorState and loadingState hold the account and password errors, codeState the
        // confirmation and tokenState the optional remark, which is sent as "" when blank.
        val onClick = remember(accountState, passwordState, codeState, tokenState, errorState, onBind, loadingState) { RegisterSubmitAction({ a, p, r -> onBind(a, p, r ?: "") }, accountState, errorState, passwordState, loadingState, codeState, tokenState) }
        // The button is disabled while loading, so a bind cannot be submitted again mid-request.
        Button(onClick = onClick, enabled = !isLoading) {
            with(BindButtonLambda(isLoading)) { Content() }
        }
    }
}
