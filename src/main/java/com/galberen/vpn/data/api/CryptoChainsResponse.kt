package com.galberen.vpn.data.api

/** 支付方式（链）列表 */
data class CryptoChainsResponse(
    val chains: List<CryptoChain>,
    val exchange_rate: Double = 0.0
)
