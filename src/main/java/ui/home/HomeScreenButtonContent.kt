package ui.home

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.navigation.ProfileTab
import app.navigation.ServersTab

/**
 * 首页会员提示按钮内容
 */
@Composable
private fun HomeScreenButtonContent(
    viewModel: HomeViewModel,
    membershipWarning: MembershipWarningInfo,
    navController: NavController
) {
            // Expired users go to the Profile tab with _serverListBadgeShown cleared, and others go to
            // the Servers tab with _profileBadgeShown cleared. This matches ResetAndNavigateLambda with
            // target 0 and non-zero, but here the flag is set after navigating.
            TextButton(
                onClick = {
                    // 过期用户：跳到"我的"标签页
                    // 未过期用户：跳转到"线路"标签页
                    if (membershipWarning.isExpired) {
                        navController.navigate(ProfileTab.route)
                        viewModel._serverListBadgeShown.value = false
                    } else {
                        navController.navigate(ServersTab.route)
                        viewModel._profileBadgeShown.value = false
                    }
                }
            ) {
                Text(
                    text = if (membershipWarning.isExpired) "一键续费" else "立即续费",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }
}
