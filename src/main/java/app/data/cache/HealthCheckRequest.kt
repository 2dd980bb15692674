/*
 * Sends a GET to baseUrl plus "/health" with 3-second connect and read timeouts, and returns true
 * only for HTTP 200 without reading the body. Connection errors propagate as exceptions.
 */
package app.data.cache

import java.net.HttpURLConnection
import java.net.URL

internal class HealthCheckRequest(private val baseUrl: String) {
    suspend operator fun invoke(): Boolean {
        val healthUrl = "$baseUrl/health"
        val url = URL(healthUrl)
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 3000
        connection.readTimeout = 3000
        connection.setRequestProperty("User-Agent", "Mozilla/5.0")
        val code = connection.responseCode
        connection.disconnect()
        return code == HttpURLConnection.HTTP_OK
    }
}
