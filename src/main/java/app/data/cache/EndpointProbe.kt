/*
 * Probes one URL under a 5-second cap and turns every outcome into a ProbeResult. A timeout
 * records the fixed 5000 ms latency with "timeout". A thrown exception records the real elapsed
 * time and an error category chosen by the exception's type.
 */
package app.data.cache

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

import kotlinx.coroutines.withTimeoutOrNull

/** 探测单个 URL 的连通性和延迟（超时 5 秒） */
internal suspend fun probeEndpoint(url: String): ProbeResult {
    val start = System.currentTimeMillis()
    return try {
        val result = withTimeoutOrNull(5000L) {
            ProbeEndpointRequest(url, start).invoke()
        }
        result ?: ProbeResult(url, false, 5000L, "timeout", 0)
    } catch (e: Exception) {
        val elapsed = System.currentTimeMillis() - start
        val errorType = when (e) {
            is UnknownHostException -> "dns"
            is SocketTimeoutException -> "timeout"
            is SSLException -> "ssl"
            is ConnectException -> "connection_refused"
            else -> "other"
        }
        ProbeResult(url, false, elapsed, errorType, 0)
    }
}
