/*
 * Thin navigation helpers for the profile screen. Each route string must match a destination
 * registered in the nav graph, or navigate throws.
 */
package ui.profile

import androidx.navigation.NavController
import app.ui.LoginModeLambda

/** 绑定/切换账号：已绑定进入登录页，未绑定进入绑定页 */
fun openAccountPage(isBound: Boolean, navController: NavController) {
    LoginModeLambda(isBound, navController).perform()
}

fun openMembership(navController: NavController) {
    // Routes are plain strings here, not taken from the tab objects used in Routes.
    navController.navigate("membership")
}

fun openInviteFriends(navController: NavController) {
    navController.navigate("invite")
}

fun openLottery(navController: NavController) {
    navController.navigate("lottery")
}

/** 在线客服即聊天页 */
fun openCustomerService(navController: NavController) {
    navController.navigate("chat")
}

fun openDevices(navController: NavController) {
    navController.navigate("devices")
}

/** 到期倒计时：每次刷新把当前时间交给 onTick，直到到期 */
suspend fun refreshUntilExpiry(expireTime: Long, onTick: (Long) -> Unit) {
    ExpiryCountdownTimer(expireTime, onTick).run()
}
