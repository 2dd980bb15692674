/*
 * Describes the outcome of one draw: the prize won, an optional coupon id, an activation flag and
 * the next draw time.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * couponId is nullable with no default, while autoActivated defaults to false and nextDrawTime to
 * null.
 */
data class LotteryResult(
    val prize: LotteryPrize,
    @SerializedName("coupon_id") val couponId: Int?,
    @SerializedName("auto_activated") val autoActivated: Boolean = false,
    @SerializedName("next_draw_time") val nextDrawTime: String? = null
)
