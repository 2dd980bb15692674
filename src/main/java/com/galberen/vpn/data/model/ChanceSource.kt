package com.galberen.vpn.data.model

/**
 * 机会来源项
 *
 * 每行一个来源：
 *  - name        : 名称
 *  - desc        : 说明
 *  - action      : 操作
 *  - achieved    : true=已达成，false/null=未达成
 */
data class ChanceSource(
    val name: String,
    val desc: String,
    val action: String,
    val achieved: Boolean? = false
)
