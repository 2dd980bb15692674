/*
 * Groups the hysteria2, vless and trojan settings, and any of them may be null.
 */
package com.galberen.vpn.data.model

data class Protocols(
    val hysteria2: Hysteria2Protocol?,
    val vless: VlessProtocol?,
    val trojan: TrojanProtocol?
)
