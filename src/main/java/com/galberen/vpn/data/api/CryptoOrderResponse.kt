package com.galberen.vpn.data.api

/** 加密货币订单详情 */
data class CryptoOrderResponse(
    val order_no: String,
    val chain_code: String,
    val chain_name: String,
    val pay_address: String,    // 收款地址
    val pay_amount: String,     // 实付金额
    val currency: String,
    val exchange_rate: Double,  // 汇率
    val original_price: Double, // 原始金额
    val expire_at: String,      // 过期时间
    val expire_seconds: Int     // 剩余秒数
)
