/*
 * Wraps the account endpoints of ApiService in Result values: device registration, login, account
 * binding and user status. A call succeeds only when the HTTP response succeeded and the body code
 * is 0 or 200, with non-null data for every call except binding. Anything else becomes a failure
 * that carries the server message or a fixed fallback text. Successful registration and login go
 * through saveSession, which resets the user cache, stores the token and user flags in PrefsStore,
 * and seeds the USER_STATUS entry that fetchUserStatus reads. register and validateToken use the
 * stored token to decide whether a new device registration is needed first.
 */
package app.auth

import android.content.Context
import android.os.Build
import android.util.Log
import app.prefs.PrefsStore
import app.prefs.TokenReader
import app.security.SecurityCheckResult
import com.galberen.vpn.data.api.ApiService
import com.galberen.vpn.data.api.BindAccountRequest
import com.galberen.vpn.data.api.DeviceRegisterRequest
import com.galberen.vpn.data.api.LoginRequest
import com.galberen.vpn.data.cache.CacheManager
import com.galberen.vpn.data.model.AuthData
import com.galberen.vpn.data.model.User
import java.util.Locale
import java.util.TimeZone

/**
 * 账号与设备认证：设备注册、登录、绑定账号、用户状态。
 * 拿到的 token 存入 PrefsStore，之后的请求由 OkHttp 拦截器带上。
 */
class AuthRepository(
    private val context: Context,
    private val apiService: ApiService,
    val preferencesManager: PrefsStore,
) {
    /** code为0或200均视为成功 */
    private fun isSuccess(code: Int?): Boolean = code == 0 || code == 200

    /** 保存登录/注册返回的会话，并清掉上一个用户的缓存 */
    private suspend fun saveSession(auth: AuthData) {
        // Clearing first drops the previous user's cached data; the USER_STATUS entry is then
        // refilled with the new user at the end.
        CacheManager.clearUserCache()
        preferencesManager.saveAuthToken(auth.token)
        preferencesManager.setUserId(auth.user.id)
        // A null displayId is stored as an empty string.
        preferencesManager.setDisplayId(auth.user.displayId ?: "")
        preferencesManager.setVip(auth.user.isVip)
        preferencesManager.setBound(auth.user.isBound)
        CacheManager.set(CacheManager.Key.USER_STATUS, auth.user, CacheManager.Duration.SHORT)
    }

    /** 设备注册（无账号的游客），成功后保存 token */
    suspend fun registerDevice(): Result<AuthData> {
        return try {
            // Emulator and root flags from the local check are sent to the server along with the
            // device details.
            val security = SecurityCheckResult.check(context)
            val metrics = context.resources.displayMetrics
            val request = DeviceRegisterRequest(
                device_id = preferencesManager.androidId,
                is_emulator = security.emulatorDetected,
                is_rooted = security.rootDetected,
                device_model = Build.MODEL,
                os_version = Build.VERSION.RELEASE,
                screen_width = metrics.widthPixels,
                screen_height = metrics.heightPixels,
                language = Locale.getDefault().language,
                timezone = TimeZone.getDefault().id,
            )
            val response = apiService.registerDevice(request)
            val body = response.body()
            val data = body?.data
            // For example, HTTP 200 with body code 401 fails, and so does code 0 with no data.
            if (response.isSuccessful && isSuccess(body?.code) && data != null) {
                saveSession(data)
                Result.success(data)
            } else {
                Result.failure(Exception(body?.message ?: "设备注册失败"))
            }
        } catch (e: Exception) {
            // Network and parsing exceptions land here and are returned as failures instead of
            // being thrown.
            Log.e("AuthRepository", "设备注册失败", e)
            Result.failure(e)
        }
    }

    /** 账号登录，返回新 token */
    suspend fun login(account: String, password: String): Result<String> {
        return try {
            val response = apiService.login(LoginRequest(account, password, preferencesManager.androidId))
            val body = response.body()
            val data = body?.data
            if (response.isSuccessful && isSuccess(body?.code) && data != null) {
                saveSession(data)
                // The whole session is saved, but only the token is handed to the caller.
                Result.success(data.token)
            } else {
                Result.failure(Exception(body?.message ?: "登录失败"))
            }
        } catch (e: Exception) {
            Log.e("AuthRepository", "登录失败", e)
            Result.failure(e)
        }
    }

    /** 注册账号：没有设备 token 或服务器拒绝了它（网络错误不算）时先注册设备，再把账号密码绑定到它，返回 token */
    suspend fun register(account: String, password: String): Result<String> {
        val kept = TokenReader(preferencesManager).read()
        val refused = kept.isNotEmpty() && fetchUserStatus(forceRefresh = true).exceptionOrNull()
            .let { it != null && it !is java.io.IOException }
        // Example: kept is "abc" and the status check fails with HTTP 401, so refused is true,
        // takeUnless gives null and orEmpty gives "". A device is then registered and its token
        // used; if that registration fails, register returns the failure at once.
        val token = kept.takeUnless { refused }.orEmpty().ifEmpty {
            registerDevice().getOrElse { return Result.failure(it) }.token
        }
        // registerDevice has already saved its token, so the bind request carries it; on success
        // the bind result is replaced by the token.
        return bindAccount(account, password, null).map { token }
    }

    /** 把账号密码绑定到当前设备用户 */
    suspend fun bindAccount(account: String, password: String, phone: String?): Result<Any?> {
        return try {
            val response = apiService.bindAccount(BindAccountRequest(account, password, phone))
            val body = response.body()
            // Binding needs no data in the body; success stores the bound flag and invalidates the
            // cached status so the next fetch reflects it.
            if (response.isSuccessful && isSuccess(body?.code)) {
                preferencesManager.setBound(true)
                CacheManager.invalidate(CacheManager.Key.USER_STATUS)
                Result.success(body?.data)
            } else {
                Result.failure(Exception(body?.message ?: "绑定失败"))
            }
        } catch (e: Exception) {
            Log.e("AuthRepository", "绑定账号失败", e)
            Result.failure(e)
        }
    }

    /** 用户状态（会员、到期时间），缓存 30 秒 */
    suspend fun fetchUserStatus(forceRefresh: Boolean): Result<User> {
        // forceRefresh only skips the cache read; a fresh result is still written back to the
        // cache.
        if (!forceRefresh) {
            val cached = CacheManager.get<User>(CacheManager.Key.USER_STATUS)
            if (cached != null) return Result.success(cached)
        }
        return try {
            val response = apiService.getUserStatus()
            val body = response.body()
            val data = body?.data
            if (response.isSuccessful && isSuccess(body?.code) && data != null) {
                // Only the VIP flag is refreshed in PrefsStore; the bound flag is left as it is.
                preferencesManager.setVip(data.isVip)
                CacheManager.set(CacheManager.Key.USER_STATUS, data, CacheManager.Duration.SHORT)
                Result.success(data)
            } else {
                Result.failure(Exception(body?.message ?: "获取用户状态失败"))
            }
        } catch (e: Exception) {
            Log.e("AuthRepository", "获取用户状态失败", e)
            Result.failure(e)
        }
    }

    /** 启动时验证：没有 token 先注册设备，有 token 则向服务器确认 */
    suspend fun validateToken(): Result<AuthData> {
        val token = TokenReader(preferencesManager).read()
        if (token.isEmpty()) return registerDevice()
        // The stored token is reused, and any failure, including a network error, is returned
        // without registering a new device.
        return fetchUserStatus(forceRefresh = true).map { AuthData(it, token) }
    }
}
