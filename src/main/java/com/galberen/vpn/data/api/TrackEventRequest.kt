/*
 * Describes one tracked event for a device; the user id and numeric event value default to null
 * when omitted.
 */
package com.galberen.vpn.data.api

data class TrackEventRequest(
    val device_id: String,
    val event_type: String,
    val user_id: Int? = null,
    val event_value: Double? = null
)
