/*
 * Login payload pairing account credentials with a device id; fingerprint is optional and defaults
 * to null.
 */
package com.galberen.vpn.data.api

data class LoginRequest(
    val account: String,
    val password: String,
    val device_id: String,
    val fingerprint: String? = null,
)
