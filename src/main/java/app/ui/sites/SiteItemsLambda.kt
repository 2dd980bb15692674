package app.ui.sites

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ui.profile.LoginAction
import com.galberen.vpn.data.model.Site
import kotlin.jvm.internal.Lambda
import x0.w_2

internal class SiteItemsLambda(
    val sites: List<Site>,
    val viewModel: SitesViewModel,
    val actions: w_2,
    val uiState: State<*>,
    val selected: MutableState<*>
) : Lambda<Unit>(4), Function4<LazyGridItemScope, Int, Composer, Int, Unit> {

    @Composable
    override operator fun invoke(scope: LazyGridItemScope, index: Int, composer: Composer, changed: Int) {
        // Throws if index is out of range, so the grid's item count must equal sites.size.
        val site = sites[index]
        SiteItem(site, LoginAction(viewModel, site, actions, uiState, selected, 2))
    }
}
