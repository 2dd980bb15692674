package app.ui.lottery

import com.galberen.vpn.data.model.LotteryInfo
import com.galberen.vpn.data.model.LotteryRecord
import com.galberen.vpn.data.model.LotteryResult

/**
 * Every field must be passed. Use copy() to change some fields and keep the rest.
 */
data class LotteryUiState(
    val isLoading: Boolean,
    val isDrawing: Boolean,
    val lotteryInfo: LotteryInfo?,
    val drawResult: LotteryResult?,
    val error: String?,
    val showResultDialog: Boolean,
    val inviteShareText: String?,
    val showRecordsDialog: Boolean,
    val records: List<LotteryRecord>,
    val inviteBonusDays: Int,
    val inviteBonusExpireAt: String?
)
