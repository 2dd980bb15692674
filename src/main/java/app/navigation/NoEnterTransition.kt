package app.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition

/** No-op enter transition, used by the start destination. */
object NoEnterTransition : (AnimatedContentTransitionScope<*>) -> EnterTransition {
    /**
     * Makes the start destination appear at once, not with the host's slide-in.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<*>): EnterTransition = EnterTransition.None
}
