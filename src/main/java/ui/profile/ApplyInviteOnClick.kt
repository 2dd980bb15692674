/*
 * Click handler that starts the invite-code request in the given coroutine scope. It passes its
 * states to ApplyInviteCodeAction by position: successState becomes the message, busyState the
 * loading flag, and its own loadingState the applying flag, which the action resets when it
 * finishes.
 */
package ui.profile

import androidx.compose.runtime.MutableState
import com.galberen.vpn.data.api.ApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ApplyInviteOnClick(
    private val scope: CoroutineScope,
    private val codeState: MutableState<String>,
    private val loadingState: MutableState<Boolean>,
    private val apiService: ApiService,
    private val successState: MutableState<String>,
    private val busyState: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // A blank or whitespace-only code does nothing and sets no flag.
        if (codeState.value.isNotBlank()) {
            loadingState.value = true
            // The request runs asynchronously, so invoke returns before it completes.
            scope.launch {
                ApplyInviteCodeAction(
                    apiService,
                    codeState,
                    successState,
                    busyState,
                    loadingState
                ).applyInvite()
            }
        }
    }
}
