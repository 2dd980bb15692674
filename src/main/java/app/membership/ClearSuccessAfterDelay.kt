/*
 * A suspend lambda that, when the state holds a success message, waits 4000 ms and then calls
 * viewModel.clearError().
 */
package app.membership

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Clears the success message after 4 seconds.
 */
internal class ClearSuccessAfterDelay(private val paymentState: State<MembershipUiState>, private val viewModel: MembershipViewModel) : suspend (CoroutineScope) -> Unit {
    /**
     * The success message is checked once, before waiting; nothing happens if it is null.
     */
    override suspend fun invoke(scope: CoroutineScope) { val colors = gradientColors; if (paymentState.value.successMessage != null) { delay(4000); viewModel.clearError() } }
}
