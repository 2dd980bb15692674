/*
 * Draws the devices screen and its card rows. DevicesScreen collects the view model's state and
 * starts the list load once on entry. It then hands the state, clipboard, selected-device holder
 * and a coroutine scope to the screen content. Both public card functions map a UserDevice into
 * the private DeviceCard layout. The current-device card is always marked online and has no remove
 * button, while other cards take their online flag from the device and always offer removal.
 */
package ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galberen.vpn.data.model.UserDevice
import org.koin.androidx.compose.koinViewModel

/**
 * 设备管理页面 / Devices screen: this device first, then the others, then locked slots up to the
 * member's device limit.
 */
@Composable
fun DevicesScreen(navController: NavController, viewModel: DevicesViewModel = koinViewModel()) {
    val state = viewModel.state.collectAsState()
    val clipboard = LocalClipboardManager.current
    // Holds the device picked for removal; null means no device is selected.
    val selectedDevice = remember { mutableStateOf<UserDevice?>(null) }
    val scope = rememberCoroutineScope()
    // 进入页面加载设备列表 / Load the device list when entering the page
    LaunchedEffect(Unit) { LoadDevicesCoroutine(viewModel).run() }
    Scaffold(topBar = { DevicesTopBar(navController) }) { padding ->
        DevicesScreenContent(state, viewModel.deviceId, clipboard, selectedDevice, navController, scope, viewModel)(padding)
    }
}

/** 本机卡片：设备名、ID（已绑定时显示账号）及复制按钮 */
@Composable
fun CurrentDeviceCard(device: UserDevice?, deviceId: String, isBound: Boolean, boundAccount: String, onBind: () -> Unit) {
    // The name falls back from deviceName to deviceModel to a fixed label; the ID row's click runs
    // onBind.
    DeviceCard(
        name = device?.deviceName ?: device?.deviceModel ?: "本机",
        idText = if (isBound && boundAccount.isNotEmpty()) "账号：$boundAccount" else "ID：$deviceId",
        online = true,
        current = true,
        onCopy = onBind,
        onRemove = null
    )
}

/** 其他设备卡片：设备名、ID（已绑定时显示账号）、复制及移除 */
@Composable
fun OtherDeviceCard(device: UserDevice, isBound: Boolean, boundAccount: String, onClick: () -> Any?, onCopy: () -> Unit) {
    // Same fallbacks as the current card; onClick's result is dropped by wrapping it in a Unit
    // lambda for onRemove.
    DeviceCard(
        name = device.deviceName ?: device.deviceModel ?: "未知设备",
        idText = if (isBound && boundAccount.isNotEmpty()) "账号：$boundAccount" else "ID：${device.deviceId}",
        online = device.isOnline,
        current = false,
        onCopy = onCopy,
        onRemove = { onClick() }
    )
}

/**
 * Row layout shared by both cards. The text column takes all width left by the optional remove
 * button, the online badge appears only when online is true, and the whole ID row is one click
 * target for onCopy.
 */
@Composable
private fun DeviceCard(name: String, idText: String, online: Boolean, current: Boolean, onCopy: () -> Unit, onRemove: (() -> Unit)?) {
    Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(if (current) "$name（本机）" else name, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                if (online) {
                    Spacer(Modifier.width(8.dp))
                    Row(Modifier.background(Color(0x1A22C55E), RoundedCornerShape(12.dp))) { OnlineLabelInstance() }
                }
            }
            Row(Modifier.clickable(onClick = onCopy), verticalAlignment = Alignment.CenterVertically) {
                Text(idText, color = Color(0xFF999999), fontSize = 12.sp)
                Spacer(Modifier.width(4.dp))
                CopyIconInstance()
            }
        }
        // Only a non-null onRemove shows the button, so the current-device card never gets one.
        if (onRemove != null) {
            TextButton(onClick = onRemove, content = RemoveTextContent.instance)
        }
    }
}

/** 未解锁的设备位 */
@Composable
fun LockedDeviceSlot(locked: Boolean) {
    LockedDeviceSlotContent(locked)()
}
