package com.galberen.vpn.data.api

// 创建支付订单请求
data class CreatePayOrderRequest(
    val plan_id: Int,
    val pay_method: String
)
