/*
 * Wraps every report in one string field rather than in a list of objects.
 */
package com.galberen.vpn.data.api

data class SubmitReportsRequest(
    val reports: String
)
