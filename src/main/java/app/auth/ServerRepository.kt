package app.auth

import android.util.Log
import app.prefs.PrefsStore
import com.galberen.vpn.data.api.ApiService
import com.galberen.vpn.data.cache.CacheManager
import com.galberen.vpn.data.model.Server
import com.galberen.vpn.data.model.ServersData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first

/**
 * 服务器源：
 *  - CacheManager TTL 缓存(1h) → API.getServers() → 内存缓存 回退
 */
class ServerRepository(
    private val apiService: ApiService,
    private val preferencesManager: PrefsStore,
) {
    // 服务器缓存
    var allServers: List<Server> = emptyList()
        private set
    private var freeServers: List<Server> = emptyList()
    private var vipServers: List<Server> = emptyList()
    /**
     * Blocks the constructing thread until vipFlow emits its first value, so the membership
     * flag is set before any call.
     */
    private var member: Boolean = runBlocking { preferencesManager.vipFlow.first() }

    fun getServersOrEmpty(): Result<ServersData> {
        // The in-memory fallback counts as present only when allServers is non-empty. Otherwise
        // the fetch failed with nothing to fall back on, and the caller gets a failure.
        return if (allServers.isNotEmpty()) {
            Result.success(ServersData(freeServers, vipServers, member, "hysteria2"))
        } else {
            Result.failure(IllegalStateException("获取服务器列表失败"))
        }
    }

    /**
     * 获取服务器列表。
     * 1. 优先读通用 TTL 缓存（命中直接用，省一次网络）
     * 2. TTL 失效后请求 API，成功后写入缓存（1h）
     * 3. 都失败时回退到内存缓存
     */
    suspend fun fetchServers(forceRefresh: Boolean): Result<ServersData> {
        // 检查缓存（除非强制刷新）
        if (!forceRefresh) {
            val cached = CacheManager.get<ServersData>(CacheManager.Key.SERVERS)
            if (cached != null) {
                // 从缓存中更新本地数据
                applyServers(cached)
                return Result.success(cached)
            }
        }

        return try {
            val response = apiService.getServers()
            if (response.isSuccessful) {
                val apiResponse = response.body()
                if (apiResponse?.code == 200) {
                    // A code of 200 with null data throws here and falls through to the catch
                    // below, which returns the fallback.
                    val data = apiResponse.data!!
                    applyServers(data)
                    // 写入缓存
                    CacheManager.set(CacheManager.Key.SERVERS, data, CacheManager.Duration.MEDIUM)
                    Result.success(data)
                } else {
                    getServersOrEmpty()
                }
            } else {
                getServersOrEmpty()
            }
        } catch (e: Exception) {
            Log.e("ServerRepository", "获取服务器列表失败: ${e.message}")
            getServersOrEmpty()
        }
    }

    /** 内存中还没有服务器时加载一次 */
    suspend fun ensureInitialized() {
        if (allServers.isEmpty()) fetchServers(forceRefresh = false)
    }

    /** 强制刷新服务器列表 */
    suspend fun refreshServers(): Result<ServersData> {
        return fetchServers(forceRefresh = true)
    }

    fun applyServers(data: ServersData) {
        freeServers = data.freeServers ?: emptyList()
        vipServers = data.vipServers ?: emptyList()
        allServers = data.allServers
        member = data.isMember
        // setVip is persisted asynchronously, so the in-memory member value can change before the
        // stored value does.
        CoroutineScope(Dispatchers.IO).launch {
            preferencesManager.setVip(data.isMember)
            if (data.isMember) {
            }
        }
    }
}
