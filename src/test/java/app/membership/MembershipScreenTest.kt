/*
 * Checks the membership purchase flow: MembershipUi with its callbacks captured by the test, and
 * the USDT payment page reached through AppNavGraph. setContent reads the usdtOrder state, so once
 * the USDT callback stores an order the content recomposes into a NavHost that navigates to that
 * order's route. Orders, payment status and the member check all go through TestApp's server,
 * which the tests mark paid or stop to steer the outcome.
 */
package app.membership

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.auth.AuthRepository
import app.navigation.AppNavGraph
import com.galberen.vpn.data.api.ApiService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import testing.TestApp
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MembershipScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val server get() = TestApp.server!!
    /**
     * Set by MembershipUi's second callback; plansShowAsCardsAndPayOrderIsCreated waits for it to
     * become non-null.
     */
    private var payUrl: String? = null
    /**
     * Compose state, so assigning it from the callback recomposes the content into the payment
     * host.
     */
    private val usdtOrder = mutableStateOf<UsdtOrderInfo?>(null)

    @Before
    fun open() {
        runBlocking { GlobalContext.get().get<AuthRepository>().registerDevice() }
        compose.setContent {
            val order = usdtOrder.value
            if (order == null) MembershipUi({}, { url, _ -> payUrl = url }, { usdtOrder.value = it })
            else {
                // The USDT page opens through the app's own route, as MembershipScreen opens it.
                val nav = rememberNavController()
                NavHost(nav, startDestination = "first") { composable("first") {}; AppNavGraph(nav)(this) }
                // Keyed on the order, so the navigation runs once per order after the host is
                // composed.
                LaunchedEffect(order) { nav.navigate(order.toUsdtPaymentRoute()) }
            }
        }
        waitText("VIP Yearly")
    }

    /**
     * A nonzero advance also moves Compose's test clock on every poll, for work timed on that
     * clock; the USDT test passes 1,000 ms so the payment page's periodic checks come due.
     */
    private fun waitText(text: String, advance: Long = 0) = compose.waitUntil(30_000) {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        if (advance > 0) compose.mainClock.advanceTimeBy(advance)
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun choose(plan: String, method: String) {
        compose.onNodeWithText(plan).performClick()
        // performScrollTo first, since the method option may lie below the visible area and a
        // click needs a displayed node.
        compose.onNodeWithText(method).performScrollTo().performClick()
    }

    private fun buy() = compose.onNodeWithText("立即开通").performScrollTo().performClick()

    @Test
    fun plansShowAsCardsAndPayOrderIsCreated() {
        compose.onNodeWithText("VIP Monthly").assertExists()
        compose.onNodeWithText("¥68.0").assertExists()
        choose("VIP Monthly", "支付宝")
        buy()
        compose.waitUntil(30_000) { ShadowLooper.idleMainLooper(); payUrl != null }
        val order = server.orders.values.single()
        // The created order must carry the plan picked above, id 1.
        assertEquals(1, order.plan.get("id").asInt)
        // The pay URL must end with the order number the server assigned, tying the opened page to
        // this order.
        assertTrue(payUrl!!.endsWith(order.orderNo))
    }

    @Test
    fun usdtOrderShowsPaymentAndSucceedsOnlyWhenMarkedPaid() {
        choose("VIP Yearly", "USDT")
        compose.onNodeWithText("USDT-BEP20").performScrollTo().performClick()
        buy()
        compose.waitUntil(30_000) { ShadowLooper.idleMainLooper(); usdtOrder.value != null }
        val order = usdtOrder.value!!
        // Choosing USDT-BEP20 must yield chain code "BEP20" in the order passed to the callback.
        assertEquals("BEP20", order.chainCode)
        assertEquals("VIP Yearly", order.planName)

        waitText("BNB Smart Chain 链")
        compose.onNodeWithText("TEST-BEP20-ADDRESS").assertExists()
        compose.onNodeWithText("33.06 USDT").assertExists()
        // The order number shows and 复制地址 puts the pay address on the clipboard.
        compose.onNodeWithText(order.orderNo).performScrollTo().assertIsDisplayed()
        compose.onNodeWithText("复制地址").performScrollTo().assertIsDisplayed().performClick()
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!
        assertEquals("TEST-BEP20-ADDRESS", clipboard.primaryClip!!.getItemAt(0).text)
        // A remaining time starting with 29: shows the countdown is running below 30 minutes.
        waitText("剩余时间：29:")
        // 轮询：替身服务器回答未支付
        waitText("pending", advance = 1_000)
        compose.onNodeWithText("支付成功").assertDoesNotExist()
        // isMember asks the server's status endpoint directly, so the check does not depend on the
        // screen.
        assertFalse(isMember())

        // markOrderPaid returns true here because the server holds the order; the next check on
        // the page should then report success.
        assertTrue(server.markOrderPaid(order.orderNo))
        waitText("支付成功", advance = 1_000)
        assertTrue(isMember())
    }

    @Test
    fun failedOrderShowsErrorMessage() {
        server.stop()
        choose("VIP Monthly", "USDT")
        buy()
        waitText("创建订单失败")
        // No order may be stored when creation failed.
        assertTrue(server.orders.isEmpty())
    }

    private fun isMember() = runBlocking {
        GlobalContext.get().get<ApiService>().getUserStatus().body()!!.data!!.isVip
    }
}
