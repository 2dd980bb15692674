package app.browser

/**
 * While webView is still null, invoking does nothing for either action.
 */
class WebNavigationAction(
    val state: BrowserState,
    val action: Int,
) : () -> Unit {
    override fun invoke() {
        // Action 0 moves forward, any other value reloads the page.
        when (action) {
            0 -> state.webView?.goForward()
            else -> state.webView?.reload()
        }
    }
}
