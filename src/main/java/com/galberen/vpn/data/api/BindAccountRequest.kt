/*
 * Request body for bindAccount: account and password are required, phone optional.
 */
package com.galberen.vpn.data.api

data class BindAccountRequest(
    val account: String,
    val password: String,
    val phone: String? = null
)
