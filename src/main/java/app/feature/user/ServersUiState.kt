package app.feature.user

import com.galberen.vpn.data.model.Server

/**
 * 服务器 UI 状态数据类
 */
data class ServersUiState(
    val isLoading: Boolean = false,
    val freeServers: List<Server> = emptyList(),
    val vipServers: List<Server> = emptyList(),
    val isMember: Boolean = false,
    val serversByCountry: Map<String, List<Server>> = emptyMap(),
    val error: String? = null
)
