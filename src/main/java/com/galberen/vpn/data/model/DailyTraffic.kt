/*
 * Pairs a date string with a traffic amount held as a Long.
 */
package com.galberen.vpn.data.model

data class DailyTraffic(
    val date: String,
    val traffic: Long
)
