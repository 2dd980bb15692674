/*
 * Renders one dialog back-stack entry and, when it leaves composition, removes it from the shared
 * visible list and tells the navigator state that its transition is finished. Content runs the
 * handed-over destination content for the entry inside the entry's owner providers, backed by the
 * given saveable state holder.
 */
package androidx.navigation.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavigatorState

/** DialogHost 中单个对话框 entry 的内容 */
class DialogHostContent(
    private val entry: NavBackStackEntry,
    private val saveableHolder: SaveableStateHolder,
    private val visibleList: SnapshotStateList<NavBackStackEntry>,
    // The dialog navigator's state and the destination's content: the navigator keeps both
    // non-public, so the caller that attached it hands them over.
    private val dialogState: NavigatorState,
    private val hostContent: @Composable (NavBackStackEntry) -> Unit
) {
    @Composable
    fun Content() {
        DisposableEffect(entry) {
            onDispose {
                visibleList.remove(entry)
                // While the entry is still on the back stack, completion waits until no visible
                // entry shares its destination, so one copy leaving does not end the transition; a
                // popped entry completes at once.
                if (dialogState.backStack.value.contains(entry)) {
                    if (visibleList.none { it.destination === entry.destination }) {
                        dialogState.markTransitionComplete(entry)
                    }
                } else {
                    dialogState.markTransitionComplete(entry)
                }
            }
        }
        val dialogContent = NavComposeLambda(0, hostContent, entry)
        entry.LocalOwnersProvider(saveableHolder) { dialogContent.Content() }
    }
}
