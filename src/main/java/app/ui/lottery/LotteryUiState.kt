package app.ui.lottery

import com.galberen.vpn.data.model.LotteryInfo
import com.galberen.vpn.data.model.LotteryRecord
import com.galberen.vpn.data.model.LotteryResult

/**
 * The defaults describe the state before anything loads. Use copy() to change some fields and keep
 * the rest.
 */
data class LotteryUiState(
    val isLoading: Boolean = false,
    val isDrawing: Boolean = false,
    val lotteryInfo: LotteryInfo? = null,
    val drawResult: LotteryResult? = null,
    val error: String? = null,
    val showResultDialog: Boolean = false,
    val inviteShareText: String? = null,
    val showRecordsDialog: Boolean = false,
    val records: List<LotteryRecord> = emptyList(),
    val inviteBonusDays: Int = 0,
    val inviteBonusExpireAt: String? = null,
    val isLoadingRecords: Boolean = false
)
