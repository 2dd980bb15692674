/*
 * Drives a splash screen through a fixed sequence: resolve the endpoint, validate the kept token,
 * fetch the server list, then publish a completed state. Progress and status text advance at each
 * step. Auth and server-list failures come back as Result values, so they are only logged and the
 * sequence carries on. Only a thrown exception ends it early, with an error state.
 */
package app.feature.server

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.auth.AuthRepository
import app.auth.ServerRepository
import app.data.cache.EndpointManager

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SplashViewModel(
    private val authRepository: AuthRepository,
    private val serverRepository: ServerRepository,
    private val endpointManager: EndpointManager
) : ViewModel() {

    /**
     * Every update below builds a new SplashUiState, so any field not set at that step
     * (isComplete, isLoggedIn, hasError) goes back to its default.
     */
    private val _state = MutableStateFlow(SplashUiState())
    val state: StateFlow<SplashUiState> = _state.asStateFlow()

    fun startLoading() {
        // Each call launches its own coroutine, so calling this twice runs two sequences that
        // write the same state.
        viewModelScope.launch {
            try {
                // 1. 连接服务器
                _state.value = SplashUiState(progress = 0.05f, statusText = "正在连接服务器...")
                // This step is not wrapped in a Result, so if it throws, control jumps to the
                // catch block and all later steps are skipped.
                endpointManager.resolveEndpoint()
                _state.value = SplashUiState(progress = 0.1f, statusText = "服务器连接成功")
                delay(100)

                // 2. 验证用户
                _state.value = SplashUiState(progress = 0.15f, statusText = "正在验证用户...")
                delay(100)

                val authResult = authRepository.validateToken()
                authResult.exceptionOrNull()?.let { e ->
                    Log.e("SplashViewModel", "Auth failed: ${e.message}")
                }
                // A failed Result gives null here, which later turns into isLoggedIn = false
                // rather than a loading error.
                val authData = if (authResult.isSuccess) authResult.getOrNull() else null

                _state.value = SplashUiState(progress = 0.3f, statusText = "用户验证完成")
                delay(100)

                // 3. 加载节点列表
                _state.value = SplashUiState(progress = 0.4f, statusText = "正在加载节点...")
                val serversResult = serverRepository.fetchServers(false)
                serversResult.exceptionOrNull()?.let { e ->
                    Log.e("SplashViewModel", "Load servers failed: ${e.message}")
                }
                // A failed fetch gives null and does not stop the sequence, so the splash still
                // reaches completion without servers.
                val serversData = if (serversResult.isSuccess) serversResult.getOrNull() else null

                _state.value = SplashUiState(progress = 0.8f, statusText = "节点加载完成")
                delay(100)

                // 4. 准备完成
                _state.value = SplashUiState(progress = 0.9f, statusText = "准备就绪...")
                delay(200)

                _state.value = SplashUiState(
                    progress = 1f,
                    statusText = "加载完成",
                    isComplete = true,
                    isLoggedIn = authData != null
                )

            } catch (e: Exception) {
                // Any Exception thrown in the block lands here, and progress drops back to 0 with
                // isComplete left false.
                Log.e("SplashViewModel", "Loading error: ${e.message}")
                _state.value = SplashUiState(
                    hasError = true,
                    errorMessage = e.message ?: "加载失败"
                )
            }
        }
    }
}
