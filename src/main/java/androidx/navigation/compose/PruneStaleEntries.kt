/*
 * Finishes the transition of each visible entry that is neither on the navigator's back stack nor
 * in the given snapshot list; entries found in either one are left untouched.
 */
package androidx.navigation.compose

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavigatorState
import kotlinx.coroutines.CoroutineScope

/**
 * 对既不在返回栈中、也不在待释放列表中的 entry 标记转场完成。
 */
suspend fun CoroutineScope.pruneStaleEntries(
    visibleEntries: State<Set<NavBackStackEntry>>,
    dialogState: NavigatorState,
    backStackSnapshot: SnapshotStateList<NavBackStackEntry>
) {
    for (entry in visibleEntries.value) {
        if (!dialogState.backStack.value.contains(entry) && !backStackSnapshot.contains(entry)) {
            dialogState.markTransitionComplete(entry)
        }
    }
}
