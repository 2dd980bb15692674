/*
 * Holds the arguments for LotteryResultDialog so that the dialog can later be shown through a
 * composable call with no arguments, passing them through in the same order.
 */
package app.ui.lottery

import androidx.compose.runtime.Composable
import com.galberen.vpn.data.model.LotteryResult

class LotteryContentLambda(
    private val result: LotteryResult,
    private val onClick: () -> Unit,
    private val onValueChange: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val text: String,
    private val onRetry: () -> Unit,
    private val spacing: Float,
) {
    // Recomposes the lottery content with the captured arguments.
    @Composable
    operator fun invoke() = LotteryResultDialog(result, onClick, onValueChange, onDismiss, text, onRetry, spacing)
}
