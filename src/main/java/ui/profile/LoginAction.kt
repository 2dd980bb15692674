/*
 * Holds a click handler whose untyped fields are cast according to kind. Kind 0 validates login
 * input and calls a login function. Kind 1 connects members to a server and navigates home. Any
 * other kind opens a site in the browser route while the VPN is connected. A failed kind-1 or
 * other-kind check sets errorState to true rather than a message. Each field must hold the type
 * its branch casts to, or invoke throws ClassCastException.
 */
package ui.profile

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.feature.user.NavRoutes
import app.feature.user.ServersUiState
import app.feature.user.flagCircleSize
import app.ui.sites.RecordSiteClickLambda
import app.ui.sites.SitesViewModel
import com.galberen.vpn.data.model.Server
import com.galberen.vpn.data.model.Site
import com.galberen.vpn.data.model.VpnState
import kotlinx.coroutines.launch
import ui.home.HomeViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import java.net.URLEncoder

internal class LoginAction(
    private val handler: Any,
    private val state: Any,
    private val navigator: Any,
    private val stateOther: State<*>,
    private val errorState: MutableState<Any?>,
    private val kind: Int,
) : () -> Unit {
    /**
     * This login-form constructor stores the password error in state, the account text in
     * navigator and the password text in stateOther, so kind 0 reads them back from those slots.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(
        handler: (String, String) -> Unit,
        errorState: MutableState<String?>,
        passwordErrorState: MutableState<String?>,
        accountState: MutableState<String>,
        passwordState: MutableState<String>,
    ) : this(
        handler,
        state = passwordErrorState,
        navigator = accountState,
        stateOther = passwordState,
        errorState = errorState as MutableState<Any?>,
        kind = 0,
    )

    override fun invoke() {
        when (kind) {
            0 -> {
                val inviteItems = gradientColors
                // Both error messages are cleared first, so each click shows at most one error,
                // from its own checks.
                errorState.value = null
                @Suppress("UNCHECKED_CAST")
                run {
                    (state as MutableState<String?>).value = null
                }
                @Suppress("UNCHECKED_CAST")
                val email = (navigator as State<String>).value
                @Suppress("UNCHECKED_CAST")
                val password = (stateOther as State<String>).value
                // The account is checked before the password: with account "  " and password "",
                // only the account error is set, since isBlank treats whitespace as blank.
                if (email.isBlank()) {
                    errorState.value = "请输入账号"
                } else if (password.isBlank()) {
                    @Suppress("UNCHECKED_CAST")
                    (state as MutableState<String?>).value = "请输入密码"
                } else {
                    @Suppress("UNCHECKED_CAST")
                    val onLogin = handler as (String, String) -> Unit
                    onLogin(email, password)
                }
            }
            1 -> {
                val circleSize: MutableFloatState = flagCircleSize
                @Suppress("UNCHECKED_CAST")
                val serversState = stateOther as State<ServersUiState>
                // Non-members get errorState set to true and no navigation happens.
                if (serversState.value.isMember) {
                    @Suppress("UNCHECKED_CAST")
                    (handler as HomeViewModel).connectToServer(state as Server)
                    @Suppress("UNCHECKED_CAST")
                    (navigator as NavController).navigate("home", NavRoutes.homeNavOptions)
                } else {
                    errorState.value = true
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val vpnState = stateOther as State<VpnState>
                if (vpnState.value == VpnState.CONNECTED) {
                    @Suppress("UNCHECKED_CAST")
                    val sitesViewModel = handler as SitesViewModel
                    @Suppress("UNCHECKED_CAST")
                    val site = state as Site
                    // Recording the click is launched without waiting, so navigation goes ahead at
                    // once.
                    sitesViewModel.viewModelScope.launch(block = RecordSiteClickLambda(sitesViewModel, site.id, null))
                    @Suppress("UNCHECKED_CAST")
                    val navController = navigator as NavController
                    val encodedUrl = URLEncoder.encode(site.url, "UTF-8")
                    navController.navigate("browser/$encodedUrl")
                } else {
                    errorState.value = true
                }
            }
        }
    }
}
