/*
 * Renders a settings card with two rows separated by a divider. The proxy-mode row shows a
 * subtitle based on the stored mode and opens a dialog by setting dialogOpen. The auto-reconnect
 * switch saves its changes through SettingsToggleHandler on the given coroutine scope.
 */
package ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AltRoute
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.prefs.PrefsStore
import kotlinx.coroutines.CoroutineScope

@Composable
fun LazyItemScope.SettingsItemContent(
    prefs: PrefsStore,
    scope: CoroutineScope,
    proxyMode: State<String?>,
    autoReconnect: State<Boolean?>,
    dialogOpen: MutableState<Boolean>,
    scale: Float
) {
    settingsCard(scale) {
        // The subtitle reads as smart routing only when the value is exactly "smart"; null or any
        // other value shows as global proxy.
        settingsItem(
            icon = Icons.Default.AltRoute,
            title = "代理模式",
            subtitle = if (proxyMode.value == "smart") "智能分流（国内直连）" else "全局代理",
            horizontalPadding = scale,
            onClick = { dialogOpen.value = true }
        )

        settingsDivider()

        // Handler kind 0 writes the auto-reconnect preference; an unknown (null) value shows as off.
        settingsSwitchItem(
            icon = Icons.Default.Autorenew,
            title = "自动重连",
            subtitle = "网络切换时自动重新连接",
            checked = autoReconnect.value == true,
            scale = scale,
            onCheckedChange = SettingsToggleHandler(prefs, scope, 0)
        )
    }
}
