package app.navigation

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import app.auth3.loginScreen
import app.data.app.UpdateButtonLabel
import app.membership.UsdtPaymentScreen
import app.prefs.PrefsStore
import app.ui2.UiActionLambda
import com.galberen.vpn.data.model.UpdateInfo
import org.koin.compose.koinInject

/**
 * The login/register form; [isLoginMode] opens it on "existing account". The form reports success
 * from its request coroutine, so [onAuthSuccess] is handed to the main thread, where navigation
 * must run.
 */
@Composable
fun LoginUi(navController: NavController, onAuthSuccess: () -> Unit, isLoginMode: Boolean = false) {
    val mainExecutor = ContextCompat.getMainExecutor(LocalContext.current)
    loginScreen(
        navController = navController,
        authRepository = koinInject(),
        preferencesManager = koinInject(),
        secureStorage = koinInject(),
        initialExisting = isLoginMode,
        onLoginSuccess = { mainExecutor.execute(onAuthSuccess) }
    )
}

/** The welcome login: [mode] "login" opens on "existing account"; a login goes on to the home tab. */
@Composable
fun LoginEffect(navController: NavController, mode: String?, onProfileInfoSynced: () -> Unit) {
    LoginUi(navController, onAuthSuccess = onProfileInfoSynced, isLoginMode = mode == Routes.WelcomeMode.LOGIN)
}

/**
 * The main graph's entry: with a kept token it goes on to the home tab, without one it calls
 * [onLogout].
 */
@Composable
fun MainGraph(navController: NavHostController, onLogout: () -> Unit) {
    val prefs: PrefsStore = koinInject()
    val token by prefs.sessionFlow.collectAsState(initial = null)
    LaunchedEffect(token) {
        val t = token ?: return@LaunchedEffect
        if (t.isEmpty()) onLogout()
        else navController.navigate(route = Routes.Home.TAB, popUpTo = Routes.MainGraph.ROUTE)
    }
}

/** The USDT order of the "usdt_payment" query route. */
@Composable
fun PaymentEffect(backEntry: NavBackStackEntry, onGoBack: () -> Unit) {
    val a = backEntry.args
    UsdtPaymentScreen(
        orderNo = a["order"] ?: "", chainCode = "", chainName = "",
        payAddress = "", payAmount = a["usd"] ?: "", currency = "USDT",
        planName = a["productName"] ?: "", amount = a["amountCny"]?.toDoubleOrNull() ?: 0.0,
        expireTime = a["expireTime"] ?: "",
        onBack = onGoBack, onDismiss = onGoBack
    )
}

/** The route arguments of "usdt_payment/{orderNo}/...", decoded by navigation, for [UsdtPaymentScreen]. */
@Composable
fun UsdtPaymentRoute(backEntry: NavBackStackEntry, onNavigateBack: () -> Unit) {
    val a = backEntry.arguments
    fun arg(name: String) = a?.getString(name) ?: ""
    UsdtPaymentScreen(
        orderNo = arg("orderNo"), chainCode = arg("chainCode"), chainName = arg("chainName"),
        payAddress = arg("payAddress"), payAmount = arg("payAmount"), currency = arg("currency"),
        planName = arg("planName"), amount = arg("planPrice").toDoubleOrNull() ?: 0.0,
        expireTime = arg("expireTime"), remainingSeconds = arg("expireSeconds").toIntOrNull() ?: 1800,
        onBack = onNavigateBack, onDismiss = onNavigateBack
    )
}

/**
 * The update dialog: download opens the link; a forced update cannot be dismissed.
 */
@Composable
fun UpdateRequiredDialog(info: UpdateInfo, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val dismiss = UiActionLambda(18, info, onDismiss)
    AlertDialog(
        onDismissRequest = { dismiss() },
        title = { Text("发现新版本 " + info.latestVersion) },
        text = { Text(info.changelog) },
        confirmButton = {
            TextButton(onClick = { UiActionLambda(info, context)() }, content = UpdateButtonLabel.Instance)
        },
        dismissButton = if (info.force) null else {
            { TextButton(onClick = { dismiss() }) { Text("稍后再说") } }
        }
    )
}
