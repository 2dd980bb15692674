/*
 * Settings for a Hysteria2 endpoint: enabled flag, port, password and TLS SNI name.
 */
package com.galberen.vpn.data.model

data class Hysteria2Protocol(
    val enabled: Boolean,
    val port: Int,
    val password: String,
    val sni: String
)
