package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

/** 流量统计 */
data class TrafficStats(
    @SerializedName("monthly_quota") val monthlyQuota: Long,
    @SerializedName("monthly_used") val monthlyUsed: Double,
    @SerializedName("monthly_remain") val monthlyRemain: Double,
    @SerializedName("used_percent") val usedPercent: Double,
    @SerializedName("total_used") val totalUsed: Double,
    @SerializedName("reset_at") val resetAt: String?,
    @SerializedName("daily_stats") val dailyStats: List<DailyTraffic>?,
    @SerializedName("server_stats") val serverStats: List<ServerTraffic>?
)
