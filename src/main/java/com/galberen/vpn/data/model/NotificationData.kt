package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * 通知数据
 */
data class NotificationData(
    val id: Int,
    val title: String,
    val content: String,
    @SerializedName("repeat_mode")
    val repeatMode: String,
)
