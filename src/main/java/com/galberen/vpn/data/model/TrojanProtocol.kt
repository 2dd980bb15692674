package com.galberen.vpn.data.model

/** Trojan 协议配置 */
data class TrojanProtocol(
    val enabled: Boolean,
    val port: Int,
    val password: String,
    val sni: String
)
