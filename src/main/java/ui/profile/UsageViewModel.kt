package ui.profile

import androidx.lifecycle.ViewModel
import app.auth.UserRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** 使用统计 ViewModel */
class UsageViewModel(
    /** 用户仓库 */
    internal val userRepository: UserRepository
) : ViewModel() {

    /** 使用统计 UI 状态 */
    internal val uiState = MutableStateFlow(UsageUiState())
    /** 使用统计 UI 状态（外部只读） */
    val uiStateFlow: StateFlow<UsageUiState> = uiState.asStateFlow()

    /** 加载流量统计与使用记录 */
    suspend fun loadUsage() = UsageLoader(this).load()
}
