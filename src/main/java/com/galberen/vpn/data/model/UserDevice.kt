/*
 * Holds one user's device record, which Gson fills from JSON by mapping the snake_case keys onto
 * camelCase properties.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id is read under its own name. Besides id and userId, only deviceId and isOnline are
 * non-nullable.
 */
data class UserDevice(
    val id: Int,
    @SerializedName("user_id") val userId: Int,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_name") val deviceName: String?,
    @SerializedName("device_type") val deviceType: String?,
    @SerializedName("device_model") val deviceModel: String?,
    @SerializedName("app_version") val appVersion: String?,
    @SerializedName("is_online") val isOnline: Boolean,
    @SerializedName("last_ip") val lastIP: String?,
    @SerializedName("last_active_at") val lastActiveAt: String?,
    @SerializedName("created_at") val createdAt: String?
)
