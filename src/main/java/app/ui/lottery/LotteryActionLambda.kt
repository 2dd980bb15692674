/*
 * Performs one lottery screen action chosen by an integer code: loading records, drawing, clearing
 * the error, resetting, dismissing the bonus, or closing the records dialog as the fallback for
 * any other code.
 */
package app.ui.lottery

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Runs one of the lottery screen's actions, selected by [kind].
class LotteryActionLambda(
    private val viewModel: LotteryViewModel,
    private val kind: Int,
) : () -> Unit {
    override operator fun invoke() {
        when (kind) {
            0 -> viewModel.viewModelScope.launch { LoadLotteryRecords(viewModel).load() }
            1 -> {
                // Without loaded lottery info, a draw does nothing.
                val lotteryInfo = viewModel.state.value.lotteryInfo ?: return
                // When drawing is not allowed, an error is shown and no draw is launched.
                if (!lotteryInfo.canDraw) {
                    viewModel.state.update { it.copy(error = "请稍后再试") }
                    return
                }
                viewModel.viewModelScope.launch { viewModel.drawLottery() }
            }
            2 -> viewModel.state.update { it.copy(error = null) }
            3 -> viewModel.reset()
            4 -> viewModel.viewModelScope.launch { viewModel.dismissBonus() }
            else -> viewModel.state.update { it.copy(showRecordsDialog = false) }
        }
    }
}
