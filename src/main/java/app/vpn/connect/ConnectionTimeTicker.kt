/*
 * Publishes the elapsed connection time to the VPN manager about once per second until the given
 * scope stops being active.
 */
package app.vpn.connect

import com.galberen.vpn.vpn.ProxyService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class ConnectionTimeTicker(private val service: ProxyService) {
    suspend operator fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            // Recomputed from the stored start time on each tick, so delay jitter never
            // accumulates.
            val elapsed = System.currentTimeMillis() - service.connectionStartTime
            service.vpnManager.updateConnectionTime(elapsed)
            delay(1000)
        }
    }
}
