/*
 * Fills UsageViewModel's uiState in order: it marks loading and clears the error, fetches traffic
 * stats and then usage logs, applies each successful result on its own, and ends loading.
 */
package ui.profile

import android.util.Log
import kotlinx.coroutines.flow.update

internal class UsageLoader(
    private val viewModel: UsageViewModel,
) {
    /** 加载使用统计数据 */
    suspend fun load() {
        viewModel.uiState.update { it.copy(isLoading = true, error = null) }

        val statsResult = viewModel.userRepository.getTrafficStats()
        val logsResult = viewModel.userRepository.getUsageLogs()

        // A failure is only logged, so the earlier value stays and error remains null.
        statsResult.onSuccess { stats ->
            viewModel.uiState.update { it.copy(trafficStats = stats) }
        }.onFailure { e ->
            Log.e("UsageViewModel", "加载流量统计失败", e)
        }

        logsResult.onSuccess { logs ->
            viewModel.uiState.update { it.copy(logs = logs) }
        }.onFailure { e ->
            Log.e("UsageViewModel", "加载使用记录失败", e)
        }

        viewModel.uiState.update { it.copy(isLoading = false) }
    }
}
