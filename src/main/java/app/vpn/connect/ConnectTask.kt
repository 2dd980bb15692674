/*
 * Runs one VPN connection attempt inside ProxyService: it closes any earlier box service, writes
 * the JSON config to the app's files directory, then checks it and starts a new Libbox service
 * under a timeout. On success it records the connection start time, takes a wake lock, publishes
 * CONNECTED on the main thread, updates the notification, starts the timer and reports a
 * "connected" event. On any failure other than cancellation it reports "connect_failed", tears
 * down the box service and VPN interface, publishes DISCONNECTED and stops the service.
 * isConnecting stays true for the whole attempt and is cleared in the finally block whatever the
 * outcome.
 */
package app.vpn.connect

import android.app.Service
import android.util.Log
import com.galberen.vpn.data.model.VpnState
import com.galberen.vpn.vpn.ProxyService
import io.nekohasekai.libbox.Libbox
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * 异步执行VPN连接任务
 *
 * [config] Sing-Box JSON配置
 */
class ConnectTask(
    private val proxyService: ProxyService,
    private val config: String,
) {
    suspend fun run() {
        proxyService.isConnecting = true
        try {
            // Close existing boxService if any
            try {
                val existing = proxyService.boxService
                if (existing != null) {
                    existing.close()
                    proxyService.boxService = null
                    // The 500 ms pause runs only when an earlier service was actually closed; a
                    // first connection skips it.
                    delay(500)
                }
            } catch (e: Exception) {
                // A failure while closing is logged and swallowed so the new attempt still goes
                // ahead; in that case boxService is not set to null here.
                Log.w("GalbeRen", "Error closing existing BoxService: ${e.message}")
            }

            // This timestamp is the base for both connect_time_ms on success and elapsed_ms on
            // failure.
            proxyService.connectingStartMs = System.currentTimeMillis()

            // Show connecting notification
            proxyService.startForeground(ProxyService.NOTIFICATION_ID, proxyService.createNotification("正在连接..."))

            // Write config to file
            val configFile = File(proxyService.filesDir, "config.json")
            FileOutputStream(configFile).use { it.write(config.toByteArray(Charsets.UTF_8)) }

            // Start BoxService with 30s timeout
            val result = withTimeoutOrNull(ProxyService.CONNECTION_TIMEOUT_MS) {
                try {
                    Libbox.checkConfig(config)
                    // The service is stored before start() so the failure path below can close it
                    // if start() throws or the timeout cancels it.
                    val boxService = Libbox.newService(config, proxyService)
                    proxyService.boxService = boxService
                    boxService.start()
                    true
                } catch (e: Exception) {
                    Log.e("GalbeRen", "BoxService error: ${e.message}", e)
                    // Rethrowing lets the error escape withTimeoutOrNull to the outer catch, so a
                    // null result can only mean the timeout expired.
                    throw e
                }
            }

            if (result == null) {
                Log.e("GalbeRen", "Connection timeout after 30000ms!")
                // Turning the timeout into an ordinary Exception sends it through the same failure
                // cleanup as any other error.
                throw Exception("连接超时")
            }

            proxyService.connectionStartTime = System.currentTimeMillis()

            proxyService.acquireWakeLock()

            // The manager's state is changed on the main dispatcher, both here and in the failure
            // path.
            withContext(Dispatchers.Main) {
                proxyService.vpnManager.updateState(VpnState.CONNECTED)
            }
            proxyService.updateNotification("已连接")
            proxyService.startTimer()

            // VPN connection succeeded
            val payload = JSONObject()
            payload.put("connect_time_ms", System.currentTimeMillis() - proxyService.connectingStartMs)
            val server = proxyService.vpnManager.currentServer.value
            payload.put("server", server?.name ?: "unknown")
            proxyService.reportVpnEvent("connected", payload)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it is not reported as a failed connection; no cleanup or
            // DISCONNECTED state happens on this path, only the finally block.
            throw e
        } catch (e: Exception) {
            Log.e("GalbeRen", "========== Connection Failed ==========")
            Log.e("GalbeRen", "Error: ${e.message}", e)

            val payload = JSONObject()
            payload.put("error", e.message ?: "unknown")
            payload.put("elapsed_ms", System.currentTimeMillis() - proxyService.connectingStartMs)
            proxyService.reportVpnEvent("connect_failed", payload)

            try {
                proxyService.boxService?.close()
            } catch (ignored: Exception) {
            }
            // Cleared even when close() threw, so no later attempt tries to reuse this service.
            proxyService.boxService = null
            proxyService.vpnInterface?.close()
            proxyService.vpnInterface = null

            withContext(Dispatchers.Main) {
                proxyService.vpnManager.updateState(VpnState.DISCONNECTED)
            }
            proxyService.stopForeground(Service.STOP_FOREGROUND_REMOVE)
            proxyService.stopSelf()
        } finally {
            proxyService.isConnecting = false
        }
    }
}
