/*
 * Activates a prize via the API with the loading flag set. On success it clears cached server and
 * user-status entries, refreshes the servers and reloads the lottery info. Otherwise it clears the
 * loading flag and stores the server's error or a fallback error.
 */
package app.ui.lottery

import com.galberen.vpn.data.api.ActivatePrizeRequest
import com.galberen.vpn.data.cache.CacheManager
import kotlinx.coroutines.flow.update

/**
 * 激活奖品；成功后刷新节点数据并重新加载抽奖信息。
 */
internal suspend fun LotteryViewModel.activatePrize(prizeId: Int) {
    state.update { it.copy(isLoading = true) }
    try {
        val resp = apiService.activatePrize(ActivatePrizeRequest(prizeId))
        val body = resp.body()
        // The check needs both an HTTP success and a body code of 200; a null body counts as a
        // failure.
        if (resp.isSuccessful && body?.code == 200) {
            // 激活成功后清除节点与用户状态缓存并刷新节点数据
            CacheManager.invalidate("servers")
            CacheManager.invalidate("user_status")
            serverRepository.refreshServers()
            // 结束加载、清除错误并关闭分享弹窗
            state.update { it.copy(isLoading = false, error = null, showResultDialog = false) }
            LoadLotteryInfo(true, this).load()
        } else {
            state.update { it.copy(isLoading = false, error = body?.message ?: "激活失败") }
        }
    } catch (e: Exception) {
        state.update { it.copy(isLoading = false, error = e.message ?: "网络错误") }
    }
}
