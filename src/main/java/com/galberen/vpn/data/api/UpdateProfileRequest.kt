/*
 * Carries the profile fields to update; each one is nullable but has no default, so callers must
 * pass all four.
 */
package com.galberen.vpn.data.api

data class UpdateProfileRequest(
    val nickname: String?,
    val avatar: String?,
    val email: String?,
    val phone: String?
)
