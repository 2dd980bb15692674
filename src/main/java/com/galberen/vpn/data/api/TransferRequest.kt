/*
 * Holds only the session id that a transfer request refers to.
 */
package com.galberen.vpn.data.api

data class TransferRequest(
    val session_id: Int
)
