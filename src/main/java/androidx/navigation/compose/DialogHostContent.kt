package androidx.navigation.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavBackStackEntry

/** DialogHost 中单个对话框 entry 的内容 */
class DialogHostContent(
    private val entry: NavBackStackEntry,
    private val saveableHolder: SaveableStateHolder,
    private val visibleList: SnapshotStateList<NavBackStackEntry>,
    private val dialogState: DialogNavigator,
    private val hostContent: DialogNavigator.Destination
) {
    @Composable
    fun Content() {
        DisposableEffect(entry) {
            onDispose {
                visibleList.remove(entry)
                // A popped entry is always marked complete on dispose; one still on the dialog
                // back stack waits until no visible entry shows the same destination.
                if (dialogState.state.backStack.value.contains(entry)) {
                    if (visibleList.none { it.destination === entry.destination }) {
                        dialogState.state.markTransitionComplete(entry)
                    }
                } else {
                    dialogState.state.markTransitionComplete(entry)
                }
            }
        }
        val dialogContent = NavComposeLambda(0, hostContent, entry)
        entry.LocalOwnersProvider(saveableHolder) { dialogContent.Content() }
    }
}
