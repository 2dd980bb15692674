/*
 * A suspend lambda that, when the state holds an error message, waits 3000 ms and then calls
 * viewModel.clearError().
 */
package app.membership

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Clears the error message after 3 seconds.
 */
internal class ClearErrorAfterDelay(private val paymentState: State<MembershipUiState>, private val viewModel: MembershipViewModel) : suspend (CoroutineScope) -> Unit {
    /**
     * The state is read once, before the delay, so a message set later is not seen by this call.
     */
    override suspend fun invoke(scope: CoroutineScope) { val colors = gradientColors; if (paymentState.value.errorMessage != null) { delay(3000); viewModel.clearError() } }
}
