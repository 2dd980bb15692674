/*
 * Serves as the content lambda for a lazy list, emitting one RecordItem row per lottery record.
 * Each row gets the same invite bonus data, share text, click handler and scale, and a thin
 * light-grey divider separates adjacent rows.
 */
package app.ui.lottery

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Divider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galberen.vpn.data.model.LotteryRecord

class RecordListContent(
    private val records: List<LotteryRecord>,
    private val inviteBonusDays: Int,
    private val inviteBonusExpiresAtMs: Long,
    private val inviteShareText: String,
    private val onClick: (String?) -> Unit,
    private val scale: Float,
    private val nowState: MutableState<Long>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.items(records.size) { index ->
            val record = records[index]
            // nowState is read inside the item lambda, so each update to it recomposes the row
            // with the new time.
            RecordItem(
                record = record,
                inviteBonusDays = inviteBonusDays,
                inviteBonusExpiresAtMs = inviteBonusExpiresAtMs,
                nowMs = nowState.value,
                inviteShareText = inviteShareText,
                onShare = onClick,
                scale = scale
            )
            // 最后一项之后不画分隔线
            if (index < records.size - 1) {
                Divider(thickness = 1.dp, color = Color(0xFFF5F5F5))
            }
        }
    }
}
