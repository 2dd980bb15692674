package app.ui.lottery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.ServerRepository
import com.galberen.vpn.data.api.ApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LotteryViewModel(
    val apiService: ApiService,
    val serverRepository: ServerRepository
) : ViewModel() {

    /**
     * Kept public and mutable so the Load* helpers can update it. The UI reads uiState.
     */
    val state: MutableStateFlow<LotteryUiState> = MutableStateFlow(LotteryUiState())

    val uiState: StateFlow<LotteryUiState> = state.asStateFlow()
    init {
        // Loads with the cache allowed, so an instance created within 30 s of a successful load
        // reuses the cached info.
        startLoad()
    }

    fun startLoad() {
        viewModelScope.launch { LoadLotteryInfo(false, this@LotteryViewModel).load() }
    }

    fun reset() {
        state.update { it.copy(drawResult = null, showResultDialog = false) }
    }


}
