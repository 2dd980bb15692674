/*
 * Writes the wall-clock time into a shared Compose state once a second, looping until the calling
 * coroutine is cancelled.
 */
package app.ui.lottery

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

class ClockTicker(
    private val nowState: MutableState<Long>
) {
    suspend fun tick() {
        while (true) {
            val currentTime = System.currentTimeMillis()
            nowState.value = currentTime
            delay(1000)
        }
    }
}
