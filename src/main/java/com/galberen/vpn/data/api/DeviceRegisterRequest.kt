package com.galberen.vpn.data.api

/** Device fingerprint register request. */
data class DeviceRegisterRequest(
    val device_id: String,
    val fingerprint: String? = null,
    val drm_id: String? = null,
    val invite_code: String? = null,    // referral code
    val is_emulator: Boolean = false,
    val is_rooted: Boolean = false,
    val device_model: String? = null,
    val os_version: String? = null,
    val screen_width: Int = 0,
    val screen_height: Int = 0,
    val language: String? = null,
    val timezone: String? = null,
)
