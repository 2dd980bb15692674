/*
 * Names the subscription plan being requested by its integer id and nothing else.
 */
package com.galberen.vpn.data.api

data class SubscriptionRequest(
    val plan_id: Int
)
