package ui.profile

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

// Launched-effect body: starts loading in the view model's scope
fun LoadUsageCoroutine(viewModel: UsageViewModel) {
    // Runs in viewModelScope, so clearing the view model cancels the load.
    viewModel.viewModelScope.launch {
        viewModel.loadUsage()
    }
}
