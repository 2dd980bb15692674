/*
 * Fills a lazy list from a state holder, picking one of two layouts by the integer kind given at
 * construction. Kind 0 reads the state as ChatUiState and every other kind reads it as
 * UsageUiState, so a state of the wrong type makes the cast throw ClassCastException.
 */
package app.chat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import ui.home.ButtonContentLambda
import ui.profile.ContentTypeLambda
import ui.profile.LazyListHeaders
import ui.profile.UsageUiState

class LazyColumnContentLambda(
    private val uiState: State<*>,
    private val kind: Int,
) : (LazyListScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyListScope) {
        when (kind) {
            0 -> {
                // The state is read on each invocation, so when isLoading changes between calls
                // the single placeholder item is swapped for one row per message.
                if ((uiState.value as ChatUiState).isLoading) {
                    scope.item(content = ChatComposableSingletons.loadingItem)
                } else {
                    val messages = (uiState.value as ChatUiState).messages
                    scope.items(
                        count = messages.size,
                        key = null,
                        contentType = ItemMapperLambda(messages, 0, NullResultLambda),
                    ) { ListItemContentLambda(messages, 0).Content(this, it) }
                }
            }
            else -> {
                // Items are emitted in call order: header, button row, then the logs section, then
                // the footer.
                scope.item(content = LazyListHeaders.header)
                scope.item { ButtonContentLambda(uiState, 2).invoke(this) }
                // A non-empty log list gives a logs header followed by one row per log, while an
                // empty list gives one placeholder item, so the footer always comes after exactly
                // one logs section.
                if (!(uiState.value as UsageUiState).logs.isEmpty()) {
                    scope.item(content = LazyListHeaders.logsHeader)
                    val logs = (uiState.value as UsageUiState).logs
                    scope.items(
                        count = logs.size,
                        key = null,
                        contentType = ItemMapperLambda(logs, 2, ContentTypeLambda.INSTANCE),
                    ) { ListItemContentLambda(logs, 1).Content(this, it) }
                } else {
                    scope.item(content = LazyListHeaders.emptyLogsItem)
                }
                scope.item(content = LazyListHeaders.footer)
            }
        }
    }
}
