package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

/** 站点分类 */
data class SiteCategory(
    val id: Int,
    val name: String,
    val icon: String,
    @SerializedName("icon_image") val iconImage: String?,
    @SerializedName("icon_color") val iconColor: String,
    val description: String?,
    @SerializedName("sort_order") val sortOrder: Int,
    @SerializedName("is_active") val isActive: Boolean,
    val sites: List<Site>? = null
)
