/*
 * Tests the invite screen with the InviteViewModel that koinViewModel supplies against the
 * StubServer. Before each test, open registers the device and adds one invite record tied to the
 * new account. It then composes the screen, keeps the view model in vm and waits until the main
 * invite button is shown. The tests check the loaded figures and then follow each sharing path:
 * clipboard plus chooser, the QR code decoded with ZXing, saving and sharing the poster, and the
 * rules dialog.
 */
package ui.invite

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.rememberNavController
import app.auth.AuthRepository
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.compose.koinViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.InviteRecord
import testing.TestApp
import java.util.concurrent.TimeUnit

/** Invite screen with the real InviteViewModel from Koin against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class InviteScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val server get() = TestApp.server!!

    /**
     * Assigned inside setContent, so it is only set once the first composition has run in open.
     */
    private lateinit var vm: InviteViewModel
    /**
     * Throws if the invite info has not loaded; the tests rely on it being present after open.
     */
    private val link get() = vm.uiState.value.inviteInfo!!.inviteLink

    @Before
    fun open() {
        runBlocking { GlobalContext.get().get<AuthRepository>().registerDevice().getOrThrow() }
        val me = server.accounts.values.single()
        // One invite record tied to this account's id; its 3 days is the figure the loaded totals
        // and records are checked against.
        server.invites += InviteRecord(1, me.id, 99, "friend", 3, "days", "granted", "2026-01-01T00:00:00Z", "2026-01-01T00:00:00Z")
        compose.setContent {
            vm = koinViewModel()
            InviteScreen(rememberNavController(), vm)
        }
        // Waiting for the button to appear puts every test after the first load of the screen.
        waitText("一键邀请好友领取会员")
    }

    private fun waitText(text: String) = compose.waitUntil(15_000) {
        // Each poll moves the main looper 100 ms ahead, so the view model's posted work runs.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun nextChooser(): Intent {
        // nextStartedActivity removes and returns the oldest started intent, so each call checks
        // the next one launched.
        val started = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        // getParcelableExtra(String) is deprecated from API 33 in favour of the typed overload;
        // the chooser wraps the real intent in EXTRA_INTENT.
        @Suppress("DEPRECATION")
        return started.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun infoAndRecordsLoad() {
        val info = vm.uiState.value.inviteInfo!!
        // The link is built on the invite code, so it must end with that code.
        assertTrue(info.inviteLink.startsWith("https://example.com/i/") && info.inviteLink.endsWith(info.inviteCode))
        assertEquals(3, info.inviterRewardDays)
        assertEquals(1, vm.uiState.value.records.size)
        // 已邀请 1 人，已获得 3 天
        assertEquals(1, compose.onAllNodesWithText("1").fetchSemanticsNodes().size)
        // Matches the first half of the reward line, whose text ends in a space before the day
        // count.
        compose.onNodeWithText("邀请好友下载双方都能获得 ").assertExists()
    }

    @Test
    fun inviteButtonCopiesTheLinkAndShares() {
        // The button may sit below the visible area, so it is scrolled into view before the click.
        compose.onNodeWithText("一键邀请好友领取会员").performScrollTo().performClick()
        val clipboard = compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text.toString())
        val send = nextChooser()
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(link))
    }

    @Test
    fun qrCodeEncodesTheInviteLink() {
        compose.onNodeWithText("面对面扫码").performScrollTo().performClick()
        compose.onNodeWithContentDescription("邀请二维码").assertExists()
        // createQrBitmap is called directly with the same link to get pixels to decode, because
        // the dialog's image is only checked by its content description.
        val bmp = createQrBitmap(600, link)!!
        // getPixels fills the array with ARGB values row by row, using a stride of 600.
        val pixels = IntArray(600 * 600).also { bmp.getPixels(it, 0, 600, 0, 0, 600, 600) }
        // RGBLuminanceSource turns ARGB into brightness and HybridBinarizer into black and white;
        // decode throws if it finds no QR code.
        val decoded = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(600, 600, pixels))))
        assertEquals(link, decoded.text)
        compose.onNodeWithText("关闭").performClick()
        compose.onNodeWithContentDescription("邀请二维码").assertDoesNotExist()
    }

    @Test
    fun posterSavesToGalleryAndShares() {
        compose.onNodeWithText("生成分享海报").performScrollTo().performClick()
        waitText("保存到相册")
        compose.onNodeWithText("保存到相册").performClick()
        // ShadowToast records toasts, so the latest text confirms that the save finished.
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("分享给好友").performClick()
        val send = nextChooser()
        // The poster is shared as a PNG attached through a content Uri in EXTRA_STREAM.
        assertEquals("image/png", send.type)
        @Suppress("DEPRECATION")
        assertNotNull(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun rulesDialogOpensAndCloses() {
        compose.onNodeWithText("活动规则").performClick()
        waitText("我知道了")
        // The rules text quotes the 3-day reward from the invite info.
        compose.onNodeWithText("你获得 3 天会员，好友获得 3 天会员", substring = true).assertExists()
        compose.onNodeWithText("我知道了").performClick()
        compose.onNodeWithText("我知道了").assertDoesNotExist()
    }
}
