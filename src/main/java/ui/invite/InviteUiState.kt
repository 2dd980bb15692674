/*
 * Holds the invite screen's loading flag, invite info, records and error.
 */
package ui.invite

import com.galberen.vpn.data.model.InviteInfo

data class InviteUiState(
    val isLoading: Boolean,
    val inviteInfo: InviteInfo?,
    val records: List<Any?>,
    val error: String?
)
