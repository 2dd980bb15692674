/*
 * Shows a web page inside the app, with a toolbar above it and a loading cover on top of it. One
 * remembered BrowserState is shared by the toolbar, the back handler, the WebView factory, the
 * loading cover and the disposal step. The URL is decoded once for each encodedUrl value. When the
 * state reports fullscreen, the toolbar and the loading cover are hidden.
 */
package app.browser

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.navigation.compose.DisposeEffect
import app.navigation.ActionCallback
import androidx.navigation.NavController
import app.ui.ScreenActionLambda
import app.ui2.UiActionLambda
import util.ClipModifiers
import java.net.URLDecoder

/**
 * Sets the toolbar on a surface at 2dp tonal elevation. The content comes from
 * BrowserToolbarLambda, which is built from the parameters and invoked straight away.
 */
@Composable
fun BrowserToolbar(canGoBack: Boolean, canGoForward: Boolean, isLoading: Boolean, progress: Int, onBack: Function0<Unit>, onForward: Function0<Unit>, onRefresh: Function0<Unit>, onClose: Function0<Unit>) {
    Surface(
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 2.dp
    ) {
        BrowserToolbarLambda(isLoading, progress, onBack, onForward, canGoForward, onRefresh, onClose)()
    }
}

@Composable
fun InAppBrowserScreen(encodedUrl: String, navController: NavController) {
    val context = LocalContext.current
    val activity = context as? Activity
    // Keyed on encodedUrl, so decoding runs again only when that value changes. For example,
    // "a%2Fb+c" becomes "a/b c". A malformed escape makes decode throw, and the raw string is used
    // instead.
    val decodedUrl = remember(encodedUrl) {
        try {
            URLDecoder.decode(encodedUrl, "UTF-8")
        } catch (e: Exception) {
            encodedUrl
        }
    }
    // Has no key, so the same instance lasts through every recomposition of this screen.
    val browserState: BrowserState = remember { BrowserState() }
    val isFullscreen = browserState.isFullscreen()
    // Enabled only in fullscreen or when there is history to go back to. Otherwise, system back
    // goes to other handlers.
    BackHandler(
        isFullscreen || browserState.canGoBack.value
    ) { UiActionLambda(5, browserState, activity)() }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top
        ) {
            if (!isFullscreen) {
                BrowserToolbar(
                    browserState.canGoBack.value,
                    browserState.canGoForward.value,
                    browserState.isLoading.value,
                    browserState.progress.value,
                    { UiActionLambda(6, browserState, navController)() },
                    WebNavigationAction(browserState, 0),
                    WebNavigationAction(browserState, 1),
                    ActionCallback(navController, 1)
                )
            }
            // weight(1.0f) gives the web area all the height left below the toolbar, or the full
            // height when the toolbar is hidden.
            Box(
                modifier = Modifier.fillMaxSize().weight(1.0f)
            ) {
                // The factory runs once to create the view. Its result is cast to WebView, and
                // that cast throws if something else is returned. The update lambda runs on
                // recomposition.
                AndroidView(
                    factory = { ScreenActionLambda(browserState, decodedUrl, activity, 4)(it) as WebView },
                    modifier = Modifier.fillMaxSize(),
                    update = WebViewUpdateLambda
                )
            }
        }
        // Cover the page until loading has made some visible progress
        if (browserState.isLoading.value && browserState.progress.value < 10 && !browserState.isFullscreen()) {
            // Drawn after the Column inside the Box, so it sits on top. Its opaque surface
            // background hides the page. At progress 5 it shows, and at 10 or more it is removed.
            Box(
                modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator()
                    ClipModifiers.spacer(16, Modifier)
                    Text(
                        text = "\u6b63\u5728\u52a0\u8f7d...",
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                    )
                }
            }
        }
    }
    // Because the key is Unit, this runs once on entry. The DisposeEffect result runs when the
    // screen leaves composition.
    DisposableEffect(Unit) { DisposeEffect(3, browserState, activity) }
}
