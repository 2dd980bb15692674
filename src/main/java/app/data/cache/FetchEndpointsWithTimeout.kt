/*
 * Runs FetchEndpointsBlock under an 8-second overall limit. A timeout, or any Exception (logged as
 * a warning), becomes an empty list rather than a failure.
 */
package app.data.cache

import android.util.Log
import kotlinx.coroutines.withTimeoutOrNull

internal class FetchEndpointsWithTimeout(
    private val manager: EndpointManager,
    private val url: String
) {
    suspend operator fun invoke(): List<String> {
        return try {
            withTimeoutOrNull(8000) {
                FetchEndpointsBlock(manager, url).invoke()
            } ?: emptyList()
        } catch (e: Exception) {
            Log.w("EndpointManager", "获取配置异常: ${e.message}")
            emptyList()
        }
    }
}
