package ui.profile

import com.galberen.vpn.data.model.UserDevice

/**
 * 设备管理页面的UI状态。maxDevices is the member's device limit from the server; slots past the
 * devices shown, up to that limit, are drawn locked.
 */
data class DevicesUiState(
    val isLoading: Boolean,
    val devices: List<UserDevice>,
    val maxDevices: Int,
    val isPaidMember: Boolean,
    val isBound: Boolean,
    val boundAccount: String,
    val error: String?
) {
    /** The device list has been read (no request in flight). */
    val loaded: Boolean get() = !isLoading

    /** The same limit under the name the device list uses. */
    val deviceLimit: Int get() = maxDevices
}
