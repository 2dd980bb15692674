/*
 * Holds the shared state of one WebView screen: the WebView reference, plus loading, progress and
 * navigation flags as Compose state that recomposes readers when it changes. While a page shows
 * custom fullscreen content, it also keeps the container view and the chromium callback.
 * exitFullscreen detaches that container from the activity decor view, then notifies the callback.
 */
package app.browser

import android.app.Activity
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.compose.runtime.mutableStateOf

class BrowserState {
    var webView: WebView? = null
    val isLoading = mutableStateOf(true)
    val progress = mutableStateOf(0)
    val canGoBack = mutableStateOf(false)
    val canGoForward = mutableStateOf(false)
    var customViewCallback: WebChromeClient.CustomViewCallback? = null
    var customViewContainer: FrameLayout? = null
    val fullscreen = mutableStateOf(false)

    fun isFullscreen(): Boolean = fullscreen.value

    fun exitFullscreen(activity: Activity?) {
        // The early return makes a second call do nothing, because the container and callback are
        // already null by then.
        if (!isFullscreen()) return
        fullscreen.value = false
        customViewContainer?.removeAllViews()
        val decor = activity?.window?.decorView as? FrameLayout
        customViewContainer?.let { decor?.removeView(it) }
        customViewContainer = null
        // The callback is told only after its view is detached, and then dropped so it is never
        // notified twice.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        // Clears every system UI visibility flag, not just the ones a fullscreen mode may have
        // set.
        activity?.window?.decorView?.systemUiVisibility = 0
    }
}
