/*
 * Builds the header item of the device list: a 24dp gap followed by a TipCard whose VIP flag comes
 * from the current UI state and whose buy action is built from the NavController.
 */
package ui.profile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.navigation.ActionCallback
import androidx.navigation.NavController

internal class DevicesHeaderItem(
    private val viewModelState: State<DevicesUiState>,
    private val navController: NavController
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        Spacer(Modifier.height(24.dp))
        TipCard(
            isVip = viewModelState.value.isPaidMember,
            onBuyClick = ActionCallback(navController, 6)
        )
    }
}
