/*
 * Immutable profile screen state, replaced through copy(); isLoading defaults to true, while both
 * binding flags start false.
 */
package ui.profile

import com.galberen.vpn.data.model.UserProfile

data class ProfileUiState(
    val isLoading: Boolean = true,
    val profile: UserProfile? = null,
    val displayId: String = "",
    val savedAccount: String = "",
    val savedPassword: String = "",
    val error: String? = null,
    val isBinding: Boolean = false,
    val bindSuccess: Boolean = false
)
