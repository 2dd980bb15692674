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

    /** Opens the records dialog and loads the records into it. */
    fun showRecords() {
        state.update { it.copy(showRecordsDialog = true) }
        LotteryActionLambda(this, 0)()
    }

    /** Activates the won prize whose record id is [code]. */
    fun activateMembership(code: String) {
        val recordId = code.toIntOrNull() ?: return
        viewModelScope.launch { activatePrize(recordId) }
    }

    /**
     * Fetches the invite share text when state has none yet. The call never waits (callers pass
     * block = false); the text arrives in state later.
     */
    fun getInviteShareText(block: Boolean) {
        if (state.value.inviteShareText != null) return
        viewModelScope.launch {
            try {
                val body = apiService.getInviteInfo().body()
                if (body?.code == 200) state.update { it.copy(inviteShareText = body.data?.shareText) }
            } catch (e: Exception) {
                android.util.Log.e("LotteryViewModel", "获取邀请信息失败: ${e.message}")
            }
        }
    }

    /** Reloads the info from the server once the draw countdown has run out. */
    fun refreshAfterCountdown() {
        viewModelScope.launch { LoadLotteryInfo(true, this@LotteryViewModel).load() }
    }


}
