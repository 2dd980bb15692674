/*
 * Checks baseUrl plus "/health" like HealthCheckRequest, but returns a ProbeResult that carries
 * the status and the latency instead of a bare flag.
 */
package app.data.cache

import java.net.HttpURLConnection
import java.net.URL

// 单个域名探测，返回结果与耗时
internal class ProbeEndpointRequest(
    private val baseUrl: String,
    private val startTime: Long
) {
    suspend operator fun invoke(): ProbeResult {
        val healthUrl = "$baseUrl/health"
        val url = URL(healthUrl)
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 3000
        connection.readTimeout = 3000
        connection.setRequestProperty("User-Agent", "Mozilla/5.0")
        val code = connection.responseCode
        connection.disconnect()
        // Latency is measured from the caller's startTime, so any delay before this call counts
        // too; for example, startTime 1000 and a finish at 1250 give 250 ms.
        val latency = System.currentTimeMillis() - startTime
        // A 503 reply gives success false and errorType "http_503".
        return if (code == HttpURLConnection.HTTP_OK) {
            ProbeResult(baseUrl, true, latency, "none", code)
        } else {
            ProbeResult(baseUrl, false, latency, "http_$code", code)
        }
    }
}
