/*
 * Holds the sites screen's state in a state flow, filling it from the cache first and then from
 * the API. On creation it shows cached banners and categories when both are present. Otherwise it
 * loads banners, the rotation interval and categories from the network and caches each for 24
 * hours (86,400,000 ms). Category sites are looked up first in the in-memory map, then in the
 * cache, and only then fetched by a background loader. requestedCategoryId always holds the most
 * recent request.
 */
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

    internal val api: ApiService get() = apiService

    /**
     * Written by the view model and by helpers in this module; the screen reads only the read-only
     * state below.
     */
    internal val mutableState = MutableStateFlow(app.ui.sites.SitesUiState())
    /** The category last asked for; a late answer for an earlier one does not replace its sites. */
    internal var requestedCategoryId: Int? = null
    val state: StateFlow<app.ui.sites.SitesUiState> = mutableState.asStateFlow()

    init {
        // Show cached data right away; hit the network only when either list is missing
        val cachedBanners = CacheManager.get<List<Banner>>("banners")
        val cachedCategories = CacheManager.get<List<SiteCategory>>("site_categories")

        // Both lists must be cached. If either is missing, all three requests run again. The
        // interval falls back to the current default of 4000 ms when it has no cached value.
        if (cachedBanners != null && cachedCategories != null) {
            mutableState.update {
                it.copy(
                    banners = cachedBanners,
                    categories = cachedCategories,
                    bannerInterval = CacheManager.get<Int>("banner_interval") ?: it.bannerInterval,
                    isLoading = false
                )
            }
        } else {
            // Loading runs in the background, so the state keeps its defaults until the responses
            // arrive.
            viewModelScope.launch {
                loadInitialData()
            }
        }
    }

    internal suspend fun loadInitialData() {
        // Responses with code 200 or 0 are treated as success
        try {
            val bannersResponse = apiService.getBanners()
            // When the body is null, code.let receives null and fails both comparisons, so that
            // response is skipped.
            if (bannersResponse.isSuccessful && bannersResponse.body()?.code.let { it == 200 || it == 0 }) {
                // A successful response without data stores and shows an empty list, which stays
                // cached for the full day.
                val bannersData = bannersResponse.body()?.data ?: emptyList()
                CacheManager.set("banners", bannersData, 86_400_000L)
                mutableState.update { it.copy(banners = bannersData) }
            }
        } catch (e: Exception) {
            Log.e(TAG, "加载轮播图失败", e)
        }

        // Each request has its own try block, so a failure in one still lets the next run.
        try {
            val configResponse = apiService.getConfig("banner_interval")
            if (configResponse.isSuccessful && configResponse.body()?.code.let { it == 200 || it == 0 }) {
                val intervalStr = configResponse.body()?.data?.config_value ?: "4"
                // The config value is in seconds, so "5" becomes 5000 ms. A missing or non-numeric
                // value falls back to 4, which gives 4000 ms.
                val intervalMs = (intervalStr.toIntOrNull() ?: 4) * 1000
                CacheManager.set("banner_interval", intervalMs, 86_400_000L)
                mutableState.update { it.copy(bannerInterval = intervalMs) }
            }
        } catch (e: Exception) {
            Log.e(TAG, "加载轮播间隔失败", e)
        }

        try {
            val categoriesResponse = apiService.getSiteCategories()
            if (categoriesResponse.isSuccessful && categoriesResponse.body()?.code.let { it == 200 || it == 0 }) {
                val categoriesData = categoriesResponse.body()?.data ?: emptyList()
                CacheManager.set("site_categories", categoriesData, 86_400_000L)
                mutableState.update { it.copy(categories = categoriesData) }
            }
        } catch (e: Exception) {
            Log.e(TAG, "加载分类失败", e)
            // Only a category failure sets the error shown to the user; banner and interval
            // failures are only logged.
            mutableState.update { it.copy(error = "加载失败，请重试") }
        }
    }

    fun loadCategorySites(categoryId: Int, forceRefresh: Boolean = false) {
        // Set before any early return, so a hit from memory or from the cache still marks this
        // category as the latest one asked for.
        requestedCategoryId = categoryId
        // The in-memory map wins unless forceRefresh is set. A hit is copied into categorySites
        // and leaves isLoading unchanged.
        if (!forceRefresh && mutableState.value.categorySitesMap.containsKey(categoryId)) {
            mutableState.update { it.copy(categorySites = it.categorySitesMap[categoryId] ?: emptyList()) }
            return
        }

        val cacheKey = CacheManager.Key.siteCategory(categoryId)
        // Second tier: the persistent cache, skipped on forceRefresh. A hit is also added to the
        // in-memory map, so the next call stops at the first tier.
        if (!forceRefresh) {
            val cachedSites = CacheManager.get<List<Site>>(cacheKey)
            if (cachedSites != null) {
                mutableState.update {
                    it.copy(
                        isLoading = false,
                        categorySites = cachedSites,
                        categorySitesMap = it.categorySitesMap + (categoryId to cachedSites)
                    )
                }
                return
            }
        }

        // Neither tier had the category, so the loader fetches it in viewModelScope and is
        // cancelled when the view model is cleared.
        viewModelScope.launch { CategorySitesLoader(this@SitesViewModel, categoryId, cacheKey).load() }
    }

    /** Pull to refresh: drops the cached lists and loads them again, with the category's sites. */
    fun refresh(category: SiteCategory?) {
        // A null category passes a null id to the refresh block, which is launched directly.
        viewModelScope.launch(block = RefreshSitesLambda(this, category?.id, null))
    }

    /** Empties the category screen's list when that screen leaves. */
    fun clearCategorySites() {
        // Only the visible list is emptied; categorySitesMap keeps its entries, so reopening a
        // category is served from memory.
        mutableState.update { it.copy(categorySites = emptyList()) }
    }
}
