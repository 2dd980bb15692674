package app.ui.lottery

import androidx.compose.runtime.MutableState

// Refreshes the current time once a minute.
suspend fun ClockUpdateSuspendLambda(nowState: MutableState<Long>) = kotlinx.coroutines.delay(60000L).let {
    // The first update comes a minute after start. The loop ends only by cancellation.
    while (true) {nowState.value = System.currentTimeMillis(); kotlinx.coroutines.delay(60000L)}
}
