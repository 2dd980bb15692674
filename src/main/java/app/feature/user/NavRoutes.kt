/*
 * Pops everything above the home route while keeping home itself, and launchSingleTop reuses home
 * instead of stacking a second copy.
 */
package app.feature.user

import androidx.navigation.NavOptionsBuilder

/** 返回首页时的导航选项：弹出到已有的首页，不重复入栈 */
object NavRoutes {
    val homeNavOptions: NavOptionsBuilder.() -> Unit = {
        popUpTo("home") { inclusive = false }
        launchSingleTop = true
    }
}
