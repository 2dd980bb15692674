/*
 * Builds the app's root navigation: a Scaffold whose bottom bar is an image-backed row of
 * invisible tab hit areas, wrapped around a NavHost that starts at the splash screen.
 * MainNavigation reads the current destination's route pattern from the back stack and uses it for
 * three things: whether the bar is shown, the bar's background art, and re-running the update
 * check. Splash sends the user to the main graph or to login, and logout sends them back to login.
 * The update result is kept in a state object shared with the dialog's dismiss action.
 */
package app.navigation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import app.ui2.UiActionLambda
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.data.app.UpdateRepository
import app.feature.server.SplashHost
import app.ui.lottery.LotteryScreen
import com.galberen.vpn.R
import com.galberen.vpn.data.model.UpdateInfo
import org.koin.compose.koinInject

val bottomBarColors = listOf(
    Color(0xFF310BE8), Color(0xFF0027FE),
    Color(0xFF8200FF), Color(0xFFD703FF)
)

/**
 * List order sets the left-to-right order of the hit areas: Home, Profile, Settings, Servers.
 * Reordering it moves where taps land, but the background art does not move with it.
 */
val bottomBarTabs = listOf(HomeTab, ProfileTab, SettingsTab, ServersTab)

// Routes on which the bottom bar is not shown
val hiddenRoutes = listOf(
    "browser/{url}",
    "splash",
    "home",
    "servers",
    "membership",
    "login?mode={mode}",
    "lottery",
    "invite"
)

@Composable
fun GradientBottomBar(
    route: String?,
    onNavigate: (String) -> Unit
) {
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // The scale is measured against a 375dp width and capped at 1.2, with no lower bound. A 360dp
    // screen gives 0.96, so the outer horizontal padding is 19.2dp. A 450dp screen hits the cap,
    // giving 24dp.
    val s = (screenWidthDp / 375f).coerceAtMost(1.2f)

    // The tab boxes below draw nothing, so all visible tab art comes from this drawable. Only the
    // Profile and Settings routes get their own image, and every other route, including null, uses
    // the default.
    val bgRes = when (route) {
        ProfileTab.route -> R.drawable.nav_bar_profile
        SettingsTab.route -> R.drawable.nav_bar_settings
        else -> R.drawable.nav_bar_bg
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = (20 * s).dp, vertical = (12 * s).dp),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(bgRes),
            contentDescription = "Navigation",
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillWidth
        )

        // The row is centred over the image and its height is its width × 160/730. A 335dp-wide
        // row is therefore about 73.4dp tall.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(730f / 160f)
                .padding(horizontal = (8 * s).dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each of the four tabs takes an equal weight, so each gets a quarter of the padded
            // row. Because the row uses SpaceEvenly, the boxes stay flush.
            bottomBarTabs.forEach { tab ->
                val iS = remember { MutableInteractionSource() }
                // The click lambda is rebuilt whenever onNavigate or the tab changes, so it always
                // calls the latest navigation callback.
                val onClick = remember(onNavigate, tab) { { onNavigate(tab.route) } }
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable(interactionSource = iS, indication = null, onClick = onClick),
                )
            }
        }
    }
}

@Composable
fun MainNavigation() {
    val nav = rememberNavController()
    val backStack = nav.currentBackStackEntryAsState().value
    // This is the destination's route pattern, such as "login?mode={mode}", not the filled-in
    // path. That is why hiddenRoutes holds patterns.
    val route = backStack?.destination?.route
    val repo: UpdateRepository = koinInject()
    // The raw state object is kept alongside the delegated var so it can be handed to the dismiss
    // action, which can then clear it from outside.
    val updateInfoState = remember { mutableStateOf<UpdateInfo?>(null) }
    var updateInfo by updateInfoState
    var dismissed by remember { mutableStateOf(false) }
    // The check restarts on every route change, and its result replaces updateInfo. A null result
    // removes the dialog.
    LaunchedEffect(route) {
        if (dismissed) return@LaunchedEffect
        updateInfo = repo.checkForUpdate()
    }
    // Dismissing an optional update ("稍后再说") records the skip and clears updateInfo, so the
    // next route change does not offer it again for a day.
    updateInfo?.let { info ->
        UpdateRequiredDialog(info = info, onDismiss = { UiActionLambda(4, repo, updateInfoState)() })
    }
    // A null route passes every test here: it is not in the list, and each safe-call startsWith
    // yields null, which is != true. So the bar shows when no destination is known.
    val showBottomBar = route !in hiddenRoutes &&
        (route?.startsWith("browser/") != true) &&
        (route?.startsWith("login") != true) &&
        (route?.startsWith("usdt_payment") != true)
    // Only the main graph gets a transparent container, and every other screen sits on white.
    val barColor = if (route == Routes.MainGraph.ROUTE) Color.Transparent else Color.White
    Scaffold(
        containerColor = barColor,
        bottomBar = {
            AnimatedVisibility(
                visible = showBottomBar,
                enter = fadeIn() + slideInVertically { it },
                exit = fadeOut() + slideOutVertically { it }
            ) {
                GradientBottomBar(
                    route = route,
                    onNavigate = { tabRoute ->
                        val popRoute = when (tabRoute) {
                            Routes.Manual.TAB_SERVERS,
                            Routes.Membership.TAB_MEMBERSHIP,
                            Routes.InviteFriends.TAB_INVITE -> route
                            else -> null
                        }
                        nav.switchTab(tabRoute, popRoute)
                    }
                )
            }
        }
    ) { padding ->
        Box(modifier = Modifier.padding(padding)) {
            // Splash is the start destination, so every launch goes through the token check first.
            NavHost(
                controller = nav,
                startDestination = Routes.Splash.route
            ) {
                composable(route = Routes.Splash.route) {
                    // A validated token goes on to the main graph, otherwise to login.
                    SplashHost(
                        onFinished = { isLoggedIn ->
                            if (isLoggedIn) {
                                // Both outcomes pass splash as popUpTo when they navigate away
                                // from it.
                                nav.navigate(route = Routes.MainGraph.ROUTE, popUpTo = Routes.Splash.route)
                            } else {
                                // The login route is built by filling the mode query with LOGIN.
                                nav.navigate(
                                    route = "login?mode=" + Routes.WelcomeMode.LOGIN,
                                    popUpTo = Routes.Splash.route
                                )
                            }
                        }
                    )
                }
                composable(
                    route = Routes.MainGraph.ROUTE,
                    transition = Transition.Fade, transitionDurationMs = FADE_DURATION
                ) {
                    // Logout goes to the login/welcome route with the main graph as popUpTo.
                    MainGraph(
                        navController = nav,
                        onLogout = {
                            nav.navigate(
                                route = Routes.LoginWelcome.route,
                                popUpTo = Routes.MainGraph.ROUTE
                            )
                        }
                    )
                }
                // If no mode is supplied, the mode argument defaults to LOGIN.
                composable(
                    route = Routes.LoginWelcome.route,
                    arguments = listOf(
                        NamedArgument.StringArg("mode", Routes.WelcomeMode.LOGIN)
                    )
                ) { backEntry ->
                    val mode = backEntry.args[Routes.LoginWelcome.ARG_MODE]
                    // Once the profile is synced, the login entry is popped first and only then is
                    // the Home tab selected.
                    LoginEffect(
                        navController = nav,
                        mode = mode,
                        onProfileInfoSynced = {
                            nav.popBackStack()
                            nav.switchTab(Routes.Home.TAB)
                        }
                    )
                }
                // All seven order fields are strings defaulting to empty. This literal route is
                // matched by the "usdt_payment" prefix test, so the bar stays hidden here.
                composable(
                    route = "usdt_payment",
                    arguments = listOf(
                        NamedArgument.StringArg("order", ""),
                        NamedArgument.StringArg("orderTime", ""),
                        NamedArgument.StringArg("expireTime", ""),
                        NamedArgument.StringArg("productName", ""),
                        NamedArgument.StringArg("usd", ""),
                        NamedArgument.StringArg("amountCny", ""),
                        NamedArgument.StringArg("orderStatus", "")
                    )
                ) { backEntry ->
                    PaymentEffect(backEntry = backEntry, onGoBack = { nav.popBackStack() })
                }
                // The lottery screen enters with an upward slide, using TRANSITION_DURATION rather
                // than the fade used for the main graph.
                composable(
                    route = Routes.Lottery.route,
                    transition = Transition.Slide, transitionDurationMs = TRANSITION_DURATION,
                    slideDirection = SlideUp
                ) {
                    LotteryScreen(navController = nav)
                }
            }
        }
    }
}
