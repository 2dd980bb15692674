/*
 * Renders a text button whose click runs ApplyInviteOnClick with the given scope, API service and
 * the text, loading, data and result states.
 */
package ui.profile

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galberen.vpn.data.api.ApiService
import kotlinx.coroutines.CoroutineScope
import ui.home.ButtonContentLambda

class ProfileSaveButtonContent(
    private val scope: CoroutineScope,
    private val textState: MutableState<String>,
    private val loadingState: MutableState<Boolean>,
    private val apiService: ApiService,
    private val dataState: MutableState<String>,
    private val resultState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = ApplyInviteOnClick(scope, textState, loadingState, apiService, dataState, resultState),
            enabled = !loadingState.value && textState.value.isNotBlank(),
            content = { ButtonContentLambda(loadingState, 1).invoke(this) }
        )
    }
}
