/*
 * Describes the lottery as Gson reads it: its prize list, recent records, counters, draw timing
 * and simulate ranges, all under snake_case JSON keys.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

data class LotteryInfo(
    val prizes: List<LotteryPrize>,
    @SerializedName("recent_records") val recentRecords: List<LotteryRecentRecord>?,
    @SerializedName("today_winners") val todayWinners: Int = 0,
    @SerializedName("total_vip_hours") val totalVipHours: Int = 0,
    @SerializedName("interval_minutes") val intervalMinutes: Int = 60,
    @SerializedName("can_draw") val canDraw: Boolean = true,
    @SerializedName("next_draw_time") val nextDrawTime: String? = null,
    @SerializedName("simulate_people_min") val simulatePeopleMin: Int = 24758,
    @SerializedName("simulate_people_max") val simulatePeopleMax: Int = 46738,
    @SerializedName("simulate_hours_min") val simulateHoursMin: Int = 27843,
    @SerializedName("simulate_hours_max") val simulateHoursMax: Int = 59838,
    /** Set in app state only, when a draw answered without a next draw time. */
    @Transient val nextDrawTimeEmpty: Boolean = false
)
