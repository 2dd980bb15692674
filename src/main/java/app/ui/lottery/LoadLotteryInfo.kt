/*
 * Loads lottery info into the view model's state, serving the cached copy unless a refresh is
 * forced, and otherwise calling the API. A successful reply stores and caches the info; a failed
 * reply or an exception clears the loading flag and sets an error message.
 */
package app.ui.lottery

import com.galberen.vpn.data.cache.CacheManager
import com.galberen.vpn.data.model.LotteryInfo
import kotlinx.coroutines.flow.update

class LoadLotteryInfo(
    private val forceRefresh: Boolean,
    private val viewModel: LotteryViewModel
) {
    suspend fun load() {
        val state = viewModel.state

        // 尝试读缓存（除非强制刷新）
        if (!forceRefresh) {
            val cached = CacheManager.get<LotteryInfo>("lottery_info")
            if (cached != null) {
                state.update { it.copy(lotteryInfo = cached) }
                // A cache hit returns before the loading flag or error is touched.
                return
            }
        }

        state.update { it.copy(isLoading = true, error = null) }
        try {
            val response = viewModel.apiService.getLotteryInfo()
            if (response.isSuccessful && response.body()?.code == 200) {
                // Null data still counts as success: state gets null info, and nothing is cached.
                val info = response.body()?.data
                // 成功时缓存结果（TTL: 30秒）
                if (info != null) {
                    CacheManager.set("lottery_info", info, 30000L)
                }
                state.update { it.copy(isLoading = false, lotteryInfo = info) }
            } else {
                state.update {
                    it.copy(
                        isLoading = false,
                        error = response.body()?.message ?: "加载失败"
                    )
                }
            }
        } catch (e: Exception) {
            state.update { it.copy(isLoading = false, error = e.message ?: "网络错误") }
        }
    }
}
