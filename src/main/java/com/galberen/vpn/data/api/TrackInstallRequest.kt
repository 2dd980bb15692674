/*
 * Registers an install by device id; the fingerprint and channel are optional and default to null.
 */
package com.galberen.vpn.data.api

data class TrackInstallRequest(
    val device_id: String,
    val device_fingerprint: String? = null,
    val channel: String? = null
)
