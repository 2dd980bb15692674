/*
 * Holds a user account record that Gson builds from JSON, mapping snake_case keys onto camelCase
 * properties; profile text and timestamps are nullable strings.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * The defaults levelId = 1 and trialClaimed = false apply when this class is constructed in Kotlin
 * with those arguments left out.
 */
data class User(
    val id: Int,
    @SerializedName("display_id") val displayId: String?,
    @SerializedName("device_id") val deviceId: String,
    val account: String?,
    val nickname: String?,
    val avatar: String?,
    val email: String?,
    val phone: String?,
    @SerializedName("is_bound") val isBound: Boolean,
    @SerializedName("is_vip") val isVip: Boolean,
    @SerializedName("level_id") val levelId: Int = 1,
    @SerializedName("expire_at") val expireAt: String?,
    @SerializedName("invite_code") val inviteCode: String?,
    @SerializedName("trial_claimed") val trialClaimed: Boolean = false,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("last_login_at") val lastLoginAt: String?
)
