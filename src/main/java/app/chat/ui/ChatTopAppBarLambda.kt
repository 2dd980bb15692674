/*
 * Builds the chat top bar: a white bar whose navigation slot calls onBack and whose action asks
 * for a human agent.
 */
package app.chat.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class ChatTopAppBarLambda(
    private val onBack: () -> Unit,
    private val viewModel: ChatViewModel
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        TopAppBar(
            title = ChatComposables.title,
            navigationIcon = { ButtonSlotLambda(0, onBack).Content() },
            actions = { with(HumanAgentButtonLambda(viewModel)) { Content() } },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.White
            )
        )
    }
}
