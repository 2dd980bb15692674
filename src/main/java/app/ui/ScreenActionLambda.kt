/*
 * Bundles several screen-level callbacks in one Function1, chosen by kind, with target, source and
 * extra holding different objects per kind. Kind 0 registers a back callback under a lifecycle
 * owner as a disposable effect. Kind 3 is also an effect body: it keeps a back-stack entry in a
 * snapshot list while composed. The remaining kinds handle channel completion, back-stack entry
 * mapping, WebView creation, saving the proxy mode and banner clicks.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.OnBackPressedDispatcher
import androidx.datastore.preferences.core.edit
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavOptions
import app.prefs.PrefsStore
import app.prefs.dataStore
import browser.BrowserChromeClient
import app.browser.BrowserState
import browser.BrowserWebViewClient
import com.galberen.vpn.data.model.Banner
import com.galberen.vpn.data.model.VpnState
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavBackStackEntry
import nav.RouteNavigator
import app.device.WebViewPool

class ScreenActionLambda(
    @JvmField val target: Any?,
    @JvmField val source: Any?,
    @JvmField val extra: Any?,
    @JvmField val kind: Int
) : Function1<Any?, Any?> {

    /**
     * Any kind other than 0 takes the back-stack branch; invoke(Any?) sends only kinds 0 and 3
     * here.
     */
    fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        return when (kind) {
            0 -> {
                val dispatcher = target as OnBackPressedDispatcher
                val owner = source as LifecycleOwner
                val callback = extra as BackCallback
                // Registering with the owner makes the dispatcher drop the callback once that
                // lifecycle is destroyed. The DisposeAction over the callback is returned as the
                // effect's result.
                dispatcher.addCallback(owner, callback)
                DisposeAction(callback, 1)
            }
            else -> {
                val entries = target as SnapshotStateList<Any?>
                val entry = source as NavBackStackEntry
                entries.add(entry)
                // On dispose the entry leaves the list again (DialogHost completes the dialog's
                // transition itself).
                object : DisposableEffectResult {
                    override fun dispose() {
                        entries.remove(entry)
                    }
                }
            }
        }
    }

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> invoke(p1 as DisposableEffectScope)
            1 -> {
                // Acts as a channel consumer's completion handler: the function in target sees the
                // cause first, then the channel is closed with that same cause.
                val cause = p1 as Throwable?
                (target as Function1<Any?, Any?>).invoke(cause)
                // source is the actor's message queue
                val messageQueue = source as Channel<Any?>
                messageQueue.close(cause)
                // Drain what is still queued, passing each element along with the cause
                do {
                    // The loop ends at the first null from tryReceive, which happens once the
                    // closed channel holds nothing more.
                    val element = messageQueue.tryReceive().getOrNull()
                    val handled = if (element == null) {
                        null
                    } else {
                        (extra as Function2<Any?, Any?, Any?>).invoke(element, cause)
                        Unit
                    }
                } while (handled != null)
                Unit
            }
            2 -> {
                val backStackEntry = p1 as NavBackStackEntry
                var result: Any? = null
                val destination = backStackEntry.destination as? NavDestination
                if (destination != null) {
                    val navigator = target as RouteNavigator<NavDestination>
                    // navigate can keep the destination, replace it, or return null; on null this
                    // entry maps to null.
                    val newDestination = navigator.navigate(destination, backStackEntry.arguments, extra as NavOptions?, null)
                    if (newDestination != null) {
                        // An unchanged destination reuses the existing entry. A different one gets
                        // a new entry whose arguments merge the new destination's defaults into
                        // the original arguments.
                        if (newDestination == destination) {
                            result = backStackEntry
                        } else {
                            val navigatorState = navigator.navigatorState()
                            val args = newDestination.addInDefaultArgs(backStackEntry.arguments)
                            result = navigatorState.createBackStackEntry(newDestination, args)
                        }
                    }
                }
                result
            }
            3 -> invoke(p1 as DisposableEffectScope)
            4 -> {
                val ctx = p1 as Context
                // Reuse a pooled WebView when one is available
                var webView = WebViewPool.pool.poll() as WebView?
                if (webView != null) {
                    val viewCtx = webView.context
                    // If the pooled view's context is a MutableContextWrapper, rebasing it makes
                    // the view use the current context; any other context is left as it was.
                    if (viewCtx is MutableContextWrapper) {
                        viewCtx.setBaseContext(ctx)
                    }
                } else {
                    webView = WebView(ctx)

                    // This settings block runs only for newly built views; pooled views keep the
                    // settings they already carry.
                    val ws = webView.getSettings()
                    ws.setJavaScriptEnabled(true)
                    ws.setDomStorageEnabled(true)
                    ws.setDatabaseEnabled(true)
                    ws.setCacheMode(WebSettings.LOAD_DEFAULT)
                    ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
                    ws.setRenderPriority(WebSettings.RenderPriority.HIGH)
                    ws.setSupportZoom(true)
                    ws.setBuiltInZoomControls(true)
                    ws.setDisplayZoomControls(false)
                    ws.setUseWideViewPort(true)
                    ws.setLoadWithOverviewMode(true)
                    ws.setAllowFileAccess(false)
                    ws.setAllowContentAccess(false)
                    ws.setMediaPlaybackRequiresUserGesture(false)

                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                }
                val state = target as BrowserState
                val pageUrl = source as String
                val currentActivity = extra as Activity
                webView.setLayoutParams(
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                // Applies to pooled and new views alike and overrides the LOAD_DEFAULT set above,
                // so cached pages are used before the network.
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
                webView.getSettings().setUserAgentString(
                    "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ") " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) " +
                        "Chrome/120.0.0.0 Mobile Safari/537.36"
                )
                webView.setWebViewClient(BrowserWebViewClient(state))
                webView.setWebChromeClient(BrowserChromeClient(state, currentActivity))
                // Stored before loadUrl, so the view is reachable through the state as soon as
                // loading begins.
                state.webView = webView
                webView.loadUrl(pageUrl)
                webView
            }
            5 -> {
                val mode = p1 as String
                val scope = target as CoroutineScope
                val prefs = source as PrefsStore
                val errorShown = extra as MutableState<Boolean>
                // The mode is stored asynchronously; the error flag is cleared at once without
                // waiting for it.
                scope.launch { prefs.context.dataStore.edit { it[PrefsStore.proxyModeKey] = mode } }
                errorShown.value = false
                Unit
            }
            else -> {
                val banner = p1 as Banner

                // A banner without a link does nothing.
                val url = banner.linkUrl
                if (url != null) {
                    val navController = target as NavController
                    val vpnState = source as State<*>
                    val disconnectDialog = extra as MutableState<Boolean>

                    if (vpnState.value as VpnState == VpnState.CONNECTED) {
                        // The link is URL-encoded so its slashes and query stay inside the one
                        // browser route segment. When the VPN is not connected, the disconnect
                        // dialog is shown instead.
                        navController.navigate("browser/" + URLEncoder.encode(url, "UTF-8"))
                    } else {
                        disconnectDialog.value = true
                    }
                }
                Unit
            }
        }
    }
}
