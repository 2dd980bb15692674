/*
 * Builds the home screen of a VPN client and the lookup tables that turn a server's region string
 * into a flag drawable and a Chinese display name. HomeScreen collects the view model's state
 * flows and shows up to two alert dialogs for notifications and errors. It runs keyed effects that
 * update the connection ring, the status text and the route markers whenever the VPN state
 * changes. Taps go through one debounced handler that either asks the view model to connect or
 * disconnect, or navigates by route. Positions are written in a 375-unit-wide design space and
 * scaled to the real width when drawn.
 */
package ui.home

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galberen.vpn.R
import com.galberen.vpn.data.model.VpnState
import kotlinx.coroutines.delay
import androidx.navigation.NavController
import org.koin.compose.koinInject
import permission.VpnPermissionContract

/**
 * Tap areas in 375-wide design units, each carrying the route handed to the click handler. For
 * example, the connect area spans x 120 to 259 and y 426 to 595 before scaling.
 */
val hotSpots = listOf(
    HotSpot(
        name = "会员",
        left = 225f,
        top = 30f,
        width = 132f,
        height = 62f,
        action = "membership"
    ),
    HotSpot(
        name = "连接",
        left = 120f,
        top = 426f,
        width = 139f,
        height = 169f,
        action = "connect"
    ),
    HotSpot(
        name = "线路",
        left = 20f,
        top = 658f,
        width = 335f,
        height = 39f,
        action = "servers"
    )
)

/**
 * Entry point of the home screen; the view model comes from Koin unless the caller passes one in.
 */
@Composable
fun HomeScreen(
    navController: NavController,
    viewModel: HomeViewModel = koinInject()
) {
    val uiState by viewModel.uiState.collectAsState()
    // The State holder is kept as well as the delegated value, so ConnectionStatusUpdater receives
    // the State object rather than one snapshot of it.
    val vpnStateHolder = viewModel.vpnState.collectAsState()
    val vpnState by vpnStateHolder
    val errorMessage by viewModel.errorMessage.collectAsState()

    val notification by viewModel.notification.collectAsState()
    // When true, this flag triggers the permission-launch effect further down.
    val requestVpnPermission by viewModel.showPermissionDialog.collectAsState()
    // Shown while a notification is pending; both tapping outside and pressing the button call
    // dismissNotification, so the dialog stays up until the view model clears it.
    notification?.let { notice ->
        AlertDialog(
            onDismissRequest = { viewModel.dismissNotification() },
            confirmButton = {
                TextButton(onClick = { viewModel.dismissNotification() }) { Text("确定") }
            },
            title = { Text(notice.title) },
            text = { Text(notice.content) }
        )
    }

    // 显示错误弹窗
    errorMessage?.let { error ->
        AlertDialog(
            onDismissRequest = {
                if (!error.isExpired) viewModel.clearError()
            },
            confirmButton = {
                TextButton(onClick = {
                    if (error.isExpired) {
                        // 会员过期，跳转到会员页面
                        navController.navigate("membership")
                    }
                    viewModel.clearError()
                }) {
                    // An expired membership gets "renew" and "cancel" buttons, and tapping outside
                    // does nothing, so the user has to pick one. Any other error gets a single OK
                    // button, and tapping outside clears it.
                    Text(if (error.isExpired) "去续费" else "确定")
                }
            },
            dismissButton = if (error.isExpired) {
                { TextButton(onClick = { viewModel.clearError() }) { Text("取消") } }
            } else null,
            title = {
                Text(if (error.isExpired) "会员已过期" else "包限制")
            },
            text = {
                Text(error.message)
            }
        )
    }

    // 首页元素的初始坐标
    val connectX = remember { mutableFloatStateOf(187f) }
    val connectY = remember { mutableFloatStateOf(507f) }
    // The marker and glow positions use the same design units as the hot spots and are multiplied
    // by scale only when drawn.
    val markerOneX = remember { mutableFloatStateOf(109f) }
    val markerOneY = remember { mutableFloatStateOf(18f) }
    val markerTwoX = remember { mutableFloatStateOf(129f) }
    val markerTwoY = remember { mutableFloatStateOf(210f) }
    val glowX = remember { mutableFloatStateOf(208f) }
    val glowY = remember { mutableFloatStateOf(526f) }
    val glowSize = remember { mutableFloatStateOf(133f) }
    // The marker flags are written only by the VPN-state effect below; all other code here only
    // reads them.
    val showMarkerOne = remember { mutableStateOf(false) }
    val showMarkerTwo = remember { mutableStateOf(false) }
    // Starts empty and stays so until the first CONNECTING or DISCONNECTED state sets it; it is
    // passed to HomeBoxContent for display.
    val selectedRegion = remember { mutableStateOf("") }
    // 连接环：连接中显示旋转弧，已连接显示静态环
    val ringShown = remember { mutableStateOf(false) }
    val ringConnected = remember { mutableStateOf(false) }
    // Filled in by ConnectionStatusUpdater together with the two ring flags above.
    val statusText = remember { mutableStateOf("") }
    // This function never writes the ring geometry; it only hands these values to HomeBoxContent.
    val ringRadius = remember { mutableFloatStateOf(66f) }
    val ringStroke = remember { mutableFloatStateOf(6f) }
    val ringStart = remember { mutableFloatStateOf(-90f) }
    val ringSweep = remember { mutableFloatStateOf(270f) }
    // Keyed on vpnState, so each state change cancels the running updater and starts a new one
    // with the same holders.
    LaunchedEffect(vpnState) {
        ConnectionStatusUpdater(vpnStateHolder, ringShown, ringConnected, statusText)
    }

    // Also restarts on every vpnState change. Each run therefore handles the current state, and a
    // change arriving mid-delay cancels the pending steps.
    LaunchedEffect(vpnState) {
        snapshotFlow { vpnState }
            .collect { state ->
                when (state) {
                    VpnState.CONNECTING -> {
                        // With no current server, or a server without a country, this is empty and
                        // the label falls back to "智能选择".
                        val region = viewModel.currentServer.value?.country.orEmpty()
                        // Both markers are hidden first so that a repeated CONNECTING replays the
                        // sequence from the start.
                        showMarkerOne.value = false
                        showMarkerTwo.value = false
                        // A non-blank region goes through getLocalizedCountryName. For example,
                        // "jp" becomes "日本", and an unknown code such as "xx" becomes "XX".
                        selectedRegion.value = if (region.isNotBlank()) {
                            getLocalizedCountryName(region)
                        } else {
                            "智能选择"
                        }

                        showMarkerOne.value = true
                        // The second marker appears one second after the first. If the state
                        // leaves CONNECTING within that second, the effect restarts and this step
                        // never runs.
                        delay(1000L)
                        showMarkerTwo.value = true
                    }

                    // CONNECTED keeps the region chosen while connecting; only DISCONNECTED resets
                    // it. Other states leave the markers and region as they are.
                    VpnState.CONNECTED, VpnState.DISCONNECTED -> {
                        showMarkerOne.value = false
                        showMarkerTwo.value = false
                        if (state == VpnState.DISCONNECTED) {
                            selectedRegion.value = "智能选择"
                        }
                    }

                    else -> Unit
                }
            }
    }

    // VPN 权限请求
    val vpnPermissionLauncher = rememberLauncherForActivityResult(VpnPermissionContract()) { result ->
        viewModel.onVpnPermissionResult(result, vpnState)
    }

    // 需要时请求 VPN 权限
    LaunchedEffect(requestVpnPermission) {
        // The effect reruns only when the flag changes, so a flag that stays true does not launch
        // the system dialog again. The view model is told before the launch.
        if (requestVpnPermission) {
            viewModel.onVpnPermissionRequested()
            vpnPermissionLauncher.launch(Unit)
        }
    }

    // 上次点击时间记录
    val lastClickTime = remember { mutableStateOf(0L) }

    // 点击事件：连接热区切换连接状态，其余热区跳转到对应页面
    val handleClick: (String) -> Unit = { route ->
        val now = System.currentTimeMillis()
        if (now - lastClickTime.value >= 700) {
            // The view model gets a callback that opens the permission dialog, so it decides
            // whether permission has to be requested before connecting.
            if (route == "connect") {
                viewModel.connectOrDisconnect { vpnPermissionLauncher.launch(Unit) }
            } else {
                // Every other action string is used directly as a navigation route.
                navController.navigate(route)
            }
            // The timestamp moves only on accepted taps. With taps at 1000, 1500 and 1700 ms, the
            // second is ignored (500 < 700) and the third runs (700 ≥ 700). Because the timestamp
            // starts at 0, the first tap always passes.
            lastClickTime.value = now
        }
    }
    // UI
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color.White)
    ) {
        // 坐标按 375 宽的设计稿等比缩放
        val scale = maxWidth.value / 375f

        // 首页底图、底栏、当前线路与国旗、连接环；热区点击同 handleClick
        HomeBoxContent(
            viewModel, navController, viewModel.uiState.collectAsState(), ringShown, ringConnected,
            connectX, connectY, ringRadius, ringStroke, connectX, connectY, ringRadius, ringStart, ringSweep,
            statusText, selectedRegion
        ) { spot -> handleClick(spot.action) }

        // These transparent boxes are added after HomeBoxContent, so they sit above it and get the
        // taps first. With a 390 dp width, scale is 1.04, and the connect area starts at 124.8 dp
        // by 439.04 dp.
        hotSpots.forEach { spot ->
            Box(
                modifier = Modifier
                    .offset(x = (spot.left * scale).dp, y = (spot.top * scale).dp)
                    .size(width = (spot.width * scale).dp, height = (spot.height * scale).dp)
                    .clickable { handleClick(spot.action) }
            )
        }

        // A faint circle whose offset and diameter are both scaled. At scale 1, it is 133 dp wide
        // with its top-left corner at (208, 526).
        Box(
            modifier = Modifier
                .offset(x = (glowX.floatValue * scale).dp, y = (glowY.floatValue * scale).dp)
                .size((glowSize.floatValue * scale).dp)
                .background(color = Color.Black.copy(alpha = 0.05f), shape = CircleShape)
        )

        // The position is scaled but the 8 dp size is fixed, so the dot keeps the same size on
        // every screen width.
        Box(
            modifier = Modifier
                .offset(x = (connectX.floatValue * scale).dp, y = (connectY.floatValue * scale).dp)
                .size(8.dp)
                .background(color = Color.Gray, shape = CircleShape)
        )

        // Visible from the start of CONNECTING until the state moves to CONNECTED or DISCONNECTED.
        if (showMarkerOne.value) {
            Box(
                modifier = Modifier
                    .offset(x = (markerOneX.floatValue * scale).dp, y = (markerOneY.floatValue * scale).dp)
                    .size(8.dp)
                    .background(color = Color.Green, shape = CircleShape)
            )
        }

        // Follows the first marker by the one-second delay in the VPN-state effect.
        if (showMarkerTwo.value) {
            Box(
                modifier = Modifier
                    .offset(x = (markerTwoX.floatValue * scale).dp, y = (markerTwoY.floatValue * scale).dp)
                    .size(8.dp)
                    .background(color = Color.Green, shape = CircleShape)
            )
        }
    }
}

/**
 * Resolves a region to a flag drawable. English names, two-letter codes and Chinese names are all
 * accepted, and aliases such as "uk", "usa" and "uae" share flags with their usual codes.
 */
fun getFlagResId(region: String?): Int {
    // Matching is case-insensitive through lowercase(); Chinese keys are unaffected by it. A null
    // region matches no branch, so it gets ic_vpn, as does any unlisted string.
    return when (region?.lowercase()) {
        "united states", "us", "usa", "美国" -> R.drawable.flag_us
        "singapore" -> R.drawable.flag_sg
        "brazil" -> R.drawable.flag_br
        "canada" -> R.drawable.flag_ca
        "bulgaria" -> R.drawable.flag_bg
        "hong kong" -> R.drawable.flag_hk
        "france" -> R.drawable.flag_fr
        "greece" -> R.drawable.flag_gr
        "israel" -> R.drawable.flag_il
        "mexico" -> R.drawable.flag_mx
        "norway" -> R.drawable.flag_no
        "印度尼西亚" -> R.drawable.flag_id
        "poland" -> R.drawable.flag_pl
        "russia" -> R.drawable.flag_ru
        "sweden" -> R.drawable.flag_se
        "taiwan" -> R.drawable.flag_tw
        "turkey" -> R.drawable.flag_tr
        "finland" -> R.drawable.flag_fi
        "austria" -> R.drawable.flag_at
        "indonesia" -> R.drawable.flag_id
        "ukraine" -> R.drawable.flag_ua
        "belgium" -> R.drawable.flag_be
        "germany" -> R.drawable.flag_de
        "ae" -> R.drawable.flag_ae
        "ar" -> R.drawable.flag_ar
        "at" -> R.drawable.flag_at
        "au" -> R.drawable.flag_au
        "be" -> R.drawable.flag_be
        "bg" -> R.drawable.flag_bg
        "br" -> R.drawable.flag_br
        "ca" -> R.drawable.flag_ca
        "ch" -> R.drawable.flag_ch
        "cn" -> R.drawable.flag_cn
        "cz" -> R.drawable.flag_cz
        "de" -> R.drawable.flag_de
        "dk" -> R.drawable.flag_dk
        "es" -> R.drawable.flag_es
        "fi" -> R.drawable.flag_fi
        "fr" -> R.drawable.flag_fr
        "gb" -> R.drawable.flag_gb
        "gr" -> R.drawable.flag_gr
        "hk" -> R.drawable.flag_hk
        "hu" -> R.drawable.flag_hu
        "id" -> R.drawable.flag_id
        "ie" -> R.drawable.flag_ie
        "il" -> R.drawable.flag_il
        "in" -> R.drawable.flag_in
        "it" -> R.drawable.flag_it
        "jp" -> R.drawable.flag_jp
        "kr" -> R.drawable.flag_kr
        "lu" -> R.drawable.flag_lu
        "mx" -> R.drawable.flag_mx
        "my" -> R.drawable.flag_my
        "nl" -> R.drawable.flag_nl
        "no" -> R.drawable.flag_no
        "nz" -> R.drawable.flag_nz
        "ph" -> R.drawable.flag_ph
        "pl" -> R.drawable.flag_pl
        "pt" -> R.drawable.flag_pt
        "ro" -> R.drawable.flag_ro
        "ru" -> R.drawable.flag_ru
        "se" -> R.drawable.flag_se
        "sg" -> R.drawable.flag_sg
        "th" -> R.drawable.flag_th
        "tr" -> R.drawable.flag_tr
        "tw" -> R.drawable.flag_tw
        "ua" -> R.drawable.flag_ua
        "uk" -> R.drawable.flag_gb
        "vn" -> R.drawable.flag_vn
        "za" -> R.drawable.flag_za
        "uae" -> R.drawable.flag_ae
        "中国" -> R.drawable.flag_cn
        "丹麦" -> R.drawable.flag_dk
        "印度" -> R.drawable.flag_in
        "台湾" -> R.drawable.flag_tw
        "南非" -> R.drawable.flag_za
        "希腊" -> R.drawable.flag_gr
        "巴西" -> R.drawable.flag_br
        "德国" -> R.drawable.flag_de
        "挪威" -> R.drawable.flag_no
        "捷克" -> R.drawable.flag_cz
        "日本" -> R.drawable.flag_jp
        "波兰" -> R.drawable.flag_pl
        "法国" -> R.drawable.flag_fr
        "泰国" -> R.drawable.flag_th
        "瑞典" -> R.drawable.flag_se
        "瑞士" -> R.drawable.flag_ch
        "芬兰" -> R.drawable.flag_fi
        "英国" -> R.drawable.flag_gb
        "荷兰" -> R.drawable.flag_nl
        "越南" -> R.drawable.flag_vn
        "韩国" -> R.drawable.flag_kr
        "香港" -> R.drawable.flag_hk
        "乌克兰" -> R.drawable.flag_ua
        "以色列" -> R.drawable.flag_il
        "俄罗斯" -> R.drawable.flag_ru
        "加拿大" -> R.drawable.flag_ca
        "匈牙利" -> R.drawable.flag_hu
        "卢森堡" -> R.drawable.flag_lu
        "土耳其" -> R.drawable.flag_tr
        "奥地利" -> R.drawable.flag_at
        "墨西哥" -> R.drawable.flag_mx
        "意大利" -> R.drawable.flag_it
        "新加坡" -> R.drawable.flag_sg
        "新西兰" -> R.drawable.flag_nz
        "比利时" -> R.drawable.flag_be
        "爱尔兰" -> R.drawable.flag_ie
        "菲律宾" -> R.drawable.flag_ph
        "葡萄牙" -> R.drawable.flag_pt
        "西班牙" -> R.drawable.flag_es
        "阿根廷" -> R.drawable.flag_ar
        "阿联酋" -> R.drawable.flag_ae
        "malaysia" -> R.drawable.flag_my
        "china" -> R.drawable.flag_cn
        "czech" -> R.drawable.flag_cz
        "india" -> R.drawable.flag_in
        "italy" -> R.drawable.flag_it
        "japan" -> R.drawable.flag_jp
        "korea" -> R.drawable.flag_kr
        "spain" -> R.drawable.flag_es
        "vietnam" -> R.drawable.flag_vn
        "luxembourg" -> R.drawable.flag_lu
        "保加利亚" -> R.drawable.flag_bg
        "new zealand" -> R.drawable.flag_nz
        "portugal" -> R.drawable.flag_pt
        "澳大利亚" -> R.drawable.flag_au
        "australia" -> R.drawable.flag_au
        "thailand" -> R.drawable.flag_th
        "switzerland" -> R.drawable.flag_ch
        "罗马尼亚" -> R.drawable.flag_ro
        "马来西亚" -> R.drawable.flag_my
        "hungary" -> R.drawable.flag_hu
        "romania" -> R.drawable.flag_ro
        "south africa" -> R.drawable.flag_za
        "denmark" -> R.drawable.flag_dk
        "netherlands" -> R.drawable.flag_nl
        "argentina" -> R.drawable.flag_ar
        "united kingdom" -> R.drawable.flag_gb
        "ireland" -> R.drawable.flag_ie
        "philippines" -> R.drawable.flag_ph
        else -> R.drawable.ic_vpn
    }
}

/**
 * Turns an English name or a two-letter code into the Chinese country name shown on the home
 * screen.
 */
fun getLocalizedCountryName(region: String?): String {
    // Only null or empty input gets "智能选择". A blank string such as " " goes on to the lookup and
    // comes back unchanged through the uppercase fallback.
    if (region.isNullOrEmpty()) return "智能选择"
    // Lookup is case-insensitive. Unlisted input, including a name already written in Chinese, is
    // returned uppercased, which leaves Chinese text as it was.
    return when (region.lowercase()) {
        "united states", "us", "usa" -> "美国"
        "malaysia" -> "马来西亚"
        "china" -> "中国"
        "czech" -> "捷克"
        "india" -> "印度"
        "italy" -> "意大利"
        "japan" -> "日本"
        "korea" -> "韩国"
        "spain" -> "西班牙"
        "vietnam" -> "越南"
        "luxembourg" -> "卢森堡"
        "new zealand" -> "新西兰"
        "portugal" -> "葡萄牙"
        "australia" -> "澳大利亚"
        "thailand" -> "泰国"
        "switzerland" -> "瑞士"
        "hungary" -> "匈牙利"
        "romania" -> "罗马尼亚"
        "south africa" -> "南非"
        "denmark" -> "丹麦"
        "netherlands" -> "荷兰"
        "argentina" -> "阿根廷"
        "united kingdom" -> "英国"
        "ireland" -> "爱尔兰"
        "philippines" -> "菲律宾"
        "singapore" -> "新加坡"
        "brazil" -> "巴西"
        "canada" -> "加拿大"
        "bulgaria" -> "保加利亚"
        "hong kong" -> "香港"
        "france" -> "法国"
        "greece" -> "希腊"
        "israel" -> "以色列"
        "mexico" -> "墨西哥"
        "norway" -> "挪威"
        "poland" -> "波兰"
        "russia" -> "俄罗斯"
        "sweden" -> "瑞典"
        "taiwan" -> "台湾"
        "turkey" -> "土耳其"
        "finland" -> "芬兰"
        "austria" -> "奥地利"
        "indonesia" -> "印度尼西亚"
        "ukraine" -> "乌克兰"
        "belgium" -> "比利时"
        "germany" -> "德国"
        "ae" -> "阿联酋"
        "ar" -> "阿根廷"
        "at" -> "奥地利"
        "au" -> "澳大利亚"
        "be" -> "比利时"
        "bg" -> "保加利亚"
        "br" -> "巴西"
        "ca" -> "加拿大"
        "ch" -> "瑞士"
        "cn" -> "中国"
        "cz" -> "捷克"
        "de" -> "德国"
        "dk" -> "丹麦"
        "es" -> "西班牙"
        "fi" -> "芬兰"
        "fr" -> "法国"
        "gb" -> "英国"
        "gr" -> "希腊"
        "hk" -> "香港"
        "hu" -> "匈牙利"
        "id" -> "印度尼西亚"
        "ie" -> "爱尔兰"
        "il" -> "以色列"
        "in" -> "印度"
        "it" -> "意大利"
        "jp" -> "日本"
        "kr" -> "韩国"
        "lu" -> "卢森堡"
        "mx" -> "墨西哥"
        "my" -> "马来西亚"
        "nl" -> "荷兰"
        "no" -> "挪威"
        "nz" -> "新西兰"
        "ph" -> "菲律宾"
        "pl" -> "波兰"
        "pt" -> "葡萄牙"
        "ro" -> "罗马尼亚"
        "ru" -> "俄罗斯"
        "se" -> "瑞典"
        "sg" -> "新加坡"
        "th" -> "泰国"
        "tr" -> "土耳其"
        "tw" -> "台湾"
        "ua" -> "乌克兰"
        "uk" -> "英国"
        "vn" -> "越南"
        "za" -> "南非"
        "uae" -> "阿联酋"
        else -> region.uppercase()
    }
}
