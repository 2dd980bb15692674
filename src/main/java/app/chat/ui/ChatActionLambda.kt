/*
 * Maps a fixed index to a chat action: 0 asks for a human transfer, and any other index sends a
 * canned question.
 */
package app.chat.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class ChatActionLambda(
    private val viewModel: ChatViewModel,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        when (index) {
            0 -> {
                val session = viewModel.uiState.value.session
                // Without a session nothing happens; because the transfer runs in viewModelScope,
                // it is cancelled when the view model is cleared.
                if (session != null) {
                    viewModel.viewModelScope.launch { humanTransfer(session, viewModel) }
                }
            }
            1 -> viewModel.sendMessage("VPN连不上怎么办？")
            2 -> viewModel.sendMessage("如何升级会员？")
            else -> viewModel.sendMessage("如何更换设备？")
        }
    }
}
