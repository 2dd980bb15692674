/*
 * Hosts the app's navigation in a NavHost that starts at StartRoute and gets its destinations by
 * invoking AppNavGraph with the same controller. The scaffold's innerPadding is applied only when
 * applyPadding is true. Default transitions use NavTransition variants 0 to 3: pushing slides in
 * from the right and out to the left, popping reverses both.
 */
package app.navigation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

@Composable
fun MainNavContent(
    navController: NavHostController,
    applyPadding: Boolean,
    innerPadding: PaddingValues
) {
    val modifier = if (applyPadding) Modifier.padding(innerPadding) else Modifier
    NavHost(
        navController = navController,
        startDestination = StartRoute.route,
        modifier = modifier,
        enterTransition = { NavTransition(0, TRANSITION_DURATION).enterTransition(this) },
        exitTransition = { NavTransition(1, TRANSITION_DURATION).exitTransition(this) },
        popEnterTransition = { NavTransition(2, TRANSITION_DURATION).enterTransition(this) },
        popExitTransition = { NavTransition(3, TRANSITION_DURATION).exitTransition(this) }
    ) { AppNavGraph(navController).invoke(this) }
}
