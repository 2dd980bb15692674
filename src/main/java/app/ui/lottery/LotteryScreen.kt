/*
 * Renders the lottery page and its two dialogs from the state that LotteryViewModel exposes
 * through uiState. LotteryScreen collects that state, derives one scale factor from the screen
 * size, and passes it to every child, which sizes text and spacing through scaledDp and scaledSp.
 * Flags in the state decide whether the error snackbar, the draw-result dialog
 * (LotteryResultDialog) or the records dialog (LotteryRecordsDialog, with one RecordItem per
 * record) are composed. User actions go back to the view model or to the NavController. Several
 * LaunchedEffect loops wake once per second to refresh countdowns and the simulated statistics.
 */
package app.ui.lottery

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import com.galberen.vpn.R
import com.galberen.vpn.data.model.LotteryRecord
import com.galberen.vpn.data.model.LotteryResult
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.random.Random
import kotlin.ranges.coerceIn
import kotlin.text.Regex
import kotlinx.coroutines.delay
import org.koin.androidx.compose.koinViewModel
import app.navigation.Screen

/**
 * 抽奖结果弹框。
 */
@Composable
fun LotteryResultDialog(
    result: LotteryResult,
    onDismiss: () -> Unit,
    onActivate: (String) -> Unit,
    onBuyMembership: () -> Unit,
    inviteShareText: String? = null,
    onShare: () -> Unit = {},
    scale: Float,
    onGiveUp: () -> Unit = {}
) {
    // The context is captured here because it is needed inside click lambdas and is passed on to
    // LotteryResultDialogContent, where composition locals cannot be read.
    val context = LocalContext.current
    // Every prize type other than 1 counts as a prize, and only then are the limited-time
    // countdown and the membership button shown.
    val hasPrize = result.prize.type != 1
    val isFive = result.prize.type == 5

    // The lambda is remembered with keys, so it is rebuilt only when isFive or a callback changes.
    // For type 5, dismissing by back press or by tapping outside first calls onShare and then
    // onDismiss. For other types it only calls onDismiss.
    val onDismissRequest: () -> Unit = remember(isFive, onShare, onDismiss) {
        {
            if (isFive) onShare()
            onDismiss()
        }
    }

    // Both layouts below are hosted in the same Dialog, so they share the onDismissRequest
    // behaviour built above.
    Dialog(onDismissRequest = onDismissRequest) {
        // 邀请加成：分享给好友后领取（激活该奖品），或放弃
        if (isFive) {
            // For type 5 the whole body is delegated to LotteryResultDialogContent. Its activate
            // action passes couponId as a string to onActivate, and onGiveUp, the share text
            // (empty when null), the context and onDismiss are passed straight through.
            LotteryResultDialogContent(
                scale, true, result, true, { onActivate(result.couponId.toString()) }, onGiveUp,
                inviteShareText.orEmpty(), context, onDismiss
            )
            // Returning here stops the Card below from also being composed inside the same dialog.
            return@Dialog
        }
        // The card takes 92% of the dialog width but never exceeds 380 scaled dp. For example, at
        // scale 1.0 on a wide screen it stops at 380.dp.
        Card(
            modifier = Modifier
                .fillMaxWidth(0.92f)
                .widthIn(max = scaledDp(scale, 380)),
            shape = RoundedCornerShape(scaledDp(scale, 16)),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(
                modifier = Modifier.padding(scaledDp(scale, 20)),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 顶部右上角关闭按钮
                Box(modifier = Modifier.fillMaxWidth()) {
                    // The close glyph calls onDismiss directly. Unlike onDismissRequest, it does
                    // not go through the onShare branch.
                    Text(
                        text = "✕",
                        color = Color.Gray,
                        fontSize = scaledSp(scale, 20),
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .clickable(onClick = onDismiss)
                            .padding(scaledDp(scale, 4))
                    )
                }

                // 奖品名称（蓝色加粗）
                Text(
                    text = result.prize.name,
                    fontSize = scaledSp(scale, 18),
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF3B82F6)
                )

                // 进度条
                Spacer(Modifier.height(scaledDp(scale, 10)))
                // No progress value is given, so Material3 draws this bar as an indeterminate
                // animation rather than a fill level.
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(scaledDp(scale, 6))
                        .clip(RoundedCornerShape(scaledDp(scale, 3))),
                    color = Color(0xFF3B82F6),
                    trackColor = Color(0xFFE5E7EB)
                )

                // 文本描述
                val days = if (result.prize.type == 5) result.prize.value else 0
                // This suffix is appended to the prize name in the message below. Type 2 adds
                // "再接再厉！" and type 1 adds "感谢参与". Types 3 and 4, and any unknown type, add
                // nothing. For type 2 with name N, the highlighted part reads "N再接再厉！".
                val prizeDesc = when (result.prize.type) {
                    5 -> "（${days}天）"
                    3, 4 -> ""
                    2 -> "再接再厉！"
                    1 -> "感谢参与"
                    else -> ""
                }
                Spacer(Modifier.height(scaledDp(scale, 14)))
                Text(
                    text = buildAnnotatedString {
                        append("恭喜你获得")
                        // When the suffix is empty, only the prize name is highlighted. The rest
                        // of the sentence is the same in both branches.
                        if (prizeDesc.isNotEmpty()) {
                            // These span sizes are fixed 16.sp and 14.sp rather than scaledSp, so
                            // they do not follow the screen scale. Only lineHeight below is
                            // scaled.
                            withStyle(SpanStyle(color = Color(0xFF3B82F6), fontWeight = FontWeight.Bold, fontSize = 16.sp)) {
                                append("${result.prize.name}$prizeDesc")
                            }
                        } else {
                            withStyle(SpanStyle(color = Color(0xFF3B82F6), fontWeight = FontWeight.Bold, fontSize = 16.sp)) {
                                append(result.prize.name)
                            }
                        }
                        append("，")
                        withStyle(SpanStyle(fontSize = 14.sp)) {
                            append("开启免广告模式，")
                        }
                        withStyle(SpanStyle(color = Color(0xFFEAB308), fontWeight = FontWeight.Bold, fontSize = 14.sp)) {
                            append("运气大于全国99%的人")
                        }
                        withStyle(SpanStyle(fontSize = 14.sp)) {
                            append("！")
                        }
                    },
                    textAlign = TextAlign.Center,
                    lineHeight = scaledSp(scale, 28)
                )

                // This is the main gradient button. Its label and click action both depend on
                // isFive.
                Spacer(Modifier.height(scaledDp(scale, 12)))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(scaledDp(scale, 48))
                        .clip(RoundedCornerShape(scaledDp(scale, 12)))
                        .background(
                            Brush.horizontalGradient(listOf(Color(0xFF667EEA), Color(0xFF764BA2)))
                        )
                        .clickable(onClick = {
                            if (isFive) {
                                onShare()
                                // onShare is called before this check, so the view model is
                                // notified even when there is no text. The system chooser only
                                // opens when inviteShareText has non-blank content.
                                if (!inviteShareText.isNullOrBlank()) {
                                    val intent = Intent(Intent.ACTION_SEND).apply {
                                        type = "text/plain"
                                        putExtra(Intent.EXTRA_TEXT, inviteShareText)
                                    }
                                    context.startActivity(Intent.createChooser(intent, "分享"))
                                }
                            } else {
                                // For every other type, the button simply closes the dialog.
                                onDismiss()
                            }
                        }),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = if (isFive) "分享邀请好友" else "获得${result.prize.name}",
                        color = Color.White,
                        fontSize = scaledSp(scale, 15),
                        fontWeight = FontWeight.Bold
                    )
                }

                // 有奖品时显示限领倒计时与兑换按钮
                if (hasPrize) {
                    // 找开发者兑换购买会员 + 倒计时（key 变化时 remember 重置）
                    Spacer(Modifier.height(scaledDp(scale, 12)))
                    // The deadline is fixed five minutes after the dialog first composes. It is
                    // keyed on the prize name and value, so recomposition keeps the same deadline,
                    // but a result with a different name or value starts a new five-minute window.
                    // Example: opened at T ms, the deadline is T + 300000.
                    val endTimeMs = remember(result.prize.name, result.prize.value) {
                        System.currentTimeMillis() + 5 * 60 * 1000L
                    }
                    // The initial value is computed right away, capped at 300 and floored at 0.
                    // This makes the first frame show 05:00 instead of waiting for the effect's
                    // first pass.
                    var remain by remember { mutableLongStateOf(minOf(300L, (endTimeMs - System.currentTimeMillis()) / 1000L).coerceAtLeast(0L)) }
                    // Each pass recomputes the time left from the wall clock rather than
                    // decrementing, so delays that run late do not pile up into drift. The loop
                    // exits once zero is reached, and it is cancelled when the dialog leaves
                    // composition or endTimeMs changes.
                    LaunchedEffect(endTimeMs) {
                        while(true) {
                            remain = ((endTimeMs - System.currentTimeMillis()) / 1000L).coerceAtLeast(0L)
                            if (remain <= 0) break
                            kotlinx.coroutines.delay(1000)
                        }
                    }
                    // Whole minutes and leftover seconds. Example: remain 125 gives mm 2 and ss 5,
                    // shown as "02:05".
                    val mm = remain / 60
                    val ss = remain % 60
                    Row(
                        modifier = Modifier
                            .background(Color(0xFFFFF3E0), RoundedCornerShape(scaledDp(scale, 8)))
                            .padding(horizontal = scaledDp(scale, 10), vertical = scaledDp(scale, 3)),
                        horizontalArrangement = Arrangement.spacedBy(scaledDp(scale, 4)),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("⚠️", fontSize = scaledSp(scale, 11))
                        Text(
                            text = "奖励限领",
                            color = Color(0xFFE65100),
                            fontSize = scaledSp(scale, 11),
                            fontWeight = FontWeight.Medium
                        )
                        // String.format here uses the device's default locale for the digits.
                        Text(
                            text = String.format("%02d:%02d", mm, ss),
                            color = Color(0xFFE53935),
                            fontSize = scaledSp(scale, 17),
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(Modifier.height(scaledDp(scale, 8)))
                    // The buy button turns grey and ignores taps once remain is 1 or less. That
                    // means it is already disabled during the final second, not only after expiry.
                    Box(
                        modifier = Modifier
                                .fillMaxWidth(0.75f)
                                .height(scaledDp(scale, 44))
                                .clip(RoundedCornerShape(scaledDp(scale, 12)))
                                .background(
                                    if (remain <= 1) Brush.horizontalGradient(listOf(Color.Gray, Color.Gray))
                                    else Brush.horizontalGradient(listOf(Color(0xFFE94560), Color(0xFFC73E54)))
                                )
                                .clickable(enabled = remain > 1, onClick = onBuyMembership),
                        contentAlignment = Alignment.Center
                    ) {
                        // A tap calls onBuyMembership, which LotteryScreen wires to reset the view
                        // model and then navigate to the purchase route.
                        Text(
                            text = "找开发者兑换购买会员",
                            color = Color.White,
                            fontSize = scaledSp(scale, 15),
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}

/** 错误提示条上“关闭”按钮的文字。 */
val LotteryButtonContent: @Composable RowScope.() -> Unit = { Text("关闭", color = Color.White) }

/**
 * These four colours form the horizontal gradient of the draw button while it is enabled. The
 * disabled button uses flat grey instead.
 */
val gradientColors = listOf(
    Color(0xFF310BE8),
    Color(0xFF0027FE),
    Color(0xFF8200FF),
    Color(0xFFD703FF)
)

/** 按缩放比例换算 dp / sp */
fun scaledDp(scale: Float, base: Int) = (base * scale).dp
/**
 * Both helpers multiply the base value by scale before converting. Example: scale 0.9 with base 20
 * gives 18.0.sp, or 18.0.dp from scaledDp.
 */
fun scaledSp(scale: Float, base: Int) = (base * scale).sp

/**
 * 中奖记录弹窗（白色圆角卡片 + 标题 + 空状态 + 记录列表 + 关闭按钮）
 */
@Composable
fun LotteryRecordsDialog(
    records: List<LotteryRecord>,
    inviteBonusDays: Int,
    inviteBonusExpireAt: String?,
    inviteShareText: String?,
    onDismiss: () -> Unit,
    onShare: (String?) -> Unit,
    scale: Float
) {
    // 解析过期时间（支持带时区格式如 +08:00，以及无时区格式）
    val inviteBonusExpiresAtMs = remember(inviteBonusExpireAt) {
        // Null or blank input gives 0L, and so does a failure of both parses. RecordItem reads 0L
        // as "no expiry known" and falls back to the plain days label.
        if (!inviteBonusExpireAt.isNullOrBlank()) {
            try {
                // Every dot followed by digits is removed, which strips fractional seconds before
                // parsing. The pattern has no field for them.
                val cleaned = inviteBonusExpireAt.replace(Regex("\\.\\d+"), "")
                // XXX accepts either "Z" or an offset written as ±HH:MM. Input without an offset
                // throws here and goes to the fallback below.
                val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault())
                fmt.parse(cleaned)?.time ?: 0L
            } catch (_: Exception) {
                try {
                    val fmtLocal = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                    // The fallback keeps the first 19 characters, which covers date and time up to
                    // the seconds. This drops any fraction or offset, and the result is read in
                    // the device's time zone.
                    fmtLocal.parse(inviteBonusExpireAt.take(19))?.time ?: 0L
                } catch (_: Exception) { 0L }
            }
        } else 0L
    }
    // This holds the current time and is passed to every RecordItem, so remaining-time labels
    // recompose each time it changes.
    val now = remember { mutableStateOf(System.currentTimeMillis()) }
    // 每秒刷新当前时间（用于实时倒计时）
    LaunchedEffect(Unit) {
        // The delay comes first, so the first refresh happens one second after the dialog opens.
        // The loop only ends when the dialog leaves composition and the effect is cancelled.
        while(true) {
            kotlinx.coroutines.delay(1000)
            now.value = System.currentTimeMillis()
        }
    }

    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .widthIn(max = scaledDp(scale, 360)),
            shape = RoundedCornerShape(scaledDp(scale, 16)),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Column(
                modifier = Modifier.padding(scaledDp(scale, 24)),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "中奖记录",
                    fontSize = scaledSp(scale, 20),
                    fontWeight = FontWeight.Bold,
                    color = Color.Black
                )
                Spacer(Modifier.height(scaledDp(scale, 20)))

                // With an empty list, a grey placeholder replaces the list. The title and the
                // close button still show.
                if (records.isEmpty()) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = scaledDp(scale, 40)),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(text = "暂无中奖记录", fontSize = scaledSp(scale, 15), color = Color.Gray)
                    }
                } else {
                    // The height cap of 360 scaled dp makes long record lists scroll inside the
                    // card instead of pushing the close button off screen.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = scaledDp(scale, 360))
                    ) {
                        // Items are given no key, so list positions identify rows. Every row gets
                        // the same bonus days, expiry and share text.
                        items(records) { record ->
                            RecordItem(
                                record = record,
                                inviteBonusDays = inviteBonusDays,
                                inviteBonusExpiresAtMs = inviteBonusExpiresAtMs,
                                nowMs = now.value,
                                inviteShareText = inviteShareText,
                                onShare = onShare,
                                scale = scale
                            )
                        }
                    }
                }

                Spacer(Modifier.height(scaledDp(scale, 20)))

                // This button and an outside tap or back press (onDismissRequest) both call the
                // same onDismiss.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(scaledDp(scale, 48))
                        .clip(RoundedCornerShape(scaledDp(scale, 12)))
                        .background(
                            Brush.horizontalGradient(listOf(Color(0xFF667EEA), Color(0xFF764BA2)))
                        )
                        .clickable(onClick = onDismiss),
                    contentAlignment = Alignment.Center
                ) {
                    // The label is a fixed 16 before scaling, matching the close-button size used
                    // across this screen.
                    Text(
                        text = "关闭",
                        color = Color.White,
                        fontSize = scaledSp(scale, 16),
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

@Composable
fun LotteryScreen(
    navController: NavController,
    viewModel: LotteryViewModel = koinViewModel()
) {
    // Each new uiState value triggers recomposition of everything below that reads state.
    val state by viewModel.uiState.collectAsState()

    // 等比缩放：基准 375x812
    val configuration = LocalConfiguration.current
    val baseW = 375f
    val baseH = 812f
    val w = configuration.screenWidthDp.toFloat()
    val h = configuration.screenHeightDp.toFloat()
    // The smaller of the two ratios is used so content fits both dimensions. Example: a 411x891 dp
    // screen gives 1.096 and 1.097, so scale is 1.096. A 360x640 screen gives 0.96 and 0.788, so
    // scale is 0.788.
    val scale = minOf(w / baseW, h / baseH)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF8F9FA))
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // 顶部 Header（返回 + 中奖记录）
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = scaledDp(scale, 16), end = scaledDp(scale, 16), top = scaledDp(scale, 48)),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // indication = null removes the ripple. A tap pops the back stack.
                Image(
                    painter = painterResource(id = R.drawable.ic_back_gradient),
                    contentDescription = "返回",
                    modifier = Modifier
                        .size(scaledDp(scale, 28))
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { navController.popBackStack() }
                        )
                )
                // This only asks the view model to show records. The dialog appears once
                // state.showRecordsDialog becomes true.
                Text(
                    text = "中奖记录",
                    color = Color(0xFF8200FF),
                    fontSize = scaledSp(scale, 14),
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { viewModel.showRecords() }
                    )
                )
            }

            Spacer(Modifier.height(scaledDp(scale, 32)))

            // 内容区
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = scaledDp(scale, 24)),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The banner is asked for 420x210 scaled dp. ContentScale.Fit keeps the image's
                // aspect ratio inside whatever space the padded column allows.
                Image(
                    painter = painterResource(id = R.drawable.lottery_banner),
                    contentDescription = "幸运抽奖",
                    modifier = Modifier
                        .width(scaledDp(scale, 420))
                        .height(scaledDp(scale, 210)),
                    contentScale = ContentScale.Fit
                )
                Spacer(Modifier.height(scaledDp(scale, 16)))
                Text(
                    text = "免费领会员",
                    color = Color.Black,
                    fontSize = scaledSp(scale, 24),
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(scaledDp(scale, 8)))
                Text(
                    text = "每天都来点一点，免费会员随便领！",
                    color = Color.Gray,
                    fontSize = scaledSp(scale, 14)
                )

                Spacer(Modifier.height(scaledDp(scale, 24)))

                // ========== CD 状态 ==========
                val isDrawing = state.isDrawing
                val lotteryInfo = state.lotteryInfo
                // While lotteryInfo is still null, canDraw defaults to true. The button is then
                // enabled unless a draw is already running.
                val canDraw = lotteryInfo?.canDraw ?: true

                // 读秒：根据 nextDrawTime 实时计算剩余时间
                val nextDrawTime = lotteryInfo?.nextDrawTime
                // These two values are local UI state filled by the countdown effect below. They
                // are not stored in the view model.
                var remainingTime by remember { mutableStateOf("") }
                var isCounting by remember { mutableStateOf(false) }

                // 每秒更新倒计时
                LaunchedEffect(nextDrawTime, canDraw) {
                    // The effect restarts whenever nextDrawTime or canDraw changes. The delay
                    // comes first, so the label fills one second after a restart. A null or blank
                    // nextDrawTime clears the label and ends the loop.
                    while (true) {
                        kotlinx.coroutines.delay(1000)
                        if (nextDrawTime.isNullOrBlank()) {
                            isCounting = false
                            remainingTime = ""
                            break
                        }
                        try {
                            // 解析 RFC3339 格式时间
                            val formatter = java.time.OffsetDateTime.parse(nextDrawTime)
                            val endTime = formatter.toInstant().toEpochMilli()
                            val now = System.currentTimeMillis()
                            val diff = endTime - now

                            // Example: diff 125400 ms becomes 125 s, shown as "02:05". Minutes do
                            // not roll into hours, so two hours shows as "120:00".
                            if (diff > 0) {
                                val totalSeconds = (diff / 1000).toInt()
                                val minutes = totalSeconds / 60
                                val secs = totalSeconds % 60
                                remainingTime = String.format("%02d:%02d", minutes, secs)
                                isCounting = true
                            } else {
                                // 已过期，重置
                                isCounting = false
                                // After the target passes, the loop keeps waking every second and
                                // just keeps the label cleared. Nothing here reloads lotteryInfo.
                                remainingTime = ""
                            }
                        } catch (e: Exception) {
                            // 格式不对时停止读秒
                            isCounting = false
                            remainingTime = ""
                            break
                        }
                    }
                }

                // Clicks are accepted only when no draw is running and the server allows a draw.
                val buttonEnabled = !isDrawing && canDraw
                // The waiting text is used only while a draw is blocked and the countdown is live.
                // If canDraw is true, the label stays "试试运气" even while isCounting is true.
                val buttonText = when {
                    !canDraw && isCounting -> "请等待 $remainingTime"
                    !canDraw -> "请稍后再试"
                    else -> "试试运气"
                }

                // ========== 抽奖按钮（带读秒功能）==========
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(scaledDp(scale, 56))
                        .clip(RoundedCornerShape(scaledDp(scale, 28)))
                        .background(
                            if (buttonEnabled) {
                                // The enabled background uses the shared gradientColors list.
                                Brush.horizontalGradient(gradientColors)
                            } else {
                                // A two-stop grey gradient keeps the background a Brush in both
                                // branches.
                                Brush.horizontalGradient(listOf(Color.Gray, Color.Gray))
                            }
                        )
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            enabled = buttonEnabled,
                            onClick = LotteryActionLambda(viewModel, 1)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // While a draw is in progress, a fixed-size spinner replaces the label. That
                    // spinner size is not scaled.
                    if (isDrawing) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White, strokeWidth = 2.dp)
                    } else {
                        Text(
                            text = buttonText,
                            color = Color.White,
                            fontSize = scaledSp(scale, 18),
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                Spacer(Modifier.height(scaledDp(scale, 20)))

                // ========== 自动更新模拟数据（每秒刷新一次让时间对齐流逝）==========
                val tickState = remember { mutableStateOf(System.currentTimeMillis()) }
                // This ticker updates tickState every second. Because tickState.value is a key of
                // the remember below, the figures are recomputed on each tick.
                LaunchedEffect(Unit) {
                    while (true) {
                        delay(1000L)
                        tickState.value = System.currentTimeMillis()
                    }
                }

                // 2个指标：累计模拟人数 / 累计获得免广告时间
                val (simulatePeople, simulateHours) = remember(tickState.value, lotteryInfo) {
                    // The live counts from lotteryInfo are added on top of the simulated base.
                    // They are 0 when info is null.
                    val winnerCount = lotteryInfo?.todayWinners ?: 0
                    val vipHours = lotteryInfo?.totalVipHours ?: 0
                    // Server-supplied bounds are used when present. Otherwise the literal defaults
                    // define the range.
                    val peopleBase = (lotteryInfo?.simulatePeopleMin ?: 24758) to (lotteryInfo?.simulatePeopleMax ?: 46738)
                    val timeBase = (lotteryInfo?.simulateHoursMin ?: 27843) to (lotteryInfo?.simulateHoursMax ?: 59838)
                    val now = Calendar.getInstance()

                    // 种子：年月日（同一天基数不变）
                    val dateSeed = (now.get(Calendar.YEAR) * 10000
                            + now.get(Calendar.MONTH) * 100
                            + now.get(Calendar.DAY_OF_MONTH)).toLong()
                    // The seed is built from the year, the zero-based month and the day, so
                    // peopleV and timeBaseV stay the same all day and change at local midnight.
                    val random = Random(dateSeed)
                    // The upper bound of nextInt is exclusive, so +1 makes the maximum reachable.
                    // A minimum greater than the maximum makes nextInt throw.
                    val peopleV = random.nextInt(peopleBase.first, peopleBase.second + 1)
                    val timeBaseV = random.nextInt(timeBase.first, timeBase.second + 1)

                    // 按当天已过去的比例增长，叠加小幅波动
                    val todayTotalSeconds = (now.get(Calendar.HOUR_OF_DAY) * 3600
                            + now.get(Calendar.MINUTE) * 60
                            + now.get(Calendar.SECOND))
                    // This is the fraction of the local day that has passed, from 0.0 at midnight
                    // up to just under 1.0.
                    val todayRatio = todayTotalSeconds / 86400.0
                    // A sine term with six cycles a day and amplitude 0.02 is added, then the sum
                    // is clamped to 0..1. Example: at 01:00 the ratio is 1/24 and the sine term is
                    // sin(π/2) = 1, so progress is 0.0417 + 0.02 = 0.0617. At 12:00 the sine term
                    // is 0, so progress is 0.5.
                    val progress = (Math.sin(6.0 * todayRatio * 2 * Math.PI) * 0.02 + todayRatio).coerceIn(0.0, 1.0)

                    // Each base is scaled by progress, truncated to Int, and then the live count
                    // is added. Example: peopleV 30000 at progress 0.5 with 10 winners shows
                    // 15010.
                    Pair((peopleV * progress).toInt() + winnerCount, (timeBaseV * progress).toInt() + vipHours)
                }

                // The card only displays the pair computed above. It has no click handling.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(scaledDp(scale, 12)),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = scaledDp(scale, 16)),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // The people count is shown as a raw integer, with no thousands
                            // separator.
                            Text(
                                text = "$simulatePeople",
                                color = Color(0xFF8200FF),
                                fontSize = scaledSp(scale, 20),
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(Modifier.height(scaledDp(scale, 4)))
                            Text(text = "累计参与人数", color = Color.Gray, fontSize = scaledSp(scale, 12))
                        }
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // Hours get a "小时" suffix. The label below names the figure.
                            Text(
                                text = "${simulateHours}小时",
                                color = Color(0xFF8200FF),
                                fontSize = scaledSp(scale, 20),
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(Modifier.height(scaledDp(scale, 4)))
                            Text(text = "累计免广告时长", color = Color.Gray, fontSize = scaledSp(scale, 12))
                        }
                    }
                }
            }
        }

        // Snackbar 错误提示
        state.error?.let { error ->
            Snackbar(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(16.dp),
                action = {
                    TextButton(onClick = LotteryActionLambda(viewModel, 2), content = LotteryButtonContent)
                }
            ) {
                // This Snackbar is composed directly rather than through a SnackbarHost, so it has
                // no timeout of its own. It stays until the view model clears state.error.
                Text(error)
            }
        }

        // 抽奖结果弹窗
        if (state.showResultDialog && state.drawResult != null) {
            // The dialog is composed only when the flag is set and a result exists. Both closing
            // and buying call viewModel.reset. Buying then navigates to the purchase route, and
            // sharing asks the view model for invite text with block = false.
            LotteryResultDialog(
                result = state.drawResult!!,
                onDismiss = { viewModel.reset() },
                onActivate = { code -> viewModel.activateMembership(code) },
                onBuyMembership = {
                    viewModel.reset()
                    navController.navigate(Screen.Purchase.route)
                },
                inviteShareText = state.inviteShareText,
                onShare = { viewModel.getInviteShareText(block = false) },
                scale = scale,
                onGiveUp = LotteryActionLambda(viewModel, 4)
            )
        }

        // 中奖记录弹窗
        if (state.showRecordsDialog) {
            // Sharing from a record builds a plain-text ACTION_SEND intent, using an empty string
            // when the text is null. It is started through a chooser using the NavController's
            // context.
            LotteryRecordsDialog(
                records = state.records,
                inviteBonusDays = state.inviteBonusDays,
                inviteBonusExpireAt = state.inviteBonusExpireAt,
                inviteShareText = state.inviteShareText,
                onDismiss = LotteryActionLambda(viewModel, 5),
                onShare = { text ->
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        // The "text/plain" MIME type lets the chooser offer any app that accepts
                        // plain text.
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, text ?: "")
                    }
                    navController.context.startActivity(Intent.createChooser(intent, "分享"))
                },
                scale = scale
            )
        }
    }
}

/**
 * 中奖记录中的单条记录：奖品名称 + 时间 + 按奖品类型显示的状态。
 */
@Composable
fun RecordItem(
    record: LotteryRecord,
    inviteBonusDays: Int,
    inviteBonusExpiresAtMs: Long,
    nowMs: Long,
    inviteShareText: String?,
    onShare: (String?) -> Unit,
    scale: Float
) {
    // 记录时间格式化为 MM-dd HH:mm，解析失败时截取原字符串
    val timeText = remember(record.createdAt) {
        // The outer try catches a failure of the fallback parse too. In that case, and whenever a
        // parse yields null, the label becomes the first 16 characters of createdAt, or empty when
        // createdAt is null.
        try {
            try {
                // A null createdAt becomes an empty string. Both parses then throw, so the outer
                // catch returns an empty label.
                val cleaned = (record.createdAt ?: "").replace(Regex("\\.\\d+"), "")
                // A successful parse is reformatted as month-day hour:minute in the device's time
                // zone. The year and seconds are dropped.
                val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault()).parse(cleaned)
                date?.let { SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(it) }
                    ?: record.createdAt?.take(16) ?: ""
            } catch (_: Exception) {
                val fmtLocal = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                // The fallback reads the first 19 characters as local time with no offset, just as
                // LotteryRecordsDialog does for the expiry.
                val date = fmtLocal.parse((record.createdAt ?: "").take(19))
                date?.let { SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(it) }
                    ?: record.createdAt?.take(16) ?: ""
            }
        } catch (_: Exception) {
            record.createdAt?.take(16) ?: ""
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = scaledDp(scale, 10)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the name and time column take the leftover width, which pushes the
        // status label to the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = record.prizeName,
                color = Color.Black,
                fontSize = scaledSp(scale, 14),
                fontWeight = FontWeight.Medium
            )
            Spacer(Modifier.height(scaledDp(scale, 2)))
            Text(text = timeText, color = Color.Gray, fontSize = scaledSp(scale, 11))
        }
        // The status label depends on prizeType. Any type without a branch shows "--".
        when (record.prizeType) {
            1 -> Text(text = "未中奖", color = Color.Gray, fontSize = scaledSp(scale, 12))
            2 -> Text(
                text = "+1次",
                color = Color(0xFF4CAF50),
                fontSize = scaledSp(scale, 12),
                fontWeight = FontWeight.Medium
            )
            // Type 3 shows prizeValue as a number of hours already granted.
            3 -> Text(
                text = "已发放 +${record.prizeValue}小时",
                color = Color(0xFF8200FF),
                fontSize = scaledSp(scale, 12),
                fontWeight = FontWeight.Medium
            )
            // Type 4 divides prizeValue by ten and shows one decimal. Example: 85 gives "8.5折券".
            4 -> Text(
                text = "%.1f".format(record.prizeValue / 10.0) + "折券",
                color = Color(0xFFFF9800),
                fontSize = scaledSp(scale, 12),
                fontWeight = FontWeight.Medium
            )
            5 -> {
                // Type 5 uses the dialog-wide bonus values, not per-record data. The share button
                // appears only when bonus days are positive and the expiry lies in the future.
                // Days > 0 with a known but past expiry shows "已过期". Anything else, including an
                // unparsed expiry of 0L, shows the plain days label.
                if (inviteBonusDays > 0 && inviteBonusExpiresAtMs > nowMs) {
                    // 邀请奖励未过期：显示剩余时间 + 分享按钮
                    val diff = inviteBonusExpiresAtMs - nowMs
                    // Example: diff 5430000 ms gives 1 hour, and the 1830000 ms remainder gives 30
                    // minutes, shown as "1时30分". Under one hour only minutes show, so the last
                    // minute reads "0分".
                    val hours = (diff / 3600000L).toInt()
                    val minutes = (diff % 3600000L / 60000).toInt()
                    val remainText = if (hours > 0) "${hours}时${minutes}分" else "${minutes}分"
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = "剩$remainText",
                            color = Color(0xFFFF5722),
                            fontSize = scaledSp(scale, 11)
                        )
                        Spacer(Modifier.width(scaledDp(scale, 6)))
                        // Remembering the lambda with these keys keeps the same click handler
                        // across the once-per-second recompositions driven by nowMs.
                        val onShareClick = remember(onShare, inviteShareText) {
                            { onShare(inviteShareText) }
                        }
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(scaledDp(scale, 12)))
                                .background(
                                    Brush.horizontalGradient(listOf(Color(0xFF8200FF), Color(0xFFD703FF)))
                                )
                                .clickable(onClick = onShareClick)
                                .padding(horizontal = scaledDp(scale, 10), vertical = scaledDp(scale, 4))
                        ) {
                            Text(
                                text = "分享",
                                color = Color.White,
                                fontSize = scaledSp(scale, 11),
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                } else if (inviteBonusDays > 0 && inviteBonusExpiresAtMs > 0L && inviteBonusExpiresAtMs <= nowMs) {
                    // This is shown only when bonus days are positive and a real expiry time has
                    // already passed.
                    Text(text = "已过期", color = Color.Gray, fontSize = scaledSp(scale, 12))
                } else {
                    // This is the default for type 5. It shows the record's own prizeValue in
                    // days.
                    Text(
                        text = "已获得 +${record.prizeValue}天",
                        color = Color(0xFF4CAF50),
                        fontSize = scaledSp(scale, 12),
                        fontWeight = FontWeight.Medium
                    )
                }
            }
            else -> Text(text = "--", color = Color.Gray, fontSize = scaledSp(scale, 12))
        }
    }
}
