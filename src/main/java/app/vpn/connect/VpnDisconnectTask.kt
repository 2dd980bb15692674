/*
 * Tears down a running VPN session. It marks the session as disconnecting on the main thread,
 * closes the box service on the IO dispatcher, then closes the tunnel interface, cancels the
 * timer, releases the wake lock and reports DISCONNECTED. Whatever fails along the way, the
 * service still leaves the foreground and stops itself.
 */
package app.vpn.connect

import android.app.Service
import android.util.Log
import com.galberen.vpn.data.model.VpnState
import com.galberen.vpn.vpn.ProxyService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class VpnDisconnectTask(private val service: ProxyService) {
    suspend operator fun invoke() {
        try {
            withContext(Dispatchers.Main) {
                MarkDisconnectingAction(service).run()
            }
            withContext(Dispatchers.IO) {
                try {
                    // A failure here is only logged, so the interface, timer and wake-lock cleanup
                    // below still run.
                    service.boxService?.close()
                    service.boxService = null
                    delay(300)
                } catch (e: Exception) {
                    Log.e("GalbeRen", "Error closing BoxService: ${e.message}")
                }
            }
            service.vpnInterface?.close()
            service.vpnInterface = null
            service.timerJob?.cancel()
            service.releaseWakeLock()
            withContext(Dispatchers.Main) {
                service.vpnManager.updateState(VpnState.DISCONNECTED)
            }
        } catch (e: Exception) {
            Log.e("GalbeRen", "Disconnect error: ${e.message}", e)
        } finally {
            // Runs even after an error, so the foreground notification is removed in every case.
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
            service.stopSelf()
        }
    }
}
