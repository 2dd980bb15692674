/*
 * Wraps each ApiService call in a Result so that callers never see a thrown exception. Reads of
 * devices, invite info and profile check CacheManager first unless refresh is true, and they write
 * fresh data back to the cache. A call succeeds only when the HTTP status is successful and the
 * body code is 0 or 200. Otherwise the server message, or a fixed fallback text, becomes the
 * failure. Any exception thrown during a call is logged and returned as a failure. removeDevice
 * clears the cached device list, so the next getDevices(false) goes to the network.
 */
package app.auth

import android.util.Log
import com.galberen.vpn.data.api.ApiService
import com.galberen.vpn.data.api.ReportUsageRequest
import com.galberen.vpn.data.cache.CacheManager
import com.galberen.vpn.data.model.DevicesResponse
import com.galberen.vpn.data.model.InviteInfo
import com.galberen.vpn.data.model.InviteRecord
import com.galberen.vpn.data.model.TrafficStats
import com.galberen.vpn.data.model.UsageLog
import com.galberen.vpn.data.model.UserProfile

/**
 * 用户服务数据仓库
 */
class UserRepository(private val apiService: ApiService) {

    /** code为0或200均视为成功 */
    private fun isSuccess(code: Int?): Boolean = code == 0 || code == 200

    /**
     * 获取设备列表
     */
    suspend fun getDevices(refresh: Boolean): Result<DevicesResponse> {
        // With refresh false, a cache hit returns at once with no network call. A miss returns
        // null and falls through to the fetch. With refresh true the cache is skipped for reading
        // but is still overwritten by the fetch.
        if (!refresh) {
            val cached = CacheManager.get<DevicesResponse>(CacheManager.Key.DEVICES)
            if (cached != null) return Result.success(cached)
        }
        return try {
            val response = apiService.getDevices()
            // Both checks are needed. A 2xx response whose body is null gives a null code, and
            // isSuccess(null) is false, so that case fails.
            if (response.isSuccessful && isSuccess(response.body()?.code)) {
                val data = response.body()?.data
                if (data != null) {
                    // Only a non-null success is cached. A failure or an empty body leaves any
                    // earlier cache entry as it was.
                    CacheManager.set(CacheManager.Key.DEVICES, data, CacheManager.Duration.SHORT)
                    Result.success(data)
                } else {
                    Result.failure(Exception("数据为空"))
                }
            } else {
                // The server's message is preferred. The fixed text is used when the body or its
                // message is null, for example on a non-2xx response with no parsed body.
                Result.failure(Exception(response.body()?.message ?: "获取设备列表失败"))
            }
        } catch (e: Exception) {
            // Network errors and errors while parsing the body both end up here as a failed Result
            // rather than propagating.
            Log.e("UserRepository", "获取设备列表失败", e)
            Result.failure(e)
        }
    }

    /**
     * 获取邀请信息
     */
    suspend fun getInviteInfo(refresh: Boolean): Result<InviteInfo> {
        if (!refresh) {
            val cached = CacheManager.get<InviteInfo>(CacheManager.Key.INVITE_INFO)
            if (cached != null) return Result.success(cached)
        }
        return try {
            val response = apiService.getInviteInfo()
            if (response.isSuccessful && isSuccess(response.body()?.code)) {
                val data = response.body()?.data
                if (data != null) {
                    // Invite info is kept for the MEDIUM duration, while devices and profile use
                    // SHORT.
                    CacheManager.set(CacheManager.Key.INVITE_INFO, data, CacheManager.Duration.MEDIUM)
                    Result.success(data)
                } else {
                    Result.failure(Exception("数据为空"))
                }
            } else {
                Result.failure(Exception(response.body()?.message ?: "获取邀请信息失败"))
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "获取邀请信息失败", e)
            Result.failure(e)
        }
    }

    /**
     * 获取邀请记录
     */
    suspend fun getInviteRecords(): Result<List<InviteRecord>> {
        return try {
            val response = apiService.getInviteRecords()
            if (response.isSuccessful && isSuccess(response.body()?.code)) {
                val data = response.body()?.data
                // A null list becomes an empty list, so a success with no data still succeeds,
                // unlike the single-object getters. Records are never cached.
                Result.success(data ?: emptyList())
            } else {
                Result.failure(Exception(response.body()?.message ?: "获取邀请记录失败"))
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "获取邀请记录失败", e)
            Result.failure(e)
        }
    }

    /**
     * 获取用户资料
     */
    suspend fun getProfile(refresh: Boolean): Result<UserProfile> {
        // 缓存命中，直接返回
        if (!refresh) {
            // Uses the same cache-first rule as getDevices. Passing refresh = true is the only way
            // to force a fetch while an entry is still in the cache.
            val cached = CacheManager.get<UserProfile>(CacheManager.Key.USER_PROFILE)
            if (cached != null) return Result.success(cached)
        }
        // 请求网络
        return try {
            val response = apiService.getProfile()
            // Applies the same 0-or-200 rule as isSuccess, written inline.
            if (response.isSuccessful && (response.body()?.code == 0 || response.body()?.code == 200)) {
                val data = response.body()?.data
                if (data != null) {
                    // The profile is stored for the SHORT duration.
                    CacheManager.set(CacheManager.Key.USER_PROFILE, data, CacheManager.Duration.SHORT)
                    Result.success(data)
                } else {
                    Result.failure(Exception("数据为空"))
                }
            } else {
                Result.failure(Exception(response.body()?.message ?: "获取资料失败"))
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "获取资料失败", e)
            Result.failure(e)
        }
    }

    /**
     * 获取流量统计
     */
    suspend fun getTrafficStats(): Result<TrafficStats> {
        return try {
            // Traffic stats are never read from or written to the cache, so every call goes to the
            // network.
            val response = apiService.getTrafficStats()
            if (response.isSuccessful && isSuccess(response.body()?.code)) {
                val data = response.body()?.data
                if (data != null) {
                    Result.success(data)
                } else {
                    Result.failure(Exception("数据为空"))
                }
            } else {
                Result.failure(Exception(response.body()?.message ?: "获取流量统计失败"))
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "获取流量统计失败", e)
            Result.failure(e)
        }
    }

    /**
     * 获取使用记录
     */
    suspend fun getUsageLogs(): Result<List<UsageLog>> {
        return try {
            val response = apiService.getUsageLogs()
            if (response.isSuccessful && isSuccess(response.body()?.code)) {
                val data = response.body()?.data
                // As with invite records, a missing list is reported as an empty success.
                Result.success(data ?: emptyList())
            } else {
                Result.failure(Exception(response.body()?.message ?: "获取使用记录失败"))
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "获取使用记录失败", e)
            Result.failure(e)
        }
    }

    /**
     * 移除设备
     */
    suspend fun removeDevice(deviceId: Int): Result<Unit> {
        return try {
            val response = apiService.removeDevice(deviceId)
            if (response.isSuccessful && isSuccess(response.body()?.code)) {
                // Invalidating the cache stops a later getDevices(false) from returning a list
                // that still contains the removed device.
                CacheManager.invalidate(CacheManager.Key.DEVICES)
                Result.success(Unit)
            } else {
                Result.failure(Exception(response.body()?.message ?: "移除设备失败"))
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "移除设备失败", e)
            Result.failure(e)
        }
    }

    /**
     * 上报使用记录
     */
    suspend fun reportUsage(deviceId: String, serverId: Int, protocol: String, action: String): Result<Unit> {
        return try {
            // The two Long arguments are always 0L here. Only the device, server, protocol and
            // action values vary per call.
            val request = ReportUsageRequest(deviceId, serverId, protocol, 0L, 0L, action)
            val response = apiService.reportUsage(request)
            // Only the HTTP status is checked here. The body code is ignored, so a 2xx reply is a
            // success whatever code it carries.
            if (response.isSuccessful) {
                Result.success(Unit)
            } else {
                Result.failure(Exception("上报失败"))
            }
        } catch (e: Exception) {
            Log.e("UserRepository", "上报使用记录失败", e)
            Result.failure(e)
        }
    }
}
