package app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

/** How a destination of [NavHost] comes in and goes out. */
enum class Transition { Default, Fade, Slide }

enum class SlideDirection { Left, Up }

val SlideUp = SlideDirection.Up
const val FADE_DURATION = 300
const val TRANSITION_DURATION = 250

/** A route argument with its default value. */
sealed class NamedArgument(val name: String) {
    class StringArg(name: String, val default: String) : NamedArgument(name)
}

/** The entry's string arguments by name. */
val NavBackStackEntry.args: Map<String, String?>
    get() = arguments?.let { b -> b.keySet().associateWith { b.getString(it) } } ?: emptyMap()

/**
 * The app's one NavHost: every destination of [AppNavGraph] plus those [builder] adds (a route
 * added by [builder] takes the place of the graph's one). Destinations without a transition of
 * their own slide horizontally, as in [MainNavContent].
 */
@Composable
fun NavHost(
    controller: NavHostController,
    startDestination: String,
    modifier: Modifier = Modifier,
    builder: NavGraphBuilder.() -> Unit
) {
    androidx.navigation.compose.NavHost(
        navController = controller,
        startDestination = startDestination,
        modifier = modifier,
        enterTransition = { NavTransition(0, TRANSITION_DURATION).enterTransition(this) },
        exitTransition = { NavTransition(1, TRANSITION_DURATION).exitTransition(this) },
        popEnterTransition = { NavTransition(2, TRANSITION_DURATION).enterTransition(this) },
        popExitTransition = { NavTransition(3, TRANSITION_DURATION).exitTransition(this) }
    ) {
        AppNavGraph(controller).invoke(this)
        builder()
    }
}

/**
 * Adds a destination; arguments not named in the route become optional query arguments with
 * their defaults.
 */
fun NavGraphBuilder.composable(
    route: String,
    transition: Transition = Transition.Default,
    transitionDurationMs: Int = TRANSITION_DURATION,
    slideDirection: SlideDirection = SlideDirection.Left,
    arguments: List<NamedArgument> = emptyList(),
    content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
) {
    val query = arguments.filter { "{${it.name}}" !in route }.joinToString("&") { "${it.name}={${it.name}}" }
    val fullRoute = if (query.isEmpty()) route else route + (if ('?' in route) "&" else "?") + query
    val spec = tween<Float>(transitionDurationMs)
    val offsetSpec = tween<androidx.compose.ui.unit.IntOffset>(transitionDurationMs)
    composable(
        route = fullRoute,
        arguments = arguments.map { arg ->
            navArgument(arg.name) {
                type = NavType.StringType
                when (arg) {
                    is NamedArgument.StringArg -> defaultValue = arg.default
                }
            }
        },
        enterTransition = when (transition) {
            Transition.Default -> null
            Transition.Fade -> { { fadeIn(spec) } }
            Transition.Slide -> if (slideDirection == SlideDirection.Up) { { slideInVertically(offsetSpec) { it } } }
                else { { slideInHorizontally(offsetSpec) { it } } }
        },
        exitTransition = when (transition) {
            Transition.Default -> null
            else -> { { fadeOut(spec) } }
        },
        popEnterTransition = when (transition) {
            Transition.Default -> null
            else -> { { fadeIn(spec) } }
        },
        popExitTransition = when (transition) {
            Transition.Default -> null
            Transition.Fade -> { { fadeOut(spec) } }
            Transition.Slide -> if (slideDirection == SlideDirection.Up) { { slideOutVertically(offsetSpec) { it } } }
                else { { slideOutHorizontally(offsetSpec) { it } } }
        },
        content = content
    )
}

/** Navigates to [route], removing [popUpTo] and everything above it from the back stack. */
fun androidx.navigation.NavController.navigate(route: String, popUpTo: String?) {
    navigate(route) {
        if (popUpTo != null) popUpTo(popUpTo) { inclusive = true }
    }
}
