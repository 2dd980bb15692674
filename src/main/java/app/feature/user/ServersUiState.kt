package app.feature.user

import com.galberen.vpn.data.model.Server

/**
 * 服务器 UI 状态数据类
 */
data class ServersUiState(
    val isLoading: Boolean,
    val freeServers: List<Server>,
    val vipServers: List<Server>,
    val isMember: Boolean,
    val serversByCountry: Map<String, List<Server>>,
    val error: String?
)
