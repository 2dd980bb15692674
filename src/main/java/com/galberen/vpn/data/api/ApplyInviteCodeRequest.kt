/*
 * Request body for applyInviteCode, holding the one invite code to apply.
 */
package com.galberen.vpn.data.api

data class ApplyInviteCodeRequest(val invite_code: String)
