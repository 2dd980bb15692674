package app.ui.lottery

import androidx.compose.runtime.Composable
import com.galberen.vpn.data.model.LotteryRecord

// Re-invokes a single record row with the arguments it was first composed with.
internal class LotteryRecordItem(
    private val record: LotteryRecord,
    private val inviteBonusDays: Int,
    private val inviteBonusExpiresAtMs: Long,
    private val nowMs: Long,
    private val inviteShareText: String,
    private val onAction: (String?) -> Unit,
    private val scale: Float
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
                // The two Long values share a type, so swapping them would still compile. Keep
                // this order matching RecordItem's parameters.
                RecordItem(
                    record,
                    inviteBonusDays,
                    inviteBonusExpiresAtMs,
                    nowMs,
                    inviteShareText,
                    onAction,
                    scale
                )
    }
}
