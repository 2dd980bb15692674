package app.ui.navigation

import androidx.navigation.NavController
import app.navigation.ProfileTab
import app.navigation.ServerListTab

/** Routes the sites screens open. */
object Routes {
    val SERVER_LIST = ServerListTab.route
    const val DOWNLOAD = "download"
    const val MEMBERSHIP = "membership"
    val USERCENTER = ProfileTab.route
    const val INVITE = "invite"

    fun siteDetail(id: Int) = "site_detail/$id"
}

/** Navigates to [route]; a route the graph does not hold is ignored instead of crashing. */
fun NavController.safeNavigate(route: String) {
    try {
        navigate(route)
    } catch (e: IllegalArgumentException) {
        android.util.Log.w("Navigation", "未知路由: $route", e)
    }
}

/** Goes back one entry; does nothing when the back stack is empty. */
fun NavController.safeBack() {
    popBackStack()
}
