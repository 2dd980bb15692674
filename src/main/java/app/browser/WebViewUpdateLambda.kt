package app.browser

import android.webkit.WebView

/**
 * As an object, one shared instance serves every caller.
 */
object WebViewUpdateLambda : (WebView) -> Unit {
    override fun invoke(
        webView: WebView,
    ) {
        // Nothing is applied to the WebView here.
    }
}
