package androidx.navigation.compose

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination.Companion.hierarchy

/**
 * 转场动画 Lambda（kind 0 为 enter，其余为 exit）
 * 先在目标层级中查找 destination 自带的转场，找不到时使用传入的默认转场。
 */
class NavTransitionLambda(
    private val holder: ComposeNavigator,
    private val popTransition: (AnimatedContentTransitionScope<NavBackStackEntry>) -> Any?,
    private val defaultTransition: (AnimatedContentTransitionScope<NavBackStackEntry>) -> Any?,
    private val kind: Int
) : (AnimatedContentTransitionScope<NavBackStackEntry>) -> Any? {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): Any? {
        // Enter transitions are resolved from the entry being shown, exit transitions from the
        // entry being left.
        val entry = if (kind == 0) scope.targetState else scope.initialState
        val outerDestination = entry.destination as ComposeNavigator.Destination

        val isPop = holder.isPop.value
        val hierarchyIterator = outerDestination.hierarchy.iterator()
        // Walks from the destination outward through its parent graphs; the first non-null
        // transition wins, so a nested destination overrides its graph.
        while (hierarchyIterator.hasNext()) {
            val dest = hierarchyIterator.next()
            if (dest is ComposeNavigator.Destination) {
                val dialogTransition = if (kind == 0) {
                    if (isPop) dest.popEnterTransition?.invoke(scope) else dest.enterTransition?.invoke(scope)
                } else {
                    if (isPop) dest.popExitTransition?.invoke(scope) else dest.exitTransition?.invoke(scope)
                }
                dialogTransition?.let { return it }
            }
        }

        // Reached only when no Destination in the hierarchy supplies a transition for this
        // direction.
        return if (isPop) popTransition(scope) else defaultTransition(scope)
    }
}
