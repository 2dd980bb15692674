package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * 用户资料模型
 */
data class UserProfile(
    val id: Int,
    @SerializedName("display_id") val displayId: String?,
    val account: String?,
    val nickname: String?,
    val avatar: String?,
    val email: String?,
    val phone: String?,
    @SerializedName("is_bound") val isBound: Boolean,
    val level: MembershipLevel?,
    @SerializedName("expire_at") val expireAt: String?,
    @SerializedName("is_expired") val isExpired: Boolean,
    @SerializedName("days_remaining") val daysRemaining: Int,
    @SerializedName("monthly_traffic") val monthlyTraffic: Long,
    @SerializedName("monthly_traffic_used") val monthlyTrafficUsed: Long,
    @SerializedName("monthly_traffic_used_gb") val monthlyTrafficUsedGB: Double,
    @SerializedName("traffic_percent") val trafficPercent: Double,
    @SerializedName("max_devices") val maxDevices: Int,
    @SerializedName("current_devices") val currentDevices: Int,
    @SerializedName("invite_code") val inviteCode: String?,
    @SerializedName("invite_count") val inviteCount: Int,
    @SerializedName("created_at") val createdAt: String?
)
