package ui.profile

import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class BindAccountDialogLambda(private val accountState: MutableState<String>, private val passwordState: MutableState<String>, private val codeState: MutableState<String>, private val tokenState: MutableState<String>, private val errorState: MutableState<String>, private val onBind: Function3<String, String, String, Any>, private val loadingState: MutableState<String>, private val isLoading: Boolean) {
    @Composable
    fun Content() {
        // The handler is rebuilt only when a state holder or the callback changes. isLoading is
        // not a key because the handler does not read it.
        val onClick = remember(accountState, passwordState, codeState, tokenState, errorState, onBind, loadingState) { BindAccountClickHandler(onBind, accountState, passwordState, codeState, tokenState, errorState, loadingState) }
        // The button is disabled while loading, so a bind cannot be submitted again mid-request.
        Button(onClick = onClick, enabled = !isLoading) {
            with(BindButtonLambda(isLoading)) { Content() }
        }
    }
}
