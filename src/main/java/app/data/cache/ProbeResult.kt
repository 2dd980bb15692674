/*
 * Holds one probe outcome; errorType is "none" on success, otherwise "http_<code>".
 */
package app.data.cache

internal data class ProbeResult(
    val endpoint: String,
    val success: Boolean,
    val latencyMs: Long,
    val errorType: String,
    val httpCode: Int
)
