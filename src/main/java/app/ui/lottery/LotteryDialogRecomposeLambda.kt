package app.ui.lottery

import androidx.compose.runtime.Composable

/** 中奖记录弹窗重组用。 */
internal class LotteryDialogRecomposeLambda(
    val records: List<LotteryRecord>,
    val mode: Int,
    val title: String,
    val subtitle: String,
    val onDismiss: () -> Unit,
    val onItemClick: (LotteryRecord) -> Unit,
    val scale: Float,
) : @Composable () -> Unit {
    /**
     * Forwards the stored arguments to showLotteryRecordsDialog each time this is invoked.
     */
    @Composable override fun invoke() =
        showLotteryRecordsDialog(records, mode, title, subtitle, onDismiss, onItemClick, scale)
}
