/*
 * Pairs an order with the plan it was placed for.
 */
package com.galberen.vpn.data.model

data class OrderData(
    val order: Order,
    val plan: Plan
)
