/*
 * Gson-mapped payment reply carrying an order number and its payment URL.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

data class PayOrderResponse(
    @SerializedName("order_no") val orderNo: String,
    @SerializedName("pay_url") val payUrl: String
)
