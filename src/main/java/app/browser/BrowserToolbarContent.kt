/*
 * Bundles toolbar values and callbacks into one object whose invoke forwards all eight of them to
 * BrowserToolbar, so the toolbar can be handed around as a composable lambda.
 */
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
    /**
     * The values are vals fixed at construction, so showing newer state means building a new
     * instance.
     */
    @Composable
    operator fun invoke() {
        // Arguments are passed by name, as BrowserToolbar takes them in another order.
        BrowserToolbar(
            isLoading = isLoading,
            canGoBack = canGoBack,
            canGoForward = canGoForward,
            progress = progress,
            onBack = onBack,
            onForward = onForward,
            onRefresh = onRefresh,
            onClose = onClose,
        )
    }
}
