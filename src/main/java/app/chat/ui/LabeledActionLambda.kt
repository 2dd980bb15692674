package app.chat.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

// Restarts gradientQuickButton on recomposition
class LabeledActionLambda(private val label: String, private val onClick: () -> Unit, private val `$changed`: Int) : Function2<Composer?, Int, Unit> {
    override operator fun invoke(`$composer`: Composer?, `$force`: Int) {
        // Replays the captured label and onClick, with the force bit set so the button is rebuilt.
        gradientQuickButton(label, onClick, `$composer`, updateChangedFlags(`$changed` or 1))
    }
}
