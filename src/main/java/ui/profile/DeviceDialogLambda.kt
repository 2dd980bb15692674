package ui.profile

import com.galberen.vpn.data.model.UserDevice

// Restart lambda that re-invokes the device card composables on recomposition
class DeviceDialogLambda private constructor(
    val kind: Int,
    val device: UserDevice,
    val isCurrent: Boolean,
    val title: String,
    val onClick: () -> Unit,
    val changedFlags: Int,
    val extra: Any
) {

    /**
     * Sets kind 0, where extra is a String that invoke passes on to CurrentDeviceCard.
     */
    constructor(
        device: UserDevice,
        title: String,
        isCurrent: Boolean,
        extra: String,
        onClick: () -> Unit,
        changedFlags: Int
    ) : this(
        kind = 0,
        device = device,
        isCurrent = isCurrent,
        title = title,
        onClick = onClick,
        changedFlags = changedFlags,
        extra = extra
    )

    /**
     * Sets kind 1, where extra is the trial click callback that invoke passes on to
     * OtherDeviceCard.
     */
    constructor(
        device: UserDevice,
        isCurrent: Boolean,
        title: String,
        onClick: () -> Unit,
        extra: () -> Unit,
        changedFlags: Int
    ) : this(
        kind = 1,
        device = device,
        isCurrent = isCurrent,
        title = title,
        onClick = onClick,
        changedFlags = changedFlags,
        extra = extra
    )

    @Suppress("UNCHECKED_CAST")
    @androidx.compose.runtime.Composable
    fun Content() {
        // The casts on extra hold only because each constructor pairs kind with the matching extra
        // type. Arguments go in the cards' parameter order.
        when (kind) {
            0 -> CurrentDeviceCard(device, title, isCurrent, extra as String, onClick)
            else -> OtherDeviceCard(device, isCurrent, title, onClick, extra as () -> kotlin.Unit)
        }
    }
}
