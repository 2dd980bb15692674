/*
 * Declares the app's Koin bindings: shared services become app-wide singletons, and most view
 * models become factories. Each binding takes its construction lambda from ModuleDefinitions or
 * the two definition objects, so this file sets only each binding's scope.
 */
package app.di2

import org.koin.dsl.module

/**
 * Koin依赖注入模块
 */
object AppModule {
    /**
     * Nothing is built here; the bindings take effect only once this module is loaded into a
     * started Koin container.
     */
    val appModule = module {
        // Without createdAtStart, each single is built lazily on its first lookup and then reused,
        // so the declaration order below doesn't decide construction order; dependencies resolve
        // when requested.
        single(definition = ModuleDefinitions.secureStorageDefinition)

        single(definition = ModuleDefinitions.endpointManagerDefinition)

        /**
         * HTTP客户端 - OkHttp单例
         */
        single(definition = OkHttpClientDefinition.instance)

        /**
         * Retrofit实例 - REST API客户端
         */
        single(definition = RetrofitDefinition.instance)

        /**
         * API服务接口
         */
        single(definition = ModuleDefinitions.apiServiceDefinition)

        single(definition = ModuleDefinitions.prefsStoreDefinition)

        single(definition = ModuleDefinitions.authRepositoryDefinition)

        single(definition = ModuleDefinitions.serverRepositoryDefinition)

        single(definition = ModuleDefinitions.userRepositoryDefinition)

        single(definition = ModuleDefinitions.updateRepositoryDefinition)

        single(definition = ModuleDefinitions.vpnHealthCheckerDefinition)

        single(definition = ModuleDefinitions.trackingManagerDefinition)

        single(definition = ModuleDefinitions.crashStoreDefinition)

        single(definition = ModuleDefinitions.vpnManagerDefinition)

        single(definition = ModuleDefinitions.vpnControllerDefinition)

        // A factory yields a fresh instance on every injection, so these view models keep no state
        // across screens or visits.
        factory(definition = ModuleDefinitions.usageViewModelDefinition)

        factory(definition = ModuleDefinitions.sitesViewModelDefinition)

        factory(definition = ModuleDefinitions.splashViewModelDefinition)

        // Home and the server list inject the same home view model, so a server picked on the list
        // shows on Home.
        single(definition = ModuleDefinitions.homeViewModelDefinition)

        single(definition = ModuleDefinitions.reportQueueDefinition)

        factory(definition = ModuleDefinitions.membershipViewModelDefinition)

        factory(definition = ModuleDefinitions.profileViewModelDefinition)

        factory(definition = ModuleDefinitions.serverListViewModelDefinition)

        factory(definition = ModuleDefinitions.devicesViewModelDefinition)

        factory(definition = ModuleDefinitions.inviteViewModelDefinition)

        factory(definition = ModuleDefinitions.lotteryViewModelDefinition)

        factory(definition = ModuleDefinitions.chatViewModelDefinition)
    }
}
