package app.chat.ui

import kotlinx.coroutines.delay

// Clears the status field of the UI state after three seconds
class DelayedStatusReset(private val viewModel: ChatViewModel) {
    suspend operator fun invoke() {
        delay(3000)
        // State is read after the wait, so only error resets and later updates survive.
        val state = viewModel._uiState
        state.value = state.value.copy(error = null)
    }
}
