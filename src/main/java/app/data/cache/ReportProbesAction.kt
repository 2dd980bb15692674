/*
 * Probes every host in EndpointManager.apiHosts, then enqueues one "domain_probe" report with the
 * carrier name, the network type and one JSON object per probe. Nothing is queued when
 * ReportQueue.instance is null, and any exception is only logged.
 */
package app.data.cache

import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import app.core.ReportQueue

/* 域名探测上报 */
internal class ReportProbesAction(private val manager: EndpointManager) {
    suspend operator fun invoke() {
        try {
            // map waits for each withContext call before starting the next one, so the probes run
            // sequentially and the results keep the apiHosts order.
            val probes = EndpointManager.apiHosts.map { endpoint ->
                withContext(Dispatchers.IO) { probeEndpoint(endpoint) }
            }
            ReportQueue.instance?.enqueue("domain_probe", JSONObject().apply {
                var carrier = "unknown"
                // The carrier falls back to "unknown" when the service is absent, the name is
                // blank or the lookup throws, so the report is still sent.
                try {
                    val tm = manager.context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    carrier = tm?.networkOperatorName?.takeIf { it.isNotBlank() } ?: "unknown"
                } catch (_: Exception) {}
                put("carrier", carrier)
                put("network_type", manager.getNetworkType())
                put("results", JSONArray().apply {
                    probes.forEach { p ->
                        put(JSONObject().apply {
                            put("endpoint", p.endpoint)
                            put("success", p.success)
                            put("latency_ms", p.latencyMs)
                            put("error_type", p.errorType)
                            put("http_code", p.httpCode)
                        })
                    }
                })
            })
        } catch (e: Exception) {
            Log.w("EndpointManager", "域名探测上报失败: ${e.message}")
        }
    }
}
