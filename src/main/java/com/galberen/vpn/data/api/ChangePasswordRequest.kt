/*
 * Request body for changePassword, carrying the current and the new password.
 */
package com.galberen.vpn.data.api

data class ChangePasswordRequest(val old_password: String, val new_password: String)
