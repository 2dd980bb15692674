/*
 * Loads server lists from ServerRepository into one StateFlow of ServersUiState that the UI
 * observes. The init block runs a non-forced fetch as soon as the view model is created. refresh()
 * asks the repository for fresh data and toggles a separate isRefreshing flow while it runs. Both
 * paths go through applyServersResult, which turns a success into free and VIP lists plus a
 * grouping by country, turns a failure into an error message, and clears isLoading either way.
 */
package app.feature.user

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.ServerRepository
import com.galberen.vpn.data.model.ServersData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 服务器 ViewModel
 */
class ServersViewModel(
    private val serverRepository: ServerRepository
) : ViewModel() {

    // UI 状态：使用 StateFlow 持有状态
    private val _uiState = MutableStateFlow(ServersUiState(
        isLoading = false,
        freeServers = emptyList(),
        vipServers = emptyList(),
        isMember = false,
        serversByCountry = emptyMap(),
        error = null
    ))
    val uiState: StateFlow<ServersUiState> = _uiState.asStateFlow()
    val mutableState get() = _uiState

    // 刷新状态
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    init {
        // 加载服务器
        viewModelScope.launch {
            // isLoading is raised before the suspending fetch so the UI can show progress;
            // applyServersResult lowers it on both success and failure.
            _uiState.update { it.copy(isLoading = true) }

            // 使用仓库获取服务器
            val result = serverRepository.fetchServers(forceRefresh = false)
            applyServersResult(result)
        }
    }

    /**
     * 刷新服务器列表
     */
    fun refresh() {
        viewModelScope.launch {
            _isRefreshing.value = true
            val result = serverRepository.refreshServers()
            applyServersResult(result)
            _isRefreshing.value = false
        }
    }

    /**
     * 应用服务器数据到 UI 状态
     */
    private fun applyServersResult(result: Result<ServersData>) {
        // On failure the previous server lists stay in place and only error and isLoading change.
        result.onSuccess { data ->
            // 计算免费和 VIP 服务器
            val freeServers = data.freeServers ?: emptyList()
            val vipServers = data.vipServers ?: emptyList()

            // 如果没有分离的列表，从所有服务器中筛选
            val serversToUse = if (freeServers.isEmpty() && vipServers.isEmpty()) {
                data.servers ?: emptyList()
            } else {
                emptyList()
            }

            val finalFreeServers = if (freeServers.isNotEmpty()) {
                freeServers
            } else {
                serversToUse.filter { it.isFree }
            }

            val finalVipServers = if (vipServers.isNotEmpty()) {
                vipServers
            } else {
                serversToUse.filter { !it.isFree }
            }

            // The country grouping comes from data.allServers rather than the final free and VIP
            // lists; groupBy keeps the source order within each country.
            _uiState.update { currentState ->
                currentState.copy(
                    isLoading = false,
                    freeServers = finalFreeServers,
                    vipServers = finalVipServers,
                    isMember = data.isMember,
                    // 按国家分组的结果
                    serversByCountry = data.allServers.groupBy { it.countryName },
                    error = null
                )
            }
        }.onFailure { error ->
            _uiState.update { currentState ->
                currentState.copy(
                    isLoading = false,
                    error = error.message
                )
            }
        }
    }
}
