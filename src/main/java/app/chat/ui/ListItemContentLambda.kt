package app.chat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.galberen.vpn.data.api.ChatMessage
import com.galberen.vpn.data.model.UsageLog
import ui.profile.DevicesUiState
import ui.profile.LockedDeviceSlot
import ui.profile.UsageLogCard

/**
 * Item body for lazy lists chosen by kind: 0 draws a ChatMessage, 1 a UsageLog, anything else a
 * LockedDeviceSlot from a State. source must match the kind or the cast fails.
 */
class ListItemContentLambda(
    private val source: Any,
    private val kind: Int,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        when (kind) {
            0 -> {
                // Change flags: bits of 0xe track the scope, bits of 0x70 track the index
                var dirty = changed
                // Zero bits mean the caller gave no answer, so the composer is asked; 4 marks
                // changed, 2 unchanged.
                if ((changed and 0xe) == 0) {
                    dirty = changed or (if (composer.changed(scope)) 4 else 2)
                }
                if ((changed and 0x70) == 0) {
                    dirty = dirty or (if (composer.changed(index)) 32 else 16)
                }
                // 146 is 2 + 16 + 128: scope and index both unchanged, so the previous output is
                // reused when the composer allows it.
                if ((dirty and 0x2db) == 146 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        // This key matches the one given to composableLambdaInstance for this
                        // body.
                        traceEventStart(
                            -632812321, dirty, -1,
                            "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)",
                        )
                    }
                    // The index comes from items(count = list.size) over this same list, so it
                    // stays in range.
                    ChatComposables.chatMessageItem(
                        (source as List<ChatMessage>)[index],
                        composer,
                        ((dirty and 0xe) shr 3) and 0xe,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }
            1 -> {
                // Change flags: bits of 0xe track the scope, bits of 0x70 track the index
                var dirty = changed
                if ((changed and 0xe) == 0) {
                    dirty = changed or (if (composer.changed(scope)) 4 else 2)
                }
                if ((changed and 0x70) == 0) {
                    dirty = dirty or (if (composer.changed(index)) 32 else 16)
                }
                if ((dirty and 0x2db) == 146 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -632812321, dirty, -1,
                            "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)",
                        )
                    }
                    UsageLogCard(
                        (source as List<UsageLog>)[index],
                        composer,
                        ((dirty and 0xe) shr 3) and 0xe,
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }
            else -> {
                // Scope and index are never read here, so only the incoming flags decide skipping.
                if ((changed and 0x281) == 128 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -1452098332, changed, -1,
                            "com.galberen.vpn.ui.profile.DevicesScreen.<anonymous>.<anonymous>.<anonymous> (DevicesScreen.kt:177)",
                        )
                    }
                    // Reading value during composition subscribes this slot, so it recomposes when
                    // the state changes.
                    val st = source as State<DevicesUiState>
                    LockedDeviceSlot(st.value.isPaidMember, composer, 0)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }
        }
    }
}
