/*
 * Checks settingsScreen against the PrefsStore and DataStore from Koin, ReportQueue and the
 * StubServer. Switch changes and the chosen proxy mode must reach storage. A report must reach the
 * server, the security and stability dialogs must list their items, and the about section must
 * show a version. show composes the screen under the visible flag, so a test can remove it and add
 * it again to see values loaded from storage. Some checks call VpnManager, ReportQueue or
 * UpdateRepository directly to see how stored settings or the server's answers are used.
 */
package ui.settings

import android.app.Application
import android.provider.Settings
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasParent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onFirst
import androidx.test.core.app.ApplicationProvider
import app.auth.AuthRepository
import app.core.ReportQueue
import app.data.app.UpdateRepository
import com.galberen.vpn.data.api.ApiService
import app.prefs.PrefsStore
import app.prefs.dataStore
import com.galberen.vpn.data.model.Server
import com.google.gson.Gson
import com.galberen.vpn.vpn.VpnManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.TestApp

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val prefs get() = GlobalContext.get().get<PrefsStore>()

    /**
     * Turning this off and on removes the screen and composes it anew within the same rule.
     */
    private val visible = mutableStateOf(true)

    private fun show() = compose.setContent { if (visible.value) settingsScreen(onBack = {}) }

    /**
     * Scrolls the single scrollable container until a node with the text is reached, since rows
     * far down may not be composed until then.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    private fun waitText(text: String) = compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The switch is the toggleable node whose direct parent carries the row's title.
     */
    private fun switchOf(title: String) = compose.onNode(isToggleable() and hasParent(hasText(title)))

    private fun waitSwitch(title: String, on: Boolean) = compose.waitUntil(30_000) {
        // assertIsOn or assertIsOff throws while the switch is missing or in the other state, so
        // runCatching turns the check into a poll.
        runCatching { if (on) switchOf(title).assertIsOn() else switchOf(title).assertIsOff() }.isSuccess
    }

    @Test
    fun switchesSaveToDataStoreAndShowSavedValue() {
        show()
        // Auto-reconnect starts on and auto-connect starts off, so each click below flips a known
        // value.
        waitSwitch("自动重连", true)
        switchOf("自动连接").assertIsOff().performClick()
        switchOf("自动重连").performClick()
        // The DataStore write happens after the click, so both keys are polled until they hold the
        // new values.
        compose.waitUntil(30_000) { runBlocking { app.dataStore.data.first()[PrefsStore.autoConnectKey] } == true }
        compose.waitUntil(30_000) { runBlocking { app.dataStore.data.first()[PrefsStore.autoReconnectKey] } == false }
        // 重新打开页面：开关显示保存的值
        visible.value = false
        // The empty composition must settle before the screen is shown again, so the switches are
        // read back from storage.
        compose.waitForIdle()
        visible.value = true
        waitSwitch("自动连接", true)
        waitSwitch("自动重连", false)
    }

    @Test
    fun proxyModePickedIsSavedAndUsedByNextVpnConfig() {
        show()
        compose.onNodeWithText("代理模式").performClick()
        compose.onNodeWithText("所有流量都走代理").performClick()
        // The choice is saved as "global" and the row then shows its label.
        compose.waitUntil(30_000) { runBlocking { prefs.proxyFlow.first() } == "global" }
        compose.onAllNodesWithText("全局代理").onFirst().assertExists()

        // The first server entry on the StubServer, parsed into the app's Server type with Gson.
        val server = Gson().fromJson(TestApp.server!!.servers.first(), Server::class.java)
        // A VpnManager built here reads the proxy mode from the same PrefsStore and starts the VPN
        // service with the config as an extra.
        VpnManager(app, prefs).connect(server)
        val config = shadowOf(app).nextStartedService.getStringExtra("server_config")!!
        // In global mode the config leaves out the geosite-cn rule.
        assertFalse(config.contains("geosite-cn"))
    }

    @Test
    fun reportIssueRefusesEmptyTextAndSendsThroughReportQueue() {
        show()
        scrollTo("报告问题")
        compose.onNodeWithText("报告问题").performClick()
        // Submit stays disabled until a category is chosen and a description is written.
        compose.onNodeWithText("提交").assertIsNotEnabled()
        compose.onNodeWithText("速度慢").performClick()
        compose.onNodeWithText("请描述您遇到的问题").performTextInput("晚上很卡")
        compose.onNodeWithText("提交").performClick()
        // The thank-you message appears right after submit, before any network exchange.
        compose.onNodeWithText("感谢反馈，我们会尽快处理！").assertExists()

        // Registers only after submitting; flushPending runs on every poll, so the queued report
        // is resent until the server holds one with its type, text and category.
        runBlocking { GlobalContext.get().get<AuthRepository>().registerDevice() }
        compose.waitUntil(30_000) {
            runBlocking { ReportQueue.instance!!.flushPending() }
            TestApp.server!!.reports.any { it.contains("feedback") && it.contains("晚上很卡") && it.contains("速度慢") }
        }
    }

    @Test
    fun securityCheckShowsEachItem() {
        show()
        scrollTo("安全检测")
        compose.onNodeWithText("安全检测").performClick()
        compose.onNodeWithText("安全检测结果").assertExists()
        for (item in listOf("代理/抓包检测", "用户证书检测", "调试器检测", "Root 检测", "模拟器检测", "Hook 框架检测")) {
            compose.onNodeWithText(item).assertExists()
        }
        // Among the results, the root check reports that the device is not rooted.
        compose.onNodeWithText("设备未 Root").assertExists()
        compose.onAllNodesWithText("未检测到代理").onFirst().assertExists()
    }

    @Test
    fun stabilityGuideListsItemsAndOpensGuides() {
        show()
        scrollTo("后台稳定性")
        compose.onNodeWithText("后台稳定性").performClick()
        // 打开指南即记为已读（红点消失）
        compose.waitUntil(30_000) { runBlocking { app.dataStore.data.first()[PrefsStore.stabilityGuideReadKey] } == true }
        // Every title in stabilityGuideItems must be shown.
        for (item in stabilityGuideItems) compose.onNodeWithText(item.title).assertExists()
        compose.onNodeWithText("HyperX 部署指南").performClick()
        // Each guide opens its system settings page; nextStartedActivity returns the intents in
        // the order they were started.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(app).nextStartedActivity.action)
        compose.onNodeWithText("异常处理指南").performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
        compose.onNodeWithText("知道了").performClick()
        // Closing the dialog removes its items.
        compose.onNodeWithText("HyperX 部署指南").assertDoesNotExist()
    }

    @Test
    fun aboutShowsVersionAndUpdateCheckAsksServer() {
        show()
        scrollTo("版本信息")
        compose.onNodeWithText("v1.0.0").assertExists()
        // UpdateRepository is built directly with the ApiService from Koin; the update check asks
        // the server, and the expected latest version is 1.2.0.
        val info = runBlocking { UpdateRepository(app, GlobalContext.get().get<ApiService>()).checkForUpdate() }
        assertEquals("1.2.0", info!!.latestVersion)
    }
}
