/*
 * Holds one server's VLESS connection settings; Gson annotations map the snake_case JSON keys onto
 * these fields.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

data class VlessProtocol(
    val enabled: Boolean,
    val port: Int,
    val uuid: String,
    val sni: String,
    @SerializedName("ws_port") val wsPort: Int = 2053,
    @SerializedName("reality_public_key") val realityPublicKey: String,
    @SerializedName("reality_short_id") val realityShortId: String,
)
