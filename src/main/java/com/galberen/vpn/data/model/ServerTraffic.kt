/*
 * Pairs a server_name JSON value with a Long traffic count.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

data class ServerTraffic(
    @SerializedName("server_name") val serverName: String,
    val traffic: Long
)
