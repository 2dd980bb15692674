package app.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween

/**
 * Parameterised navigation transitions.
 *
 * Each instance is a fade, combined with a horizontal slide whose direction
 * is chosen by [variant].
 */
class NavTransition(
    private val variant: Int,
    private val durationMillis: Int
) {
    /** Slide-in + fade for the enter and pop-enter slots. */
    fun enterTransition(scope: AnimatedContentTransitionScope<*>): EnterTransition {
        // Variant 0 slides in from the right (offset +full width). Every other variant, including
        // 2 used for pop-enter, slides in from the left.
        return when (variant) {
            // forward: slide in from the right
            0 -> fadeIn(tween(durationMillis)) +
                    slideInHorizontally(tween(durationMillis)) { it }
            // back: slide in from the left
            else -> fadeIn(tween(durationMillis)) +
                    slideInHorizontally(tween(durationMillis)) { -it }
        }
    }

    /** Fade-out, with a slide for the exit (variant 1) and pop-exit (variant 3) slots. */
    fun exitTransition(scope: AnimatedContentTransitionScope<*>): ExitTransition {
        // Only variants 1 and 3 slide. Any other variant, such as 4 for the start destination's
        // exit, just fades out over durationMillis.
        return when (variant) {
            // forward: exit to the left
            1 -> fadeOut(tween(durationMillis)) +
                    slideOutHorizontally(tween(durationMillis)) { -it }
            // back: exit to the right
            3 -> fadeOut(tween(durationMillis)) +
                    slideOutHorizontally(tween(durationMillis)) { it }
            else -> fadeOut(tween(durationMillis))
        }
    }
}
