/*
 * Holds the home screen's state as StateFlows and drives connecting and disconnecting through
 * VpnManager. At construction, one coroutine runs HomeInitLambda and then ServerSelectionAction,
 * and a second coroutine runs VpnStateObserver. The three suspend checks (device limit, membership
 * expiry and notice) write their results into the uiState error, the membership warning and the
 * notification flows. They log exceptions instead of throwing them. The connect paths
 * (connectOrDisconnect, onVpnPermissionResult and VpnPermissionCheck) end in toggleConnection,
 * which reads selectedServer and selectedProtocol from uiState at call time. Several
 * MutableStateFlows are public, so helper functions in this package write them directly.
 */
package ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.AuthRepository
import app.auth.ServerRepository
import app.auth.UserRepository
import app.prefs.NotificationReadMatcher
import app.prefs.PrefsStore
import androidx.navigation.NavController
import com.galberen.vpn.data.api.ApiService
import com.galberen.vpn.data.api.CheckDeviceLimitRequest
import com.galberen.vpn.data.model.NotificationData
import com.galberen.vpn.data.model.Server
import com.galberen.vpn.data.model.VpnState
import com.galberen.vpn.vpn.VpnManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * 首页 ViewModel
 *
 * 职责：
 * - 管理 VPN 连接状态（通过 VpnManager）
 * - 管理服务器选择
 * - 检查设备数量、会员到期与公告
 */
class HomeViewModel(
    val authRepository: AuthRepository,
    val serverRepository: ServerRepository,
    val vpnManager: VpnManager,
    val userRepository: UserRepository,
    val preferencesManager: PrefsStore,
    private val apiService: ApiService
) : ViewModel() {

    // UI 状态
    private val _uiState = MutableStateFlow(
        HomeUiState(
            false,
            emptyList(),
            null,
            "hysteria2",
            "hysteria2",
            null
        )
    )
    /**
     * mutableUiState returns the same MutableStateFlow that uiState wraps, so writes made through
     * it show up in uiState.
     */
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()
    val mutableUiState get() = _uiState

    // VPN 状态（代理到 VpnManager）
    val vpnState = vpnManager.vpnState
    /**
     * These are VpnManager's own flows exposed again here. Nothing in this class writes them.
     */
    val connectionTime = vpnManager.connectionTime
    val currentServer = vpnManager.currentServer

    // 会员到期提示
    private val _errorMessage = MutableStateFlow<MembershipWarningInfo?>(null)
    val errorMessage: StateFlow<MembershipWarningInfo?> = _errorMessage.asStateFlow()
    val mutableErrorMessage get() = _errorMessage

    // 会员状态
    val membershipRepository = MembershipRepository(authRepository)
    val mutableStatus = MutableStateFlow<MembershipStatus?>(null)
    val mutableUserPlan = MutableStateFlow("")
    val mutableIsDataLoaded = MutableStateFlow(false)

    // 加载状态
    val _serverListBadgeShown = MutableStateFlow(true)
    val serverListBadgeShown: StateFlow<Boolean> = _serverListBadgeShown.asStateFlow()

    // 可见性
    val _profileBadgeShown = MutableStateFlow(true)
    val profileBadgeShown: StateFlow<Boolean> = _profileBadgeShown.asStateFlow()

    // 通知数据
    private val _notification = MutableStateFlow<NotificationData?>(null)
    val notification: StateFlow<NotificationData?> = _notification.asStateFlow()

    // VPN 权限对话框
    val _showPermissionDialog = MutableStateFlow(false)
    val showPermissionDialog: StateFlow<Boolean> = _showPermissionDialog.asStateFlow()

    /**
     * HomeInitLambda registers the device when no token is stored, then runs the membership,
     * device-limit and notice checks; the server list is loaded after it, with the token in place.
     */
    init {
        // 初始化：注册设备 + 会员到期 + 设备数量 + 公告，然后加载服务器
        viewModelScope.launch {
            HomeInitLambda(this@HomeViewModel)()
            ServerSelectionAction(this@HomeViewModel).run()
        }

        // 上报连接/断开
        viewModelScope.launch {
            // This runs in its own coroutine, so the state observer starts right away and does not
            // wait for the init checks to finish.
            VpnStateObserver(this@HomeViewModel).run()
        }
    }

    /**
     * 检查免费用户设备数量
     * 调用 checkdevicelimit 接口
     */
    suspend fun checkDeviceLimit() {
        try {
            val androidId = preferencesManager.androidId
            val response = apiService.checkDeviceLimit(
                CheckDeviceLimitRequest(device_id = androidId)
            )
            // The device counts as within the limit only when the HTTP call succeeds and the body
            // code is 200. Any other response, including a null body, takes the exceeded path.
            if (response.isSuccessful && response.body()?.code == 200) {
                // 设备数量未超出
                return
            }
            // HTTP 错误或 code != 200：仅提示，不中断使用 VPN
            val message = response.body()?.message ?: "设备数量超出限制"
            android.util.Log.w("HomeViewModel", "Device limit exceeded: $message")
            // The limit path stops the VPN and shows the message through uiState.error but leaves
            // the login in place. A thrown exception skips both steps.
            vpnManager.disconnect()  // 断开 VPN 即可，不退出登录
            _uiState.update { it.copy(error = message) }
        } catch (e: Exception) {
            // 网络失败不阻塞使用
            android.util.Log.w("HomeViewModel", "Device limit check error, ignoring: ${e.message}")
        }
    }

    /**
     * 检查会员是否已到期或即将到期
     */
    suspend fun checkMembershipExpiry() {
        try {
            // 拉取用户信息
            val userResult = authRepository.fetchUserStatus(forceRefresh = false)
            if (userResult.isSuccess) {
                val user = userResult.getOrThrow()
                // Non-VIP users, or a failed fetch, produce no warning, and an existing warning is
                // not cleared either.
                if (user.isVip) {
                    // 解析 expireAt 字符串（yyyy-MM-dd'T'HH:mm:ss 或 yyyy-MM-dd HH:mm:ss）
                    val expireAtStr = user.expireAt
                    val expireTimestamp = if (expireAtStr != null) {
                        try {
                            // 先试 ISO 格式（T 分隔），再试空格分隔
                            val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.getDefault())
                            sdf.timeZone = java.util.TimeZone.getTimeZone("UTC")
                            // parse with a ParsePosition returns null instead of throwing when the
                            // text does not match, which lets the fallback run. The fallback
                            // format keeps the default time zone, not UTC, and throws
                            // ParseException on failure, which the catch below turns into null.
                            val parsed = sdf.parse(expireAtStr, java.text.ParsePosition(0))
                                ?: java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).parse(expireAtStr)
                            parsed?.time
                        } catch (e: Exception) {
                            android.util.Log.w("HomeViewModel", "Parse expireAt failed: $expireAtStr", e)
                            null
                        }
                    } else null

                    // expireAt 存在：检查是否到期
                    if (expireTimestamp != null) {
                        val now = System.currentTimeMillis()
                        val msLeft = expireTimestamp - now
                        // Long division truncates toward zero. For example, 36 hours left gives 1
                        // day. Being 12 hours past expiry gives -43,200,000 / 86,400,000 = 0,
                        // which reads as "expires today"; the expired branch needs at least one
                        // full day past.
                        val daysLeft = (msLeft / (24 * 60 * 60 * 1000)).toInt()

                        when {
                            // A negative value gives the expired warning (isExpired true), 0 to 3
                            // gives the upcoming warning, and anything above 3 leaves the current
                            // value unchanged.
                            daysLeft < 0 -> _errorMessage.value =
                                MembershipWarningInfo("您的会员已到期，续费后可继续享受高速线路和无限流量。", true)
                            daysLeft <= 3 -> {
                                val daysLabel = if (daysLeft == 0) "您的会员今天到期" else "您的会员将在 $daysLeft 天后到期"
                                _errorMessage.value =
                                    MembershipWarningInfo("$daysLabel，届时将无法使用会员专属线路。", false)
                            }
                            else -> {}
                        }
                    }
                }
            }
        } catch (e: Exception) {
            android.util.Log.e("HomeViewModel", "Check membership expiry failed", e)
        }
    }

    /**
     * 检查后端公告
     * - repeat 模式：每次启动都显示
     * - once 模式：以通知ID做唯一标识，已读后不再显示
     */
    suspend fun checkNotification() {
        try {
            val response = apiService.getActiveNotification()
            val body = response.body()
            // Both 0 and 200 are accepted as success codes. A null data field shows nothing.
            if (response.isSuccessful && body != null && (body.code == 0 || body.code == 200)) {
                val notif = body.data ?: return
                // Only "once" notices check the stored read state. Any other repeatMode is shown
                // on every check.
                if (notif.repeatMode == "once") {
                    // runBlocking inside this suspend function blocks the calling thread until
                    // read() returns.
                    val isRead = runBlocking { NotificationReadMatcher(preferencesManager, notif.id).read() }
                    if (isRead) return
                }
                _notification.value = notif
            }
        } catch (e: Exception) {
            android.util.Log.e("HomeViewModel", "Check notification failed", e)
        }
    }

    /**
     * 关闭通知弹窗
     * repeat 模式：下次启动继续显示
     * once 模式：标记该通知ID为已读，后续启动不再显示
     */
    fun dismissNotification() {
        // The popup is hidden at once, while the read mark for "once" notices is written in a
        // separate coroutine that may finish later.
        val current = _notification.value ?: return
        if (current.repeatMode == "once") {
            viewModelScope.launch {
                preferencesManager.setNotificationReadId(current.id)
            }
        }
        _notification.value = null
    }

    /**
     * 选择服务器
     */
    fun selectServer(server: Server) {
        _uiState.update { it.copy(selectedServer = server) }
    }

    /**
     * 线路列表中选择服务器：连接（已连接则切换）并返回首页
     */
    fun selectServer(server: Server, navigator: NavController) {
        ActionLambda(this, server, navigator, 4)()
    }

    /** 会员套餐名称 */
    fun getPlanLabel(type: Int, category: String): String =
        if (category.isNotEmpty()) "$category Lv$type" else "Lv$type"

    // 点击底栏入口后隐藏对应角标
    fun navigateToAllServer() {
        _serverListBadgeShown.value = false
    }

    fun navigateToProfile() {
        _profileBadgeShown.value = false
    }

    fun clearError() {
        _errorMessage.value = null
    }

    fun onVpnPermissionRequested() {
        _showPermissionDialog.value = false
    }

    /**
     * 连接按钮：未连接且需要授权时先请求 VPN 权限，否则切换连接状态
     */
    fun connectOrDisconnect(onNeedPermission: () -> Unit) {
        // Permission is requested only when the VPN is disconnected and prepareVpn returns an
        // Intent. In every other case toggleConnection runs, which disconnects when the VPN is
        // connected or connecting.
        if (vpnState.value == VpnState.DISCONNECTED && vpnManager.prepareVpn() != null) {
            onNeedPermission()
        } else {
            toggleConnection()
        }
    }

    /**
     * VPN 权限结果：授权后在未连接时连接已选服务器
     */
    fun onVpnPermissionResult(granted: Boolean, vpnState: VpnState) {
        // This checks the vpnState argument passed in, not the vpnState flow.
        if (granted && vpnState == VpnState.DISCONNECTED) {
            toggleConnection()
        }
    }

    /**
     * 连接到服务器
     */
    fun connectToServer(server: Server) {
        // The state and the previous server are captured before selectServer overwrites
        // selectedServer, so the same-server check compares against the old selection.
        val currentState = vpnState.value
        val prevServer = _uiState.value.selectedServer
        selectServer(server)

        // 切换到同一个服务器且已连接 → 不做任何事
        if (prevServer?.id == server.id && currentState == VpnState.CONNECTED) {
            return
        }

        // 已连接或正在连接 → 断开旧连接 → 再连接新服务器
        if (currentState == VpnState.CONNECTED || currentState == VpnState.CONNECTING) {
            vpnManager.disconnect()
            viewModelScope.launch {
                // Waits until the disconnect has finished (at most 3 s) before connecting.
                // selectedProtocol is read after the wait, so a change made during it is used.
                ConnectAfterDelayAction(this@HomeViewModel, server).run()
            }
            return
        }

        // 未连接 → 显示权限检查
        _showPermissionDialog.value = true
    }

    /**
     * 切换连接状态
     */
    fun toggleConnection() {
        val currentState = vpnState.value
        val state = _uiState.value
        val selectedServer = state.selectedServer

        when (currentState) {
            VpnState.DISCONNECTED -> {
                // 连接到已选服务器
                if (selectedServer != null) {
                    // The protocol is read from uiState at this moment. ensureInitialized is
                    // launched after connect is called and is not awaited.
                    vpnManager.connect(selectedServer, _uiState.value.selectedProtocol)
                    viewModelScope.launch {
                        serverRepository.ensureInitialized()
                    }
                } else {
                    android.util.Log.w("HomeViewModel", "No server selected!")
                    // With no server selected, nothing connects and the error is shown through
                    // uiState.
                    _uiState.update {
                        it.copy(error = "请先选择服务器")
                    }
                }
            }
            VpnState.CONNECTED -> {
                // 断开连接
                vpnManager.disconnect()
            }
            // A connection in progress is cancelled through the same disconnect call as an
            // established one. DISCONNECTING and other states are ignored.
            VpnState.CONNECTING -> {
                // 正在连接：直接取消
                vpnManager.disconnect()
            }
            else -> {}
        }
    }

}
