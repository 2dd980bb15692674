/*
 * Gson-mapped lottery prize: numeric type, value and probability, optional icon and color strings,
 * and a sortOrder.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

data class LotteryPrize(
    val id: Int,
    val name: String,
    val type: Int,
    val value: Int,
    val probability: Int,
    val icon: String?,
    val color: String?,
    @SerializedName("sort_order") val sortOrder: Int
)
