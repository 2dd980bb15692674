package app.chat.ui

import androidx.compose.runtime.Composable

// Draws gradientQuickButton with the captured label and onClick
class LabeledActionLambda(private val label: String, private val onClick: () -> Unit) {
    @Composable
    operator fun invoke() {
        gradientQuickButton(label, onClick)
    }
}
