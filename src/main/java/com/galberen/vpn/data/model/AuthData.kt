package com.galberen.vpn.data.model

/**
 * 认证数据
 */
data class AuthData(
    val user: User,
    val token: String
)
