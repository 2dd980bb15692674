package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

// ========== 邀请好友相关模型 ==========

/**
 * 邀请信息响应
 */
data class InviteInfo(
    @SerializedName("invite_code")
    val inviteCode: String,
    @SerializedName("invite_link")
    val inviteLink: String,
    @SerializedName("total_invites")
    val totalInvites: Int,
    @SerializedName("successful_invites")
    val successfulInvites: Int,
    @SerializedName("total_reward_days")
    val totalRewardDays: Int,
    // 邀请人奖励天数（默认3）
    @SerializedName("inviter_reward_days")
    val inviterRewardDays: Int = 3,
    // 被邀请人奖励天数（默认3）
    @SerializedName("invitee_reward_days")
    val inviteeRewardDays: Int = 3,
    // 分享文案
    @SerializedName("share_text")
    val shareText: String = "",
    // 分享配图 URL
    @SerializedName("poster_bg_url")
    val posterBgUrl: String = ""
)
