/*
 * Describes one connection session record that Gson fills from JSON, with @SerializedName mapping
 * snake_case keys such as server_id onto camelCase properties.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * Timestamps stay raw strings, and only disconnectedAt may be null.
 */
data class UsageLog(
    val id: Int,
    @SerializedName("user_id") val userId: Int,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("server_id") val serverId: Int,
    @SerializedName("server_name") val serverName: String,
    val protocol: String,
    @SerializedName("connected_at") val connectedAt: String,
    @SerializedName("disconnected_at") val disconnectedAt: String?,
    val duration: Long,
    @SerializedName("traffic_up") val trafficUp: Long,
    @SerializedName("traffic_down") val trafficDown: Long
)
