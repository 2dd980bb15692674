/*
 * Holds up to two pre-created WebViews, each built on the application context inside a
 * MutableContextWrapper. It also offers a main-thread scope for WebView work and a helper that
 * tears a WebView down.
 */
package app.device

import android.content.Context
import android.content.MutableContextWrapper
import android.util.Log
import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * WebView 预热池：启动时在主线程预先创建 WebView，浏览页取用后再归还。
 */
object WebViewPool {
    private const val POOL_SIZE = 2

    /** 空闲的 WebView；上下文是 MutableContextWrapper，取用时换成页面的 Activity。 */
    val pool = ConcurrentLinkedQueue<WebView>()

    @Volatile
    var isPreloaded = false

    /** WebView 只能在主线程创建。 */
    val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    fun preloadAll(context: Context, startTime: Long) {
        try {
            // Tops the queue up to POOL_SIZE, so a second call with a full pool creates nothing.
            // preloadAll does not switch threads itself, so it must be called on the main thread.
            while (pool.size < POOL_SIZE) {
                pool.offer(WebView(MutableContextWrapper(context.applicationContext)))
            }
            Log.d("WebViewPool", "Preloaded ${pool.size} WebViews in ${System.currentTimeMillis() - startTime}ms")
        } catch (e: Exception) {
            // 没有 WebView 组件的设备上跳过预热，浏览页会自行创建
            Log.w("WebViewPool", "WebView preload failed: " + e.message)
        }
    }

    fun destroyWebView(webView: WebView) {
        webView.stopLoading()
        webView.removeAllViews()
        webView.destroy()
    }
}
