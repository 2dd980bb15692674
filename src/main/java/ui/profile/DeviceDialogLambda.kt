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
) : kotlin.jvm.internal.Lambda<Unit>(2), kotlin.jvm.functions.Function2<androidx.compose.runtime.Composer, Int, Unit> {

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
        extra = extra as Any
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
        extra = extra as Any
    )

    override fun invoke(composer: androidx.compose.runtime.Composer, flags: Int) {
        // The casts on extra hold only because each constructor pairs kind with the matching extra
        // type. Both branches set bit 0 of changedFlags before passing it on.
        when (kind) {
            0 -> CurrentDeviceCard(
                device = device,
                title = title,
                isCurrent = isCurrent,
                extra = extra as String,
                onClick = onClick,
                composer = composer,
                changed = androidx.compose.runtime.updateChangedFlags(changedFlags or 1)
            )
            else -> OtherDeviceCard(
                device = device,
                isCurrent = isCurrent,
                title = title,
                onClick = onClick,
                onClickTrial = extra as () -> kotlin.Unit,
                composer = composer,
                changed = androidx.compose.runtime.updateChangedFlags(changedFlags or 1)
            )
        }
    }
}
