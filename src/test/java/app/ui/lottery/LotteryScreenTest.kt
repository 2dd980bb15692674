/*
 * Tests LotteryScreen with the LotteryViewModel from Koin against TestApp's server, whose seed is
 * rewritten before the class runs so its one prize is the seed's type 5 prize at probability 100.
 * login clears the cache and registers the device before each test; show then composes the screen
 * in a NavHost and waits for the lottery info. Tests set account fields on the server to shape the
 * chances and read back draws, statuses and bonus days, so a draw, claiming or giving up a prize,
 * and the share chooser are each checked both on screen and on the server.
 */
package app.ui.lottery

import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.auth.AuthRepository
import com.galberen.vpn.data.cache.CacheManager
import com.galberen.vpn.data.model.LotteryPrize
import com.galberen.vpn.data.model.LotteryResult
import com.google.gson.JsonParser
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.TestApp

/** Lottery screen with the real LotteryViewModel from Koin; the stand-in server only has the invite bonus prize. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LotteryScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val server get() = TestApp.server!!
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()
    /**
     * single() relies on login having created exactly one account.
     */
    private val account get() = server.accounts.values.single()

    @Before
    fun login() {
        CacheManager.clear()
        runBlocking { koin<AuthRepository>().registerDevice() }
    }

    private fun show(): LotteryViewModel {
        // Resolved before setContent so the test keeps the same instance the screen uses.
        val vm: LotteryViewModel = koin()
        rule.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = "lottery") {
                composable("lottery") { LotteryScreen(nav, vm) }
                composable("membership") { Text("membership page") }
            }
        }
        // Returns only after the info has loaded, so callers can read lotteryInfo with !!.
        waitFor { vm.uiState.value.lotteryInfo != null }
        return vm
    }

    private fun waitFor(cond: () -> Boolean) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); cond()
    }

    private fun waitForText(text: String) = waitFor { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun draw() {
        waitForText("试试运气")
        rule.onNodeWithText("试试运气").performClick()
        // The prize name shows once the draw result has come back.
        waitForText("Invite bonus")
    }

    @Test
    fun infoLoadsAndDrawLowersChancesAndShowsPrize() {
        val vm = show()
        assertEquals(listOf("Invite bonus"), vm.uiState.value.lotteryInfo!!.prizes.map { it.name })
        // One chance before the draw and none after: a draw spends exactly one.
        assertEquals(1, account.chances)
        draw()
        rule.onNodeWithText("立即分享给好友").assertExists()
        assertEquals(0, account.chances)
        assertEquals(1, server.draws.size)
    }

    @Test
    fun noChanceShowsMessageAndDrawsNothing() {
        account.chances = 0
        // One hour ahead, so the server's info reports that drawing is not allowed yet.
        account.nextDrawAt = System.currentTimeMillis() + 3_600_000L
        val vm = show()
        assertEquals(false, vm.uiState.value.lotteryInfo!!.canDraw)
        // Runs the screen's draw action with the view model directly instead of through the
        // button, so the refusal is checked on the action itself.
        LotteryActionLambda(vm, 1)()
        waitForText("请稍后再试")
        assertEquals(0, server.draws.size)
    }

    @Test
    fun prizeIsActivatedAndBonusGivenUpFromTheResultDialog() {
        val vm = show()
        draw()
        // Sharing the won invite bonus claims it: the server marks it used and extends membership.
        rule.onNodeWithText("立即分享给好友").performClick()
        // Waits for the claim to reach the server and for the result dialog to close.
        waitFor { server.draws.single().status == 1 && !vm.uiState.value.showResultDialog }
        assertNotNull(account.expireAt)

        // A second bonus is given up: the server drops it and the records answer no bonus.
        account.chances = 1
        vm.refreshAfterCountdown()
        waitFor { vm.uiState.value.lotteryInfo?.canDraw == true }
        draw()
        waitForText("放弃")
        rule.onNodeWithText("放弃").performClick()
        // Giving up must remove the bonus days on the server and clear the result on screen.
        waitFor { account.bonusDays == 0 && vm.uiState.value.drawResult == null }
        assertEquals(2, server.draws.last().status) // given up, not used
        rule.onNodeWithText("中奖记录").performClick()
        // Two records: the claimed draw and the one given up.
        waitFor { vm.uiState.value.records.size == 2 && vm.uiState.value.inviteBonusDays == 0 }
    }

    @Test
    fun shareSendsInviteTextThroughChooser() {
        show()
        draw()
        rule.onNodeWithText("立即分享给好友").performClick()
        // Sharing starts a chooser wrapping an ACTION_SEND Intent, whose text must contain a link.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("http"))
    }

    @Test
    fun hoursPrizeButtonNamesThePrize() {
        // A prize built positionally; the test depends only on its name reaching the button label.
        val hours = LotteryPrize(3, "2 hours VIP", 3, 2, 25, null, null, 3)
        // The dialog is composed alone with no-op callbacks, without the view model or server.
        rule.setContent { LotteryResultDialog(LotteryResult(hours, null, true), {}, {}, {}, scale = 1f) }
        rule.onNodeWithText("获得2 hours VIP").assertExists()
    }

    companion object {
        /** A seed whose only prize is the invite bonus, so every draw gives it. */
        @BeforeClass @JvmStatic
        fun onlyInviteBonus() {
            // The relative path is resolved against the JVM's working directory.
            val seed = JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject
            val prizes = seed.getAsJsonObject("lottery").getAsJsonArray("prizes")
            val bonus = prizes.map { it.asJsonObject }.single { it.get("type").asInt == 5 }
            bonus.addProperty("probability", 100)
            // Empties the array in place and adds back only the bonus, so the seed object holds
            // that one prize.
            while (prizes.size() > 0) prizes.remove(0)
            prizes.add(bonus)
            // Written to a temporary file that is deleted when the JVM exits.
            val file = File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() }
            // Points stub.seed at the new file for the tests in this class; defaultSeed clears it
            // again after they run.
            System.setProperty("stub.seed", file.path)
        }

        @AfterClass @JvmStatic
        fun defaultSeed() {
            System.clearProperty("stub.seed")
        }
    }
}
