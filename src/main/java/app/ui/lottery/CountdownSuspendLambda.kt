/*
 * Runs a countdown toward a server end time, writing a "mm:ss" label into a Compose state each
 * second and asking the view model to refresh once the time is up. The end time is parsed with a
 * zone offset first; if that throws, the first 19 characters are parsed as local time instead.
 */
package app.ui.lottery

import androidx.compose.runtime.MutableState
import java.util.Locale
import kotlinx.coroutines.delay

suspend fun CountdownSuspendLambda(
    disabled: Boolean,
    endTimeText: String?,
    viewModel: LotteryViewModel,
    isCountingDown: MutableState<Boolean>,
    countdownText: MutableState<String>,
        
    ) {
    if (disabled || endTimeText.isNullOrBlank()) {
        isCountingDown.value = false
        countdownText.value = ""
        return
    }
    isCountingDown.value = true
    val endTime = try {
        // Drops fractional seconds so the offset pattern can match, e.g. "12:30:45.123+08:00"
        // becomes "12:30:45+08:00".
        val timeStr = endTimeText.replace(Regex("\\.\\d+"), "")
        val formatter = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault())
        formatter.parse(timeStr)?.time
    } catch (e: Exception) {
        android.util.Log.e("LotteryScreen", "解析带时区格式失败: ${e.message}")
        // Fall back to the first 19 characters without a zone offset.
        try {
            val simpleFormatter = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            val basicTime = endTimeText.take(19)
            simpleFormatter.parse(basicTime)?.time
        } catch (e2: Exception) {
            android.util.Log.e("LotteryScreen", "解析时间失败: $endTimeText", e2)
            null
        }
    }
    // Only the flag is cleared here, so any earlier countdownText stays as it was.
    if (endTime == null) {
        isCountingDown.value = false
        return
    }
    var remainingMs = endTime - System.currentTimeMillis()
    while (remainingMs > 0L) {
        // Minutes are not capped at 60, e.g. 3725000 ms gives 3725 s, shown as "62:05".
        val totalSeconds = remainingMs / 1000
        val minutes = (totalSeconds / 60).toInt()
        val seconds = (totalSeconds % 60).toInt()
        countdownText.value = String.format("%02d:%02d", minutes, seconds)
        delay(1000L)
        remainingMs = endTime - System.currentTimeMillis()
    }
    // This point is reached only when the time runs out, so the refresh never follows the early
    // returns.
    isCountingDown.value = false
    countdownText.value = ""
    viewModel.refreshAfterCountdown()
}
