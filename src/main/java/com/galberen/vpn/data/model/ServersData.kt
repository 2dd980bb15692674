/*
 * Holds a parsed server-list response, with servers in one array or split into free and VIP
 * arrays.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * A non-null servers list, even an empty one, hides both split lists; otherwise two free plus
 * three VIP servers give five, free first.
 */
data class ServersData(
    @SerializedName("free_servers") val freeServers: List<Server>?,
    @SerializedName("vip_servers") val vipServers: List<Server>?,
    @SerializedName("is_member") val isMember: Boolean = false,
    @SerializedName("recommended_protocol") val recommendedProtocol: String,
    val servers: List<Server>? = null
) {
    /** 统一获取全部服务器列表：优先 servers，否则合并免费与 VIP 列表 */
    val allServers: List<Server>
        get() = servers ?: ((freeServers ?: emptyList()) + (vipServers ?: emptyList()))
}
