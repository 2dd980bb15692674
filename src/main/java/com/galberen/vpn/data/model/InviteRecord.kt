/*
 * Gson-mapped record of one invite between an inviter id and an invitee id, with snake_case JSON
 * keys.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

data class InviteRecord(
    val id: Int,
    @SerializedName("inviter_id") val inviterId: Int,
    @SerializedName("invitee_id") val inviteeId: Int,
    @SerializedName("invitee_name") val inviteeName: String?,
    @SerializedName("reward_days") val rewardDays: Int,
    @SerializedName("reward_type") val rewardType: String,
    val status: String,
    @SerializedName("granted_at") val grantedAt: String?,
    @SerializedName("created_at") val createdAt: String?
)
