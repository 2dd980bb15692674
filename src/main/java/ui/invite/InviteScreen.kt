/*
 * Builds an invite-a-friend screen in Jetpack Compose from invite data that a Koin-provided view
 * model exposes as state, and renders the QR code and poster images used for sharing. InviteScreen
 * collects uiState, substitutes defaults while inviteInfo is null, and flips three local flags
 * that open the rules, QR and poster dialogs. Sizes are multiplied by a factor derived from the
 * screen against a 375 by 812 dp reference, and the helper composables receive that factor so they
 * scale the same way. createQrBitmap turns a link into a square black-and-white Bitmap, shown by
 * QrCodeDialog and drawn onto the 720 by 1080 poster by PosterDialog; both image builders yield
 * null instead of throwing.
 */
package ui.invite

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.galberen.vpn.R
import app.navigation.ActionCallback
import androidx.navigation.NavController
import org.koin.androidx.compose.koinViewModel

val gradientColors = listOf(
    Color(0xFF310BE8),
    Color(0xFF0027FE),
    Color(0xFF8200FF),
    Color(0xFFD703FF)
)
/**
 * With no start or end given, the horizontal gradient spans the width of whatever element it
 * paints, so a short label and a wide border each get the full colour run.
 */
val gradientBrush = Brush.horizontalGradient(gradientColors)

@Composable
fun InviteScreen(
    navController: NavController,
    viewModel: InviteViewModel = koinViewModel()
) {
    val context = LocalContext.current
    // collectAsState recomposes the screen on every new uiState emission, and all derived values
    // below are recomputed from it.
    val uiState by viewModel.uiState.collectAsState()
    // The three flags live in remember, so they persist across recompositions but are reset
    // whenever this composable leaves and re-enters composition.
    var showRulesDialog by remember { mutableStateOf(false) }
    var showQrDialog by remember { mutableStateOf(false) }
    var showPosterDialog by remember { mutableStateOf(false) }

    val configuration = LocalConfiguration.current
    // Taking the smaller ratio keeps content within both dimensions. For a 360 by 780 dp screen:
    // 360/375 = 0.96 and 780/812 ≈ 0.9606, so scale = 0.96 and 18.scaledDp() becomes 17.28 dp.
    val scale = minOf(
        configuration.screenWidthDp.toFloat() / 375f,
        configuration.screenHeightDp.toFloat() / 812f
    )
    // Local extensions capture the current scale, so 24.scaledDp() means 24 reference dp adjusted
    // to this screen; the 1.dp border widths below bypass them and stay unscaled.
    fun Int.scaledDp(): Dp = (this * scale).dp
    fun Int.scaledSp(): TextUnit = (this * scale).sp

    val inviteInfo = uiState.inviteInfo
    // An empty link doubles as "not loaded". The QR and poster dialogs check it, so a flag set
    // while the link is empty stays true and that dialog appears as soon as a link arrives.
    val inviteCode = inviteInfo?.inviteCode ?: ""
    val inviteLink = inviteInfo?.inviteLink ?: ""
    // These defaults are only shown when loading has stopped and inviteInfo is still null; during
    // the first load the spinner below is shown instead.
    val inviterReward = inviteInfo?.inviterRewardDays ?: 3
    val inviteeReward = inviteInfo?.inviteeRewardDays ?: 3
    val totalInvites = inviteInfo?.totalInvites ?: 0
    val totalRewardDays = inviteInfo?.totalRewardDays ?: 0

    Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
        // The spinner replaces content only when nothing has loaded yet; a reload with existing
        // inviteInfo keeps the content on screen.
        if (uiState.isLoading && inviteInfo == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Color(0xFF8200FF))
            }
        } else {
            // Padding is applied after verticalScroll, so it sits inside the scrolling area and
            // scrolls with the content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 18.scaledDp())
            ) {
                Spacer(Modifier.height(24.scaledDp()))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // indication = null removes the ripple from the back icon. The click handler
                    // is an ActionCallback object passed directly as onClick.
                    Image(
                        painter = painterResource(R.drawable.ic_back_gradient),
                        contentDescription = "返回",
                        modifier = Modifier
                            .size(28.scaledDp())
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = ActionCallback(navController, 3)
                            )
                    )
                    // clip comes before clickable so the press feedback is confined to the rounded
                    // shape drawn by the border.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.scaledDp()))
                            .border(1.dp, gradientBrush, RoundedCornerShape(12.scaledDp()))
                            .clickable { showRulesDialog = true }
                            .padding(horizontal = 12.scaledDp(), vertical = 10.scaledDp())
                    ) {
                        Text(
                            text = "活动规则",
                            fontSize = 12.scaledSp(),
                            style = LocalTextStyle.current.copy(brush = gradientBrush)
                        )
                    }
                }

                Spacer(Modifier.height(20.scaledDp()))

                // The sentence is split into three Texts so only the number takes the gradient
                // brush. Only the inviter's reward appears in this headline.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = "邀请好友下载双方都能获得 ",
                        color = Color.Black,
                        fontSize = 20.scaledSp(),
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "$inviterReward",
                        fontSize = 20.scaledSp(),
                        fontWeight = FontWeight.Bold,
                        style = LocalTextStyle.current.copy(brush = gradientBrush)
                    )
                    Text(
                        text = " 天会员",
                        color = Color.Black,
                        fontSize = 20.scaledSp(),
                        fontWeight = FontWeight.Bold
                    )
                }

                Spacer(Modifier.height(8.scaledDp()))

                Text(
                    text = "好友下载并注册成功，你立刻获得会员时长",
                    color = Color.Gray,
                    fontSize = 14.scaledSp()
                )

                Spacer(Modifier.height(20.scaledDp()))

                // An end offset of positive infinity makes the gradient run to the bottom-right
                // corner at whatever size the box lays out to. ContentScale.Fit lets the gradient
                // show around the banner when the aspect ratios differ.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(220.scaledDp())
                        .clip(RoundedCornerShape(18.scaledDp()))
                        .background(
                            brush = Brush.linearGradient(
                                colorStops = arrayOf(
                                    0.0f to Color(0xFF310BE8),
                                    0.35f to Color(0xFF0027FE),
                                    0.65f to Color(0xFF8200FF),
                                    1.0f to Color(0xFFD703FF)
                                ),
                                start = Offset(0f, 0f),
                                end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
                            )
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(R.drawable.invite_banner),
                        contentDescription = "邀请好友",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                }

                Spacer(Modifier.height(16.scaledDp()))

                // Each card has weight 1f, so both share the row width equally after the 12-unit
                // gap.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.scaledDp()),
                    verticalAlignment = Alignment.Top
                ) {
                    RewardCard(modifier = Modifier.weight(1f), title = "你获得", count = inviterReward, subtitle = "奖励到账：好友注册成功后", scale = scale)
                    RewardCard(modifier = Modifier.weight(1f), title = "好友获得", count = inviteeReward, subtitle = "新用户注册即可领取", scale = scale)
                }

                Spacer(Modifier.height(16.scaledDp()))

                // The click handler is built by InviteClickAction on every recomposition from the
                // current values, including a null inviteInfo and an empty link before data loads.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.scaledDp())
                        .clip(RoundedCornerShape(16.scaledDp()))
                        .background(brush = Brush.horizontalGradient(gradientColors))
                        .clickable(
                            onClick = InviteClickAction(inviteInfo, inviteeReward, inviteLink, context)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "一键邀请好友领取会员",
                        color = Color.White,
                        fontSize = 16.scaledSp(),
                        fontWeight = FontWeight.Bold
                    )
                }

                Spacer(Modifier.height(12.scaledDp()))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.scaledDp()),
                    verticalAlignment = Alignment.Top
                ) {
                    // These buttons only set flags; the dialogs themselves are created after the
                    // main Box.
                    SecondaryButton(modifier = Modifier.weight(1f), text = "生成分享海报", scale = scale, onClick = { showPosterDialog = true })
                    SecondaryButton(modifier = Modifier.weight(1f), text = "面对面扫码", scale = scale, onClick = { showQrDialog = true })
                }

                Spacer(Modifier.height(16.scaledDp()))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        Text("已邀请：", color = Color.Gray, fontSize = 12.scaledSp())
                        Text("$totalInvites", fontSize = 12.scaledSp(), fontWeight = FontWeight.Bold, style = LocalTextStyle.current.copy(brush = gradientBrush))
                        Text(" 人", color = Color.Gray, fontSize = 12.scaledSp())
                    }
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        Text("已获得：", color = Color.Gray, fontSize = 12.scaledSp())
                        Text("$totalRewardDays", fontSize = 12.scaledSp(), fontWeight = FontWeight.Bold, style = LocalTextStyle.current.copy(brush = gradientBrush))
                        Text(" 天", color = Color.Gray, fontSize = 12.scaledSp())
                    }
                }

                Spacer(Modifier.height(8.scaledDp()))

                Text(
                    text = "提示：好友需下载并注册成功才算有效",
                    color = Color.Gray,
                    fontSize = 12.scaledSp()
                )

                Spacer(Modifier.height(32.scaledDp()))
            }
        }
    }

    // The dialogs sit outside the layout Box. Dialog shows in its own window, so its position in
    // the tree does not affect the screen layout.
    if (showRulesDialog) {
        RulesDialog(
            onDismiss = { showRulesDialog = false },
            inviterRewardDays = inviterReward,
            inviteeRewardDays = inviteeReward,
            scale = scale
        )
    }

    // The QR and poster dialogs are composed only once a link exists, so they never encode an
    // empty string.
    if (showQrDialog && inviteLink.isNotEmpty()) {
        QrCodeDialog(inviteLink = inviteLink, onDismiss = { showQrDialog = false })
    }

    if (showPosterDialog && inviteLink.isNotEmpty()) {
        PosterDialog(
            inviteLink = inviteLink,
            inviterRewardDays = inviterReward,
            inviteeRewardDays = inviteeReward,
            onDismiss = { showPosterDialog = false }
        )
    }
}

/**
 * Paints the share poster into a bitmap once per invite link and shows it in a dialog. Only
 * inviteLink keys the remember, so a change in reward days alone with the same link keeps the
 * previously drawn poster.
 */
@Composable
fun PosterDialog(
    inviteLink: String,
    inviterRewardDays: Int,
    inviteeRewardDays: Int,
    onDismiss: () -> Unit
) {
    val posterBitmap = remember(inviteLink) {
        // Any Exception while drawing makes posterBitmap null, and that null is passed to the
        // dialog content unchanged.
        try {
            val w = 720
            val h = 1080
            // 720 × 1080 pixels at 4 bytes each in ARGB_8888 is 3,110,400 bytes held for as long
            // as the remembered value lives.
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)

            val bgPaint = Paint()
            // With positions null, the four colours are spaced evenly along the diagonal from
            // (0,0) to (720,1080); CLAMP holds the end colours past that line.
            bgPaint.shader = LinearGradient(
                0f, 0f, w.toFloat(), h.toFloat(),
                intArrayOf(0xFF310BE8.toInt(), 0xFF0027FE.toInt(), 0xFF8200FF.toInt(), 0xFFD703FF.toInt()),
                null, Shader.TileMode.CLAMP
            )
            canvas.drawRect(0f, 0f, w.toFloat(), h.toFloat(), bgPaint)

            val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            cardPaint.color = android.graphics.Color.WHITE
            // A white card inset 40 px on every side with 30 px corner radius, so the gradient
            // shows only as a frame.
            canvas.drawRoundRect(RectF(40f, 40f, w - 40f, h - 40f), 30f, 30f, cardPaint)

            val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
            titlePaint.color = 0xFF310BE8.toInt()
            titlePaint.textSize = 48f
            titlePaint.isFakeBoldText = true
            titlePaint.textAlign = Paint.Align.CENTER
            // drawText's y is the text baseline, and Align.CENTER makes x the horizontal centre,
            // so w / 2f = 360 centres each line.
            canvas.drawText("快翻 VPN", w / 2f, 140f, titlePaint)

            val subPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            subPaint.color = 0xFF666666.toInt()
            subPaint.textSize = 32f
            subPaint.textAlign = Paint.Align.CENTER
            canvas.drawText("极速安全 · 畅游全球", w / 2f, 200f, subPaint)

            val dividerPaint = Paint()
            dividerPaint.color = 0xFFEEEEEE.toInt()
            dividerPaint.strokeWidth = 2f
            canvas.drawLine(80f, 240f, w - 80f, 240f, dividerPaint)

            val inviteTitle = Paint(Paint.ANTI_ALIAS_FLAG)
            inviteTitle.color = 0xFF8200FF.toInt()
            inviteTitle.textSize = 40f
            inviteTitle.isFakeBoldText = true
            inviteTitle.textAlign = Paint.Align.CENTER
            canvas.drawText("邀请好友 · 双方共赢", w / 2f, 320f, inviteTitle)

            val rewardInfoPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            rewardInfoPaint.textAlign = Paint.Align.CENTER
            rewardInfoPaint.color = 0xFF333333.toInt()
            rewardInfoPaint.textSize = 30f
            // The two reward columns are centred at 720 / 4 = 180 and (720 × 3) / 4 = 540. The
            // multiplication is done in integers first, then divided as a float.
            canvas.drawText("你获得", w / 4f, 400f, rewardInfoPaint)
            canvas.drawText("好友获得", w * 3 / 4f, 400f, rewardInfoPaint)

            rewardInfoPaint.color = 0xFF8200FF.toInt()
            rewardInfoPaint.textSize = 72f
            rewardInfoPaint.isFakeBoldText = true
            canvas.drawText("${inviterRewardDays}天", w / 4f, 490f, rewardInfoPaint)
            canvas.drawText("${inviteeRewardDays}天", w * 3 / 4f, 490f, rewardInfoPaint)

            rewardInfoPaint.color = 0xFF999999.toInt()
            rewardInfoPaint.textSize = 24f
            rewardInfoPaint.isFakeBoldText = false
            canvas.drawText("会员时长", w / 4f, 530f, rewardInfoPaint)
            canvas.drawText("会员时长", w * 3 / 4f, 530f, rewardInfoPaint)

            // The 280 px QR is placed at x = (720 − 280) / 2 = 220 and spans y 580 to 860, ending
            // above the caption baseline at 910. If it fails, the poster is still produced without
            // a code.
            val qrBmp = createQrBitmap(280, inviteLink)
            if (qrBmp != null) {
                canvas.drawBitmap(qrBmp, (w - 280) / 2f, 580f, null)
            }

            val bottomPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            bottomPaint.color = 0xFF666666.toInt()
            bottomPaint.textSize = 26f
            bottomPaint.textAlign = Paint.Align.CENTER
            canvas.drawText("扫描二维码下载 快翻VPN", w / 2f, 910f, bottomPaint)

            bottomPaint.color = 0xFF999999.toInt()
            bottomPaint.textSize = 22f
            canvas.drawText("注册即可领取会员时长", w / 2f, 950f, bottomPaint)

            bmp
        } catch (e: Exception) {
            null
        }
    }

    val context = LocalContext.current
    // The LocalContext read above is handed to the content along with the bitmap, which may be
    // null.
    Dialog(onDismissRequest = onDismiss) {
        // The card carries the poster and its save and share buttons.
        PosterDialogContent(posterBitmap, context)()
    }
}

/**
 * Shows the invite link as a 600 px QR code in a dialog, encoded once per link. A failed encode
 * produces null, which is passed to the card together with onDismiss.
 */
@Composable
fun QrCodeDialog(
    inviteLink: String,
    onDismiss: () -> Unit
) {
    val qrBmp = remember(inviteLink) {
        createQrBitmap(600, inviteLink)
    }
    Dialog(onDismissRequest = onDismiss) {
        QrCodeDialogCard(qrBmp, onDismiss)()
    }
}

/**
 * Opens a dialog whose content receives the reward days and the same scale factor, so its text
 * matches the screen's sizing.
 */
@Composable
fun RulesDialog(
    onDismiss: () -> Unit,
    inviterRewardDays: Int,
    inviteeRewardDays: Int,
    scale: Float
) {
    Dialog(onDismissRequest = onDismiss) {
        RulesDialogContent(scale, inviterRewardDays, inviteeRewardDays, onDismiss)
    }
}

/**
 * Outlined button with gradient border and gradient label, used twice on the invite screen. It
 * redefines the scaling helpers from the passed scale so its sizes track InviteScreen's.
 */
@Composable
fun SecondaryButton(
    modifier: Modifier,
    text: String,
    scale: Float,
    onClick: () -> Unit
) {
    fun Int.scaledDp(): Dp = (this * scale).dp
    fun Int.scaledSp(): TextUnit = (this * scale).sp

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(16.scaledDp()))
            .border(1.dp, gradientBrush, RoundedCornerShape(16.scaledDp()))
            .clickable(onClick = onClick)
            .padding(vertical = 12.scaledDp()),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            fontSize = 14.scaledSp(),
            fontWeight = FontWeight.Bold,
            style = LocalTextStyle.current.copy(brush = gradientBrush)
        )
    }
}

/**
 * Flat light-grey card with zero elevation, holding one side of the reward split; layout inside is
 * delegated to RewardCardContent.
 */
@Composable
fun RewardCard(
    modifier: Modifier,
    title: String,
    count: Int,
    subtitle: String,
    scale: Float
) {
    fun Int.scaledDp(): Dp = (this * scale).dp
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(18.scaledDp()),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFF8F8F8))
        ,
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // Card's content lambda runs in a ColumnScope, and passing this hands that scope to the
        // lambda returned by RewardCardContent.
        RewardCardContent(scale, title, subtitle, count)(this)
    }
}

/**
 * Encodes content as a size × size QR bitmap, returning null if encoding or bitmap creation throws
 * an Exception, for example when the content is too long for a QR code.
 */
fun createQrBitmap(size: Int, content: String): Bitmap? {
    return try {
        // MARGIN 1 keeps a one-module quiet zone instead of the wider default. The UTF-8 character
        // set makes non-ASCII characters in the link encode as UTF-8 bytes.
        val hints = mapOf(EncodeHintType.MARGIN to 1, EncodeHintType.CHARACTER_SET to "UTF-8")
        // QRCodeWriter scales the module grid up to the requested pixel size, so the matrix is
        // already size × size and maps one bit to one pixel.
        val bitMatrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        for (x in 0 until size) {
            for (y in 0 until size) {
                // BitMatrix get takes column then row, matching setPixel's order. Set bits become
                // opaque black and clear bits opaque white. At size 600 this loop makes 360,000
                // setPixel calls.
                bmp.setPixel(x, y, if (bitMatrix[x, y]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt())
            }
        }
        bmp
    } catch (e: Exception) {
        null
    }
}
