package app.ui.sites

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * Coroutine that starts loading the sites in the view model's scope.
 */
class SitesLoadCoroutine(
    private val viewModel: SitesViewModel
) : suspend () -> Unit {

    override suspend fun invoke() {
        // This returns immediately because loading continues in viewModelScope, not in the caller.
        viewModel.viewModelScope.launch {
            SitesDataLoader(viewModel, false).load()
        }
    }
}
