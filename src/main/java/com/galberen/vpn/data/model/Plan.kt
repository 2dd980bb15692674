/*
 * Gson-mapped plan with a price, a duration in days and a membership level id, using
 * SerializedName for the snake_case JSON keys.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * description, originalPrice and discount may be null, and level is null unless supplied.
 */
data class Plan(
    val id: Int,
    val name: String,
    val description: String?,
    @SerializedName("level_id")
    val levelId: Int,
    @SerializedName("duration_days")
    val durationDays: Int,
    val price: Double,
    @SerializedName("original_price")
    val originalPrice: Double?,
    @SerializedName("is_active")
    val isActive: Boolean,
    @SerializedName("is_hot")
    val isHot: Boolean,
    val discount: String?,
    val level: MembershipLevel? = null
)
