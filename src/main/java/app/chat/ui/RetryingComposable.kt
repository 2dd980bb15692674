package app.chat.ui

import androidx.compose.runtime.Composable

// Draws ChatScreen with the captured arguments
class RetryingComposable(private val onBack: Function0<Unit>, private val viewModel: ChatViewModel) {
    @Composable
    operator fun invoke() {
        ChatScreen(onBack, viewModel)
    }
}
