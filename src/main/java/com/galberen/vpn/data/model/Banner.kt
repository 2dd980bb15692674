package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * 轮播图
 */
data class Banner(
    val id: Int,
    val title: String?,
    @SerializedName("image_url") val imageUrl: String,
    @SerializedName("link_url") val linkUrl: String?,
    @SerializedName("sort_order") val sortOrder: Int,
    @SerializedName("is_active") val isActive: Boolean
)
