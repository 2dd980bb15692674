/*
 * Pairs a display id with a prize name for one recent lottery record.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

data class LotteryRecentRecord(
    @SerializedName("display_id") val displayId: String,
    @SerializedName("prize_name") val prizeName: String
)
