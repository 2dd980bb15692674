/*
 * Gson-mapped order status, where status is free text and planName may be null.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

data class PayOrderStatus(
    @SerializedName("order_no") val orderNo: String,
    val status: String,
    @SerializedName("plan_name") val planName: String?
)
