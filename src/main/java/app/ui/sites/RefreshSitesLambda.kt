/*
 * Forces a full reload of site data by marking the state as refreshing, dropping the cached
 * banners, categories, banner interval and chosen category, clearing the in-memory category map,
 * and then reloading. RefreshSitesLambda only forwards launch to refreshSites.
 */
package app.ui.sites

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/** refreshSites as a coroutine block for launch. */
class RefreshSitesLambda(
    private val viewModel: SitesViewModel,
    private val categoryId: Int?,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = refreshSites(viewModel, categoryId)
}

/** 刷新站点数据（同时刷新轮播图和网站跳转缓存） */
internal suspend fun refreshSites(viewModel: SitesViewModel, categoryId: Int?) {
    viewModel.mutableState.update { it.copy(isRefreshing = true) }
    // Any Exception from cache removal or reloading is logged, not rethrown.
    try {
        // 清除首页和网站跳转缓存（包括轮播图间隔缓存）
        com.galberen.vpn.data.cache.CacheManager.remove("banners")
        com.galberen.vpn.data.cache.CacheManager.remove("site_categories")
        com.galberen.vpn.data.cache.CacheManager.remove("banner_interval")
        // A null categoryId skips both the category cache removal and the category reload.
        if (categoryId != null) {
            com.galberen.vpn.data.cache.CacheManager.remove(com.galberen.vpn.data.cache.CacheManager.Key.siteCategory(categoryId))
        }
        
        // 清除内存中的分类数据
        viewModel.mutableState.update { it.copy(categorySitesMap = emptyMap()) }
        
        // 重新加载数据
        viewModel.loadInitialData()
        
        // 如果有当前选中的分类，重新加载该分类的站点
        if (categoryId != null) {
            viewModel.loadCategorySites(categoryId, forceRefresh = true)
        }
    } catch (e: Exception) {
        android.util.Log.e("SitesViewModel", "刷新失败", e)
    } finally {
        // Runs in finally, so the refreshing flag is cleared after success or failure.
        viewModel.mutableState.update { it.copy(isRefreshing = false) }
    }
}
