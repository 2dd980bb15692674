/*
 * Holds install attribution: the channel and its id, the referring user, an optional external
 * click id, and a flag for whether the install is new.
 */
package com.galberen.vpn.data.api

data class TrackInstallResponse(
    val channel: String,
    val channel_id: Int,
    val ref_user_id: Int,
    val ext_click_id: String?,
    val is_new: Boolean
)
