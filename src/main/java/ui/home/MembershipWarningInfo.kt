/*
 * Pairs a membership warning message with whether the membership has already expired.
 */
package ui.home

data class MembershipWarningInfo(
    val message: String,
    val isExpired: Boolean
)
