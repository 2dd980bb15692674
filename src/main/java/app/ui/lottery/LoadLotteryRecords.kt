/*
 * Fetches lottery records and invite bonus details into the view model's state, logging the raw
 * response. The records loading flag is raised first and cleared on every path: success, a non-200
 * reply, or an exception.
 */
package app.ui.lottery

import android.util.Log
import kotlinx.coroutines.flow.update

class LoadLotteryRecords(private val viewModel: LotteryViewModel) {
    suspend fun load() {
        val state = viewModel.state
        state.update { it.copy(isLoadingRecords = true) }
        try {
            val response = viewModel.apiService.getLotteryRecords()
            Log.w("LotteryViewModel", "Records API: isSuccessful=${response.isSuccessful}, code=${response.body()?.code}, body=${response.body()}")
            if (response.isSuccessful && response.body()?.code == 200) {
                val data = response.body()?.data
                Log.w("LotteryViewModel", "Records data: records=${data?.records?.size}, bonusDays=${data?.inviteBonusDays}, expireAt=${data?.inviteBonusExpireAt}")
                state.update {
                    it.copy(
                        isLoadingRecords = false,
                        records = data?.records ?: emptyList(),
                        inviteBonusDays = data?.inviteBonusDays ?: 0,
                        inviteBonusExpireAt = data?.inviteBonusExpireAt
                    )
                }
            } else {
                // On failure, only the flag changes, so records from an earlier load stay in
                // state.
                state.update { it.copy(isLoadingRecords = false) }
                Log.w("LotteryViewModel", "Records API failed: httpCode=${response.code()}, errorBody=${response.errorBody()?.string()}")
            }
        } catch (e: Exception) {
            state.update { it.copy(isLoadingRecords = false) }
            Log.e("LotteryViewModel", "加载中奖记录失败: ${e.message}", e)
        }
    }
}
