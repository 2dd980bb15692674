/*
 * Serves as one function object with two roles, chosen by kind. In the first role it registers an
 * activity-result launcher whose callback forwards to a function held in state. In the second role
 * it emits the rows of a lazy device list, in this order: a top spacer, the current device, every
 * other device, any locked slots still free under the limit, the header actions and a bottom
 * spacer. Both constructors fill all six fields, but what each field holds depends on which
 * constructor ran.
 */
package app.ui

import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.platform.ClipboardManager
import com.galberen.vpn.data.model.UserDevice
import app.chat.ui.ItemMapperLambda as IndexedItemLambda
import androidx.navigation.NavController
import ui.profile.DeviceItem
import ui.profile.DeviceItemsContent
import ui.profile.DevicesHeaderItem
import ui.profile.DevicesUiState
import ui.profile.LockedDeviceSlot
import ui.profile.SpacerItem16
import ui.profile.SpacerItem32

/**
 * kind picks the behaviour and fixes what each field holds: 0 registers an activity-result
 * launcher, 1 fills the device list.
 */
class DeviceListLambda : Function1<Any?, Any?> {
    @JvmField val kind: Int
    @JvmField val state: State<*>
    @JvmField val target: Any?
    @JvmField val source: Any?
    @JvmField val key: Any?
    @JvmField val extra: Any?

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val holder = target as LauncherHolder
                // ListenerAdapter reads the state's value only when a result arrives, so the
                // latest function stored in state runs. The new launcher is stored on the holder,
                // and a DisposeAction over that holder is returned.
                holder.launcher = (source as ActivityResultRegistry).register(key as String, extra as ActivityResultContract<Any?, Any?>, ListenerAdapter(state))
                DisposeAction(holder, 0)
            }
            else -> {
                val scope = p1 as LazyListScope
                scope.item { SpacerItem16().invoke(this) }
                val cur = key as String
                val clipboard = target as ClipboardManager
                val devicesState = state as State<DevicesUiState>
                scope.item { DeviceItem(cur, devicesState, clipboard) }

                // Filter: hide the current device (it has its own item above)
                val others = ArrayList<UserDevice>()
                for (device in (state.value as DevicesUiState).devices) {
                    // Every device whose id equals the current one is skipped, duplicates
                    // included; if none match, all devices land in others.
                    if ((device as UserDevice).deviceId != cur) {
                        others.add(device)
                    }
                }

                val selState = source as MutableState<UserDevice?>
                val rowItem = DeviceItemsContent(others, selState, devicesState, clipboard)
                scope.items(others.size) { index -> rowItem(this, index) }

                // Counts all devices, the current one included, and never less than one, so the
                // current device takes a slot even when the list is empty.
                val shown = (state.value as DevicesUiState).devices.size.coerceAtLeast(1)
                // Example: a limit of 5 with 3 devices gives 2 locked slots, and a limit of 2 with
                // 3 devices gives -1, clamped to 0. Before loading, one placeholder slot is shown.
                val remaining = if ((state.value as DevicesUiState).loaded) {
                    ((state.value as DevicesUiState).deviceLimit - shown).coerceAtLeast(0)
                } else {
                    1
                }
                if (remaining > 0) {
                    // Each slot reads isPaidMember from the state when it composes, not a value
                    // captured here.
                    scope.items(remaining) { LockedDeviceSlot(devicesState.value.isPaidMember) }
                }

                val navController = extra as NavController
                val actionsItem = DevicesHeaderItem(devicesState, navController)
                scope.item { actionsItem(this) }
                scope.item { SpacerItem32().invoke(this) }
                Unit
            }
        }
    }

    constructor(
        holder: LauncherHolder,
        registry: ActivityResultRegistry,
        key: String,
        contract: ActivityResultContract<*, *>,
        state: State<*>
    ) {
        kind = 0
        target = holder
        source = registry
        this.key = key
        extra = contract
        this.state = state
    }

    constructor(
        deviceId: String,
        state: State<*>,
        clipboard: ClipboardManager,
        selection: MutableState<*>,
        navController: NavController
    ) {
        kind = 1
        key = deviceId
        this.state = state
        target = clipboard
        source = selection
        extra = navController
    }
}
