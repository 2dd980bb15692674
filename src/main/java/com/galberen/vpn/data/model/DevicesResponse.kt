package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * 设备列表响应
 */
data class DevicesResponse(
    val devices: List<UserDevice>,
    @SerializedName("max_devices")
    val maxDevices: Int,
    val count: Int,
    @SerializedName("is_paid_member")
    val isPaidMember: Boolean = false,
    @SerializedName("is_bound")
    val isBound: Boolean = false,
    @SerializedName("bound_account")
    val boundAccount: String? = null  // 被谁绑定
)
