/*
 * Maps an integer route index to the composable screen for a navigation destination.
 * navRouteContent returns a content lambda for the navigation host, and that lambda hands each
 * back stack entry to renderRoute. renderRoute reads that destination's arguments from the entry,
 * URL-decodes the string arguments of the payment route, gets dependencies from Koin and passes
 * them to the chosen screen.
 */
package app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import app.auth.AuthRepository
import app.browser.InAppBrowserScreen as inAppBrowserScreen
import app.chat.ui.ChatScreen as chatScreen
import ui.home.HomeScreen as homeScreen
import ui.invite.InviteScreen as inviteScreen
import app.auth3.loginScreen
import app.ui.lottery.LotteryScreen as lotteryScreen
import app.membership.MembershipScreen as membershipScreen
import app.membership.UsdtPaymentScreen as usdtPaymentScreen
import app.feature.server.SplashHost
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import app.prefs.PrefsStore
import ui.profile.ProfileViewModel
import ui.profile.UsageViewModel
import ui.profile.DevicesScreen as devicesScreen
import ui.profile.profileScreen
import ui.profile.UsageScreen as usageScreen
import app.security.SecureStorage
import app.feature.user.ServersScreen as serversScreen
import ui.settings.settingsScreen
import app.ui.sites.CategorySitesScreen
import app.ui.sites.SitesScreen
import app.ui.sites.SitesViewModel
import java.net.URLDecoder

// Destination content for a navigation route; routeIndex selects the screen.
fun navRouteContent(
    routeIndex: Int,
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
    renderRoute(routeIndex, navController, backStackEntry)
}

/**
 * Any index outside 0 to 14, negatives included, falls to the else branch and shows the chat
 * screen.
 */
@Composable
private fun renderRoute(
    routeIndex: Int,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    when (routeIndex) {
        0 -> membershipScreen(navController = navController)
        1 -> {
            // A missing argument becomes the empty string before decoding, so the payment screen
            // never receives null. URLDecoder turns %XX sequences back into characters and '+'
            // into a space, so "a%2Fb+c" becomes "a/b c". A malformed % sequence makes decode
            // throw IllegalArgumentException.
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
            // Bundle.getFloat returns 0f for an absent key, so the 0.0 fallback only applies when
            // the arguments bundle itself is null. Widening the Float to Double keeps float
            // precision: 9.99f becomes 9.989999771118164.
            val planPrice = backStackEntry.arguments?.getFloat("planPrice")?.toDouble() ?: 0.0
            val expireTime = URLDecoder.decode(
                backStackEntry.arguments?.getString("expireTime") ?: "", "UTF-8"
            )
            // Bundle.getInt returns 0 for an absent key, so 1800 is used only when there is no
            // arguments bundle at all.
            val expireSeconds = backStackEntry.arguments?.getInt("expireSeconds") ?: 1800

            usdtPaymentScreen(
                orderNo = orderNo,
                chainCode = chainCode,
                chainName = chainName,
                payAddress = payAddress,
                payAmount = payAmount,
                currency = currency,
                planName = planName,
                amount = planPrice,
                expireTime = expireTime,
                remainingSeconds = expireSeconds,
                onBack = NavigateRoute(2, navController),
                onDismiss = NavigateRoute(3, navController),
            )
        }
        2 -> {
            // Only the exact value "login" sets initialExisting to true. "bind", the default, and
            // any other value give false.
            val mode = backStackEntry.arguments?.getString("mode") ?: "bind"
            // These are resolved from Koin while composing, so each must have a Koin definition or
            // composition fails.
            val authRepository: AuthRepository = koinInject()
            val prefsStore: PrefsStore = koinInject()
            val secureStorage: SecureStorage = koinInject()
            val isLoginMode = mode == "login"
            loginScreen(
                navController = navController,
                authRepository = authRepository,
                preferencesManager = prefsStore,
                secureStorage = secureStorage,
                initialExisting = isLoginMode,
                onLoginSuccess = NavigateRoute(4, navController),
            )
        }
        3 -> lotteryScreen(navController)
        4 -> inviteScreen(navController)
        5 -> {
            devicesScreen(navController)
        }
        6 -> {
            // koinViewModel ties the view model to the current ViewModelStoreOwner, which in
            // Navigation Compose is this back stack entry, so it survives recomposition.
            val usageViewModel: UsageViewModel = koinViewModel()
            usageScreen(navController, usageViewModel)
        }
        7 -> {
            val categoryId = backStackEntry.arguments?.getInt("categoryId") ?: 1
            // SitesViewModel comes from koinInject rather than koinViewModel, so its lifetime
            // follows its Koin definition, not this back stack entry.
            val sitesViewModel: SitesViewModel = koinInject()
            CategorySitesScreen(categoryId, navController, sitesViewModel)
        }
        8 -> {
            // Unlike the payment arguments, the url is passed through without URL-decoding.
            val url = backStackEntry.arguments?.getString("url") ?: ""
            inAppBrowserScreen(url, navController)
        }
        // A new NavigateRoute with index 5 is built and invoked each time the splash reports it
        // has finished.
        9 -> SplashHost(onFinished = { NavigateRoute(5, navController)() })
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
        // The settings screen receives only a NavigateRoute built with index 6, not the
        // navController.
        14 -> settingsScreen(NavigateRoute(6, navController))
        else -> chatScreen(NavigateRoute(7, navController))
    }
}
