/*
 * Drives the browser route of AppNavGraph inside a small NavHost and checks, through Robolectric's
 * WebView shadow, which URL is loaded and which navigation calls the toolbar makes. openBrowser
 * builds a host whose start route "first" shows a marker text, then navigates to "browser/" plus
 * the URL-encoded address. The shadow loads nothing, so the tests find the WebView by walking the
 * activity's view tree and deliver its client callbacks by hand. Leaving the browser is proven by
 * the marker text showing again.
 */
package app.browser

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.navigation.AppNavGraph
import java.net.URLEncoder
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.TestApp

/** The in-app browser on a page the stand-in server answers on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class BrowserScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private lateinit var nav: NavHostController
    /**
     * Read on each use, so it follows whatever server TestApp holds at that moment; the !! fails
     * the test if no server was started.
     */
    private val page get() = TestApp.server!!.baseUrl + "health"

    private fun openBrowser(url: String) {
        rule.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "first") {
                composable("first") { Text("start page") }
                // AppNavGraph(nav) returns a builder extension that is applied to this
                // NavGraphBuilder, adding the app's routes beside "first".
                AppNavGraph(nav)(this)
            }
        }
        // The URL is form-encoded so its slashes, ? and % fit in one route segment; for example
        // "a+b%20c" becomes "a%2Bb%2520c", and urlWithPlusAndEscapeLoadsUnchanged checks that the
        // screen decodes it back exactly.
        rule.runOnUiThread { nav.navigate("browser/" + URLEncoder.encode(url, "UTF-8")) }
        rule.waitForIdle()
    }

    /**
     * Each poll advances the paused main looper by 50 ms before checking, so posted or delayed
     * main-thread work can run; it gives up after 10 s.
     */
    private fun waitFor(cond: () -> Boolean) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); cond()
    }

    /**
     * Depth-first search: returns the view itself if it is a WebView, otherwise the first WebView
     * found among a group's children in child order, or null.
     */
    private fun find(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    /**
     * The !! makes the test fail at once if the screen has not attached a WebView.
     */
    private fun webView() = find(rule.activity.window.decorView)!!

    @Test
    fun opensUrlAndToolbarGoesBackForwardRefreshesAndCloses() {
        openBrowser(page)
        val web = webView()
        val shadow = shadowOf(web)
        assertEquals(page, shadow.lastLoadedUrl)
        // A link leads to a second page; the shadow engine keeps the history it is told of, and
        // its callbacks are given as a real engine would give them.
        val client = shadow.webViewClient
        // The shadow's back-forward list holds only what is pushed to it, so both pages are pushed
        // around the load to give the screen a back entry.
        shadow.pushEntryToHistory(page)
        rule.runOnUiThread { web.loadUrl("$page?next") }
        shadow.pushEntryToHistory("$page?next")
        // The shadow does not load pages, so the finished callback a real engine would send is
        // delivered by hand on the UI thread.
        rule.runOnUiThread { client.onPageFinished(web, "$page?next") }
        rule.waitForIdle()

        // A pooled web view may come with counts from earlier pages, so only the change is checked.
        val (back, forward, reload) = Triple(shadow.goBackInvocations, shadow.goForwardInvocations, shadow.reloadInvocations)
        rule.onNodeWithContentDescription("返回").performClick()
        assertEquals(back + 1, shadow.goBackInvocations)
        // Reports the return to the first page, as a real engine would after goBack, before the
        // forward button is pressed.
        rule.runOnUiThread { client.doUpdateVisitedHistory(web, page, false) }
        rule.waitForIdle()
        rule.onNodeWithContentDescription("前进").performClick()
        assertEquals(forward + 1, shadow.goForwardInvocations)
        rule.onNodeWithContentDescription("刷新").performClick()
        assertEquals(reload + 1, shadow.reloadInvocations)

        rule.onNodeWithContentDescription("关闭").performClick()
        // Closing must pop the browser route; success is the start route's text being in the tree
        // again.
        waitFor { rule.onAllNodesWithText("start page").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun urlWithPlusAndEscapeLoadsUnchanged() {
        openBrowser("$page?q=a+b%20c")
        assertEquals("$page?q=a+b%20c", shadowOf(webView()).lastLoadedUrl)
    }

    @Test
    fun backWithoutHistoryLeavesTheBrowser() {
        openBrowser(page)
        val shadow = shadowOf(webView())
        rule.runOnUiThread { shadow.webViewClient.onPageFinished(webView(), page) }
        rule.waitForIdle()
        // The count is taken after the only page has finished; the assertion below expects it
        // unchanged, so with a single page back leaves the screen without calling goBack.
        val back = shadow.goBackInvocations
        rule.onNodeWithContentDescription("返回").performClick()
        waitFor { rule.onAllNodesWithText("start page").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(back, shadow.goBackInvocations)
    }
}
