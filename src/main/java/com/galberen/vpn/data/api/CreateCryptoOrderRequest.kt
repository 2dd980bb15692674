package com.galberen.vpn.data.api

// ── 创建加密货币订单请求 ────────────────────────────────────────────────────────
data class CreateCryptoOrderRequest(
    val plan_id: Int,
    val chain_code: String
)
