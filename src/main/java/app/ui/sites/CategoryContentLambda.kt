/*
 * Renders the sites screen body inside the scaffold padding. It shows a centered spinner while the
 * UI state reports loading, and otherwise a four-column grid of the category's sites. Each grid
 * cell delegates to SiteItemsLambda with the same view model, navigation controller, state and
 * selection holder, so every item works on one shared selection state.
 */
package app.ui.sites

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.grid.items
import androidx.navigation.NavController

internal class CategoryContentLambda(
    val uiState: State<SitesUiState>,
    val viewModel: SitesViewModel,
    val actions: NavController,
    val sitesState: State<*>,
    val selected: MutableState<*>
) {

    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The loading flag is read on each recomposition, so the grid replaces the spinner once
        // the state stops loading.
        if (uiState.value.isLoading) {
            Box(modifier = Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            // The item count comes from categorySites.size, and each cell indexes that same
            // current list; an empty list yields an empty grid rather than a placeholder.
            LazyVerticalGrid(columns = GridCells.Fixed(4), modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp, vertical = 0.dp), contentPadding = PaddingValues(horizontal = 0.dp, vertical = 16.dp), reverseLayout = false, verticalArrangement = Arrangement.spacedBy(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), content = { items(uiState.value.categorySites.size) { index -> SiteItemsLambda(uiState.value.categorySites, viewModel, actions, sitesState, selected)(this, index) } })
        }
    }
}
