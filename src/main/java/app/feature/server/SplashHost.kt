/*
 * Shows the splash screen's progress bar and status text, plus an error message with a retry
 * button when loading fails, all driven by SplashViewModel's state flow. Loading starts once per
 * view model instance, and the caller is told when the state marks the work complete.
 */
package app.feature.server

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.koin.androidx.compose.koinViewModel

/**
 * 启动页：连接服务器、验证用户、加载节点，完成后交给 [onFinished]（参数为令牌是否有效）。
 */
@Composable
fun SplashHost(onFinished: (isLoggedIn: Boolean) -> Unit, viewModel: SplashViewModel = koinViewModel()) {
    val state by viewModel.state.collectAsState()
    // Keyed on the view model, so recomposition does not restart loading; only the retry button
    // calls startLoading again.
    LaunchedEffect(viewModel) { viewModel.startLoading() }
    // Keyed on isComplete, so onFinished fires when it turns true and fires again only after it
    // has dropped back to false.
    LaunchedEffect(state.isComplete) {
        if (state.isComplete) onFinished(state.isLoggedIn)
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        LinearProgressIndicator(progress = { state.progress }, modifier = Modifier.fillMaxWidth())
        Text(state.statusText ?: "", modifier = Modifier.padding(top = 12.dp))
        if (state.hasError) {
            // A null error message falls back to a fixed text.
            Text(state.errorMessage ?: "加载失败", color = Color.Red, modifier = Modifier.padding(top = 12.dp))
            TextButton(onClick = { viewModel.startLoading() }) { Text("重试") }
        }
    }
}
