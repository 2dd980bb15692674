/*
 * Gson-mapped relay endpoint with an IP, a port, a port_8443 value and an enabled flag.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

data class RelayInfo(
    val ip: String,
    val port: Int,
    @SerializedName("port_8443")
    val port8443: Int,
    val enabled: Boolean
)
