package app.ui

import androidx.activity.result.h_2
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.platform.ClipboardManager
import com.galberen.vpn.data.model.UserDevice
import contracts.ActivityLaunchContract
import contracts.ResultContract
import devices.CurrentDeviceItem
import devices.DeviceActionsItem
import devices.DeviceItemType
import devices.DeviceRowItem
import devices.DevicesSingletons
import devices.DevicesUiState
import kotlin.jvm.internal.Lambda
import lists.IndexedItemLambda
import lists.StateItemLambda
import nav.AppNavController
import store.StoreGridItem
import store.StoreItemType
import store.StoreUiState
import store.StoreViewModel

/**
 * kind picks the behaviour and fixes what each field holds: 0 registers an activity-result
 * launcher, 1 fills the device list, 2 fills the store grid.
 */
class DeviceListLambda : Lambda<Any?>, Function1<Any?, Any?> {
    @JvmField val kind: Int
    @JvmField val state: State<*>
    @JvmField val target: Any?
    @JvmField val source: Any?
    @JvmField val key: Any?
    @JvmField val extra: Any?

    constructor(
        state: State<*>,
        viewModel: StoreViewModel,
        navController: AppNavController,
        itemsState: State<*>,
        alertText: MutableState<*>
    ) : super(1) {
        // For the store grid, target is the view model, source the nav controller, key the items
        // state and extra the alert text.
        kind = 2
        this.state = state
        target = viewModel
        source = navController
        key = itemsState
        extra = alertText
    }

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val holder = target as LauncherHolder
                // The new launcher is kept in the holder, and its result goes through
                // ListenerAdapter to whatever function state holds at that moment.
                holder.launcher = (source as h_2).d(key as String, extra as ResultContract, ListenerAdapter(state))
                DisposeAction(holder, 0)
            }
            1 -> {
                val scope = p1 as LazyListScope
                scope.item(content = DevicesSingletons.topItem)
                val cur = key as String
                val clipboard = target as ClipboardManager
                scope.item(
                    content = composableLambdaInstance(1837724849, true, CurrentDeviceItem(cur, state, clipboard))
                )

                // Filter: hide the current device (it has its own item above)
                val others = ArrayList<Any?>()
                // The current device already has its own row above, so it is left out here by
                // matching deviceId.
                for (device in (state.value as DevicesUiState).devices) {
                    if ((device as UserDevice).deviceId != cur) {
                        others.add(device)
                    }
                }

                val selState = source as MutableState<*>
                scope.items(
                    others.size,
                    null,
                    IndexedItemLambda(others, 1, DeviceItemType.INSTANCE),
                    composableLambdaInstance(-632812321, true, DeviceRowItem(others, selState, state, clipboard))
                )

                // The current device always takes one slot, even when the list is empty.
                val shown = (state.value as DevicesUiState).devices.size.coerceAtLeast(1)
                // Placeholder rows fill the slots left under deviceLimit. With a limit of 5, three
                // devices leave 2 rows and an empty list leaves 4. A list at or over the limit
                // leaves none, and before loading there is always exactly 1.
                val remaining = if ((state.value as DevicesUiState).loaded) {
                    ((state.value as DevicesUiState).deviceLimit - shown).coerceAtLeast(0)
                } else {
                    1
                }
                if (remaining > 0) {
                    scope.items(
                        remaining,
                        itemContent = composableLambdaInstance(-1452098332, true, StateItemLambda(state, 2))
                    )
                }

                // The action row and end item come after the placeholders, so they stay last in
                // the list.
                val navController = extra as AppNavController
                scope.item(content = composableLambdaInstance(180616592, true, DeviceActionsItem(state, navController)))
                scope.item(content = DevicesSingletons.endItem)
                Unit
            }
            else -> {
                val scope = p1 as LazyGridScope
                val items = (state.value as StoreUiState).items
                val viewModel = target as StoreViewModel
                val navController = source as AppNavController
                val itemsState = key as State<*>
                val alertText = extra as MutableState<*>
                scope.items(
                    items.size,
                    null,
                    null,
                    IndexedItemLambda(items, 5, StoreItemType.INSTANCE),
                    composableLambdaInstance(
                        699646206,
                        true,
                        StoreGridItem(items, viewModel, navController, itemsState, alertText)
                    )
                )
                Unit
            }
        }
    }

    constructor(
        holder: LauncherHolder,
        registry: h_2,
        key: String,
        contract: ActivityLaunchContract,
        state: State<*>
    ) : super(1) {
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
        navController: AppNavController
    ) : super(1) {
        kind = 1
        key = deviceId
        this.state = state
        target = clipboard
        source = selection
        extra = navController
    }
}
