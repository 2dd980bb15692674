package com.galberen.vpn.data.api

// 检查设备限制
data class CheckDeviceLimitRequest(val device_id: String)
