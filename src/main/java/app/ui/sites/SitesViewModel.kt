package app.ui.sites

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galberen.vpn.data.api.ApiService
import com.galberen.vpn.data.cache.CacheManager
import com.galberen.vpn.data.model.Banner
import com.galberen.vpn.data.model.Site
import com.galberen.vpn.data.model.SiteCategory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the sites screen state. Banners and categories come from CacheManager or the network, and
 * each category's sites are kept in memory after the first load.
 */
class SitesViewModel(private val apiService: ApiService) : ViewModel() {

    data class SitesUiState(
        val isLoading: Boolean = false,
        val isBannerExpanded: Boolean = false,
        val banners: List<Banner> = emptyList(),
        val bannerInterval: Int = 4000,
        val categories: List<SiteCategory> = emptyList(),
        val searchResults: List<Site>? = null,
        val sites: List<Site> = emptyList(),
        val categorySitesMap: Map<Int, List<Site>> = emptyMap(),
        val error: String? = null
    )

    companion object {
        private const val TAG = "SitesViewModel"
    }

    private val _state = MutableStateFlow(SitesUiState())
    val state: StateFlow<SitesUiState> = _state.asStateFlow()

    init {
        // Show cached data right away; hit the network only when either list is missing
        val cachedBanners = CacheManager.get<List<Banner>>("banners")
        val cachedCategories = CacheManager.get<List<SiteCategory>>("site_categories")

        if (cachedBanners != null && cachedCategories != null) {
            _state.update {
                it.copy(
                    banners = cachedBanners,
                    categories = cachedCategories,
                    isLoading = false
                )
            }
        } else {
            viewModelScope.launch {
                loadInitialData()
            }
        }
    }

    /**
     * Each request has its own try, so one failure does not stop the rest. Only a categories
     * failure sets the user-facing error.
     */
    private suspend fun loadInitialData() {
        // Responses with code 200 or 0 are treated as success
        try {
            val bannersResponse = apiService.getBanners()
            // A missing body leaves code null, which matches neither 200 nor 0, so it is treated
            // as a failure.
            if (bannersResponse.isSuccessful && bannersResponse.body()?.code.let { it == 200 || it == 0 }) {
                val bannersData = bannersResponse.body()?.data ?: emptyList()
                // 86_400_000 ms is 24 hours.
                CacheManager.set("banners", bannersData, 86_400_000L)
                _state.update { it.copy(banners = bannersData) }
            }
        } catch (e: Exception) {
            Log.e(TAG, "加载轮播图失败", e)
        }

        try {
            val configResponse = apiService.getConfig("banner_interval")
            if (configResponse.isSuccessful && configResponse.body()?.code.let { it == 200 || it == 0 }) {
                val intervalStr = configResponse.body()?.data?.config_value ?: "4"
                // The config value is in seconds. "6" gives 6000 ms, and a missing or non-numeric
                // value falls back to 4 s (4000 ms).
                val intervalMs = (intervalStr.toIntOrNull() ?: 4) * 1000
                CacheManager.set("banner_interval", intervalMs, 86_400_000L)
                _state.update { it.copy(bannerInterval = intervalMs) }
            }
        } catch (e: Exception) {
            Log.e(TAG, "加载轮播间隔失败", e)
        }

        try {
            val categoriesResponse = apiService.getSiteCategories()
            if (categoriesResponse.isSuccessful && categoriesResponse.body()?.code.let { it == 200 || it == 0 }) {
                val categoriesData = categoriesResponse.body()?.data ?: emptyList()
                CacheManager.set("site_categories", categoriesData, 86_400_000L)
                _state.update { it.copy(categories = categoriesData) }
            }
        } catch (e: Exception) {
            Log.e(TAG, "加载分类失败", e)
            // Banner and interval failures are only logged; this is the one that shows an error to
            // the user.
            _state.update { it.copy(error = "加载失败，请重试") }
        }
    }

    /**
     * Sites are looked up in the in-memory map first, then CacheManager, then the network.
     * forceRefresh skips both the map and CacheManager.
     */
    fun loadCategorySites(categoryId: Int, forceRefresh: Boolean = false) {
        if (!forceRefresh && _state.value.categorySitesMap.containsKey(categoryId)) {
            _state.update { it.copy(sites = it.categorySitesMap[categoryId] ?: emptyList()) }
            return
        }

        val cacheKey = CacheManager.Key.siteCategory(categoryId)
        if (!forceRefresh) {
            val cachedSites = CacheManager.get<List<Site>>(cacheKey)
            if (cachedSites != null) {
                _state.update {
                    it.copy(
                        isLoading = false,
                        sites = cachedSites,
                        categorySitesMap = it.categorySitesMap + (categoryId to cachedSites)
                    )
                }
                // The cache hit is also put into the map, so switching back to this category skips
                // CacheManager.
                return
            }
        }

        viewModelScope.launch {
            try {
                val response = apiService.getSites(categoryId = categoryId)
                // Unlike the initial load, only code 200 counts as success here; 0 is ignored.
                if (response.isSuccessful && response.body()?.code == 200) {
                    val sitesData = response.body()?.data ?: emptyList()
                    CacheManager.set(cacheKey, sitesData, 86_400_000L)
                    _state.update {
                        it.copy(
                            sites = sitesData,
                            categorySitesMap = it.categorySitesMap + (categoryId to sitesData)
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "加载分类站点失败", e)
            }
        }
    }
}
