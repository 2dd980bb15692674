/*
 * Holds one lottery draw record parsed from JSON, with SerializedName mapping the snake_case keys
 * onto these properties.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only createdAt and usedAt are nullable, so a record may lack either timestamp.
 */
data class LotteryRecord(
    val id: Int,
    @SerializedName("user_id") val userId: Int,
    @SerializedName("prize_id") val prizeId: Int,
    @SerializedName("prize_name") val prizeName: String,
    @SerializedName("prize_type") val prizeType: Int,
    @SerializedName("prize_value") val prizeValue: Int,
    val status: Int,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("used_at") val usedAt: String?
)
