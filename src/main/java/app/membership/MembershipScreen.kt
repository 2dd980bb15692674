/*
 * Builds the membership purchase screen from the view model's uiState flow: plan cards, three
 * payment options priced at the selected plan, USDT chain chips, status messages and an order
 * button. Effects keyed on single state fields react to order results. A new payUrl is handed to
 * navigation and then swapped for pendingCheckOrderNo, which in turn starts polling. Message
 * effects restart on each new message. MembershipScreen maps the two navigation callbacks onto
 * NavController routes.
 */
package app.membership

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.ui2.UiActionLambda
import com.galberen.vpn.data.model.Plan
import org.koin.androidx.compose.koinViewModel
import java.net.URLEncoder

/**
 * Shared by the payment badge, the selected plan's border brush and the delayed message-clearing
 * classes.
 */
internal val gradientColors = listOf(Color(0xFF0066FF), Color(0xFFD703FF))

/** 会员页/支付弹窗的文字与图标 */
object PaymentDialogContent {
    val topBarTitle: @Composable () -> Unit = { Text("会员中心") }
    val confirmText: @Composable RowScope.() -> Unit = { Text("确定") }
    val closeIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = "关闭") }
}

/** 套餐卡片 */
@Composable
fun PlanCard(plan: Plan, isSelected: Boolean, gradientBrush: Brush, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // One shape is used for both clip and border, so the white fill and the outline follow the
    // same 16dp corners.
    val shape = RoundedCornerShape(16.dp)
    Column(
        modifier = modifier.fillMaxWidth().clip(shape)
            .then(if (isSelected) Modifier.border(BorderStroke(2.dp, gradientBrush), shape) else Modifier.border(1.dp, Color(0xFFE0E0E0), shape))
            .background(Color.White).clickable(onClick = onClick).padding(16.dp)
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(plan.name, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text("¥${plan.price}", fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, color = Color(0xFF0066FF))
        }
        // For example, 30 days with discount "8折" shows "30 天 · 8折", and a null discount shows
        // just "30 天".
        Text("${plan.durationDays} 天" + (plan.discount?.let { " · $it" } ?: ""), fontSize = 12.sp, color = Color(0xFF999999))
        plan.description?.let { Text(it, fontSize = 12.sp, color = Color(0xFF666666)) }
    }
}

/** 支付方式选项，symbol 为显示在圆标内的字符 */
@Composable
fun PaymentOption(label: String, symbol: Int, isSelected: Boolean, onClick: () -> Unit, price: Float) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(28.dp).background(Brush.linearGradient(gradientColors), CircleShape), contentAlignment = Alignment.Center) {
            // symbol is treated as a code point. Character.toChars turns it into one or two UTF-16
            // chars, so values above the basic plane also render.
            Text(String(Character.toChars(symbol)), color = Color.White, fontSize = 13.sp)
        }
        Spacer(Modifier.width(12.dp))
        // The weighted label takes the leftover width, which pushes the price and radio button to
        // the right edge.
        Text(label, modifier = Modifier.weight(1f))
        // Always two decimals, so a price of 30.0 shows as "¥30.00".
        Text("¥" + "%.2f".format(price), color = Color(0xFF666666), fontSize = 13.sp)
        // The radio button and the row share one onClick, so tapping either selects the option.
        RadioButton(selected = isSelected, onClick = onClick)
    }
}

/** 会员套餐页：套餐卡片、支付方式、USDT 链选择与下单 */
@Composable
fun MembershipUi(
    onNavigateBack: () -> Unit = NoopCallback,
    onNavigateToPayment: (String, String) -> Unit = NoopStringPairHandler,
    onNavigateToUsdtPayment: (UsdtOrderInfo) -> Unit = NoopConsumer,
    viewModel: MembershipViewModel = koinViewModel(),
) {
    // The State object, not the snapshot below, is what the delay classes get, so they read the
    // value current when their delay ends.
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value
    // USDT 订单创建后只跳转一次
    LaunchedEffect(state.cryptoOrderInfo) { OneShotEventHandler(uiState, onNavigateToUsdtPayment, viewModel).handle() }
    // 聚合支付：打开支付链接，之后轮询订单状态
    LaunchedEffect(state.payUrl) {
        // On first composition payUrl is null and the effect returns without navigating.
        val payUrl = state.payUrl ?: return@LaunchedEffect
        val orderNo = state.payOrderNo ?: ""
        onNavigateToPayment(payUrl, orderNo)
        // Copies from the view model's current value rather than the captured state, so fields
        // changed meanwhile survive. Clearing payUrl keeps the same link from being opened twice,
        // and the order number now keys the polling effect.
        viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(payUrl = null, pendingCheckOrderNo = orderNo)
    }
    // A changed order number cancels the previous poll and starts a new one. A null number starts
    // nothing.
    LaunchedEffect(state.pendingCheckOrderNo) { state.pendingCheckOrderNo?.let { PaymentStatusPoller(viewModel, it).poll() } }
    // A new message cancels the pending wait, so each message gets its full delay before it is
    // cleared.
    LaunchedEffect(state.errorMessage) { ClearErrorAfterDelay(uiState, viewModel)(this) }
    LaunchedEffect(state.successMessage) { ClearSuccessAfterDelay(uiState, viewModel)(this) }

    Scaffold(topBar = { TopBarContent(onNavigateBack) }, containerColor = Color(0xFFF5F5F5)) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The spinner is shown above the plan list, not in place of it.
            if (state.isLoading) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            // One brush per composition, shared by every card.
            val brush = Brush.linearGradient(gradientColors)
            state.plans.forEach { plan ->
                PlanCardContentLambda(plan, plan.id == state.selectedPlanId, brush, { UiActionLambda(11 /* MEMBERSHIP_PLAN */, viewModel, plan)() }, Modifier)()
            }
            // Uses the price of the plan whose id matches selectedPlanId, or 0 when none matches.
            // For example, a selected plan priced 30.0 gives 30.0f for all three options.
            val price = (state.plans.firstOrNull { it.id == state.selectedPlanId }?.price ?: 0.0).toFloat()
            Text("支付方式", fontWeight = FontWeight.Medium)
            // The badge shows the code of the option's first character, such as '微' for WeChat.
            ComposableContentLambda("微信支付", '微'.code, state.selectedPayment == PaymentMethod.WECHAT, PaymentMethodAction(0, viewModel), price)()
            ComposableContentLambda("支付宝", '支'.code, state.selectedPayment == PaymentMethod.ALIPAY, PaymentMethodAction(1, viewModel), price)()
            ComposableContentLambda("USDT", '₮'.code, state.selectedPayment == PaymentMethod.USDT, PaymentMethodAction(2, viewModel), price)()
            // The network chips appear only while USDT is the chosen method.
            if (state.selectedPayment == PaymentMethod.USDT) {
                Text("支付网络", fontWeight = FontWeight.Medium)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    state.availableChains.forEach { chain ->
                        FilterChip(
                            selected = chain.chainCode == state.selectedChainCode,
                            onClick = { UiActionLambda(12 /* MEMBERSHIP_CHAIN */, viewModel, chain)() },
                            label = { Text(chain.displayName) }
                        )
                    }
                }
            }
            state.errorMessage?.let { Text(it, color = Color(0xFFE53935)) }
            state.successMessage?.let { Text(it, color = Color(0xFF1B8C3B)) }
            if (state.isCheckingPayment) Text("正在确认支付结果…", color = Color(0xFF666666))
            // Disabled while an order is being created or when no plans are loaded.
            Button(
                onClick = PaymentMethodAction(3, viewModel),
                enabled = !state.isPurchasing && state.plans.isNotEmpty(),
                modifier = Modifier.fillMaxWidth()
            ) { Text(if (state.isPurchasing) "创建订单中…" else "立即开通") }
        }
    }
}

/** USDT 支付页路由（各段按导航解码的方式编码） */
fun UsdtOrderInfo.toUsdtPaymentRoute(): String = listOf(
    orderNo, chainCode, chainName, payAddress, payAmount, currency, planName,
    planPrice.toString(), expireTime, expireSeconds.toString()
).joinToString("/", prefix = "usdt_payment/") { android.net.Uri.encode(it) }

/** 导航图入口：聚合支付打开内置浏览器，USDT 订单进入 USDT 支付页 */
@Composable
fun MembershipScreen(navController: NavController) {
    // The order number given to onNavigateToPayment is ignored here. The pay URL is URL-encoded,
    // so its slashes stay inside the single browser route segment.
    MembershipUi(
        onNavigateBack = { navController.popBackStack() },
        onNavigateToPayment = { payUrl, _ -> navController.navigate("browser/" + URLEncoder.encode(payUrl, "UTF-8")) },
        onNavigateToUsdtPayment = { navController.navigate(it.toUsdtPaymentRoute()) },
    )
}
