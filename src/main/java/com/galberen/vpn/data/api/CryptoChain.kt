/*
 * Describes a payment chain by code and name; display name and fee estimate may be omitted when
 * constructed.
 */
package com.galberen.vpn.data.api

data class CryptoChain(
    val chain_code: String,
    val chain_name: String,
    val display_name: String = "",
    val fee_estimate: String = ""
)
