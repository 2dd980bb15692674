/*
 * Holds the result of sending a chat message; both the stored message and the bot reply may be
 * null.
 */
package com.galberen.vpn.data.api

data class SendChatResponse(
    val message: ChatMessage?,
    val bot_reply: String?
)
