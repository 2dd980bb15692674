package app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.compose.y_2
import app.auth.AuthRepository
import browser.inAppBrowserScreen
import chat.chatScreen
import home.homeScreen
import invite.inviteScreen
import login.loginScreen
import lottery.lotteryScreen
import membership.membershipScreen
import membership.usdtPaymentScreen
import nav.NavBackStackEntry
import nav.NavHostController
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import app.prefs.PrefsStore
import profile.DevicesViewModel
import profile.ProfileViewModel
import ui.profile.UsageViewModel
import profile.devicesScreen
import profile.profileScreen
import profile.usageScreen
import app.security.SecureStorage
import servers.serversScreen
import settings.settingsScreen
import sites.CategorySitesScreen
import app.ui.sites.SitesScreen
import sites.SitesViewModel
import splash.splashScreen
import java.net.URLDecoder

// Destination content for a navigation route; routeIndex selects the screen.
fun navRouteContent(
    routeIndex: Int,
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
    renderRoute(routeIndex, navController, backStackEntry)
}

@Composable
private fun renderRoute(
    routeIndex: Int,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    // Indices 0 to 14 each select a screen; any other value, including negative ones, falls
    // through to chat.
    when (routeIndex) {
        0 -> membershipScreen(
            onNavigateToPayment = y_2(1, navController),
            onNavigateToUsdtPayment = NavigateRoute(2, navController),
            onNavigateBack = ScreenContent(navController, 0),
        )
        1 -> {
            // Each string argument is URL-decoded, so '+' becomes a space and a malformed '%'
            // sequence throws IllegalArgumentException. A missing argument becomes an empty
            // string.
            val orderNo = URLDecoder.decode(
                backStackEntry.arguments?.getString("orderNo") ?: "", "UTF-8"
            )
            val chainCode = URLDecoder.decode(
                backStackEntry.arguments?.getString("chainCode") ?: "", "UTF-8"
            )
            val chainName = URLDecoder.decode(
                backStackEntry.arguments?.getString("chainName") ?: "", "UTF-8"
            )
            val payAddress = URLDecoder.decode(
                backStackEntry.arguments?.getString("payAddress") ?: "", "UTF-8"
            )
            val payAmount = URLDecoder.decode(
                backStackEntry.arguments?.getString("payAmount") ?: "", "UTF-8"
            )
            val currency = URLDecoder.decode(
                backStackEntry.arguments?.getString("currency") ?: "", "UTF-8"
            )
            val planName = URLDecoder.decode(
                backStackEntry.arguments?.getString("planName") ?: "", "UTF-8"
            )
            // planPrice is stored as a Float and widened to Double, so it carries float precision:
            // 9.99f reads as 9.989999771118164. Bundle.getFloat gives 0f for a missing key, so 0.0
            // here only covers absent arguments.
            val planPrice = backStackEntry.arguments?.getFloat("planPrice")?.toDouble() ?: 0.0
            val expireTime = URLDecoder.decode(
                backStackEntry.arguments?.getString("expireTime") ?: "", "UTF-8"
            )
            // Bundle.getInt gives 0 for a missing key, so the 1800 default applies only when there
            // are no arguments at all.
            val expireSeconds = backStackEntry.arguments?.getInt("expireSeconds") ?: 1800

            usdtPaymentScreen(
                orderNo = orderNo,
                chainCode = chainCode,
                chainName = chainName,
                payAddress = payAddress,
                payAmount = payAmount,
                currency = currency,
                planName = planName,
                planPrice = planPrice,
                expireTime = expireTime,
                expireSeconds = expireSeconds,
                onNavigateBack = y_2(2, navController),
                onPaymentSuccess = y_2(3, navController),
            )
        }
        2 -> {
            // Only the exact value "login" selects login mode; a missing or any other mode behaves
            // as "bind".
            val mode = backStackEntry.arguments?.getString("mode") ?: "bind"
            val authRepository: AuthRepository = koinInject()
            val prefsStore: PrefsStore = koinInject()
            val secureStorage: SecureStorage = koinInject()
            val isLoginMode = mode == "login"
            loginScreen(
                navController = navController,
                authRepository = authRepository,
                prefsStore = prefsStore,
                secureStorage = secureStorage,
                isLoginMode = isLoginMode,
                onSuccess = y_2(4, navController),
            )
        }
        3 -> lotteryScreen(navController)
        4 -> inviteScreen(navController)
        5 -> {
            val devicesViewModel: DevicesViewModel = koinViewModel()
            devicesScreen(navController, devicesViewModel)
        }
        6 -> {
            val usageViewModel: UsageViewModel = koinViewModel()
            usageScreen(navController, usageViewModel)
        }
        7 -> {
            // A missing key yields 0 from getInt; category 1 is used only when arguments are null.
            val categoryId = backStackEntry.arguments?.getInt("categoryId") ?: 1
            // koinInject ties this instance's lifetime to its Koin definition, not to the back
            // stack entry as koinViewModel does.
            val sitesViewModel: SitesViewModel = koinInject()
            CategorySitesScreen(categoryId, navController, sitesViewModel)
        }
        8 -> {
            // Unlike the payment arguments, the url is passed on without URL-decoding.
            val url = backStackEntry.arguments?.getString("url") ?: ""
            inAppBrowserScreen(url, navController)
        }
        9 -> splashScreen(
            navController = navController,
            onNavigateToMain = y_2(5, navController),
        )
        10 -> homeScreen(navController)
        11 -> serversScreen(navController)
        12 -> {
            val sitesViewModel: SitesViewModel = koinInject()
            SitesScreen(navController, sitesViewModel)
        }
        13 -> {
            val profileViewModel: ProfileViewModel = koinViewModel()
            profileScreen(navController, profileViewModel)
        }
        14 -> settingsScreen(y_2(6, navController))
        else -> chatScreen(y_2(7, navController))
    }
}
