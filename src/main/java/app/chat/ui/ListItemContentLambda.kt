/*
 * Draws one lazy-list row, with kind choosing how source is read: kind 0 indexes a ChatMessage
 * list, kind 1 indexes a UsageLog list, and any other kind reads a DevicesUiState holder and
 * ignores the index.
 */
package app.chat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.galberen.vpn.data.api.ChatMessage
import com.galberen.vpn.data.model.UsageLog
import ui.profile.DevicesUiState
import ui.profile.LockedDeviceSlot
import ui.profile.UsageLogCard

class ListItemContentLambda(
    private val source: Any,
    private val kind: Int,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        when (kind) {
            0 -> ChatComposables.chatMessageItem((source as List<ChatMessage>)[index])
            1 -> UsageLogCard((source as List<UsageLog>)[index])
            else -> {
                val st = source as State<DevicesUiState>
                LockedDeviceSlot(st.value.isPaidMember)
            }
        }
    }
}
