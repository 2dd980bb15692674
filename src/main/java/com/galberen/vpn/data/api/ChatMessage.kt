/*
 * Holds one chat message: numeric id, text, numeric sender type and optional creation time text.
 */
package com.galberen.vpn.data.api

data class ChatMessage(val id: Int, val content: String, val sender_type: Int, val created_at: String?)
