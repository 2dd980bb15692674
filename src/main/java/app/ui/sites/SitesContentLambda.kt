package app.ui.sites

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.data.cache.EndpointManager
import com.galberen.vpn.data.model.Site
import kotlin.jvm.internal.Lambda
import ui.home.HomeViewModel
import x0.w_2

// Re-invokes one of the sites composables when its scope recomposes; kind selects which one.
internal class SitesContentLambda private constructor(
    val kind: Int,
    val holder: Any?,
    val index: Int,
    val callback: Any?,
    val content: Any?,
    val flags: Int,
    val defaults: Int
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {

    /**
     * Always builds kind 2, so invoke takes the else branch and calls CategorySitesScreen.
     */
    constructor(index: Int, navController: w_2, viewModel: SitesViewModel, homeViewModel: HomeViewModel, flags: Int, defaults: Int) :
        this(2, navController, index, viewModel, homeViewModel, flags, defaults)

    /**
     * Kind should be 0 or 1 here: any other value reaches the else branch, which casts the list
     * holder to w_2.
     */
    constructor(sites: List<Site>, index: Int, callback: Function1<Int, Unit>, endpointManager: EndpointManager, flags: Int, defaults: Int, kind: Int) :
        this(kind, sites, index, callback, endpointManager, flags, defaults)

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(composer: Composer, changed: Int) {
        when(this.kind) {
            // Setting bit 1 of the changed flags forces the restarted call to recompose instead of
            // skipping.
            0 -> BannerCarousel(this.holder as List<Site>, this.index, this.callback as Function1<Int, Unit>, this.content as EndpointManager, composer, updateChangedFlags(this.flags or 1), this.defaults)
            1 -> CategoryTabRow(this.holder as List<Site>, this.index, this.callback as Function1<Int, Unit>, this.content as EndpointManager, composer, updateChangedFlags(this.flags or 1), this.defaults)
            else -> CategorySitesScreen(this.index, this.holder as w_2, this.callback as SitesViewModel, this.content as HomeViewModel, composer, updateChangedFlags(this.flags or 1), this.defaults)
        }
    }
}
