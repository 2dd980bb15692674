/*
 * Drives the sites screens through Compose under Robolectric, using the SitesViewModel from Koin
 * and the server object that TestApp holds. Each test mounts one NavHost through show. Its detail,
 * browser, servers and membership routes are plain Text nodes that echo their argument, so a
 * navigation can be checked by reading a line of text. Every wait goes through waitFor, which
 * advances the paused main looper on each poll. CacheManager is cleared before each test, and the
 * home view model's startup work is waited out after each one.
 */
package app.ui.sites

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToIndex
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.galberen.vpn.data.cache.CacheManager
import com.galberen.vpn.data.model.Banner
import com.galberen.vpn.data.model.VpnState
import java.net.URLDecoder
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.TestApp
import ui.home.HomeViewModel

/** Sites screens with the real SitesViewModel from Koin against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SitesScreenTest {
    /**
     * Hosts a bare ComponentActivity. show sets its content, and the Compose rule allows
     * setContent only once per test, so each test calls show at most once.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * The non-null assertion throws if TestApp has no server running.
     */
    private val server get() = TestApp.server!!
    /**
     * Resolves T from the global Koin container. The type comes from the declaration being
     * assigned, as in val home: HomeViewModel = koin().
     */
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()
    /**
     * Assigned inside show's composition, so it can only be used after show has run.
     */
    private lateinit var nav: NavHostController

    /**
     * Without this, categories, banners or sites cached by an earlier test could appear before any
     * request is made.
     */
    @Before
    fun clearCache() = CacheManager.clear()

    /**
     * HomeViewModel (for the VPN state) registers the device and stores the token from the main
     * thread; that write is let finish, or a DataStore edit left open would block the next test.
     */
    @After
    fun letHomeStartFinish() {
        val home: HomeViewModel = koin()
        // Waits until the server has recorded an account and the home state has stopped loading,
        // within waitFor's 10 s limit.
        waitFor { server.accounts.isNotEmpty() && !home.uiState.value.isLoading }
        // Two more seconds of main-looper time let work posted after that state change finish,
        // such as the token write.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    /**
     * Both sites routes share vm. start chooses the first route: "sites" by default, or
     * "category", which opens CategorySitesScreen for id 2.
     */
    private fun show(vm: SitesViewModel = koin(), start: String = "sites") = rule.setContent {
        nav = rememberNavController()
        NavHost(nav, startDestination = start) {
            composable("sites") { SitesScreen(nav, vm) }
            composable("category") { CategorySitesScreen(2, nav, vm) }
            // Echoes the id argument, so a tap on a native site shows text such as "detail 2".
            composable("site_detail/{id}") { Text("detail ${it.arguments?.getString("id")}") }
            composable("browser/{url}") { Text("browser ${URLDecoder.decode(it.arguments?.getString("url"), "UTF-8")}") }
            composable("servers") { Text("server list") }
            composable("membership") { Text("membership page") }
        }
    }

    /**
     * Polls cond until it holds. After 10 000 ms waitUntil throws. Before each check it runs 50 ms
     * of main-looper time, so posted and delayed main-thread work can move forward.
     */
    private fun waitFor(cond: () -> Boolean) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); cond()
    }

    /**
     * Holds once at least one node carries exactly this text. Unlike onNodeWithText, this check
     * does not fail on zero or several matches.
     */
    private fun waitForText(text: String) = waitFor {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** The tabs are wider than the screen with only two categories, so the row is scrolled to the second. */
    private fun scrollToSecondTab() {
        // The tab row is matched as the node that supports scrolling to an index and has a
        // descendant whose text is exactly "Search". Exact matching keeps a site named "Example
        // Search" from counting.
        rule.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("Search"))).performScrollToIndex(1)
        waitForText("Video")
    }

    @Test
    fun categoriesAndBannersLoadCachedAndLaterOpenShowsCacheFirst() {
        show()
        waitForText("Search")
        scrollToSecondTab()
        rule.onNodeWithContentDescription("Go VIP").assertExists()
        // Showing the screen cached both banners from the server under the "banners" key.
        assertEquals(2, CacheManager.get<List<Banner>>("banners")?.size)

        // The server changes; a new view model shows the cached list at once, before any request.
        server.categories[0].addProperty("name", "Renamed")
        // The new view model is read right after it is built, before any request could finish.
        // Matching values here must therefore come from CacheManager.
        val later = SitesViewModel(koin())
        assertEquals("Search", later.state.value.categories[0].name)
        assertEquals(listOf("Go VIP", "Invite friends"), later.state.value.banners.map { it.title })
    }

    @Test
    fun choosingCategoryLoadsItsSites() {
        show()
        waitForText("Example Search")
        // At first only the first category's sites are listed.
        rule.onNodeWithText("Example Video").assertDoesNotExist()
        scrollToSecondTab()
        rule.onNodeWithText("Video").performClick()
        waitForText("Example Video")
        // Selecting Video replaces the list rather than adding to it.
        rule.onNodeWithText("Example Search").assertDoesNotExist()
    }

    @Test
    fun categoryScreenLoadsSitesAndTitle() {
        // The same instance goes to show and to the assertion, so the assertion reads the state
        // the screen drove.
        val vm: SitesViewModel = koin()
        show(vm, start = "category")
        waitForText("Example Video")
        assertEquals("Video", vm.state.value.selectedCategory?.name)
    }

    @Test
    fun categoryTheServerRefusesShowsErrorAndRetry() {
        // Makes the server treat the second category as inactive. The category route then waits
        // for the text the screen shows when the request fails.
        server.categories[1].addProperty("is_active", false)
        show(start = "category")
        waitForText("重试")
    }

    @Test
    fun lateAnswerForAnEarlierCategoryKeepsTheShownSites() {
        val vm: SitesViewModel = koin()
        show(vm, start = "category")
        waitForText("Example Video")
        // Category 1 is asked for, then category 2 again from memory before 1's answer arrives.
        rule.runOnUiThread { vm.loadCategorySites(1); vm.loadCategorySites(2) }
        // Waits until category 1's answer is stored in the map, so the late response has certainly
        // arrived.
        waitFor { vm.state.value.categorySitesMap.containsKey(1) }
        // Category 2's sites must still be the ones shown even after 1's answer was stored.
        waitForText("Example Video")
        rule.onNodeWithText("Example Search").assertDoesNotExist()
    }

    @Test
    fun nativeSitesOpenAppPages() {
        // The first site gets the name the tap below looks for. The second is flagged native, so
        // its tap leads to site_detail with id 2 instead of the browser.
        server.sites[0].addProperty("name", "成为会员")
        server.sites[1].addProperty("is_native", true)
        show()
        waitForText("成为会员")
        rule.onNodeWithText("成为会员").performClick()
        waitForText("membership page")
        // Goes back to the sites list on the UI thread, where the nav controller is driven.
        rule.runOnUiThread { nav.popBackStack() }
        waitForText("Example Wiki")
        rule.onNodeWithText("Example Wiki").performClick()
        waitForText("detail 2")
    }

    @Test
    fun webSiteIsRecordedAndOpensInBrowserOnlyWhileConnected() {
        show()
        waitForText("Example Wiki")
        // Not connected: the dialog shows, nothing is recorded or opened.
        rule.onNodeWithText("Example Wiki").performClick()
        waitForText("该网站需要会员才能访问")
        rule.onNodeWithText("取消").performClick()
        assertEquals(0, server.sites[1].get("click_count").asInt)

        // Sets the VPN manager that HomeViewModel holds to connected, and the same tap then opens
        // the browser route.
        koin<HomeViewModel>().vpnManager.updateState(VpnState.CONNECTED)
        rule.onNodeWithText("Example Wiki").performClick()
        waitForText("browser https://wiki.example.org")
        // The click is recorded asynchronously, so the counter is polled rather than read once.
        waitFor { server.sites[1].get("click_count").asInt == 1 }
    }
}
