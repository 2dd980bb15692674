/*
 * Hosts the support chat in a Scaffold, reading ChatViewModel's UI state and keeping the typed
 * text and the snackbar host across recompositions.
 */
package app.chat.ui

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import org.koin.androidx.compose.koinViewModel

/** 在线客服页 */
@Composable
fun ChatScreen(onBack: () -> Unit, viewModel: ChatViewModel = koinViewModel()) {
    val uiState = viewModel.uiState.collectAsState()
    val listState = rememberLazyListState()
    val input = remember { mutableStateOf("") }
    val snackbar = remember { SnackbarHostState() }
    // Keyed on the message count, so it runs again whenever messages are added or removed, but not
    // when one is edited.
    LaunchedEffect(uiState.value.messages.size) { ScrollToLatestEffect(listState, uiState)() }
    // 出错时提示，三秒后清除
    val error = uiState.value.error
    // Keyed on the error text, so the same message twice in a row shows once unless it turns null
    // in between. showSnackbar suspends until the snackbar goes away, and only then does the reset
    // step run.
    LaunchedEffect(error) {
        if (error != null) {
            snackbar.showSnackbar(error)
            DelayedStatusReset(viewModel)()
        }
    }
    Scaffold(
        topBar = { ChatTopAppBarLambda(onBack, viewModel)() },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { ChatScreenContent(listState, uiState, viewModel, input)(it) }
}
