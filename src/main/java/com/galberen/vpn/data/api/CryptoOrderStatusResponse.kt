package com.galberen.vpn.data.api

/** Crypto order status. */
data class CryptoOrderStatusResponse(
    val order_no: String,
    val status: String,
    val status_text: String?,
    val chain_code: String?,
    val pay_address: String?,
    val pay_amount: String?,
    val confirmations: Int = 0,
    val required_confirmations: Int = 0,
    val tx_hash: String?,
    val expire_at: String?,
    val expire_seconds: Int = 0,
)
