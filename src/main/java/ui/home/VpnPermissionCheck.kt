/*
 * Acts only when needsPermission is true. It first hides the permission dialog, then asks
 * prepareVpn for a system consent Intent. A non-null Intent is launched through the launcher; null
 * means consent already exists, so toggleConnection runs at once.
 */
package ui.home

import androidx.compose.runtime.State
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

/**
 * VPN权限检查并连接
 */
private fun VpnPermissionCheck(
    viewModel: HomeViewModel,
    launcher: ActivityResultLauncher<Intent>,
    needsPermission: State<Boolean>
) {
            if (needsPermission.value) {
                viewModel._showPermissionDialog.value = false
                // 检查是否需要请求用户授权
                val intent = viewModel.vpnManager.prepareVpn()
                if (intent != null) {
                    // 需要显示系统 VPN 权限弹窗
                    launcher.launch(intent)
                } else {
                    // 已获得权限，直接连接
                    viewModel.toggleConnection()
                }
            }
}
