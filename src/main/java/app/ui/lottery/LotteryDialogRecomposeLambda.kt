/*
 * Stores the arguments of a records dialog and, when invoked as composable content, passes them
 * unchanged to LotteryRecordsDialog, so an instance can be used wherever a composable lambda is
 * expected.
 */
package app.ui.lottery

import androidx.compose.runtime.Composable
import com.galberen.vpn.data.model.LotteryRecord

/** 中奖记录弹窗重组用。 */
internal class LotteryDialogRecomposeLambda(
    val records: List<LotteryRecord>,
    val mode: Int,
    val title: String,
    val subtitle: String,
    val onDismiss: () -> Unit,
    val onItemClick: (String?) -> Unit,
    val scale: Float,
) : @Composable () -> Unit {
    @Composable override fun invoke() =
        LotteryRecordsDialog(records, mode, title, subtitle, onDismiss, onItemClick, scale)
}
