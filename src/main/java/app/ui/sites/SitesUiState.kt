/*
 * Immutable snapshot of the sites screen: loading and refresh flags, banners with their interval,
 * categories with the selected one and its sites, site lists keyed by integer, and an optional
 * error.
 */
package app.ui.sites

import com.galberen.vpn.data.model.Site
import com.galberen.vpn.data.model.SiteCategory

data class SitesUiState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val banners: List<com.galberen.vpn.data.model.Banner> = emptyList(),
    val bannerInterval: Int = 10,
    val categories: List<SiteCategory> = emptyList(),
    val selectedCategory: SiteCategory? = null,
    val categorySites: List<Site> = emptyList(),
    val categorySitesMap: Map<Int, List<Site>> = emptyMap(),
    val error: String? = null
)
