package app.navigation

import androidx.navigation.NavController
import androidx.navigation.NavHostController

/** The tabs of the bottom bar and the other top-level destinations. */
sealed class BottomBarTab(val route: String)
object HomeTab : BottomBarTab("home")
object ServersTab : BottomBarTab("sites")
object ProfileTab : BottomBarTab("profile")
object SettingsTab : BottomBarTab("settings")
object ServerListTab : BottomBarTab("servers")

/** First destination of the main graph: the login screen. */
object StartRoute {
    const val route = "start"
}

object Routes {
    object Splash { const val route = "splash" }
    object MainGraph { const val ROUTE = "main" }
    object Home { val TAB = HomeTab.route }
    object Manual { val TAB_SERVERS = ServersTab.route }
    object Membership { const val TAB_MEMBERSHIP = "membership" }
    object InviteFriends { const val TAB_INVITE = "invite" }
    object WelcomeMode { const val LOGIN = "login"; const val BIND = "bind" }
    object LoginWelcome {
        const val ARG_MODE = "mode"
        const val route = "login?mode={mode}"
    }
    object Lottery { const val route = "lottery" }
}

sealed class Screen(val route: String) {
    object Purchase : Screen("membership")
}

/** Navigation callbacks chosen by [kind]: 6 opens membership, every other kind goes back. */
class ActionCallback(private val navController: NavController, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            6 -> navController.navigate("membership")
            else -> navController.popBackStack()
        }
    }
}

/**
 * Switches to a tab: pops up to [popRoute] (or to the home tab, the root of the tabs) keeping
 * state, and does not stack the same tab twice.
 */
fun NavHostController.switchTab(route: String, popRoute: String? = null) {
    val target = popRoute ?: Routes.Home.TAB
    // Going to the pop target itself only clears what lies above it: saving there would map the
    // popped tabs' state onto the target, and restoring would bring them back.
    val keepState = route != target
    navigate(route) {
        popUpTo(target) { saveState = keepState }
        launchSingleTop = true
        restoreState = keepState
    }
}

/**
 * Route callbacks chosen by [kind]: 4 goes home clearing the back stack (after login), 5 goes on to
 * the main graph from the splash, 6 returns to the home tab, every other kind goes back.
 */
class NavigateRoute(private val kind: Int, private val navController: NavController) : () -> Unit {
    override fun invoke() {
        when (kind) {
            4 -> navController.navigate(HomeTab.route) { popUpTo(0) { inclusive = true } }
            5 -> navController.navigate(Routes.MainGraph.ROUTE) { popUpTo(Routes.Splash.route) { inclusive = true } }
            6 -> navController.navigate(HomeTab.route) { popUpTo(HomeTab.route) { inclusive = false } }
            else -> navController.popBackStack()
        }
    }
}
