package app.browser

import androidx.compose.runtime.Composable

class BrowserToolbarContent(
    val isLoading: Boolean,
    val canGoBack: Boolean,
    val canGoForward: Boolean,
    val progress: Int,
    val onBack: () -> Unit,
    val onForward: () -> Unit,
    val onRefresh: () -> Unit,
    val onClose: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Arguments are passed by position, so their order must match browserToolbar's parameter
        // list.
        browserToolbar(
            isLoading,
            canGoBack,
            canGoForward,
            progress,
            onBack,
            onForward,
            onRefresh,
            onClose,
        )
    }
}
