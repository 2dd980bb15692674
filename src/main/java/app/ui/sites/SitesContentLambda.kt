package app.ui.sites

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import app.data.cache.EndpointManager
import com.galberen.vpn.data.model.Banner
import com.galberen.vpn.data.model.SiteCategory
import ui.home.HomeViewModel

// Re-invokes one of the sites composables when its scope recomposes; kind selects which one.
internal class SitesContentLambda private constructor(
    val kind: Int,
    val holder: Any?,
    val index: Int,
    val callback: Any?,
    val content: Any?,
    val flags: Int,
    val defaults: Int
) {

    /**
     * Always builds kind 2, so invoke takes the else branch and calls CategorySitesScreen.
     */
    constructor(index: Int, navController: NavController, viewModel: SitesViewModel, homeViewModel: HomeViewModel, flags: Int, defaults: Int) :
        this(2, navController, index, viewModel, homeViewModel, flags, defaults)

    /**
     * Kind should be 0 (banners, banner callback) or 1 (categories, index callback): any other value
     * reaches the else branch, which casts the list holder to NavController.
     */
    constructor(sites: List<*>, index: Int, callback: Function1<*, Unit>, endpointManager: EndpointManager, flags: Int, defaults: Int, kind: Int) :
        this(kind, sites, index, callback, endpointManager, flags, defaults)

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        when(this.kind) {
            0 -> BannerCarousel(this.holder as List<Banner>, this.index, this.callback as Function1<Banner, Unit>, this.content as EndpointManager)
            1 -> CategoryTabRow(this.holder as List<SiteCategory>, this.index, this.callback as Function1<Int, Unit>, this.content as EndpointManager)
            else -> CategorySitesScreen(this.index, this.holder as NavController, this.callback as SitesViewModel, this.content as HomeViewModel)
        }
    }
}
