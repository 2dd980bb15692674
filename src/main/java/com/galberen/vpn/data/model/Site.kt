/*
 * Holds one site entry parsed by Gson, with a category id, sort order, click count and a nullable
 * icon, icon background colour and description.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * When built from Kotlin code, isNative defaults to false and jumpType to 0.
 */
data class Site(
    val id: Int,
    @SerializedName("category_id") val categoryId: Int,
    val name: String,
    val url: String,
    val icon: String?,
    @SerializedName("icon_bg_color") val iconBgColor: String?,
    val description: String?,
    @SerializedName("sort_order") val sortOrder: Int,
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("click_count") val clickCount: Int,
    @SerializedName("is_native") val isNative: Boolean = false,
    @SerializedName("jump_type") val jumpType: Int = 0
)
