/*
 * Counts a shared seconds state down once per second until it reaches zero or the stop flag turns
 * true. The flag is checked only between ticks, so setting it during a delay still allows one more
 * decrement.
 */
package app.membership

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun CountdownCoroutine(
    remainingSeconds: MutableIntState,
    stopCountdown: MutableState<Boolean>,
) {
    while (remainingSeconds.intValue > 0 && !stopCountdown.value) {
        delay(1000)
        remainingSeconds.intValue = (remainingSeconds.intValue - 1).coerceAtLeast(0)
    }
}
