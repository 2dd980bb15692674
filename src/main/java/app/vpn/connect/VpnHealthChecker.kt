/*
 * Runs a background loop that reconnects the VPN when the manager reports connected but no box
 * service is running. start replaces any earlier loop, stop cancels it, and isRunning reports
 * whether a loop is still active. Reconnects happen only while the manager's canReconnect allows
 * them.
 */
package app.vpn.connect

import android.content.Context
import com.galberen.vpn.data.model.VpnState
import com.galberen.vpn.vpn.ProxyService
import com.galberen.vpn.vpn.VpnManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class VpnHealthChecker(context: Context, private val vpnManager: VpnManager) {
    /**
     * With SupervisorJob, one failing child does not cancel its siblings or the scope.
     */
    val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var checkJob: Job? = null

    /** 连接期间定期检查：状态为已连接但服务里已没有运行的 BoxService 时重连 */
    fun start(intervalMs: Long = 30_000L) {
        // Cancelling first means a repeated start replaces the earlier loop instead of adding a
        // second one.
        checkJob?.cancel()
        checkJob = scope.launch {
            while (isActive) {
                // The delay comes before the check, so the first check runs one full interval
                // after start. Cancellation also takes effect while waiting here.
                delay(intervalMs)
                if (vpnManager.vpnState.value == VpnState.CONNECTED &&
                    ProxyService.getInstance()?.boxService == null && vpnManager.canReconnect()
                ) {
                    vpnManager.reconnect()
                }
            }
        }
    }

    fun stop() {
        checkJob?.cancel()
        checkJob = null
    }

    val isRunning: Boolean get() = checkJob?.isActive == true
}
