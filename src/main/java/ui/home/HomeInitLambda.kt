/*
 * Runs the home screen's start-up sequence against the view model's state. It raises the loading
 * flag and registers the device when no token is stored. It then starts collecting membership
 * status in the background, runs the device-limit and notification checks, and clears the loading
 * flag.
 */
package ui.home

import android.util.Log
import androidx.lifecycle.viewModelScope
import app.prefs.TokenReader
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeInitLambda(
    private val viewModel: HomeViewModel,
) {
    suspend operator fun invoke() {
        viewModel.mutableUiState.update { it.copy(isLoading = true) }
        // Register device if no token is stored yet
        val token = TokenReader(viewModel.authRepository.preferencesManager).read()
        // A registration failure is logged and its message is shown as the UI error, but start-up
        // continues.
        if (token.isEmpty()) {
            val result = viewModel.authRepository.registerDevice()
            result.exceptionOrNull()?.let { error ->
                Log.e("HomeViewModel", "Device register failed: ${error.message}")
                viewModel.mutableUiState.update {
                    it.copy(error = error.message)
                }
            }
        }

        // Load membership data
        viewModel.viewModelScope.launch {
            try {
                viewModel.membershipRepository.getStatus().collect { status ->
                    viewModel.mutableStatus.value = status
                    status?.plan?.let {
                        viewModel.mutableUserPlan.value = viewModel.getPlanLabel(it.type, it.category ?: "")
                    }
                    // Every emitted status, null included, marks data as loaded and re-runs the
                    // expiry check.
                    viewModel.mutableIsDataLoaded.value = true
                    viewModel.checkMembershipExpiry()
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "Error getting membership status", e)
            }
        }
        viewModel.checkDeviceLimit()
        viewModel.checkNotification()
        viewModel.mutableUiState.update { it.copy(isLoading = false) }
    }
}
