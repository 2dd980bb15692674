/*
 * Holds the network state shared with NetworkChangeCallback: a ConnectivityManager, a main-thread
 * scope for reconnect jobs, flows for network type and availability, and the last type and pending
 * jobs. The callback writes the public mutable flows and fields directly, while
 * refreshNetworkState reads the current active network on demand and sets the same values.
 */
package app.vpn.connect

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.galberen.vpn.vpn.VpnManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * VPN 网络控制器
 *
 * 负责：
 * - 网络连通性监听
 * - 网络类型检测（WiFi/Cellular/Ethernet）
 * - 网络切换时自动重连
 */
class VpnNetworkController(
    context: Context,
    val vpnManager: VpnManager,
) {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * SupervisorJob stops one failed reconnect job from cancelling the scope and the jobs launched
     * after it.
     */
    val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // 网络状态
    val _networkType = MutableStateFlow(0)
    val networkTypeFlow: StateFlow<Int> = _networkType.asStateFlow()

    val _networkAvailable = MutableStateFlow(false)
    val networkAvailableFlow: StateFlow<Boolean> = _networkAvailable.asStateFlow()

    // 网络类型：0=Unknown, 1=WiFi, 2=Cellular, 3=Ethernet/其他
    var lastNetworkType: Int = 0
    var networkCallback: NetworkChangeCallback? = null
    var isMonitoring = false
    var monitorJob: Job? = null
    var connectJob: Job? = null
    private var pendingCheck = false

    /**
     * 刷新网络状态
     */
    fun refreshNetworkState() {
        val network = connectivityManager.activeNetwork
        val caps = network?.let { connectivityManager.getNetworkCapabilities(it) }

        // Counts as available only when there is an active network and its capabilities could be
        // read.
        _networkAvailable.value = network != null && caps != null

        val type = when {
            caps == null -> 0
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 1
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 2
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 3
            else -> 3
        }
        _networkType.value = type
        // Also resets lastNetworkType, so the next capabilities callback compares against this
        // value; a 0 here turns off switch detection for that callback.
        lastNetworkType = type
    }
}
