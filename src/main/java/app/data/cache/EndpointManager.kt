/*
 * Picks one reachable API base URL through a chain of fallbacks and remembers it in three places:
 * the in-memory field, a timestamped preference entry and a last-success preference entry.
 * resolveEndpoint drives the chain. It calls probeFirstReachable first over the built-in hosts,
 * then over lists that fetchDynamicEndpoints obtains by walking configUrls in order. Each
 * successful pick goes through cacheEndpoint, which stamps the time that later calls compare
 * against. refreshInBackground re-fetches the remote list on its own coroutine, so the stored
 * dynamic list is current for later fallbacks.
 */
package app.data.cache

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log

import org.json.JSONArray
import org.json.JSONObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 域名管理器：内置域名 + GitHub 远程配置 + 动态配置 */
class EndpointManager(val context: Context) {
    /**
     * Private preferences holding cached_endpoint, cache_time, last_success_endpoint and a
     * comma-joined dynamic_endpoints list.
     */
    private val prefs = context.getSharedPreferences("endpoint_prefs", Context.MODE_PRIVATE)
    private val appContext = context.applicationContext

    // 运行时缓存
    @Volatile private var currentEndpoint: String? = null

    /** The endpoint chosen so far, or null before one is resolved. */
    val baseUrl: String? get() = currentEndpoint
    @Volatile private var dynamicEndpoints: List<String> = emptyList()

    /**
     * Checks Wi-Fi before cellular, so a network with both transports reports "wifi". No active
     * network gives "none", and any thrown exception gives "unknown".
     */
    internal fun getNetworkType(): String {
        return try {
            val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val capabilities = cm?.activeNetwork?.let { cm.getNetworkCapabilities(it) }
            when {
                capabilities == null -> "none"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                else -> "other"
            }
        } catch (e: Exception) { "unknown" }
    }

    /**
     * apply() writes asynchronously, so the endpoint and its timestamp are stored together without
     * blocking the calling coroutine.
     */
    private fun cacheEndpoint(endpoint: String) {
        prefs.edit()
            .putString("cached_endpoint", endpoint)
            .putLong("cache_time", System.currentTimeMillis())
            .apply()
    }

    /** 获取动态配置（尝试多个 URL，返回可用域名列表） */
    private suspend fun fetchDynamicEndpoints(): List<String> {
        for (configUrl in configUrls) {
            if (configUrl.startsWith("YOUR_")) continue // 跳过未配置的占位符
            try {
                val result = withContext(Dispatchers.IO) {
                    try {
                        // Any exception from the fetch becomes null here, so a failing URL falls
                        // through to the next entry instead of ending the loop.
                        FetchEndpointsWithTimeout(this@EndpointManager, configUrl).invoke()
                    } catch (e: Exception) {
                        null
                    }
                }
                // An empty list also counts as failure, so the next config URL is tried.
                if (!result.isNullOrEmpty()) {
                    return result
                }
            } catch (e: Exception) {
                Log.w(TAG, "获取配置失败 $configUrl: ${e.message}")
            }
        }
        return emptyList()
    }

    /** 多级降级：缓存域名 → 内置域名 → 动态配置 */
    suspend fun resolveEndpoint(): String {
        // 0. 内存缓存
        currentEndpoint?.let { return it }

        // 1. 检查本地缓存（有效期 30 分钟）
        val cached = prefs.getString("cached_endpoint", null)
        // A missing timestamp reads as 0, which makes the age huge, so an entry without a time is
        // never reused. For example, an entry saved 20 minutes ago is 1,200,000 ms old, which is
        // below 1,800,000, so it is returned without probing.
        val cacheTime = prefs.getLong("cache_time", 0L)
        if (cached != null && System.currentTimeMillis() - cacheTime < 1_800_000L) {
            currentEndpoint = cached
            return cached
        }

        // 2. 检查上次成功的域名
        val lastSuccess = prefs.getString("last_success_endpoint", null)
        if (lastSuccess != null) {
            // The last-success host is health-checked before reuse, unlike the timed cache, which
            // is returned unchecked.
            val ok = withContext(Dispatchers.IO) { HealthCheckWithTimeout(lastSuccess).invoke() }
            if (ok) {
                cacheEndpoint(lastSuccess)
                currentEndpoint = lastSuccess
                // The refresh starts only after a hit, renewing the stored dynamic list for the
                // fallback steps of a later call.
                refreshInBackground()
                return lastSuccess
            }
        }

        // 3. 依次探测内置域名
        val remaining = if (lastSuccess != null) {
            // Leaves out the host that just failed its check, so it is not probed twice.
            apiHosts.filter { it != lastSuccess }
        } else {
            apiHosts
        }

        val builtinResult = probeFirstReachable(remaining)
        if (builtinResult != null) {
            cacheEndpoint(builtinResult)
            prefs.edit().putString("last_success_endpoint", builtinResult).apply()
            currentEndpoint = builtinResult
            refreshInBackground()
            return builtinResult
        }

        // 4. 所有内置域名都失败，拉取动态配置
        Log.w(TAG, "内置域名全部失败，尝试获取动态配置...")
        val dynamicResult = fetchDynamicEndpoints()
        if (dynamicResult.isNotEmpty()) {
            dynamicEndpoints = dynamicResult
            prefs.edit().putString("dynamic_endpoints", dynamicResult.joinToString(",")).apply()

            val dynamicProbed = probeFirstReachable(dynamicResult)
            if (dynamicProbed != null) {
                cacheEndpoint(dynamicProbed)
                prefs.edit().putString("last_success_endpoint", dynamicProbed).apply()
                currentEndpoint = dynamicProbed
                return dynamicProbed
            }
        }

        // 5. 尝试从 SharedPreferences 恢复上次的动态端点
        val savedDyn = prefs.getString("dynamic_endpoints", null)
        // Blank pieces from empty or trailing-comma strings are dropped before probing.
        val dynList = savedDyn?.split(",")?.filter { it.isNotBlank() } ?: emptyList()
        if (dynList.isNotEmpty()) {
            val finalResult = probeFirstReachable(dynList)
            if (finalResult != null) {
                cacheEndpoint(finalResult)
                prefs.edit().putString("last_success_endpoint", finalResult).apply()
                currentEndpoint = finalResult
                return finalResult
            }
        }

        // 6. 所有尝试都失败了
        Log.e(TAG, "所有端点均不可用！")
        // 后台刷新
        refreshInBackground()
        // When nothing answered, the first built-in host is returned unprobed and nothing is
        // cached, so the next call runs the whole chain again.
        return apiHosts.first()
    }

    /** 解析远程配置：域名数组，或 {"endpoints": [...]} */
    internal fun parseEndpointsResponse(body: String): List<String> {
        return try {
            val text = body.trim()
            val array = if (text.startsWith("[")) JSONArray(text) else JSONObject(text).optJSONArray("endpoints") ?: JSONArray()
            (0 until array.length()).map { array.optString(it).trim().trimEnd('/') }.filter { it.startsWith("http") }
        } catch (e: Exception) {
            Log.w(TAG, "解析域名配置失败: ${e.message}")
            emptyList()
        }
    }

    // 后台刷新动态配置
    private fun refreshInBackground() {
        // A fresh scope is created on each call and is not tied to the caller, so the fetch is not
        // cancelled when resolveEndpoint's coroutine is.
        CoroutineScope(Dispatchers.IO).launch {
            val endpoints = fetchDynamicEndpoints()
            if (endpoints.isNotEmpty()) {
                dynamicEndpoints = endpoints
                prefs.edit().putString("dynamic_endpoints", endpoints.joinToString(",")).apply()
            }
        }
    }

    /**
     * Probes one host at a time in list order and returns the first host whose check passes. An
     * empty list, or all failures, yields null.
     */
    private suspend fun probeFirstReachable(endpoints: List<String>): String? {
        for (host in endpoints) {
            val ok = withContext(Dispatchers.IO) {
                HealthCheckWithTimeout(host).invoke()
            }
            if (ok) return host
        }
        return null
    }

    companion object {
        private const val TAG = "EndpointManager"

        /**
         * Probes follow this order, and the first entry is also the last-resort return value.
         */
        val apiHosts: List<String> = listOf(
            "https://node1.example",
            "https://node2.example",
            "https://node3.example",
            "https://node4.example",
            "https://node5.example"
        )

        val configUrls: List<String> = listOf(
            "https://remote-settings.example/",
            "https://raw.githubusercontent.com/example-owner/settings-repo/main/endpoints.json"
        )
    }
}
