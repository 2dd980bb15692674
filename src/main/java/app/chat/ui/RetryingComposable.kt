package app.chat.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

// Restarts ChatScreen on recomposition
class RetryingComposable(private val onBack: Function0<Unit>?, private val viewModel: ChatViewModel?, private val `$changed`: Int, private val `$defaultMask0`: Int) : Function2<Composer?, Int, Unit> {
    override operator fun invoke(`$composer`: Composer?, `$force`: Int) {
        // Replays ChatScreen with the captured arguments. "or 1" sets the force bit so it runs
        // again instead of skipping.
        ChatScreen(onBack, viewModel, `$composer`, updateChangedFlags(`$changed` or 1), `$defaultMask0`)
    }
}
