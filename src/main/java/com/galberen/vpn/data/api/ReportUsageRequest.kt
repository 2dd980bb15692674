/*
 * Holds one usage report: device, server, an optional protocol, upload and download traffic
 * totals, and an action string.
 */
package com.galberen.vpn.data.api

data class ReportUsageRequest(
    val device_id: String,
    val server_id: Int,
    val protocol: String?,
    val traffic_up: Long,
    val traffic_down: Long,
    val action: String
)
