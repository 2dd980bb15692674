/*
 * Runs a lottery draw and reports server or network failures as state errors. On success it clears
 * cached lottery info, and for an auto-activated prize it also refreshes the servers. A type 5
 * prize first fetches invite info to build share text, then the result opens the dialog.
 */
package app.ui.lottery

import android.util.Log
import com.galberen.vpn.data.cache.CacheManager
import kotlinx.coroutines.flow.update

/**
 * 执行抽奖，并在中奖后更新抽奖结果、分享文案与抽奖信息状态。
 */
internal suspend fun LotteryViewModel.drawLottery() {
    // Clearing the error here keeps a message from an earlier draw from staying on screen.
    state.update { it.copy(isDrawing = true, error = null) }

    try {
        val response = apiService.doLottery()
        val body = response.body()

        // Past this check the body must be non-null, which is why the data is read from it without
        // a null check.
        if (!response.isSuccessful || body?.code != 200) {
            val rawMsg = body?.message ?: "抽奖失败"
            // 透传服务器返回的错误文案，缺失时使用默认文案
            state.update { it.copy(isDrawing = false, error = rawMsg) }
            return
        }

        val result = body.data

        // 抽奖成功后清除抽奖信息缓存
        CacheManager.invalidate("lottery_info")
    // 若中奖含自动激活，套餐和节点均有变化，必须强制刷新
    if (result?.autoActivated == true) {
        CacheManager.invalidate("servers")
        CacheManager.invalidate("user_status")
        serverRepository.refreshServers()
    }

        // 奖品类型为 5 时预取邀请信息以生成分享文案
        var shareText: String? = null
        val prize = result?.prize
        // For type 5 the prize value becomes the bonus days, and the invitee days default to 3
        // when the server gives none.
        if (result != null && prize?.type == 5) {
            try {
                val inviteResp = apiService.getInviteInfo()
                val inviteBody = inviteResp.body()
                if (inviteResp.isSuccessful && inviteBody?.code == 200) {
                    val inviteInfo = inviteBody.data
                    val link = inviteInfo?.inviteLink ?: ""
                    val bonusDays = prize.value
                    val inviteeRewardDays = inviteInfo?.inviteeRewardDays ?: 3
                    shareText = inviteInfo?.shareText?.takeIf { it.isNotEmpty() }
                        ?: "我在用星云加速，速度超快！通过我的链接下载注册，你可获得${inviteeRewardDays}天会员，我还能额外获得${bonusDays}天加成！\n$link"
                    // The link is appended only when the text has no "http". For example, server
                    // text "Join me" with link L becomes "Join me\nL".
                    if (!shareText.contains("http") && link.isNotEmpty()) shareText = "$shareText\n$link"
                }
            } catch (e: Exception) {
                // An invite failure is only logged. The draw result is still shown, with null
                // share text.
                Log.e("LotteryViewModel", "获取邀请信息失败: ${e.message}")
            }
        }

        // A null result stops drawing with an error. The next draw time is copied only when
        // lotteryInfo already exists, because the safe call leaves a null lotteryInfo as null.
        state.update { curr ->
            when (result) {
                null  -> curr.copy(isDrawing = false, error = "抽奖返回数据为空")
                else  -> {
                    // 服务器 next_draw_time 为空时，在 state 层面标志之
                    val nextDrawTimeWasAbsent = result.nextDrawTime.isNullOrBlank()
                    curr.copy(
                        isDrawing   = false,
                        // 同步抽奖结果中的 nextDrawTime 到内存状态
                        lotteryInfo = curr.lotteryInfo?.copy(
                            nextDrawTime = result.nextDrawTime,
                            nextDrawTimeEmpty = nextDrawTimeWasAbsent,
                        ),
                        drawResult  = result,
                        showResultDialog = true,
                        inviteShareText = shareText,
                    )
                }
            }
        }
    } catch (e: Exception) {
        state.update { it.copy(isDrawing = false, error = e.message ?: "网络错误") }
    }
}
