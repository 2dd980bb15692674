/*
 * Builds the app's navigation graph: each call registers a route string or pattern on the
 * NavGraphBuilder and maps it to the screen composable shown for it. AppNavGraph is itself a
 * function of NavGraphBuilder. MainNavContent creates it with the shared NavHostController and
 * invokes it inside the NavHost builder block, so screens receive that controller and navigate on
 * their own. Parameterised routes read their path arguments from the back stack entry and convert
 * or re-encode them before the screen sees them. Both login entries send a successful sign-in to
 * the home tab with the back stack cleared.
 */
package app.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import app.browser.InAppBrowserScreen
import app.chat.ui.ChatScreen
import app.feature.user.ServersScreen
import app.membership.MembershipScreen
import app.ui.lottery.LotteryScreen
import app.ui.sites.CategorySitesScreen
import app.ui.sites.SitesScreen
import org.koin.androidx.compose.koinViewModel
import ui.home.HomeScreen
import ui.invite.InviteScreen
import ui.profile.DevicesScreen
import ui.profile.UsageScreen
import ui.profile.profileScreen
import ui.settings.settingsScreen

/**
 * 导航图：定义所有路由与带参路由。
 */
class AppNavGraph(
    private val navController: NavHostController
) : (NavGraphBuilder) -> Unit {
    /**
     * The start destination comes from StartRoute.route passed to NavHost, not from the order in
     * which these routes are registered.
     */
    override fun invoke(builder: NavGraphBuilder) {
        // ---- Start destination ----
        builder.composable(
            route = StartRoute.route,
            enterTransition = NoEnterTransition,
            exitTransition = { NavTransition(4, TRANSITION_DURATION).exitTransition(this) },
        ) {
            // Leaving this screen uses transition variant 4, which NavTransition turns into a
            // plain fade-out. On sign-in, popUpTo(0) with inclusive clears the entries below the
            // new home entry, so back from home does not return to login.
            LoginUi(
                navController = navController,
                onAuthSuccess = { navController.navigate(HomeTab.route) { popUpTo(0) { inclusive = true } } }
            )
        }

        // ---- Top-level destinations ----
        builder.composable(HomeTab.route) {
            // The home screen opens chat, the browser and the tabs itself.
            HomeScreen(navController = navController)
        }
        // The sites screen opens "sites/{categoryId}" and the browser itself.
        builder.composable(ServersTab.route) { SitesScreen(navController, koinViewModel()) }
        // Here koinViewModel resolves the view model against this destination's back stack entry,
        // so it lives as long as that entry stays on the stack.
        builder.composable(ProfileTab.route) {
            profileScreen(navController, koinViewModel())
        }
        builder.composable(SettingsTab.route) { settingsScreen(
            onBack = {
                // 返回首页
                navController.navigate(HomeTab.route) {
                    // The non-inclusive pop keeps the existing home entry and drops settings, plus
                    // anything opened above home, before navigating to home.
                    popUpTo(HomeTab.route) { inclusive = false }
                }
            }
        ) }
        builder.composable(ServerListTab.route) {
            ServersScreen(navController = navController)
        }

        // ---- Chat ----
        builder.composable("chat") {
            // Back only pops this entry, returning to whichever screen opened chat.
            ChatScreen(
                onBack = { navController.popBackStack() }
            )
        }

        // ---- Membership ----
        builder.composable("membership") {
            MembershipScreen(navController = navController)
        }

        // ---- Subroutes ----

        builder.composable(
            route = "usdt_payment/{orderNo}/{chainCode}/{chainName}/{payAddress}/{payAmount}/{currency}/{planName}/{planPrice}/{expireTime}/{expireSeconds}",
            arguments = listOf(
                navArgument("orderNo") { type = NavType.StringType },
                navArgument("chainCode") { type = NavType.StringType },
                navArgument("chainName") { type = NavType.StringType },
                navArgument("payAddress") { type = NavType.StringType },
                navArgument("payAmount") { type = NavType.StringType },
                navArgument("currency") { type = NavType.StringType },
                navArgument("planName") { type = NavType.StringType },
                navArgument("planPrice") { type = NavType.StringType },
                navArgument("expireTime") { type = NavType.StringType },
                navArgument("expireSeconds") { type = NavType.StringType },
            ),
        ) { backStackEntry ->
            UsdtPaymentRoute(
                backEntry = backStackEntry,
                onNavigateBack = { navController.popBackStack() },
            )
        }

        // 用户登录页
        builder.composable(
            route = "login?mode={mode}",
            arguments = listOf(navArgument("mode") { type = NavType.StringType }),
        ) { backStackEntry ->
            val mode = backStackEntry.arguments?.getString("mode")
            // Only "login" opens on the existing-account form; a missing or other mode registers.
            LoginUi(
                navController = navController,
                onAuthSuccess = { navController.navigate(HomeTab.route) { popUpTo(0) { inclusive = true } } },
                isLoginMode = mode == Routes.WelcomeMode.LOGIN,
            )
        }
        builder.composable("lottery") {
            LotteryScreen(navController = navController)
        }
        builder.composable("invite") {
            InviteScreen(navController = navController)
        }
        builder.composable("devices") {
            DevicesScreen(navController = navController)
        }
        builder.composable("usage") {
            UsageScreen(navController, koinViewModel())
        }
        builder.composable(
            route = "sites/{categoryId}",
            arguments = listOf(navArgument("categoryId") { type = NavType.StringType }),
        ) { backStackEntry ->
            val categoryId = backStackEntry.arguments?.getString("categoryId") ?: return@composable
            // The argument is declared as a string and parsed here. For "sites/12" the screen gets
            // 12, while "sites/abc" fails toIntOrNull and the destination shows nothing, as it
            // also does for a missing argument.
            CategorySitesScreen(
                categoryId = categoryId.toIntOrNull() ?: return@composable,
                navController = navController,
                viewModel = koinViewModel(),
            )
        }
        builder.composable(
            route = "browser/{url}",
            arguments = listOf(navArgument("url") { type = NavType.StringType }),
        ) { backStackEntry ->
            val urlEncoded = backStackEntry.arguments?.getString("url") ?: return@composable
            // Navigation has already decoded the argument; it is encoded again for the browser
            // screen, which decodes it itself.
            InAppBrowserScreen(encodedUrl = java.net.URLEncoder.encode(urlEncoded, "UTF-8"), navController = navController)
        }
    }
}
