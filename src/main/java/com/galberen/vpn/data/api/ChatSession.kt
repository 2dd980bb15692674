/*
 * Pairs a chat session's numeric id with its status held as text.
 */
package com.galberen.vpn.data.api

data class ChatSession(val id: Int, val status: String)
