package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

/** 会员等级 */
data class MembershipLevel(
    val id: Int,
    val name: String,
    val code: String,
    @SerializedName("monthly_traffic")
    val monthlyTraffic: Long,
    @SerializedName("max_devices")
    val maxDevices: Int,
    @SerializedName("speed_limit")
    val speedLimit: Int,
    @SerializedName("server_access")
    val serverAccess: String
)
