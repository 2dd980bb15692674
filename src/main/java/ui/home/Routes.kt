/*
 * Exposes the bottom-bar routes as constants taken from the navigation tab objects.
 */
package ui.home

import app.navigation.ProfileTab
import app.navigation.ServerListTab
import app.navigation.SettingsTab

/** 首页底栏入口的路由 */
object Routes {
    val ALLSERVER = ServerListTab.route
    val SETTINGS = SettingsTab.route
    val PROFILE = ProfileTab.route
}
