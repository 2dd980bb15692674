/*
 * Renders a server-picker screen in Jetpack Compose: a header with a back control and a centered
 * title, then either a centered spinner during a plain load or a pull-to-refresh box holding the
 * server list and its indicator. ServersScreen collects flows from ServersViewModel and
 * HomeViewModel and hands them, with a set of top-level MutableFloatState values and one shared
 * dialog flag, to ServersLazyColumn. ServerItem draws one list row: a flag from
 * countryFlagResource, a display name, a four-bar load meter from SignalIndicatorGradient and a
 * ring marker for the active server. The dialog flag is one MutableState object passed to the list
 * and to both dialog buttons, so a write to it from any holder shows or hides the AlertDialog at
 * the end of ServersScreen. ServersScreenLambdas holds a button label and the static footer block.
 */
package app.feature.user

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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.navigation.ActionCallback
import androidx.navigation.NavController
import app.flow.ResourceScanTask
import ui.home.HomeViewModel
import ui.profile.TextButtonContent
import com.galberen.vpn.R
import com.galberen.vpn.data.model.Server
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

/**
 * Top-level MutableFloatState holders live outside any composition, so they keep their values for
 * the whole process and every composable that reads one recomposes when any code writes to it.
 */
val flagCircleSize = mutableFloatStateOf(28f)
val serverRowSize = mutableFloatStateOf(28f)
val signalBarMaxSize = mutableFloatStateOf(34f)
val signalBarMinSize = mutableFloatStateOf(22f)
val listOffsetStart = mutableFloatStateOf(0f)
val listOffsetEnd = mutableFloatStateOf(0f)
/**
 * The last four are handed to ServersLazyColumn as max, min, offsetA and offsetB. Three of them
 * start negative. How they are read depends on that callee.
 */
val pullDistanceLimit = mutableFloatStateOf(100f)
val pullRefreshThreshold = mutableFloatStateOf(-27f)
val pullRefreshOffsetA = mutableFloatStateOf(-2f)
val pullRefreshOffsetB = mutableFloatStateOf(-15f)

/**
 * Draws one tappable server row and then a divider. startPadding and endPadding inset both the row
 * and the divider, so the two stay aligned. flagSize and statusSize are treated as dp. Example:
 * flagSize 28 gives a 28dp bordered circle holding a 26dp cropped flag.
 */
@Composable
fun ServerItem(
    server: Server,
    isActive: Boolean,
    isLocked: Boolean = false,
    startPadding: Float = 16f,
    endPadding: Float = 16f,
    flagSize: Float = 28f,
    statusSize: Float = 18f,
    onClick: () -> Unit
) {
    // Remembered so the same source survives recomposition. With indication = null, a tap triggers
    // onClick but draws no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(start = startPadding.dp, end = endPadding.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The outer circle carries the 0.5dp border. The image inside is 2dp smaller, so the
        // border ring stays visible around the cropped flag.
        Box(
            modifier = Modifier
                .size(flagSize.dp)
                .border(0.5f.dp, Color(0xFFE8E8E8), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // countryFlagResource always returns a drawable id. Unknown country strings map to the
            // generic fallback icon instead of throwing.
            Image(
                painter = painterResource(countryFlagResource(server.country)),
                contentDescription = server.countryName,
                modifier = Modifier.size((flagSize - 2).dp).clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        }
        Spacer(modifier = Modifier.width(10.dp))
        // An empty countryName falls back to server.name. The label is blank only if both are
        // empty.
        Text(
            text = server.countryName.ifEmpty { server.name },
            fontSize = 14.sp,
            color = Color(0xFF000000),
            fontWeight = FontWeight.Normal
        )
        // The weighted spacer absorbs all leftover width and pushes the load bars and the status
        // marker to the end of the row.
        Spacer(modifier = Modifier.weight(1f))
        // The meter depends only on loadPercent. isActive does not change it.
        SignalIndicatorGradient(server.loadPercent)
        Spacer(modifier = Modifier.width(10.dp))
        // These are the same four colors as the header back arrow. SignalIndicatorGradient uses
        // them in reverse order.
        val gradientColors = listOf(
            Color(0xFF310BE8),
            Color(0xFF0027FE),
            Color(0xFF8200FF),
            Color(0xFFD703FF)
        )
        // Active rows get a filled gradient disc and inactive rows an empty 1dp bordered circle.
        // When active, the nested boxes form a ring and dot. Example: statusSize 18 gives an 18dp
        // gradient disc, a 14dp white disc on it (leaving a 2dp gradient ring), and a 9dp gradient
        // dot in the center.
        Box(
            modifier = Modifier.size(statusSize.dp).then(
                if (isActive) Modifier.background(Brush.linearGradient(gradientColors), CircleShape)
                else Modifier.border(1f.dp, Color(0xFFD0D0D0), CircleShape)
            ),
            contentAlignment = Alignment.Center
        ) {
            if (isActive) {
                Box(
                    modifier = Modifier.size((statusSize - 4).dp).background(Color.White, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Box(
                        modifier = Modifier.size((statusSize * 0.5f).dp)
                            .background(Brush.linearGradient(gradientColors), CircleShape)
                    )
                }
            }
        }
    }
    // The divider is emitted as a sibling of the Row rather than inside it. Where it lands
    // relative to the row therefore depends on the layout of whatever calls ServerItem.
    Divider(
        modifier = Modifier.padding(start = startPadding.dp, end = endPadding.dp),
        color = Color(0xFFF0F0F0),
        thickness = 1.dp
    )
}

/**
 * Hosts the server list. The ServersViewModel comes from koinViewModel and the HomeViewModel from
 * koinInject, and both can be overridden by callers. The opt-ins cover the Material pull-refresh
 * API and the Material 3 dialog and divider used here.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterialApi::class)
@Composable
fun ServersScreen(
    navController: NavController,
    serversViewModel: ServersViewModel = koinViewModel(),
    homeViewModel: HomeViewModel = koinInject()
) {
    val uiState by serversViewModel.uiState.collectAsState()
    val homeUiState by homeViewModel.uiState.collectAsState()
    // isRefreshing drives the pull indicator and also decides, together with isLoading, whether
    // the spinner or the list is shown.
    val isRefreshing by serversViewModel.isRefreshing.collectAsState()

    // The MutableState object itself is kept, not only a delegate, because that object is passed
    // to ServersLazyColumn and to both dialog buttons. showDialog is a delegated view of the same
    // state.
    val dialogState = remember { mutableStateOf(false) }
    var showDialog by dialogState
    // remember returns the same top-level instances on each recomposition. These locals alias the
    // global states, so a write through any of them changes the value for every other reader.
    val flagSize = remember { flagCircleSize }
    val rowSize = remember { serverRowSize }
    val barMax = remember { signalBarMaxSize }
    val barMin = remember { signalBarMinSize }
    val topPadding = remember { listOffsetStart }
    val bottomPadding = remember { listOffsetEnd }
    val max = remember { pullDistanceLimit }
    val min = remember { pullRefreshThreshold }
    val offsetA = remember { pullRefreshOffsetA }
    val offsetB = remember { pullRefreshOffsetB }

    // 下拉刷新状态
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isRefreshing,
        onRefresh = { ResourceScanTask(serversViewModel, 7)() }
    )

    // A full-screen white column. The header is composed first and always stays at the top,
    // whichever content branch follows.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top
    ) {
        // The back control and the title share one Box. This keeps the title centered across the
        // full width no matter how wide the back control is.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            // A 40dp touch target with no ripple. Its click handler is
            // ActionCallback(navController, 13).
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(40.dp)
                    .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = ActionCallback(navController, 13)),
                contentAlignment = Alignment.Center
            ) {
                // The arrow is drawn as text, so the gradient brush in the text style can color
                // the glyph.
                Text(text = "←", fontSize = 24.sp, fontWeight = FontWeight.Bold,
                    style = LocalTextStyle.current.copy(brush = Brush.horizontalGradient(colors = listOf(Color(0xFF310BE8), Color(0xFF0027FE), Color(0xFF8200FF), Color(0xFFD703FF)))))
            }
            // The title gets a two-color horizontal gradient through the style brush instead of a
            // solid color.
            Text(
                text = "线路列表",
                modifier = Modifier.align(Alignment.Center),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                style = LocalTextStyle.current.copy(
                    brush = Brush.horizontalGradient(
                        colors = listOf(Color(0xFF0066FF), Color(0xFF8200FF))
                    )
                )
            )
        }

        // The spinner shows only for a load that is not a pull refresh. If isLoading and
        // isRefreshing are both true, the list stays visible and PullRefreshIndicator shows
        // progress. If isLoading is true and isRefreshing is false, the whole area becomes a
        // spinner.
        if (uiState.isLoading && !isRefreshing) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = Color(0xFF8200FF))
            }
        } else {
            // pullRefresh takes drag gestures from the scrollable content and feeds
            // pullRefreshState. The indicator must sit in this same Box so it can align to
            // TopCenter over the list.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .pullRefresh(state = pullRefreshState)
            ) {
                // 免费线路、会员线路（非会员点击会员线路弹出开通提示）、底部说明
                ServersLazyColumn(
                    serversViewModel.uiState.collectAsState(), flagSize, homeViewModel.uiState.collectAsState(),
                    rowSize, barMax, barMin, homeViewModel, navController, topPadding, bottomPadding, max,
                    min, offsetA, offsetB, dialogState
                )

                // Composed after the list, so it draws on top of it. scale = false turns off the
                // indicator's size scaling while it is being pulled.
                PullRefreshIndicator(
                    refreshing = isRefreshing,
                    state = pullRefreshState,
                    modifier = Modifier.align(Alignment.TopCenter),
                    contentColor = Color(0xFF8200FF),
                    scale = false
                )
            }
        }
    }

    // The dialog sits outside the Column, so it can show in either loading branch whenever the
    // shared flag is true. Back presses and outside taps clear the flag through onDismissRequest.
    // Each button slot gets the same dialogState plus its own integer argument.
    if (showDialog) {
        AlertDialog(
            onDismissRequest = { showDialog = false },
            title = MemberLineDialog.dialogTitle,
            text = MemberLineDialog.dialogText,
            confirmButton = { ServersButtonContent(navController, dialogState, 0) },
            dismissButton = { TextButtonContent(dialogState, 1).Content() }
        )
    }
}

/**
 * Shows load as four bars of rising height, with lower load lighting more bars. At least one bar
 * is always lit.
 */
@Composable
fun SignalIndicatorGradient(loadPercent: Int) {
    // The bounds are exclusive upper limits. For example, 10 gives 4, 30 gives 3, 65 gives 2, and
    // 70 or more gives 1. Negative input lights all four bars, and anything above 100 lights one.
    val fillLevel = when {
        loadPercent < 30 -> 4
        loadPercent < 50 -> 3
        loadPercent < 70 -> 2
        else -> 1
    }

    // One brush is shared by every lit bar. Because it has no explicit start or end, each bar's
    // gradient spans only that bar's own height.
    val gradient = Brush.verticalGradient(
        colors = listOf(
            Color(0xFFD703FF),
            Color(0xFF8200FF),
            Color(0xFF0027FE),
            Color(0xFF310BE8)
        )
    )
    // Unlit bars keep their full size and only switch to this flat tone, so the meter's outline
    // never changes.
    val neutralTone = Color(0xFFE0E0E0)

    // Bottom alignment gives bars of different heights a common baseline, forming a rising
    // staircase spaced 1.5dp apart.
    Row(
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.spacedBy(1.5.dp)
    ) {
        // Bar i is lit when i < fillLevel, so lit bars always start from the shortest. Example:
        // fillLevel 2 lights the 4dp and 7dp bars and greys the 10dp and 13dp bars.
        for (i in 0 until 4) {
            // Heights rise in 3dp steps from 4dp to 13dp.
            val barHeight = when (i) {
                0 -> 4
                1 -> 7
                2 -> 10
                else -> 13
            }
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(barHeight.dp)
                    .then(
                        if (i < fillLevel) {
                            Modifier.background(gradient, RoundedCornerShape(1.dp))
                        } else {
                            Modifier.background(neutralTone, RoundedCornerShape(1.dp))
                        }
                    )
            )
        }
    }
}

/**
 * Matches the lowercased input against a two-letter code, a Chinese name or an English name for
 * each listed country. Anything else, including an empty string, returns R.drawable.ic_vpn. The
 * input is not trimmed, so "US " with a trailing space falls through to the fallback.
 */
fun countryFlagResource(country: String): Int {
    // Kotlin's lowercase() uses the root locale, so "SG" becomes "sg" on any device locale. The
    // Chinese keys pass through unchanged.
    return when (country.lowercase()) {
        "cn", "中国", "china" -> R.drawable.flag_cn
        "sg", "新加坡", "singapore" -> R.drawable.flag_sg
        "us", "美国", "united states", "usa" -> R.drawable.flag_us
        "jp", "日本", "japan" -> R.drawable.flag_jp
        "hk", "香港", "hong kong" -> R.drawable.flag_hk
        "tw", "台湾", "taiwan" -> R.drawable.flag_tw
        "kr", "韩国", "korea" -> R.drawable.flag_kr
        "de", "德国", "germany" -> R.drawable.flag_de
        "fr", "法国", "france" -> R.drawable.flag_fr
        "gb", "英国", "united kingdom", "uk" -> R.drawable.flag_gb
        "ca", "加拿大", "canada" -> R.drawable.flag_ca
        "au", "澳大利亚", "australia" -> R.drawable.flag_au
        "nl", "荷兰", "netherlands" -> R.drawable.flag_nl
        "it", "意大利", "italy" -> R.drawable.flag_it
        "es", "西班牙", "spain" -> R.drawable.flag_es
        "ru", "俄罗斯", "russia" -> R.drawable.flag_ru
        "br", "巴西", "brazil" -> R.drawable.flag_br
        "in", "印度", "india" -> R.drawable.flag_in
        "th", "泰国", "thailand" -> R.drawable.flag_th
        "my", "马来西亚", "malaysia" -> R.drawable.flag_my
        "ph", "菲律宾", "philippines" -> R.drawable.flag_ph
        "id", "印度尼西亚", "indonesia" -> R.drawable.flag_id
        "vn", "越南", "vietnam" -> R.drawable.flag_vn
        "nz", "新西兰", "new zealand" -> R.drawable.flag_nz
        "se", "瑞典", "sweden" -> R.drawable.flag_se
        "no", "挪威", "norway" -> R.drawable.flag_no
        "dk", "丹麦", "denmark" -> R.drawable.flag_dk
        "fi", "芬兰", "finland" -> R.drawable.flag_fi
        "ch", "瑞士", "switzerland" -> R.drawable.flag_ch
        "at", "奥地利", "austria" -> R.drawable.flag_at
        "be", "比利时", "belgium" -> R.drawable.flag_be
        "pt", "葡萄牙", "portugal" -> R.drawable.flag_pt
        "il", "以色列", "israel" -> R.drawable.flag_il
        "tr", "土耳其", "turkey" -> R.drawable.flag_tr
        "gr", "希腊", "greece" -> R.drawable.flag_gr
        "pl", "波兰", "poland" -> R.drawable.flag_pl
        "cz", "捷克", "czech" -> R.drawable.flag_cz
        "hu", "匈牙利", "hungary" -> R.drawable.flag_hu
        "ro", "罗马尼亚", "romania" -> R.drawable.flag_ro
        "bg", "保加利亚", "bulgaria" -> R.drawable.flag_bg
        "ua", "乌克兰", "ukraine" -> R.drawable.flag_ua
        "ar", "阿根廷", "argentina" -> R.drawable.flag_ar
        "mx", "墨西哥", "mexico" -> R.drawable.flag_mx
        "ae", "阿联酋", "uae" -> R.drawable.flag_ae
        "za", "南非", "south africa" -> R.drawable.flag_za
        "ie", "爱尔兰", "ireland" -> R.drawable.flag_ie
        "lu", "卢森堡", "luxembourg" -> R.drawable.flag_lu
        else -> R.drawable.ic_vpn
    }
}

/** 线路列表的按钮内容与列表底部（连接信息与线路说明） */
object ServersScreenLambdas {
    /**
     * A label lambda with a RowScope receiver, which is the shape Material button content slots
     * expect.
     */
    val serversButtonContent: @Composable RowScope.() -> Unit = { Text("去开通") }

    /**
     * A footer for a lazy list with four groups: a spacer, a divider, a connection-info panel and
     * static explanatory text. Nothing in it reads state, so it renders the same on every
     * composition. The run blocks only group the steps.
     */
    val footerItem: @Composable LazyItemScope.() -> Unit = {
                Column {
                    // Spacer between server list and divider
                    run {
                        Spacer(modifier = Modifier.height(12.dp))
                    }
                    
                    // Divider before "连接信息"
                    run {
                        Divider(
                            modifier = Modifier.fillMaxWidth().padding(start = 24.dp, end = 16.dp),
                            color = Color(0xFFEEF2F0),
                            thickness = 1.dp
                        )
                    }

                    // The panel uses a tinted background with white rows on it, so each label row
                    // stands out as a separate strip.
                    run {
                        Column(modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xFFF0F3FF))
                            .padding(horizontal = 16.dp, vertical = 8.dp)) {
                            Text(
                                text = "连接信息",
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                                color = Color(0xFF000000)
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            // Seven fixed labels, each with the same fixed value text. The list
                            // order is the on-screen order.
                            listOf(
                                "国家 / 地区",
                                "连接状态",
                                "真实 IP",
                                "VPN IP",
                                "本地 WIFI",
                                "下载 / 总共",
                                "最近 30 天"
                            ).forEach { label ->
                                Row(modifier = Modifier
                                    .fillMaxWidth()
                                    .background(Color.White)
                                    .padding(horizontal = 8.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                                    Text(text = label, fontSize = 14.sp, color = Color(0xFF000000))
                                    // The weighted spacer pushes the value text to the row's end
                                    // edge, whatever the label length.
                                    Spacer(modifier = Modifier.weight(1f))
                                    Text(text = "未联机", fontSize = 14.sp, color = Color(0xFF000000))
                                }
                            }
                            // A small gap before the footnote under the last row.
                            Spacer(modifier = Modifier.height(4.dp))
                            Text(
                                text = "注：系统检测点必须能连接到服务端，才能显示联机信息；",
                                fontSize = 10.sp,
                                color = Color(0xFF000000)
                            )
                        }
                    }

                    // The notes block places every line at full width with 16dp side padding to
                    // match the panel above it.
                    run {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = "* 为获得最佳体验，建议选择距离最近的VPN服务器。",
                            fontSize = 10.sp,
                            color = Color(0xFF000000),
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                        )
                        Text(
                            text = "一、线路与速度说明",
                            fontSize = 12.sp,
                            color = Color(0xFF000000),
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                        )
                        Text(
                            text = "1.1 线路速度如何确定？",
                            fontSize = 12.sp,
                            color = Color(0xFF000000),
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                        )
                        Text(
                            text = "为保证用户体验与服务稳定性，我们会定期对线路进行实测，并综合考虑多个因素。",
                            fontSize = 12.sp,
                            color = Color(0xFF000000),
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                        )
                        Text(
                            text = "因此，在同一时间段内，某条线路的速度可能会出现一定波动。若部分用户经常联机某条线路，其速度可能与测试结果存在差异。",
                            fontSize = 12.sp,
                            color = Color(0xFF000000),
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                        )
                        Text(
                            text = "1.2 为什么没有 10Gbps 或 1w+ 的超高速线路？",
                            fontSize = 12.sp,
                            color = Color(0xFF000000),
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                        )
                        Text(
                            text = "速度高低并非唯一考量。该超高速节点由于连接人数较多，除了影响体验外，还可能触发部分网站的验证机制（如谷歌验证），导致使用不便。",
                            fontSize = 12.sp,
                            color = Color(0xFF000000),
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                        )
                        Text(
                            text = "二、反馈与举报规范（重要！）",
                            fontSize = 12.sp,
                            color = Color(0xFF000000),
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // Each section heading is 14sp bold, one step larger than the 12sp body
                        // lines under it.
                        Text(
                            text = "服务反馈（线路质量问题）",
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color(0xFF000000),
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                        )
                        Text(
                            text = "适用情形：速度/线路稳定性、丢包、延迟等问题。",
                            fontSize = 12.sp,
                            color = Color(0xFF000000),
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                        )
                        // Styled as a link, with the link color and an underline, to set it apart
                        // from plain body lines.
                        Text(
                            text = "反馈地址：联系我们-在线反馈-服务反馈",
                            fontSize = 12.sp,
                            color = Color(0xFF025BEB),
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).clickable {},
                            textDecoration = TextDecoration.Underline
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // This heading is the only one drawn in red, to mark the section as
                        // important.
                        Text(
                            text = "【重要】内容安全反馈（不良内容管控）",
                            fontSize = 14.sp,
                            color = Color(0xFFFF0000),
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                        )
                        Text(
                            text = "适用情形：赌博、色情、低俗、反政府、违法犯罪等相关内容。",
                            fontSize = 12.sp,
                            color = Color(0xFF000000),
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                        )
                        Text(
                            text = "反馈地址：联系我们-在线反馈-内容反馈",
                            fontSize = 12.sp,
                            color = Color(0xFF025BEB),
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).clickable {},
                            textDecoration = TextDecoration.Underline
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = "请务必提供具体的可复现信息（截图/域名链接等），以便我们快速定位并妥善处理。",
                            fontSize = 12.sp,
                            color = Color(0xFF000000),
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                        )
                        // The 24dp bottom spacer keeps the last line of text from ending flush
                        // with the bottom of the list.
                        Spacer(modifier = Modifier.height(24.dp))
                    }
                }
    }
}
