/*
 * Hides one home badge and navigates. Target 0 clears the server-list badge and opens the Profile
 * tab, and any other value clears the profile badge and opens the Servers tab.
 */
package ui.home

import androidx.navigation.NavController
import app.navigation.ProfileTab
import app.navigation.ServersTab

/**
 * 隐藏首页提示并导航到指定标签：0 为"我的"标签页，其余为"线路"标签页
 */
private fun ResetAndNavigateLambda(
    viewModel: HomeViewModel,
    navController: NavController,
    target: Int
) {
    when (target) {
        0 -> {
            viewModel._serverListBadgeShown.value = false
            navController.navigate(ProfileTab.route)
        }
        else -> {
            viewModel._profileBadgeShown.value = false
            navController.navigate(ServersTab.route)
        }
    }
}
