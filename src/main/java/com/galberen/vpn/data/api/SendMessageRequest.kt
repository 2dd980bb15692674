/*
 * Pairs a chat session id with the text content to send to that session.
 */
package com.galberen.vpn.data.api

data class SendMessageRequest(
    val session_id: Int,
    val content: String
)
