/*
 * Asks the server to transfer the session to a human, waits 500 ms, then fetches newer messages;
 * any exception puts an error into the view model's state.
 */
package app.chat.ui

import com.galberen.vpn.data.api.ChatSession
import kotlinx.coroutines.delay

suspend fun humanTransfer(session: ChatSession, viewModel: ChatViewModel) {
    try {
        viewModel.apiService.transferToHuman(com.galberen.vpn.data.api.TransferRequest(session.id))
        delay(500)
        viewModel.loadMessages(session.id, viewModel.uiState.value.messages.lastOrNull()?.id)
    } catch (_: Exception) {
        viewModel.run { _uiState.value = _uiState.value.copy(error = "转接失败") }
    }
}
