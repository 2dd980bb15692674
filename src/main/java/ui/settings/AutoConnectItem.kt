/*
 * Shows one settings card with an auto-connect switch and a background-stability row. Its subtitle
 * reads "建议优化" when needsOptimization is true and "已优化" otherwise, and its action is built from
 * the same scope, expandedItem and repository. Switch taps launch a coroutine that persists the
 * new value.
 */
package ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BatteryChargingFull
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.prefs.PrefsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ui.home.ActionLambda

@Composable
internal fun LazyItemScope.AutoConnectItem(
    scale: Float,
    needsOptimization: Boolean,
    showBadge: Boolean,
    autoConnectEnabled: State<Boolean>,
    scope: CoroutineScope,
    repository: PrefsStore,
    expandedItem: MutableState<Boolean>,
) {
    settingsCard(scale) {
        // The switch's checked value comes from autoConnectEnabled, not from the tap, so it shows
        // whatever that state holds. The write goes through scope.launch because setAutoConnect is
        // a suspend function.
        settingsSwitchItem(
            icon = Icons.Filled.PlayArrow,
            title = "自动连接",
            subtitle = "打开APP时自动连接上次节点",
            checked = autoConnectEnabled.value,
            scale = scale,
            onCheckedChange = { scope.launch { setAutoConnect(repository, it) } }
        )
        settingsDivider()
        settingsItemWithBadge(
            Icons.Filled.BatteryChargingFull,
            "后台稳定性",
            if (needsOptimization) "建议优化" else "已优化",
            showBadge,
            scale,
            ActionLambda(scope, expandedItem, repository, 6)
        )
    }
}
