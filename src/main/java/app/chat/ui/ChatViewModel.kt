/*
 * Holds the chat screen's state in one StateFlow and keeps it in step with the server. On creation
 * it loads the session, does a full message load, then starts a loop that fetches only messages
 * newer than the last shown id every three seconds. Sending posts the trimmed text, appends the
 * returned message, and after a short pause fetches newer messages the same way. Every change
 * replaces the whole ChatUiState through copy, and onCleared ends the loop.
 */
package app.chat.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galberen.vpn.data.api.ApiService
import com.galberen.vpn.data.api.ChatMessage
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ChatViewModel(
    val apiService: ApiService
) : ViewModel() {

    /**
     * Starts with no session, no messages, nothing loading or sending and no error; it is public,
     * so humanTransfer can set an error on it directly.
     */
    val _uiState = MutableStateFlow(ChatUiState(null, emptyList(), false, false, null))
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    /**
     * Stops a second polling loop from starting, and the loop checks it on each turn.
     */
    var polling = false

    init {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            try {
                val response = apiService.getChatSession()
                // A response counts as success only if HTTP succeeded and the body's code is 200;
                // otherwise an error is shown and polling never starts.
                if (response.isSuccessful && response.body()?.code == 200) {
                    val session = response.body()?.data
                    _uiState.value = _uiState.value.copy(session = session, isLoading = false)
                    // loadMessages runs in its own coroutine, so polling starts without waiting
                    // for this first load.
                    session?.let { loadMessages(it.id, null) }
                    startPolling()
                } else {
                    _uiState.value = _uiState.value.copy(isLoading = false, error = "加载会话失败")
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isLoading = false, error = e.message ?: "网络错误")
            }
        }
    }

    private fun startPolling() {
        if (polling) return
        polling = true
        viewModelScope.launch {
            while (polling) {
                delay(3000)
                val session = _uiState.value.session
                if (session != null) {
                    // With a last id of 7 the server is asked for messages after 7; with no
                    // messages shown, lastId is null and the fetch replaces the whole list.
                    val lastId = _uiState.value.messages.lastOrNull()?.id
                    loadMessages(session.id, lastId)
                }
            }
        }
    }

    fun loadMessages(sessionId: Int, afterId: Int?) {
        viewModelScope.launch {
            try {
                val response = apiService.getChatMessages(sessionId, afterId)
                // A failed response or an exception leaves the messages unchanged, and the next
                // poll tries again.
                if (response.isSuccessful && response.body()?.code == 200) {
                    val newMessages = response.body()?.data ?: emptyList()
                    // A null afterId means a full load that replaces the list, even with an empty
                    // result. A non-null afterId appends, and an empty result changes nothing.
                    if (afterId == null) {
                        _uiState.value = _uiState.value.copy(messages = newMessages)
                    } else if (newMessages.isNotEmpty()) {
                        // The poll and a send/transfer refresh can fetch the same new messages at
                        // once; a message already shown is not appended twice.
                        val known = _uiState.value.messages.map { it.id }.toSet()
                        // For example, with ids 5, 6, 7 shown and 7, 8 fetched, the list becomes
                        // 5, 6, 7, 8.
                        _uiState.value = _uiState.value.copy(
                            messages = _uiState.value.messages + newMessages.filter { it.id !in known }
                        )
                    }
                }
            } catch (_: Exception) {}
        }
    }

    fun sendMessage(content: String) {
        // Without a session, or with blank text, nothing is sent and isSending stays false.
        val session = _uiState.value.session ?: return
        if (content.isBlank()) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSending = true)
            try {
                val request = com.galberen.vpn.data.api.SendMessageRequest(
                    session_id = session.id,
                    content = content.trim()
                )
                val response = apiService.sendChatMessage(request)
                if (response.isSuccessful && response.body()?.code == 200) {
                    val result = response.body()?.data
                    val newMsgs = mutableListOf<ChatMessage>()
                    // The message returned in the response is appended here; its id becomes the
                    // afterId of the fetch below.
                    result?.message?.let { newMsgs.add(it) }
                    if (result?.bot_reply?.isNotEmpty() == true) {
                    }
                    _uiState.value = _uiState.value.copy(
                        messages = _uiState.value.messages + newMsgs,
                        isSending = false
                    )
                    // After 500 ms, messages newer than the last shown one are fetched, so later
                    // messages appear without waiting for the next poll.
                    delay(500)
                    loadMessages(session.id, _uiState.value.messages.lastOrNull()?.id)
                } else {
                    _uiState.value = _uiState.value.copy(isSending = false, error = "发送失败")
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isSending = false, error = e.message ?: "发送失败")
            }
        }
    }

    override fun onCleared() {
        // viewModelScope is cancelled on clearing anyway; the flag also ends the loop at its next
        // check.
        polling = false
    }
}
