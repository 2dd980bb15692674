package app.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.galberen.vpn.ui.home.HomeScreen
import com.galberen.vpn.ui.lottery.LotteryScreen
import com.galberen.vpn.ui.profile.DevicesScreen
import com.galberen.vpn.ui.sites.CategorySitesScreen
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * 导航图：定义所有路由与带参路由。
 */
class AppNavGraph(
    private val navController: NavHostController
) : (NavGraphBuilder) -> Unit {
    override fun invoke(builder: NavGraphBuilder) {
        // ---- Start destination ----
        builder.composable(
            route = StartRoute.route,
            enterTransition = NoEnterTransition,
            exitTransition = { NavTransition(4, 250).exitTransition(this) },
        ) {
            // popUpTo(0) inclusive clears the whole back stack, so Back from home does not return
            // to login.
            LoginUi(
                onAuthSuccess = { navController.navigate(HomeTab.route) { popUpTo(0) { inclusive = true } } }
            )
        }

        // ---- Top-level destinations ----
        builder.composable(HomeTab.route) {
            HomeScreen(
                onNavigateToChat = { navController.navigate("chat") },
                onNavigateToBrowser = { url ->
                    val encoded = URLEncoder.encode(url, "UTF-8")
                    navController.navigate("browser/$encoded")
                },
            )
        }
        // categoryId goes in unencoded, so it must not contain '/' or it will not match
        // "sites/{categoryId}".
        builder.composable(ServersTab.route) { ServersUi(
            onNavigateToSites = { categoryId ->
                val route = "sites/$categoryId"
                navController.navigate(route)
            }
        ) }
        builder.composable(ProfileTab.route) {
            ProfileUi(
                onNavigateToSubroutes = { route -> navController.navigate(route) },
            )
        }
        builder.composable(SettingsTab.route) { SettingsUi(
            onResetGuide = {
                // 返回首页
                navController.navigate(HomeTab.route) {
                    // Pops the entries above the existing home entry and keeps that entry, since
                    // inclusive is false.
                    popUpTo(HomeTab.route) { inclusive = false }
                }
            }
        ) }
        builder.composable(DiscoverTab.route) {
            DiscoverUi(
                onNavigateToSubroutes = { route -> navController.navigate(route) },
            )
        }

        // ---- Chat ----
        builder.composable("chat") {
            ChatUi(
                onNavigateBack = { navController.popBackStack() }
            )
        }

        // ---- Membership ----
        builder.composable("membership") {
            MembershipUi(
                onNavigateBack = { navController.popBackStack() },
                onNavigateToPayment = { payUrl, _ ->
                    val encoded = URLEncoder.encode(payUrl, "UTF-8")
                    navController.navigate("browser/$encoded")
                },
            )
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
            val payArgs = backStackEntry.toUsdtPaymentArgs()
            // All ten path segments are required. A route with any segment missing does not match
            // this destination.
            ProfileUsdtPaymentUi(
                args = payArgs,
                onNavigateBack = { navController.popBackStack() },
            )
        }

        // 用户登录页
        builder.composable(
            route = "login?mode={mode}",
            arguments = listOf(navArgument("mode") { type = NavType.StringType }),
        ) { backStackEntry ->
            val mode = backStackEntry.arguments?.getString("mode")?.toIntOrNull() ?: 0
            // A missing or non-numeric mode falls back to 0.
            LoginUi(
                onAuthSuccess = { navController.navigate(HomeTab.route) { popUpTo(0) { inclusive = true } } },
                mode = mode,
            )
        }
        builder.composable("lottery") {
            // Returning to main clears the whole back stack, the same way a successful login does.
            LotteryScreen(onNavigateBack = { navController.popBackStack() }, onNavigateToMain = { navController.navigate(HomeTab.route) { popUpTo(0) {
                    inclusive = true
                } } })
        }
        builder.composable("invite") {
            InviteUiRoute(onNavigateBack = { navController.popBackStack() })
        }
        builder.composable("devices") {
            DevicesScreen(onNavigateBack = { navController.popBackStack() })
        }
        builder.composable("usage") {
            UsageRulesUi(onNavigateBack = { navController.popBackStack() })
        }
        // If categoryId is absent, the content block returns early and nothing is drawn.
        builder.composable(
            route = "sites/{categoryId}",
            arguments = listOf(navArgument("categoryId") { type = NavType.StringType }),
        ) { backStackEntry ->
            val categoryId = backStackEntry.arguments?.getString("categoryId") ?: return@composable
            CategorySitesScreen(
                categoryId = categoryId,
                onNavigateBack = { navController.popBackStack() },
                onNavigateToBrowser = { url ->
                    val encoded = URLEncoder.encode(url, "UTF-8")
                    navController.navigate("browser/$encoded")
                },
            )
        }
        builder.composable(
            route = "browser/{url}",
            arguments = listOf(navArgument("url") { type = NavType.StringType }),
        ) { backStackEntry ->
            val urlEncoded = backStackEntry.arguments?.getString("url") ?: return@composable
            // Reverses the URLEncoder step done by every caller. URLEncoder writes a space as '+',
            // and decoding turns it back into a space.
            val url = URLDecoder.decode(urlEncoded, "UTF-8")
            BrowserUi(
                url = url,
                onNavigateBack = { navController.popBackStack() },
            )
        }
    }
}
