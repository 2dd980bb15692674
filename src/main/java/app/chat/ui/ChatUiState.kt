/*
 * One immutable snapshot of the chat screen, which ChatViewModel replaces whole on every change.
 */
package app.chat.ui

import com.galberen.vpn.data.api.ChatMessage
import com.galberen.vpn.data.api.ChatSession

data class ChatUiState(
    val session: ChatSession?,
    val messages: List<ChatMessage>,
    val isLoading: Boolean,
    val isSending: Boolean,
    val error: String?
)
