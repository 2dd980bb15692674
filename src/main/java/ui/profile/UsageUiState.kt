package ui.profile

import com.galberen.vpn.data.model.TrafficStats
import com.galberen.vpn.data.model.UsageLog

/**
 * 使用统计页面的UI状态/ UI State for Usage statistics page
 * @property isLoading 加载中/ Loading
 * @property trafficStats 流量统计/ Traffic statistics
 * @property logs 使用记录/ Usage logs
 * @property error 错误信息/ Error message
 */
data class UsageUiState(
    val isLoading: Boolean = false,
    val trafficStats: TrafficStats? = null,
    val logs: List<UsageLog> = emptyList(),
    val error: String? = null
)
