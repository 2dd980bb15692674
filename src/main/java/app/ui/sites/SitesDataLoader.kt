/*
 * Fills the SitesViewModel state with the banners, the banner interval and the site categories,
 * taking each from CacheManager or else from the API. The three steps run in order inside one
 * suspend call, and each one writes only its own state field. Answers with code 200 or 0 are
 * cached for 24 hours. Other codes and non-2xx answers leave the field unchanged, and a failure in
 * one step does not stop the later steps.
 */
package app.ui.sites

import android.util.Log
import com.galberen.vpn.data.cache.CacheManager
import com.galberen.vpn.data.model.Banner
import com.galberen.vpn.data.model.SiteCategory
import kotlinx.coroutines.flow.update

/**
 * 网站数据加载器
 * 从 SitesViewModel.loadData 提取，通过 viewModel 引用访问状态和 API
 */
internal class SitesDataLoader(
    private val viewModel: SitesViewModel,
    private val forceRefresh: Boolean
) {

    suspend fun load() {

            // 检查是否有缓存数据（强制刷新时忽略缓存）
            val cachedBanners = if (forceRefresh) null else CacheManager.get<List<Banner>>("banners")
            // Categories are checked only when banners are cached, so a banner cache miss always
            // shows loading.
            val cachedCategories = if (forceRefresh || cachedBanners == null) null else CacheManager.get<List<SiteCategory>>("site_categories")

            // 如果没有缓存数据或缓存过期，显示 loading
            if (cachedBanners == null || cachedCategories == null) {
                viewModel.mutableState.update { it.copy(isLoading = true, error = null) }
            }

            // 加载轮播图
            val cachedBannerData = if (forceRefresh) null else CacheManager.get<List<Banner>>("banners")
            // Banners are read from the cache a second time here rather than reusing
            // cachedBanners.
            if (cachedBannerData != null) {
                viewModel.mutableState.update { it.copy(banners = cachedBannerData) }
            } else {
                try {
                    val bannersResponse = viewModel.api.getBanners()
                    if (bannersResponse.isSuccessful) {
                        val body = bannersResponse.body()
                        if (body?.code == 200 || body?.code == 0) {
                            // A null data list is cached as an empty list, so for 24 hours later
                            // loads skip the network and show no banners.
                            val banners = body.data ?: emptyList()
                            CacheManager.set("banners", banners, 24 * 60 * 60 * 1000L)
                            viewModel.mutableState.update { it.copy(banners = banners) }
                        }
                    }
                } catch (e: Exception) {
                    // Banner failures are only logged: no error reaches the state.
                    Log.e("SitesViewModel", "加载轮播图失败", e)
                }
            }

            // 加载轮播图间隔
            val cachedInterval = CacheManager.get<Int>("banner_interval")
            // On force refresh the cached interval is read but ignored.
            if (cachedInterval != null && !forceRefresh) {
                viewModel.mutableState.update { it.copy(bannerInterval = cachedInterval) }
            } else {
                try {
                    val intervalResponse = viewModel.api.getConfig("banner_interval")
                    if (intervalResponse.isSuccessful) {
                        val body = intervalResponse.body()
                        if (body?.code == 200 || body?.code == 0) {
                            // The config value is in seconds and becomes milliseconds: "6" gives
                            // 6000, and a missing or non-numeric value gives 4 * 1000 = 4000.
                            val intervalMillis = (body.data?.config_value?.toIntOrNull() ?: 4) * 1000
                            CacheManager.set("banner_interval", intervalMillis, 24 * 60 * 60 * 1000L)
                            viewModel.mutableState.update { state -> state.copy(bannerInterval = intervalMillis) }
                        }
                    }
                } catch (e: Exception) {
                    Log.e("SitesViewModel", "加载轮播间隔失败", e)
                }
            }

            // 加载分类
            val cached = if (forceRefresh) null else CacheManager.get<List<SiteCategory>>("site_categories")
            if (cached != null) {
                viewModel.mutableState.update { it.copy(categories = cached) }
            } else {
                try {
                    val response = viewModel.api.getSiteCategories()
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body?.code == 200 || body?.code == 0) {
                            val categories = body.data ?: emptyList()
                            CacheManager.set("site_categories", categories, 24 * 60 * 60 * 1000L)
                            viewModel.mutableState.update { it.copy(categories = categories) }
                        }
                    }
                } catch (e: Exception) {
                    Log.e("SitesViewModel", "加载分类失败", e)
                    // Only an exception sets this error; a bad response code leaves the categories
                    // unchanged and sets no error.
                    viewModel.mutableState.update { it.copy(error = "加载失败，请重试") }
                }
            }

            // Runs after all three steps, even when isLoading was never set.
            viewModel.mutableState.update { it.copy(isLoading = false) }
    }
}
