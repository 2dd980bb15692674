/*
 * Asks the API to dismiss the lottery bonus and only logs a failure or an exception. It then
 * always clears the draw result and closes the result dialog.
 */
package app.ui.lottery

import android.util.Log
import kotlinx.coroutines.flow.update

/**
 * 放弃邀请加成；无论请求结果如何都会关闭弹窗。
 */
internal suspend fun LotteryViewModel.dismissBonus() {
    try {
        val resp = apiService.dismissLotteryBonus()
        val body = resp.body()
        if (!resp.isSuccessful || body?.code != 200) {
            Log.w("LotteryViewModel", "放弃邀请加成失败: ${body?.message}")
        }
    } catch (e: Exception) {
        Log.e("LotteryViewModel", "放弃邀请加成异常: ${e.message}")
    }
    // 关闭弹窗
    state.update { it.copy(drawResult = null, showResultDialog = false) }
}
