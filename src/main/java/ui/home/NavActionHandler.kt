/*
 * Turns home-screen clicks into navigation or VPN actions. onAction maps fixed action strings to
 * routes or to the connect flow, and onSite opens a site's browser route only while the VPN is
 * connected. Each optional constructor argument is required only by the branches that use it with
 * !!.
 */
package ui.home

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import app.navigation.ProfileTab
import app.navigation.ServerListTab
import app.navigation.ServersTab
import app.navigation.SettingsTab
import app.ui.sites.recordSiteClick
import app.ui.sites.SitesViewModel
import com.galberen.vpn.data.model.Site
import com.galberen.vpn.data.model.VpnState
import java.net.URLEncoder
import kotlinx.coroutines.launch

/**
 * Handles navigation actions from clicks.
 */
class NavActionHandler(
    private val navigator: NavController,
    private val homeViewModel: HomeViewModel? = null,
    private val launcher: ActivityResultLauncher<Intent>? = null,
    private val lastConnectClick: MutableState<Long>? = null,
    private val sitesViewModel: SitesViewModel? = null,
    private val vpnState: State<VpnState>? = null,
    private val sitesLoadingState: MutableState<Boolean>? = null
) {
    fun onAction(action: String) {
        // Strings with no matching branch are ignored, because the when has no else.
        when (action) {
            "nav_home" -> { /* Already home */ }
            "nav_sites" -> navigator.navigate(ServersTab.route)
            "nav_settings" -> navigator.navigate(SettingsTab.route)
            "nav_profile" -> navigator.navigate(ProfileTab.route)
            "connect" -> {
                val now = System.currentTimeMillis()
                // A click counts only if more than 1000 ms have passed since the last accepted
                // one. With a last click at 5000, a click at 5800 is ignored and one at 6001 is
                // accepted. lastConnectClick, homeViewModel and launcher must be non-null.
                if (now - lastConnectClick!!.value > 1000) {
                    lastConnectClick.value = now
                    // Check if VPN permission is needed
                    val intent = homeViewModel!!.vpnManager.prepareVpn()
                    // A non-null intent is launched for VPN permission instead of toggling the
                    // connection.
                    if (intent != null) {
                        launcher!!.launch(intent)
                    } else {
                        homeViewModel.toggleConnection()
                    }
                }
            }
            "membership" -> navigator.navigate("membership")
            "servers" -> navigator.navigate(ServerListTab.route)
        }
    }

    fun onSite(site: Site) {
        val url = site.url
        val siteId = site.id
        // Requires non-null vpnState, sitesViewModel and sitesLoadingState.
        if (vpnState!!.value == VpnState.CONNECTED) {
            sitesViewModel!!.viewModelScope.launch {
                recordSiteClick(sitesViewModel, siteId)
            }
            navigator.navigate("browser/${URLEncoder.encode(url, "UTF-8")}")
        } else {
            sitesLoadingState!!.value = true
        }
    }
}
