/*
 * Declares the Retrofit HTTP endpoints the app calls, each a suspend function returning a Retrofit
 * Response, so callers see the HTTP status and error body as well as any parsed value. Paths are
 * relative and resolve against the base URL of the Retrofit instance that creates this interface.
 * Apart from healthCheck, which returns a plain string map, every response body is wrapped in
 * ApiResponse with the payload type as its argument; endpoints with no typed payload use
 * ApiResponse<Any>. Request bodies are the data classes in this package, and the converter
 * configured on the Retrofit instance decides how they are written to the request.
 */
package com.galberen.vpn.data.api

import com.galberen.vpn.data.model.ApiResponse
import com.galberen.vpn.data.model.AuthData
import com.galberen.vpn.data.model.Banner
import com.galberen.vpn.data.model.CategorySitesResponse
import com.galberen.vpn.data.model.ConfigData
import com.galberen.vpn.data.model.DevicesResponse
import com.galberen.vpn.data.model.InviteInfo
import com.galberen.vpn.data.model.InviteRecord
import com.galberen.vpn.data.model.LotteryInfo
import com.galberen.vpn.data.model.LotteryRecordsResponse
import com.galberen.vpn.data.model.LotteryResult
import com.galberen.vpn.data.model.NotificationData
import com.galberen.vpn.data.model.OrderData
import com.galberen.vpn.data.model.PayOrderResponse
import com.galberen.vpn.data.model.PayOrderStatus
import com.galberen.vpn.data.model.Plan
import com.galberen.vpn.data.model.ServersData
import com.galberen.vpn.data.model.SiteCategory
import com.galberen.vpn.data.model.TrafficStats
import com.galberen.vpn.data.model.UpdateInfo
import com.galberen.vpn.data.model.UsageLog
import com.galberen.vpn.data.model.User
import com.galberen.vpn.data.model.UserProfile
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation from these annotations, so editing a path or verb here
 * changes the request sent with no other code involved.
 */
interface ApiService {

    // ── 健康检查 ──
    @GET("health")
    suspend fun healthCheck(): Response<Map<String, String>>

    // ── 账号认证 ──
    @POST("api/account/login")
    suspend fun login(@Body request: LoginRequest): Response<ApiResponse<AuthData>>

    /**
     * Yields the same AuthData payload as login, so either call can be handled as a sign-in
     * result.
     */
    @POST("api/device/register")
    suspend fun registerDevice(@Body request: DeviceRegisterRequest): Response<ApiResponse<AuthData>>

    /**
     * The phone field of the body defaults to null; the payload is typed Any, so only the
     * ApiResponse wrapper is typed for callers.
     */
    @POST("api/account/bind")
    suspend fun bindAccount(@Body request: BindAccountRequest): Response<ApiResponse<Any>>

    // ── 用户 ──
    @GET("api/user/status")
    suspend fun getUserStatus(): Response<ApiResponse<User>>

    @GET("api/user/profile")
    suspend fun getProfile(): Response<ApiResponse<UserProfile>>

    @PUT("api/user/profile")
    suspend fun updateProfile(@Body request: UpdateProfileRequest): Response<ApiResponse<Any>>

    /**
     * Uses POST on its own path, unlike the profile update above, which is a PUT.
     */
    @POST("api/user/password")
    suspend fun changePassword(@Body request: ChangePasswordRequest): Response<ApiResponse<Any>>

    // ── 设备管理 ──
    @POST("api/user/devices/check")
    suspend fun checkDeviceLimit(@Body request: CheckDeviceLimitRequest): Response<ApiResponse<Any>>

    /**
     * Shares its path with getDevices; only the verb differs, and checkDeviceLimit is a separate
     * POST to the check sub-path.
     */
    @POST("api/user/devices")
    suspend fun registerUserDevice(@Body request: RegisterDeviceRequest): Response<ApiResponse<Any>>

    @GET("api/user/devices")
    suspend fun getDevices(): Response<ApiResponse<DevicesResponse>>

    /**
     * deviceId replaces the {id} placeholder, so deviceId 7 is sent as DELETE api/user/devices/7.
     */
    @DELETE("api/user/devices/{id}")
    suspend fun removeDevice(@Path("id") deviceId: Int): Response<ApiResponse<Any>>

    // ── 套餐 & 购买 ──
    @GET("api/plans")
    suspend fun getPlans(): Response<ApiResponse<List<Plan>>>

    /**
     * Returns OrderData for the new subscription instead of an untyped payload.
     */
    @POST("api/subscription")
    suspend fun createSubscription(@Body request: SubscriptionRequest): Response<ApiResponse<OrderData>>

    // ── 服务器 ──
    @GET("api/servers")
    suspend fun getServers(): Response<ApiResponse<ServersData>>

    // ── 流量统计 ──
    @GET("api/user/traffic-stats")
    suspend fun getTrafficStats(): Response<ApiResponse<TrafficStats>>

    /**
     * Posts a usage report to report-usage, which is a different endpoint from submitReports on
     * api/user/report further down.
     */
    @POST("api/user/report-usage")
    suspend fun reportUsage(@Body request: ReportUsageRequest): Response<ApiResponse<Any>>

    @GET("api/user/usage-logs")
    suspend fun getUsageLogs(): Response<ApiResponse<List<UsageLog>>>

    // ── Banner ──
    @GET("api/banners")
    suspend fun getBanners(): Response<ApiResponse<List<Banner>>>

    // ── 统计上报 ──
    @POST("api/user/report")
    suspend fun submitReports(@Body request: SubmitReportsRequest): Response<ApiResponse<Any>>

    // ── 邀请 ──
    @GET("api/user/invite")
    suspend fun getInviteInfo(): Response<ApiResponse<InviteInfo>>

    @POST("api/user/invite/apply")
    suspend fun applyInviteCode(@Body request: ApplyInviteCodeRequest): Response<ApiResponse<Any>>

    @GET("api/user/invite/records")
    suspend fun getInviteRecords(): Response<ApiResponse<List<InviteRecord>>>

    // ── 版本检查 ──
    @GET("api/check-update")
    suspend fun checkUpdate(
        @Query("version") version: String,
        @Query("version_code") versionCode: Int
    ): Response<ApiResponse<UpdateInfo>>

    // ── 动态配置 ──
    @GET("api/config/{key}")
    suspend fun getConfig(@Path("key") key: String): Response<ApiResponse<ConfigData>>

    // ── 聊天 ──
    @POST("api/chat/session")
    suspend fun getChatSession(): Response<ApiResponse<ChatSession>>

    /**
     * afterId defaults to null, and Retrofit leaves out a query parameter whose value is null, so
     * getChatMessages(3) requests session_id=3 only, while getChatMessages(3, 40) also sends
     * last_id=40.
     */
    @GET("api/chat/messages")
    suspend fun getChatMessages(
        @Query("session_id") sessionId: Int,
        @Query("last_id") afterId: Int? = null
    ): Response<ApiResponse<List<ChatMessage>>>

    @POST("api/chat/send")
    suspend fun sendChatMessage(@Body request: SendMessageRequest): Response<ApiResponse<SendChatResponse>>

    @POST("api/chat/transfer")
    suspend fun transferToHuman(@Body request: TransferRequest): Response<ApiResponse<Any>>

    // ── 加密货币支付 ──
    @GET("api/crypto/chains")
    suspend fun getCryptoChains(): Response<ApiResponse<CryptoChainsResponse>>

    /**
     * Creates a crypto order; its status is then fetched by order_no through getCryptoOrderStatus,
     * the same pairing used by createPayOrder and getPayOrderStatus.
     */
    @POST("api/crypto/order")
    suspend fun createCryptoOrder(@Body request: CreateCryptoOrderRequest): Response<ApiResponse<CryptoOrderResponse>>

    @GET("api/crypto/order/status")
    suspend fun getCryptoOrderStatus(@Query("order_no") orderNo: String): Response<ApiResponse<CryptoOrderStatusResponse>>

    // ── 支付 ──
    @POST("api/pay/create")
    suspend fun createPayOrder(@Body request: CreatePayOrderRequest): Response<ApiResponse<PayOrderResponse>>

    @GET("api/pay/status")
    suspend fun getPayOrderStatus(@Query("order_no") orderNo: String): Response<ApiResponse<PayOrderStatus>>

    // ── 抽奖 ──
    @GET("api/lottery/info")
    suspend fun getLotteryInfo(): Response<ApiResponse<LotteryInfo>>

    /**
     * Sent as a POST with no body, as is dismissLotteryBonus; activatePrize instead names the
     * record_id to activate.
     */
    @POST("api/lottery/draw")
    suspend fun doLottery(): Response<ApiResponse<LotteryResult>>

    @GET("api/lottery/records")
    suspend fun getLotteryRecords(): Response<ApiResponse<LotteryRecordsResponse>>

    @POST("api/lottery/activate")
    suspend fun activatePrize(@Body request: ActivatePrizeRequest): Response<ApiResponse<Any>>

    @POST("api/lottery/dismiss-bonus")
    suspend fun dismissLotteryBonus(): Response<ApiResponse<Any>>

    // ── 公告 ──
    @GET("api/notification/active")
    suspend fun getActiveNotification(): Response<ApiResponse<NotificationData>>

    // ── 追踪 ──
    @POST("api/tracking/install")
    suspend fun trackInstall(@Body request: TrackInstallRequest): Response<ApiResponse<TrackInstallResponse>>

    /**
     * Posts a TrackEventRequest and has no typed payload, unlike trackInstall, which returns
     * TrackInstallResponse.
     */
    @POST("api/tracking/event")
    suspend fun trackEvent(@Body request: TrackEventRequest): Response<ApiResponse<Any>>

    // ── 分类导航站 ──
    @GET("api/sites/categories")
    suspend fun getSiteCategories(): Response<ApiResponse<List<SiteCategory>>>

    /**
     * categoryId replaces {id}, so 12 requests api/sites/categories/12, which returns one
     * CategorySitesResponse rather than a list.
     */
    @GET("api/sites/categories/{id}")
    suspend fun getSitesByCategory(@Path("id") categoryId: Int): Response<ApiResponse<CategorySitesResponse>>

    /**
     * Uses the same {id} placeholder, but filled with a site id under api/sites/ instead of the
     * categories path.
     */
    @POST("api/sites/{id}/click")
    suspend fun recordSiteClick(@Path("id") siteId: Int): Response<ApiResponse<Any>>
}
