/*
 * Renders one grid cell as a SiteItem for the site at the given index. Its LoginAction carries the
 * view model, that site, the navigation controller, the state and the selection.
 */
package app.ui.sites

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ui.profile.LoginAction
import com.galberen.vpn.data.model.Site
import androidx.navigation.NavController

internal class SiteItemsLambda(
    val sites: List<Site>,
    val viewModel: SitesViewModel,
    val actions: NavController,
    val uiState: State<*>,
    val selected: MutableState<*>
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // An index outside the list bounds throws IndexOutOfBoundsException.
        val site = sites[index]
        @Suppress("UNCHECKED_CAST")
        SiteItem(site, LoginAction(viewModel, site, actions, uiState, selected as MutableState<Any?>, 2))
    }
}
