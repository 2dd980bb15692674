/*
 * Models an order by its number, amount and status, mapping order_no onto orderNo.
 */
package com.galberen.vpn.data.model

import com.google.gson.annotations.SerializedName

data class Order(
    @SerializedName("order_no") val orderNo: String,
    val amount: Double,
    val status: String,
)
