/*
 * Cleanup returned from disposable effects, chosen by kind: 0 detaches a lifecycle observer from
 * an entry, 1 marks every entry in a state list as finished with its transition, and any other
 * kind releases a browser's WebView, either keeping it for reuse or destroying it.
 */
package androidx.navigation.compose

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleObserver
import androidx.navigation.NavBackStackEntry
import app.browser.BrowserState
import app.device.WebViewPool

/**
 * DisposableEffect 的释放回调，按 kind 执行不同的清理。
 */
class DisposeEffect(private val kind: Int, private val target: Any?, private val extra: Any?) : DisposableEffectResult {
    override fun dispose() {
        when (kind) {
            0 -> {
                // DisposableEffect lifecycle observer removal
                val target = this.target as NavBackStackEntry
                val observer = extra as LifecycleObserver
                target.lifecycle.removeObserver(observer)
            }
            1 -> {
                // DisposableEffect transition cleanup
                val allEntries = target as State<List<NavBackStackEntry>>
                val dialogState = extra as ComposeNavigator
                for (entry in allEntries.value) {
                    dialogState.onTransitionComplete(entry)
                }
            }
            else -> {
                // WebView cleanup
                val browserState = this.target as BrowserState
                val activity = extra as Activity
                browserState.exitFullscreen(activity)
                browserState.webView?.let { wv ->
                    if (WebViewPool.pool.size < 2) {
                        wv.stopLoading()
                        wv.loadUrl("about:blank")
                        wv.clearHistory()
                        WebViewPool.pool.offer(wv)
                    } else {
                        WebViewPool.destroyWebView(wv)
                    }
                }
                // Cleared in every case so the state no longer refers to a view that was pooled or
                // destroyed.
                browserState.webView = null
            }
        }
    }
}
