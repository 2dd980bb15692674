package com.galberen.vpn.data.model

/**
 * API 响应封装
 */
data class ApiResponse<T>(
    val code: Int,
    val message: String,
    val data: T?
)
