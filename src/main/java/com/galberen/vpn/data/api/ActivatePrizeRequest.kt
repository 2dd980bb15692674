package com.galberen.vpn.data.api

// ==================== 各类请求 ====================

data class ActivatePrizeRequest(val record_id: Int)
