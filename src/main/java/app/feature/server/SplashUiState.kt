package app.feature.server

/**
 * 启动页状态
 */
data class SplashUiState(
    val progress: Float = 0f,
    val statusText: String? = null,
    val isComplete: Boolean = false,
    // Whether the kept token passed validation with the server
    val isLoggedIn: Boolean = false,
    val hasError: Boolean = false,
    val errorMessage: String? = null
)
