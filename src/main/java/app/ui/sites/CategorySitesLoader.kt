package app.ui.sites

import android.util.Log
import com.galberen.vpn.data.cache.CacheManager
import kotlinx.coroutines.flow.update

/**
 * 分类网站数据加载器
 * 通过 viewModel 引用访问状态和 API
 */
internal class CategorySitesLoader(
    private val viewModel: SitesViewModel,
    private val categoryId: Int,
    private val cacheKey: String
) {

    suspend fun load() {

        // Clears any earlier error so a previous failure is not shown while this request runs.
        viewModel.mutableState.update { it.copy(isLoading = true, error = null) }

        try {
            val response = viewModel.api.getSitesByCategory(categoryId)
            if (response.isSuccessful) {
                val body = response.body()
                // The server reports success as either code 200 or 0; any other code ends in the
                // error below.
                if (body?.code == 200 || body?.code == 0) {
                    body.data?.let { data ->
                        CacheManager.set(cacheKey, data.sites, 24 * 60 * 60 * 1000L)
                        val currentState = viewModel.mutableState.value
                        // Copy the map so the old state keeps its own map; only this category's
                        // entry is replaced.
                        val newMap = currentState.categorySitesMap.toMutableMap()
                        newMap[categoryId] = data.sites

                        // A late answer for a category no longer asked for only fills the map.
                        val current = viewModel.requestedCategoryId == categoryId
                        viewModel.mutableState.update {
                            it.copy(
                                isLoading = false,
                                selectedCategory = if (current) data.category else it.selectedCategory,
                                categorySites = if (current) data.sites else it.categorySites,
                                categorySitesMap = newMap
                            )
                        }
                        return
                    }
                }
            }
            // A non-2xx answer, another code or no data ends loading with the error too.
            viewModel.mutableState.update { it.copy(isLoading = false, error = "加载失败") }
        } catch (e: Exception) {
            Log.e("SitesViewModel", "加载分类网站失败", e)
            viewModel.mutableState.update { it.copy(isLoading = false, error = "加载失败") }
        }
    }
}
