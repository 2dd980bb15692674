/*
 * Invoking it composes LockedDeviceSlot with the stored locked flag.
 */
package ui.profile

import androidx.compose.runtime.Composable

class LockedDeviceSlotRecompose(private val locked: Boolean, private val changedFlags: Int) {
    @Composable
    operator fun invoke() {
        LockedDeviceSlot(locked)
    }
}
