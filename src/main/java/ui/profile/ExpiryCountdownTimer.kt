/*
 * Calls countdownTick hourly while two or more hours remain and every minute in the last two
 * hours, and stops once the timestamp has passed; a non-positive timestamp disables it.
 */
package ui.profile

import kotlinx.coroutines.delay

/**
 * 到期时间实时更新 + 剩余不足 2 小时时每分钟刷新倒计时
 */
internal class ExpiryCountdownTimer(
    private val expireTimestamp: Long,
    private val countdownTick: (Long) -> Unit
) {
    suspend fun run() {
        if (expireTimestamp <= 0L) return
        while (true) {
            val now = System.currentTimeMillis()
            val remainingMs = expireTimestamp - now
            // Integer division truncates, so 90 minutes left gives 1 and per-minute ticks; when
            // expired, remainingMs > 0 fails and the loop ends.
            val remainingHours = remainingMs / (1000 * 60 * 60)
            if (remainingHours < 2 && remainingMs > 0) {
                countdownTick(now)
                delay(60_000L)
            } else {
                if (remainingMs <= 0L) break
                delay(60 * 60 * 1000L)
                countdownTick(System.currentTimeMillis())
            }
        }
    }
}
