/*
 * Supplies the Koin construction lambdas for the app's singletons and view models, plus the
 * networking stack. Retrofit is built on the OkHttp client, which runs two interceptors in order.
 * The first moves each request onto the endpoint chosen by EndpointManager, and the second adds a
 * bearer token read from PrefsStore. ApiService is created from that Retrofit, so every API call
 * passes through both steps.
 */
package app.di2

import app.auth.AuthRepository
import app.auth.ServerRepository
import app.auth.UserRepository
import app.auth2.TrackingManager
import app.chat.ui.ChatViewModel
import app.core.CrashStore
import app.core.ReportQueue
import app.data.app.UpdateRepository
import app.data.cache.EndpointManager
import app.feature.server.SplashViewModel
import app.feature.user.ServersViewModel
import app.membership.MembershipViewModel
import app.prefs.PrefsStore
import app.prefs.TokenReader
import app.security.SecureStorage
import app.ui.lottery.LotteryViewModel
import app.ui.sites.SitesViewModel
import app.vpn.connect.VpnHealthChecker
import app.vpn.connect.VpnNetworkController
import com.galberen.vpn.data.api.ApiService
import com.galberen.vpn.vpn.VpnManager
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ui.home.HomeViewModel
import ui.invite.InviteViewModel
import ui.profile.ProfileViewModel
import ui.profile.DevicesViewModel
import ui.profile.UsageViewModel
import java.util.concurrent.TimeUnit

/**
 * AppModule 中每个定义的构造方法；依赖一律通过 get() 从 Koin 取。
 */
object ModuleDefinitions {
    val secureStorageDefinition: Definition<SecureStorage> = { SecureStorage(get()) }
    val endpointManagerDefinition: Definition<EndpointManager> = { EndpointManager(androidContext()) }
    /**
     * Resolves the Retrofit definition, which in turn pulls in the OkHttp client.
     */
    val apiServiceDefinition: Definition<ApiService> = { get<Retrofit>().create(ApiService::class.java) }
    val prefsStoreDefinition: Definition<PrefsStore> = { PrefsStore(androidContext()) }
    /**
     * The two get() calls are resolved by parameter type, here ApiService and PrefsStore.
     */
    val authRepositoryDefinition: Definition<AuthRepository> = { AuthRepository(androidContext(), get(), get()) }
    val serverRepositoryDefinition: Definition<ServerRepository> = { ServerRepository(get(), get()) }
    val userRepositoryDefinition: Definition<UserRepository> = { UserRepository(get()) }
    val updateRepositoryDefinition: Definition<UpdateRepository> = { UpdateRepository(androidContext(), get()) }
    val vpnHealthCheckerDefinition: Definition<VpnHealthChecker> = { VpnHealthChecker(androidContext(), get()) }
    val trackingManagerDefinition: Definition<TrackingManager> = { TrackingManager(androidContext(), get()) }
    val crashStoreDefinition: Definition<CrashStore> = { CrashStore(androidContext()) }
    val vpnManagerDefinition: Definition<VpnManager> = { VpnManager(androidContext(), get()) }
    val vpnControllerDefinition: Definition<VpnNetworkController> = { VpnNetworkController(androidContext(), get()) }
    val reportQueueDefinition: Definition<ReportQueue> = { ReportQueue(androidContext(), get()) }

    val usageViewModelDefinition: Definition<UsageViewModel> = { UsageViewModel(get()) }
    val sitesViewModelDefinition: Definition<SitesViewModel> = { SitesViewModel(get()) }
    val splashViewModelDefinition: Definition<SplashViewModel> = { SplashViewModel(get(), get(), get()) }
    val homeViewModelDefinition: Definition<HomeViewModel> = { HomeViewModel(get(), get(), get(), get(), get(), get()) }
    val membershipViewModelDefinition: Definition<MembershipViewModel> = { MembershipViewModel(get()) }
    val profileViewModelDefinition: Definition<ProfileViewModel> = { ProfileViewModel(get(), get(), get(), get()) }
    val serverListViewModelDefinition: Definition<ServersViewModel> = { ServersViewModel(get()) }
    val devicesViewModelDefinition: Definition<DevicesViewModel> = { DevicesViewModel(get(), androidContext()) }
    val inviteViewModelDefinition: Definition<InviteViewModel> = { InviteViewModel(get()) }
    val lotteryViewModelDefinition: Definition<LotteryViewModel> = { LotteryViewModel(get(), get()) }
    val chatViewModelDefinition: Definition<ChatViewModel> = { ChatViewModel(get()) }
}

/**
 * OkHttp：每个请求改写到 EndpointManager 选出的域名，并带上登录 token（Authorization: Bearer）。
 */
object OkHttpClientDefinition {
    val instance: Definition<OkHttpClient> = {
        val endpointManager = get<EndpointManager>()
        val prefs = get<PrefsStore>()
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain ->
                val base = runBlocking { endpointManager.resolveEndpoint() }.toHttpUrl()
                val url = chain.request().url
                // Only scheme, host, port and path change; the query of the original URL is kept.
                // Example: a base path of /api/ is trimmed to /api and joined with /user/report to
                // give /api/user/report, while a base path of / leaves the request path unchanged.
                val resolved = url.newBuilder()
                    .scheme(base.scheme).host(base.host).port(base.port)
                    .encodedPath(base.encodedPath.trimEnd('/') + url.encodedPath)
                    .build()
                chain.proceed(chain.request().newBuilder().url(resolved).build())
            })
            .addInterceptor(Interceptor { chain ->
                val token = runBlocking { TokenReader(prefs).read() }
                // With an empty token the request goes out with no Authorization header.
                val request = if (token.isEmpty()) chain.request()
                else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                chain.proceed(request)
            })
            .build()
    }
}

/**
 * Retrofit：基础地址只占位，真实域名由 OkHttp 拦截器在请求时替换。
 */
object RetrofitDefinition {
    val instance: Definition<Retrofit> = {
        Retrofit.Builder()
            .baseUrl(EndpointManager.apiHosts.first() + "/")
            .client(get())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
