/*
 * Suspends while it animates a lazy list to the last chat message.
 */
package app.chat.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

/**
 * 滚动到最新消息的副作用 Lambda 类
 */
class ScrollToLatestEffect(
    private val listState: LazyListState,
    private val state: State<ChatUiState>
) {
    suspend operator fun invoke() {
        // 滚动到最新消息
        if (state.value.messages.isNotEmpty()) {
            listState.animateScrollToItem(state.value.messages.size - 1)
        }
    }
}
