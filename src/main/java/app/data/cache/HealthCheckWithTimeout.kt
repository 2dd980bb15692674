/*
 * Runs HealthCheckRequest under a 5-second limit, longer than its 3-second socket timeouts. A
 * timeout or an exception counts as unhealthy, and exceptions are logged.
 */
package app.data.cache

import android.util.Log
import kotlinx.coroutines.withTimeoutOrNull

/* 单域名健康检查 */
internal class HealthCheckWithTimeout(private val baseUrl: String) {
    suspend operator fun invoke(): Boolean {
        return try {
            withTimeoutOrNull(5000) {
                HealthCheckRequest(baseUrl).invoke()
            } ?: false
        } catch (e: Exception) {
            Log.w("EndpointManager", "探测 $baseUrl 失败: ${e.message}")
            false
        }
    }
}
