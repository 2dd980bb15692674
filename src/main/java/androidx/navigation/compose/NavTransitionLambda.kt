package androidx.navigation.compose

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.navigation.NavBackStackEntry

/**
 * 转场动画 Lambda（kind 0 为 enter，其余为 exit）
 * destination 自带的转场由 NavHost 先行应用，这里给出默认转场。
 */
class NavTransitionLambda(
    private val holder: ComposeNavigator,
    private val popTransition: (AnimatedContentTransitionScope<NavBackStackEntry>) -> Any?,
    private val defaultTransition: (AnimatedContentTransitionScope<NavBackStackEntry>) -> Any?,
    private val kind: Int
) : (AnimatedContentTransitionScope<NavBackStackEntry>) -> Any? {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): Any? {
        // A pop is a transition whose initial entry has left the navigator's back stack. The
        // destination's own transitions (kept internal by the library) are applied by NavHost
        // before it falls back to this lambda.
        val isPop = !holder.backStack.value.contains(scope.initialState)

        return if (isPop) popTransition(scope) else defaultTransition(scope)
    }
}
