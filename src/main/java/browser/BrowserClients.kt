/*
 * Passes WebView callbacks into a shared BrowserState. The WebViewClient keeps the loading flag
 * and back/forward availability current, and the WebChromeClient keeps load progress current and
 * hosts fullscreen custom views. Entering fullscreen stores the container and callback in the
 * state. Leaving fullscreen is handed to the state's exitFullscreen together with the activity.
 */
package browser

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import app.browser.BrowserState

/** Keeps the loading flag and the back/forward flags of [state] in step with the page. */
class BrowserWebViewClient(private val state: BrowserState) : WebViewClient() {
    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        state.isLoading.value = true
        // History flags are refreshed on page start, page finish and history updates, since each
        // of these can change what back and forward can reach.
        updateHistory(view)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        state.isLoading.value = false
        updateHistory(view)
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
        updateHistory(view)
    }

    private fun updateHistory(view: WebView) {
        state.canGoBack.value = view.canGoBack()
        state.canGoForward.value = view.canGoForward()
    }
}

/** Reports progress to [state] and shows a page's fullscreen view over the activity's decor view. */
class BrowserChromeClient(private val state: BrowserState, private val activity: Activity?) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        state.progress.value = newProgress
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        val decor = activity?.window?.decorView as? FrameLayout
        // When the state already reports fullscreen, or there is no FrameLayout decor view to host
        // the page's view, the request is declined at once by telling WebView the view is hidden.
        if (state.isFullscreen() || decor == null) {
            callback.onCustomViewHidden()
            return
        }
        // The page's view is wrapped in a full-size container that is laid over the whole decor
        // view.
        val container = FrameLayout(decor.context)
        container.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        decor.addView(container, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        state.customViewContainer = container
        state.customViewCallback = callback
        state.fullscreen.value = true
    }

    override fun onHideCustomView() {
        state.exitFullscreen(activity)
    }
}
