/*
 * Device registration payload; the nullable fields have no defaults, so callers must pass each
 * one.
 */
package com.galberen.vpn.data.api

data class RegisterDeviceRequest(
    val device_id: String,
    val device_name: String?,
    val device_type: String?,
    val device_model: String?,
    val app_version: String?,
)
