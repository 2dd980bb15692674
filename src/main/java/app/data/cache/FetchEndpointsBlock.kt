/*
 * Downloads the endpoint list with one GET request that asks for JSON, using 5-second connect and
 * read timeouts, and hands the body text to the manager's parseEndpointsResponse. Any status other
 * than 200 gives an empty list instead.
 */
package app.data.cache

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.io.readText

/* 拉取域名配置列表，失败时返回空列表 */
internal class FetchEndpointsBlock(private val manager: EndpointManager, private val url: String) {
    suspend operator fun invoke(): List<String> {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        connection.setRequestProperty("User-Agent", "Mozilla/5.0")
        connection.setRequestProperty("Accept", "application/json")

        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            connection.disconnect()
            return emptyList()
        }

        val reader = BufferedReader(InputStreamReader(connection.inputStream))
        // The finally block closes the reader and disconnects even when reading throws, and the
        // exception still reaches the caller.
        val response = try {
            reader.readText()
        } finally {
            reader.close()
            connection.disconnect()
        }

        return manager.parseEndpointsResponse(response)
    }
}
