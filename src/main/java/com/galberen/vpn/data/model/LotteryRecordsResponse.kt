/*
 * Wraps the list of lottery records together with invite bonus fields from the same reply.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing key gives an empty list, zero days or a null expiry.
 */
data class LotteryRecordsResponse(
    val records: List<LotteryRecord> = emptyList(),
    @SerializedName("invite_bonus_days") val inviteBonusDays: Int = 0,
    @SerializedName("invite_bonus_expire_at") val inviteBonusExpireAt: String? = null
)
